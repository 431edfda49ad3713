/*
 * Static entry point that forwards each scan, connect, notify, disconnect and write call to the
 * SessionManager singleton and returns its result unchanged. Receiver registration goes to the
 * CallbackRegistry singleton instead, keyed by a caller-chosen string. getBleManager hands out a
 * BleOptions instance that this class fetches once.
 */
package app.scale.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.ble.session.SessionManager;
import app.ble.config.BleOptions;
import app.ble.registry.CallbackRegistry;

import com.ixreno.mylibrary.interfaces.ConnectCallback;
import com.ixreno.mylibrary.interfaces.ReceviCallback;
import com.ixreno.mylibrary.interfaces.ScanCallback;
import com.ixreno.mylibrary.interfaces.WriteCallback;

public class BleConnector {

   /**
    * Fetched from BleOptions once, when the class loads; getBleManager returns this same instance
    * on every call.
    */
   private static BleOptions bleOptions = BleOptions.getInstance();


   /**
    * 初始化配置
    */
    public static void init(Context context) {
        // The application context is passed on rather than the given one, so SessionManager is not
        // handed the caller's own Activity or Service context.
        SessionManager.getInstance().init(context.getApplicationContext());
    }



    /**
     * 开始扫描
     *
     * @param scanCallback 回调接口
     */
    public static void startScan(ScanCallback scanCallback) {
        SessionManager.getInstance().startScan(scanCallback);
    }

    /**
     * 停止扫描
     *
     * @param scanCallback 回调接口
     */
    public static void stopScan(ScanCallback scanCallback) {
        SessionManager.getInstance().stopScan(scanCallback);
    }

    /**
     * 连接蓝牙
     *
     * @param device          蓝牙设备对象
     * @param connectCallback 回调接口
     */
    public static void connectDevice(BluetoothDevice device, ConnectCallback connectCallback) {
        SessionManager.getInstance().connectDevice(device, connectCallback);
    }

    /**
     * 通过地址连接蓝牙
     *
     * @param address         地址
     * @param connectCallback 回调接口
     */
    public static void connectByAddress(String address, ConnectCallback connectCallback) {
        SessionManager.getInstance().connectByAddress(address, connectCallback);
    }




    /**
     * 启用或者禁用服务通知
     */
    public static void setNotify(boolean enable) {
        SessionManager.getInstance().setNotify(enable);
    }


    /**
     * 通过地址断开连接
     */
    public static boolean disconnectAddress(String address) {
        return SessionManager.getInstance().disconnectAddress(address);
    }


    /**
     * 获取已连接的蓝牙设备对象
     *
     * @return 已连接的蓝牙设备对象
     */
    public static BluetoothDevice getConnectedDevice() {
        return SessionManager.getInstance().getConnectedDevice();
    }

    /**
     * 断开连接设备
     *
     * @param device 蓝牙设备对象
     */
    public static boolean disconnectDevice(BluetoothDevice device) {
        return SessionManager.getInstance().disconnectDevice(device);
    }

    /**
     * 写入数据
     */
    public static void write(byte[] data, WriteCallback mBleWriteCallback) {
        // CommandRouter and QModeRouter pass a null callback here, so they send commands without a
        // per-write result.
        SessionManager.getInstance().write(data, mBleWriteCallback);
    }

    /**
     * 添加接收数据回调
     */
    public static void registerReceiver(String Guid, ReceviCallback receviCallback) {
        // Guid is the key the receiver is stored under; CommandRouter uses the fixed key sender
        // and QModeRouter the key provider.
        CallbackRegistry.getInstance().put(Guid, receviCallback);
    }

    /**
     * 删除添加接收数据回调
     */
    public static void unregisterReceiver(String Guid) {
        // Takes the same key that registerReceiver stored the receiver under.
        CallbackRegistry.getInstance().unregister(Guid);
    }


    /**
     * 获取 BleManager
     */
    public static BleOptions getBleManager() {
        return bleOptions;
    }

}
