package ble.scale.response;

import app.ble.config.BleOptions;
import app.scale.protocol.CloseCallback;
import app.ble.util.ScanState;

import com.ixreno.mylibrary.interfaces.DeviceOrdersCallback;

import java.util.Timer;
import java.util.TimerTask;

public class ResponseTimeoutHandler {
    private Timer timer;
    
    public CloseCallback closeCallback;
    /**
     * The delay is the configured response timeout in milliseconds; a negative value makes
     * Timer.schedule throw, which is printed and leaves no task armed.
     */
    public synchronized void startTimeout(DeviceOrdersCallback callback, CloseCallback closeCallback) {
        try {
            this.closeCallback = closeCallback;
            final Timer armed = timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    this.cancel();
                    // Finished before the callback, which may start the next command at once. A
                    // reply that finished this wait first leaves nothing to report.
                    synchronized (ResponseTimeoutHandler.this) {
                        if (timer != armed) {
                            return;
                        }
                        finish();
                    }
                    // firmware below the required code: command not supported, else no answer in time
                    if (ScanState.firmwareCode < ScanState.targetFirmwareCode)
                        callback.err(DeviceOrdersCallback.faild_code_timerout1);
                    else
                        callback.err(DeviceOrdersCallback.faild_code_timerout);
                }
            }, BleOptions.getInstance().getResponseTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends the wait that startTimeout armed. Only the first call after it, from the reply or the
     * timeout, ends it and returns true; a later one finds timer nulled and returns false.
     */
    public synchronized boolean finish(){
        if (timer == null) {
            return false;
        }
        timer.cancel();
        timer.purge();
        timer = null;
        closeCallback.close();
        return true;
    }

}
