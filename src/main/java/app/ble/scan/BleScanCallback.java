package app.ble.scan;

import app.ble.config.BleOptions;
import app.ble.session.SessionManager;
import app.util.MainThread;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reports each named device once per scan, and stops scanning after the scan timeout set in
 * BleOptions.
 */
public abstract class BleScanCallback extends ScanCallback {

    private boolean isScanning = false;
    private boolean scan = false;

    private Handler mHandler = MainThread.getHandler();
    /** The pending scan-end timer of the running scan, removed when the scan is stopped. */
    private Runnable scanEnd;
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);

        BluetoothDevice device =result.getDevice();
        final  int rssi =result.getRssi();
        final  ScanRecord scanRecord =result.getScanRecord();

        Log.i("abcd","扫描到：："+device.getName());
        // Skips devices without a name, and devices already reported since the last setScan(true).
        if (!devices.contains(device) && (!TextUtils.isEmpty(device.getName()))) {
            devices.add(device);
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onScanning(device, rssi, scanRecord.getBytes());
                }
            });
        }
    }

    /**
     * 设置是否扫描
     */
    public BleScanCallback setScan(boolean scan) {
        this.scan = scan;
        if (scan) {
            // Clearing the list lets devices found in an earlier scan be reported again.
            devices.clear();
        }
        return this;
    }

    /**
     * 扫描
     */
    public void scan() {

        if (scan) {
            // Calling again while a scan runs starts no second scan and no second timer.
            if (isScanning) return;
            // The timer is posted before startScan, unless uptime plus the timeout would overflow
            // (Long.MAX_VALUE: no time limit), which would end the scan at once. When it fires, it
            // clears every pending callback and message on mHandler, not only this one.
            if (BleOptions.getInstance().getScanTimeout() < Long.MAX_VALUE - SystemClock.uptimeMillis())
            mHandler.postDelayed(scanEnd = new Runnable() {
                @Override
                public void run() {
                    //扫描结束
                    mHandler.removeCallbacksAndMessages(null);
                    isScanning = false;
                    SessionManager.getInstance().getAdapter().getBluetoothLeScanner().stopScan(BleScanCallback.this);
                    //回调结束方法
                    onScanTimeEnd();
                }
            }, BleOptions.getInstance().getScanTimeout());
            isScanning = true;

            ScanSettings scanSettings =new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
               // An empty filter list means every advertising device is reported.
               ArrayList<ScanFilter> filters =new ArrayList<>();


            SessionManager.getInstance().getAdapter().getBluetoothLeScanner().startScan(filters,scanSettings,this);


        } else {
            isScanning = false;
            // A scan stopped before its timeout takes its timer along, so it cannot end a later scan.
            mHandler.removeCallbacks(scanEnd);

            if(null !=SessionManager.getInstance().getAdapter()) {

                SessionManager.getInstance().getAdapter().getBluetoothLeScanner().stopScan(this);
            }
        }
    }

    /**
     * 设备不支持蓝牙
     */
    public void notSupportBleTooth() {
        // These three methods turn a Bluetooth availability problem into an error code passed to
        // err.
        err(com.ixreno.mylibrary.interfaces.ScanCallback.ble_errcode_bledisable);
    }

    /**
     * 蓝牙不能使用
     */
    public void notSupportBlueTooth() {
        err(com.ixreno.mylibrary.interfaces.ScanCallback.ble_errcode_bluetoothdisable);
    }

    /**
     * 蓝牙没有打开
     */
    public void openBlueTooth() {
        err(com.ixreno.mylibrary.interfaces.ScanCallback.ble_errcode_openblue);
    }

    public abstract void onScanning(BluetoothDevice result, final int rssi, final byte[] scanRecord);
    /**
     * 扫描时间到了调用 用于提示用户扫描结束
     */
    public abstract void onScanTimeEnd();

    /**
     * 扫描错误
     */
    public abstract void err(int errorCode);
}
