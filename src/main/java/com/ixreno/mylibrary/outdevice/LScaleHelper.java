/*
 * Singleton scale API that sends every command through one static BleScaleManager and reads
 * connection state from BleConnector. The synchronized command methods turn the dispatcher's
 * asynchronous ok/err callbacks into int results through a shared deque. They return 0 when no
 * device is connected and -2 when ScanState reports firmware older than the target. Zero and tare
 * are the exception: on older firmware they send a raw ack string and return -1. Otherwise they
 * return 1 on ok (or the queried mode), the device's error code on err, or -1 if interrupted. The
 * remaining methods only register listeners or forward scan, connect and raw-send requests.
 */
package com.ixreno.mylibrary.outdevice;

import app.ble.util.AckStrings;
import app.ble.util.ScanState;
import app.ble.send.BleCommandSender;
import app.ble.session.SessionManager;
import app.scale.api.BleConnector;
import app.scale.api.ScaleDevice;
import ble.scale.response.BleScaleManager;

import com.ixreno.mylibrary.interfaces.BDCallback;
import com.ixreno.mylibrary.interfaces.BatteryStatusCallback;
import com.ixreno.mylibrary.interfaces.ClearPeelCallback;
import com.ixreno.mylibrary.interfaces.ModeCallback;
import com.ixreno.mylibrary.interfaces.PeelCallback;
import com.ixreno.mylibrary.interfaces.PowerCallback;
import com.ixreno.mylibrary.interfaces.PowerLevel;
import com.ixreno.mylibrary.interfaces.QModeCallback;
import com.ixreno.mylibrary.interfaces.ResetNameCallback;
import com.ixreno.mylibrary.interfaces.SleepCallback;
import com.ixreno.mylibrary.interfaces.SleepLevel;
import com.ixreno.mylibrary.interfaces.WeightMode;
import com.ixreno.mylibrary.interfaces.WeightUpdateCallback;
import com.ixreno.mylibrary.interfaces.ZeroCallback;
import com.ixreno.mylibrary.interfaces.ZhipiCallback;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

@SuppressWarnings("ALL")
public class LScaleHelper implements ScaleDevice{

    /**
     * Static, so every caller shares this one dispatcher for commands, listeners and scanning,
     * even if more than one helper were created.
     */
    private static BleScaleManager dispatcher = new BleScaleManager();

    /**
     * Bridges asynchronous ok/err callbacks to blocking return values: each command offers one
     * result and the caller takes it. The blocking commands are synchronized, so one runs at a
     * time and no caller takes another command's result.
     */
    private BlockingDeque<Integer> responses = new LinkedBlockingDeque<>();

    /**
     * Private, so only getInstance builds the helper; it initializes BleConnector with the context
     * and sets the manager's scan timeout to Long.MAX_VALUE, its connect and response timeouts,
     * and one connection at most.
     */
    private LScaleHelper(Context context) {
        BleConnector.init(context);
        BleConnector.getBleManager()
                .setScanTimeout(Long.MAX_VALUE)
                .setConnectTimeout(2000)
                .setResponseTimeout(900)
                .setMaxConnectCount(1);
        BleCommandSender.setContext(context);
    }

