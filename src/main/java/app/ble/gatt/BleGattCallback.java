package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import app.ble.exception.ConnectException;
import app.ble.registry.CallbackRegistry;
import app.util.MainThread;

import com.ixreno.mylibrary.interfaces.ConnectCallback;
import com.ixreno.mylibrary.interfaces.ReceviCallback;
import com.ixreno.mylibrary.interfaces.WriteCallback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Receives GATT events for one connection. The gatt field is set by connect and again in
 * onServicesDiscovered, and sendData and readRssi rely on it being non-null.
 */
public class BleGattCallback extends BluetoothGattCallback {
    private final String logTag = "ble";
    private BluetoothGatt gatt;
    private String deviceAddress;
    private WriteCallback writeCallback;
    private ConnectCallback connectCallback;

    public BleGattCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    /**
     * The callback that the next writes report to; null reports nothing.
     */
    public void setWriteCallback(WriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {

        // GATT_SUCCESS drives state handling. Any other status means the link failed or was lost:
        // a connection still being set up fails, a live one is reported lost, and the gatt closes.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Setup continues in onServicesDiscovered once the service list is available.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // Reported before the close, so the session stops using this connection first.
                    connectCallback.onDisconnect(false);
                    closeGatt();
                    break;

            }
        }
        else{
            Log.e("abc","操作失败");
            connectCallback.onFaild(new ConnectException(gatt, status));
            connectCallback.onDisconnect(false);
            closeGatt();
        }
    }


    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {

            // Keeps the handle delivered with this event, so later writes go to the connection
            // that finished discovery.
            this.gatt = gatt;

            setNotify(true);


            // The address is recorded only after setup has been issued. closeGatt resets it to an
            // empty string.
            deviceAddress = gatt.getDevice().getAddress();

        }else {
            // 发现服务失败
            closeGatt();
            // closeGatt runs first, so by the time the failure is reported the gatt field is
            // already null.
            connectCallback.onFaild(new ConnectException(gatt, status));
        }
    }

    /**
     * Turns notifications of the notify characteristic on or off.
     */
    public void setNotify(boolean enable) {
        BluetoothGattService gattService =
                gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));

        // 获取通知特征值
        BluetoothGattCharacteristic characteristic =
                gattService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));

        //设置服务通知， 启用服务通知，进入启用服务通知回调
        this.gatt.setCharacteristicNotification(characteristic, enable);

        // 启用服务通知第三步：写入关联Client特征值
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        // Writing the client configuration descriptor is what makes the device start or stop
        // sending. setCharacteristicNotification only enables local delivery. The result arrives
        // in onDescriptorWrite.
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        this.gatt.writeDescriptor(descriptor);

        Log.d(logTag, "onDescriptorWrite: 进行设置");
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        byte[] value = characteristic.getValue();
        // Every registered receiver gets each frame.
        for (ReceviCallback receviCallback : receivers()) {
            receviCallback.onRecive(value);
        }

        // Each notification triggers a read, and its result is delivered to onCharacteristicRead.
        gatt.readCharacteristic(characteristic);

        Log.d(logTag, "onCharacteristicRead: 进行设置");
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Log.d(logTag, "onCharacteristicRead: 设置成功");
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Results are posted to the main thread; with a null writeCallback nothing is reported. Any
        // status other than GATT_SUCCESS reports a failed operation.
        if (status == BluetoothGatt.GATT_SUCCESS && writeCallback != null) {
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    writeCallback.onSuccess();
                }
            });

        } else if (writeCallback != null) {

            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    writeCallback.onFailed(WriteCallback.FAILED_OPERATION);

                }
            });
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
        for (ReceviCallback receviCallback : receivers()) {
            receviCallback.onRssi(rssi);
        }
    }

    /**
     * A copy of the registered receivers, as receivers may be added while a frame is handed on.
     */
    private static ArrayList<ReceviCallback> receivers() {
        return new ArrayList<>(CallbackRegistry.getInstance().getCallbacks().values());
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.d(logTag, "onDescriptorWrite: 设置成功");
        // The notification set-up has finished: the connection is ready.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            connectCallback.onSuccess(gatt.getDevice());
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);

    }

    /**
     * 发送数据
     * @param data 发送的数据
     */
    public void sendData(byte[] data) {
        // Requires a live gatt. Before connect or after closeGatt this dereferences null. It
        // writes to the ...0002 characteristic, not the ...0003 one used for notifications.
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
                        .getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));

        bluetoothGattCharacteristic.setValue(data);

        gatt.writeCharacteristic(bluetoothGattCharacteristic);
    }

    /**
     * 连接设备
     */
    public void connect(Context context, BluetoothDevice device) {
        // autoConnect is false, and this object receives the events. The handle is stored at once,
        // before services are discovered.
        gatt = device.connectGatt(context, false, this);
    }


    public void readRssi() {
        gatt.readRemoteRssi();
    }



    /**
     * Synchronized so that two concurrent closes cannot both call close on the same handle. A
     * repeated call only resets the address.
     */
    public  synchronized void closeGatt() {
        if (null != gatt) {
            gatt.close();
            gatt = null;
        }
        deviceAddress="";
    }

}
