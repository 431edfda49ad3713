/*
 * Connects the app to a BLE scale: it scans and connects through BleConnector, turns each received
 * frame into weight state and main-thread listener calls, and passes command requests to
 * CommandRouter or QModeRouter, whose responders wait for the replies. The constructor registers a
 * ReceiveHandler under the key "utils", so frames reach onRecive only after an instance exists.
 * The listener fields for weight, scan results and connect status are static, so every instance
 * shares them and the last setter wins. A connect success stops the scan, and any disconnect ends
 * in notifyReset, which pushes a blank weight update.
 */
package ble.scale.response;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import app.ble.config.BleOptions;
import app.scale.api.BleConnector;
import app.scale.protocol.CommandRouter;
import app.scale.protocol.QModeRouter;
import app.ble.exception.BleException;
import app.util.DataParser;
import app.util.MainThread;
import app.ble.util.AckStrings;
import app.ble.util.CommandStrings;
import app.ble.util.ScanState;

import com.ixreno.mylibrary.interfaces.BDCallback;
import com.ixreno.mylibrary.interfaces.BatteryStatusCallback;
import com.ixreno.mylibrary.interfaces.ClearPeelCallback;
import com.ixreno.mylibrary.interfaces.ConnectCallback;
import com.ixreno.mylibrary.interfaces.ModeCallback;
import com.ixreno.mylibrary.interfaces.PeelCallback;
import com.ixreno.mylibrary.interfaces.PeelMode;
import com.ixreno.mylibrary.interfaces.PowerCallback;
import com.ixreno.mylibrary.interfaces.PowerLevel;
import com.ixreno.mylibrary.interfaces.QModeCallback;
import com.ixreno.mylibrary.interfaces.ReceviCallback;
import com.ixreno.mylibrary.interfaces.ResetNameCallback;
import com.ixreno.mylibrary.interfaces.ScanCallback;
import com.ixreno.mylibrary.interfaces.SleepCallback;
import com.ixreno.mylibrary.interfaces.SleepLevel;
import com.ixreno.mylibrary.interfaces.WeightMode;
import com.ixreno.mylibrary.interfaces.WeightUpdateCallback;
import com.ixreno.mylibrary.interfaces.ZeroCallback;
import com.ixreno.mylibrary.interfaces.ZhipiCallback;
import com.ixreno.mylibrary.outdevice.LScaleHelper;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class BleScaleManager {


    private boolean fixed;
    private BDCallback bdCallback;
    /**
     * Static, so setWeightCallback on any instance replaces it for all. onRecive parses weight
     * only while it is non-null, and WeightUpdateTask reads it again when it runs.
     */
    private static WeightUpdateCallback weightCallback; //重量回调
    /**
     * When found anywhere in a frame's text, as in "M2Dot", it marks a frame that carries the
     * number of decimal places.
     */
    private Pattern modelPattern = Pattern.compile("M\\dDot");
    /**
     * Keeps its last value, or null, while no weight listener is set, since onRecive parses weight
     * only then.
     */
    private BigDecimal weight; //重量解析
    public String weightText;
    /**
     * Set to 0 when parsePeel finds no peel data and returns null.
     */
    public float peelValue; //预留重量
    /**
     * stable and zeroed are written on every frame, whether or not a listener is set.
     * WeightUpdateTask reads them when it runs rather than when it is posted.
     */
    public boolean stable;  //是否稳定
    public boolean zeroed;  //是否归零
    private final QModeRouter qModeRouter;
    private ReceviCallback receiveCallback;
    private final CommandRouter commandRouter;
    /**
     * Status codes sent to connectStatusCallback: 1 connected, 2 failed, 3 disconnect flagged
     * active, 31 any other disconnect. Only connectDevice sets connectStatusCallback, hence the null
     * checks when a scan auto-connect is used.
     */
    public static ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onSuccess(BluetoothDevice device) {
            BleConnector.stopScan(scanCallback);
            if (connectStatusCallback != null) {
                connectStatusCallback.onStatus(1, device);
            }
        }

        @Override
        public void onFaild(BleException exception) {
            if (connectStatusCallback != null) {
                connectStatusCallback.onStatus(2, null);
            }
        }

        @Override
        public void onDisconnect(boolean isActiveDisConnected) {
            if (connectStatusCallback != null) {
                if (isActiveDisConnected)
                    connectStatusCallback.onStatus(3, null);
                else
                    connectStatusCallback.onStatus(31, null);
            }
            notifyReset();
        }
    };
    /**
     * onScanTimeEnd and err do nothing, so a scan that ends or fails reaches no listener.
     */
    public static ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanTimeEnd() {
        }

        @Override
        public void err(int status) {
        }

        @Override
        public void onScanning(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Unnamed devices skip auto-connect but are still passed to the scan listener below.
            if (BleOptions.getInstance().isAutoConnect() && bluetoothDevice.getName() != null) {
                String bleName = bluetoothDevice.getName().toUpperCase();
                if (bleName.startsWith("LANSBLE")
                        || bleName.startsWith("BLE")
                        || bleName.startsWith("BR")
                ) {
                    CommandStrings.deviceAddress = bluetoothDevice.getAddress();
                    // Each matching result calls connectByAddress again and overwrites
                    // deviceAddress, until onSuccess stops the scan.
                    BleConnector.connectByAddress(bluetoothDevice.getAddress(), connectCallback);
                }
            }
            if (getScaleCallback() != null)
                getScaleCallback().onScanResult(bluetoothDevice, rssi);
        }
    };
    private static LScaleHelper.ScanResultCallback scaleCallback;
    private static LScaleHelper.ConnectStatusCallback connectStatusCallback;

    private static void onConnectStatus(int status) {
        // connectStatusCallback must already be set; there is no null check here.
        connectStatusCallback.onStatus(status, null);
        BleConnector.connectByAddress(CommandStrings.deviceAddress, connectCallback);
    }

    /**
     * Writes the global signal and debugEnabled fields, which every later WeightUpdateTask also
     * reports. It then sends a null weight with stable, zeroed and peel-stable all false and no
     * peel mode. This runs on the calling thread and is not posted to the main thread.
     */
    private static void sendZeroWeight() {
        CommandStrings.debugEnabled = true;
        CommandStrings.signal = 3;
        WeightUpdateCallback callback = weightCallback;
        if (callback != null) {
            callback.onWeightUpdate(
                    null, false, false, false, null, 3, true
            );
        }
    }


    /**
     * Each router gets its own responder, and each responder holds its own reply wait, so a Q-mode
     * query and a command can wait at the same time.
     */
    public BleScaleManager() {
        receiveCallback = new ReceiveHandler(this);
        qModeRouter = new QModeRouter(new QModeResponder());//Q模式消息分发处理
        commandRouter = new CommandRouter(new CommandResponder());//指令分发处理

        BleConnector.registerReceiver("utils", receiveCallback);
    }

    public static WeightUpdateCallback getWeightCallback() {
        return weightCallback;
    }

    public static BigDecimal setWeight(BleScaleManager bleScaleManager, BigDecimal b) {
        return bleScaleManager.weight = b;
    }

    public static BigDecimal getWeight(BleScaleManager bleScaleManager) {
        return bleScaleManager.weight;
    }

    public static BDCallback getBdCallback(BleScaleManager bleScaleManager) {
        return bleScaleManager.bdCallback;
    }

    public static LScaleHelper.ConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }

    public static void notifyReset() {
        sendZeroWeight();
    }

    /**
     * Turns each raw frame into state on its BleScaleManager and hands the results to the weight
     * and BD listeners on the main thread.
     */
    public static class ReceiveHandler implements ReceviCallback {

        private final BleScaleManager scale;

        public ReceiveHandler(BleScaleManager scale) {
            this.scale = scale;
        }

        @Override
        public void onRecive(byte[] broadcast) {
            // Decoded with the platform default charset. The same text is matched for version and
            // decimal frames and is later passed whole to the BD listener.
            String text = new String(broadcast);
            // For example, "V1.2.3" is stored as the version, then "1.2.3" loses its dots to give
            // code 123, which ResponseTimeoutHandler compares with targetFirmwareCode. A non-digit
            // left after the dots makes parseInt throw out of onRecive.
            if (text.startsWith("V")) {
                ScanState.firmwareVersion = text;
                String version = text.substring(1).replaceAll("\\.", "");
                ScanState.firmwareCode = Integer.parseInt(version);
            } else if (getModelPattern(scale).matcher(text).find()) {
                // Takes the character before the last D in the whole text, e.g. "M2Dot" gives 2
                // decimal places; the pattern's D must be the last D and be preceded by a digit.
                String ms = text.charAt(text.lastIndexOf("D") - 1) + "";
                ScanState.decimalPlaces = Integer.parseInt(ms);
            }
            // Every frame, including version and decimal frames, goes on to be parsed as weight
            // data below.
            String reversedText = DataParser.bytesToReversedString(broadcast);
            Log.i("abc", "data:::" + reversedText);
            scale.stable = DataParser.updateStateA(reversedText);
            boolean peelStable = DataParser.updateStateB(reversedText);
            scale.zeroed = DataParser.updateStateC(reversedText);
            PeelMode peelMode = DataParser.parsePeel(reversedText);
            scale.peelValue = peelMode == null ? 0 : peelMode.getData();
            // Without a weight listener, weight, weightText and mode detection are skipped and
            // nothing is posted.
            if (getWeightCallback() != null) {
                // Formats with the latest decimal places; the text must be a plain
                // decimal or the BigDecimal constructor throws.
                scale.weightText = DataParser.formatWeight(reversedText, ScanState.decimalPlaces);
                BleScaleManager.setWeight(scale, new BigDecimal(scale.weightText));
                DataParser.detectMode(reversedText);
                // peelStable and peelMode are fixed now, but weight, stable and zeroed are read
                // when the task runs, so a later frame that is parsed first shows through in them.
                MainThread.post(new WeightUpdateTask(this, peelStable, peelMode));
            }
            // The BD listener gets the full decoded text of every frame, including version and
            // decimal frames.
            if (getBdCallback(scale) != null)
                MainThread.runOnMainThread(() -> {
                    // Read when the task runs: a callback cleared since the frame gets nothing.
                    BDCallback bdCallback = getBdCallback(scale);
                    if (bdCallback != null) {
                        bdCallback.call(text);
                    }
                });
        }

        /**
         * Forwarded on the calling thread, not posted to the main thread like weight updates.
         */
        @Override
        public void onRssi(int rssi) {
            WeightUpdateCallback callback = getWeightCallback();
            if (callback != null)
                callback.onrssi(rssi);
        }

        public static class WeightUpdateTask implements Runnable {

            private final ReceiveHandler handler;
            private final boolean stable;
            private final PeelMode peelMode;

            public WeightUpdateTask(ReceiveHandler handler, boolean peelStable, PeelMode peelMode) {
                this.handler = handler;
                this.stable = peelStable;
                this.peelMode = peelMode;
            }

            @Override
            public void run() {
                // Read when the task runs: a callback cleared since the frame gets nothing.
                WeightUpdateCallback callback = getWeightCallback();
                if (callback == null) {
                    return;
                }
                // signal and debugEnabled are global and hold whatever sendZeroWeight or other
                // code last wrote.
                callback.onWeightUpdate(
                        getWeight(handler.scale),
                        handler.scale.stable,
                        handler.scale.zeroed,
                        stable,
                        peelMode,
                        CommandStrings.signal,
                        CommandStrings.debugEnabled
                );
            }
        }
    }

    /**
     * Writes the static field, so this replaces the listener for every instance. Passing null
     * stops weight parsing in onRecive.
     */
    public void setWeightCallback(WeightUpdateCallback dataCallBack) {
        weightCallback = dataCallBack;
    }

    public void setBatteryCallback(BatteryStatusCallback callback) {
        qModeRouter.setBatteryCallback(callback);
    }

    public void sendCommand(String zhipi_data, ZhipiCallback callback) {
        commandRouter.sendZhipi(zhipi_data, callback);
    }

    /**
     * Written with no callback and no reply wait, unlike commands sent through commandRouter.
     */
    public void sendDefaultCommand() {
        BleConnector.write(AckStrings.ackBv.getBytes(), null);
    }

    public void setWeightMode(final WeightMode weightMode, final ModeCallback callback) {
        commandRouter.setWeightMode(weightMode, callback);
    }

    public void setQMode(QModeCallback callback) {
        qModeRouter.requestMode(callback);
    }

    public void zero(ZeroCallback callback) {
        commandRouter.requestZero(callback);
    }

    public void resetName(String name, ResetNameCallback resetNameCallback) {
        commandRouter.resetName(name, resetNameCallback);
    }

    public void sendRaw(String text) {
        commandRouter.sendData(text);
    }

    public void peel(PeelCallback callback) {
        commandRouter.requestPeel(callback);
    }

    public void clearPeel(ClearPeelCallback callback) {
        commandRouter.clearPeel(callback);
    }

    /**
     * Auto-connect is set in the shared BleOptions before the scan starts, so scanCallback sees
     * the new value on the first result.
     */
    public void connect(boolean autoconnect, LScaleHelper.ScanResultCallback scanResultCallback) {
        BleOptions.getInstance().setAutoConnect(autoconnect);
        scaleCallback = scanResultCallback;
        BleConnector.startScan(scanCallback);
    }

    public static LScaleHelper.ScanResultCallback getScaleCallback() {
        return scaleCallback;
    }

    /**
     * The status callback is stored before connecting so that connectCallback can report the
     * result to it. The address is kept in the shared CommandStrings.
     */
    public void connectDevice(BluetoothDevice bluetoothDevice, LScaleHelper.ConnectStatusCallback connectStatusCallback) {
        BleScaleManager.connectStatusCallback = connectStatusCallback;
        CommandStrings.deviceAddress = bluetoothDevice.getAddress();
        BleConnector.connectDevice(bluetoothDevice, connectCallback);
    }

    public void disconnect() {
        BleConnector.stopScan(scanCallback);
    }

    public void setFixed(boolean isFixed) {
        this.fixed = isFixed;
    }

    /**
     * Set per instance, unlike the weight listener. onRecive checks it before posting and again on
     * the main thread.
     */
    public void setBdCallback(BDCallback callback) {
        this.bdCallback = callback;
    }

    public void setPower(PowerLevel level, PowerCallback callback) {
        commandRouter.setPowerLevel(level, callback);
    }

    public void setSleep(SleepLevel sleepLevel, SleepCallback sleepCallback) {
        commandRouter.setSleepLevel(sleepLevel, sleepCallback);
    }

    public static Pattern getModelPattern(BleScaleManager bleScaleManager) {
        return bleScaleManager.modelPattern;
    }


}