    private static LScaleHelper instance;
    /**
     * Synchronized so the lazy creation runs once; the context given in later calls is ignored
     * because the first instance is kept.
     */
    public static synchronized LScaleHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LScaleHelper(context);
        }
        return instance;
    }

    /**
     * Empties the deque one poll per recursion, so the depth equals the number of queued items. A
     * result can arrive after its caller was interrupted, and without this drain the next command
     * would take that result instead of its own.
     */
    private void clearResponses() {
        if (responses.poll() != null)
            clearResponses();
    }

    @Override
    public synchronized int zero() {

        // This check comes before any dispatch, so with no connected device nothing is sent and
        // the result is 0.
        if (!isConnected()) {
            return 0;
        }

        // On firmware below the target, the raw ackZ string is sent and -1 is returned at once,
        // without waiting for a reply; an interrupted wait also gives -1.
        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            dispatcher.sendRaw(AckStrings.ackZ);
            return -1;
        }
        try
        {
            // The deque is drained before the callback is registered, so the take below can only
            // get a result offered for this command.
            clearResponses();
            dispatcher.zero(new ZeroCallback() {
                @Override
                public void ok(Object... os) {
                    // ok is mapped to 1; err passes the device's code through unchanged, so
                    // faild_code_timerout (0xff) would come back as 255.
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            // take has no timeout: the call returns only once ok or err is invoked, and the
            // monitor stays held meanwhile, so other synchronized commands wait for it.
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    @Override
    public synchronized int tare() {

        if (!isConnected()) {
            return 0;
        }

        // Same fallback as zero, sending ackT instead.
        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            dispatcher.sendRaw(AckStrings.ackT);
            return -1;
        }

        try
        {
            clearResponses();
            dispatcher.peel(new PeelCallback() {
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    @Override
    public synchronized int setPeel(String data) {

        if (!isConnected()) {
            return 0;
        }

        try
        {
            clearResponses();
            // Unlike zero and tare there is no firmware check; the caller's string goes straight
            // to the dispatcher as the command, with a ZhipiCallback collecting the result.
            dispatcher.sendCommand(data, new ZhipiCallback() {
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    @Override
    public synchronized int clearTare() {

        if (!isConnected()) {
            return 0;
        }

        // Older firmware gets -2 here and no raw fallback is sent, which sets this apart from zero
        // and tare.
        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            return -2;
        }

        try
        {
            clearResponses();
            dispatcher.clearPeel(new ClearPeelCallback() {
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    /**
     * 重置蓝牙名称
     * @param blename
     * @return
     */
    @Override
    public synchronized int resetName(String blename) {


        // Same order as the other commands: connection check, then firmware check, then drain,
        // send and block.
        if (!isConnected()) {
            return 0;
        }

        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            return -2;
        }

        if (!isConnected()) {
            return 0;
        }

        try
        {
            clearResponses();
            dispatcher.resetName(blename, new ResetNameCallback() {
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    /**
     * 设置模式
     * @param weightMode
     * @return
     */
    @Override
    public synchronized int setWeightMode(final WeightMode weightMode) {

        // The mode enum is handed to the dispatcher as it is; the result follows the 0, -2, 1 or
        // error-code pattern.
        if (!isConnected()) {
            return 0;
        }


        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            return -2;
        }

        try
        {
            clearResponses();
            dispatcher.setWeightMode(weightMode, new ModeCallback() {
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    //设置电源模式
    @Override
    public synchronized int setPowerLevel(PowerLevel level) {
        if (!isConnected()) {
            return 0;
        }

        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            return -2;
        }
        try
        {
            clearResponses();
            // The level is passed to the dispatcher, which gets the command string from it; the
            // result follows the shared pattern.
            dispatcher.setPower(level, new PowerCallback(){
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    //设置休眠模式
    @Override
    public synchronized int setSleepLevel(SleepLevel level) {
        if (!isConnected()) {
            return 0;
        }

        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            return -2;
        }
        try
        {
            clearResponses();
            // Same pattern as setPowerLevel, with a SleepLevel and a SleepCallback.
            dispatcher.setSleep(level, new SleepCallback(){
                @Override
                public void ok(Object... os) {
                    responses.offer(1);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    /*
     * 查询当前模式
     */

    @Override
    public synchronized int queryWeightMode() {

        if (!isConnected()) {
            return 0;
        }

        if (ScanState.firmwareCode < ScanState.targetFirmwareCode) {
            return -2;
        }


        try
        {
            clearResponses();
            dispatcher.setQMode(new QModeCallback() {
                @Override
                public void ok(Object... os) {
                    // Unlike the set commands, the first ok argument becomes the return value, so
                    // the dispatcher must pass an Integer there or the cast throws inside the
                    // callback.
                    responses.offer((Integer) os[0]);
                }

                @Override
                public void err(int state) {
                    responses.offer(state);
                }
            });
            return responses.take();
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }

        return -1;
    }

    /*
     * 查询电池状态
     */

    @Override
    public void getBatteryStatus(BatteryStatusCallback callback) {
        // Only registers the listener with the dispatcher; nothing is requested here, and results
        // arrive whenever the dispatcher calls it.
        dispatcher.setBatteryCallback(callback);
    }

    @Override
    public String requestVersion() {
        // Returns the version string cached in ScanState, with no round trip to the device.
        return ScanState.firmwareVersion;
    }

    @Override
    public void close() {
        // Releases the shared session through SessionManager, passing true.
        SessionManager.getInstance().release(true);
    }

    @Override
    public void setWUCallback(WeightUpdateCallback wucb) {
        // Replaces the dispatcher's weight listener; weight updates and RSSI go to the latest one
        // set.
        dispatcher.setWeightCallback(wucb);
    }

    @Override
    public void startscan(boolean autoconnect,ScanResultCallback callback) {
        // Scanning is started through the dispatcher's connect, and the autoconnect flag is passed
        // along.
        dispatcher.connect(autoconnect,callback);
    }

    @Override
    public void getBDData(BDCallback callback) {
        dispatcher.setBdCallback(callback);
    }

    @Override
    public void sendData(String data) {
        dispatcher.sendRaw(data);
    }

    /**
     * Stops scanning by calling the dispatcher's disconnect.
     */
    @Override
    public void stopscan() {
        /**
         * 停止扫描
         */
        dispatcher.disconnect();
    }

    /**
     * Gets one call per device the scan finds, with its RSSI.
     */
    public interface ScanResultCallback {
        void onScanResult(BluetoothDevice device,final int rssi);
    }

    /**
     * Receives connection status codes for the device passed to connect.
     */
    public interface ConnectStatusCallback {
        /**
         * 连接状态
         */
        void onStatus(int status, BluetoothDevice bluetoothDevice);
    }

    @Override
    public void connect(BluetoothDevice device,ConnectStatusCallback callback) {
        // Connects to a chosen device through the dispatcher, which reports progress to the
        // callback.
        dispatcher.connectDevice(device,callback);
    }

    @Override
    public boolean isConnected() {
        // Connected means BleConnector holds a connected device; every blocking command checks
        // this first.
        return BleConnector.getConnectedDevice() != null;
    }

    @Override
    public BluetoothDevice getConnectDevice() {
        // Returns the device BleConnector holds, or null when isConnected would return false.
        return BleConnector.getConnectedDevice();
    }
}
