/*
 * Watches every frame for battery and connection changes and answers a pending mode query. The
 * receiver, registered under the key provider, parses each frame into ScanState through
 * DataParser.parseSample. It then posts a battery notice to the main thread only when voltage or
 * connection state differs from the last values it recorded. requestMode writes the query and
 * keeps its callback until the responder's CloseCallback clears it; while the callback is set,
 * every frame also goes to QModeResponder.
 */
package app.scale.protocol;

import app.scale.api.BleConnector;
import ble.scale.response.QModeResponder;
import app.ble.util.RreStrings;
import app.ble.util.ScanState;
import app.util.DataParser;
import app.util.MainThread;

import com.ixreno.mylibrary.interfaces.BatteryStatusCallback;
import com.ixreno.mylibrary.interfaces.QModeCallback;
import com.ixreno.mylibrary.interfaces.ReceviCallback;

public class QModeRouter {

    public  QModeResponder qModeResponder;

    private BatteryStatusCallback batteryCallback;
    private QModeCallback modeCallback;

    /**
     * Starting at -1 makes the first sample count as a change, unless that sample has voltage -1
     * and reports disconnected.
     */
    private double lastVoltage=-1;
    private boolean lastConnected=false;
    private ReceviCallback receiver;

    public QModeRouter(QModeResponder qModeResponder){

        // The receiver reads qModeResponder through this router. Registering it only after that
        // field is set means the first frame finds the responder in place.
        receiver = new ReceiveCallback(this);


        this.qModeResponder = qModeResponder;

        BleConnector.registerReceiver("provider", this.receiver);

    }

    /**
     * Takes effect from the next frame; null stops battery notices.
     */
    public void setBatteryCallback(BatteryStatusCallback mCallback){
        batteryCallback=mCallback;
    }

    public void requestMode(QModeCallback mQModeCallback){
        modeCallback=mQModeCallback;
        BleConnector.write(RreStrings.SoundCodes.qModeCmd.getBytes(), null);
        qModeResponder.dispatchQMode(mQModeCallback, new CloseCallback() {
            @Override
            public void close() {
                modeCallback = null;
            }
        });
    }

    public class ReceiveCallback implements ReceviCallback{

        public final QModeRouter router;

        public ReceiveCallback(QModeRouter router){
            this.router=router;
        }

        public class NotifyTask implements Runnable{

            public final ReceiveCallback receiveCallback;

            public NotifyTask(ReceiveCallback receiveCallback) {
                this.receiveCallback = receiveCallback;

            }
            @Override
            public void run() {
                // ScanState is read when the task runs on the main thread, so the values seen here
                // may be newer than those compared in onRecive. So is the callback: one cleared
                // since then gets nothing.
                BatteryStatusCallback batteryCallback = receiveCallback.router.batteryCallback;
                if (batteryCallback != null) {
                    batteryCallback.callback(ScanState.connected,ScanState.voltage, ScanState.batteryPercent);
                }
            }
        }
        @Override
        public void onRecive(byte[] values) {
            String value = DataParser.bytesToReversedString(values);
            DataParser.parseSample(value);
            // The change check runs only while a battery callback is set. Samples that arrive with
            // no callback leave lastVoltage and lastConnected unchanged, so the first sample after
            // a callback is set is compared with the older values.
            if (router.batteryCallback != null) {

                // 仅在状态变化时通知
                if(router.lastVoltage != ScanState.voltage || router.lastConnected != ScanState.connected){
                    router.lastVoltage = ScanState.voltage;
                    router.lastConnected = ScanState.connected;
                    MainThread.runOnMainThread(new NotifyTask(this));
                }

            }

            // Every frame goes to the responder while a mode query is pending, alongside the
            // battery handling above.
            if(router.modeCallback != null) {
                qModeResponder.dispatchQMode(value, router.modeCallback);
            }
        }

        @Override
        public void onRssi(int rssis) {

        }
    }
}
