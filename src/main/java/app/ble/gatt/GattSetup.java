/*
 * Turns on the Bluetooth adapter, starts a filtered low-power LE scan, opens a GATT connection,
 * enables notifications on one characteristic and writes a value to it, all in one call to
 * setupDevice. The resulting BluetoothGatt is kept in the gatt field, and each later step in
 * setupDevice goes through it. Two private helpers reach hidden platform methods by reflection:
 * refreshGatt calls BluetoothGatt.refresh and removeSystemBond calls BluetoothDevice.removeBond.
 * Each catches any failure, so a missing or blocked method only prints or logs an error.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

public class GattSetup {

    /**
     * Assigned by setupDevice from connectGatt; the service lookup, the descriptor write and the
     * characteristic write all use this instance.
     */
    private BluetoothGatt gatt;

    /**
     * getMethod finds only public methods, inherited ones included. Any exception, including a
     * missing method, is printed and swallowed, so the caller carries on as if the refresh had
     * run.
     */
    private void refreshGatt(BluetoothGatt bluetoothGatt)
    {
        try {
            // refresh是Android "隐藏"的function
            Method method = BluetoothGatt.class.getMethod("refresh");
            method.invoke(bluetoothGatt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeSystemBond() {
        BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device=bluetoothAdapter.getRemoteDevice("另一个ble 或者 蓝牙设备mac值");
        // Only a bonded device has its bond removed; in any other bond state nothing is done and
        // nothing is logged.
        if(device.getBondState()== BluetoothDevice.BOND_BONDED)
        {
            try
            {
                // removeBond 是隐藏方法，通过反射调用
                Class<?> clazz = device.getClass();
                // getDeclaredMethod searches only the runtime class of device itself, not its
                // superclasses. A lookup or invoke failure ends up in the catch below and is
                // logged.
                Method m = clazz.getDeclaredMethod("removeBond");
                m.invoke(device );
                Log.d("abc","成功移除系统bug");
            }
            catch(Exception e)
            {
                Log.e("abc","反射异常");
            }
        }
    }


    public synchronized void connect(String mac)
    {
    }


    public void setupDevice(Context context) {

        // 初始化蓝牙适配器
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        boolean isSupportBle = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);

        // enable() switches the adapter on without asking the user. The intent below also asks
        // through the system dialog, in a task of its own, as context need not be an Activity.
        bluetoothAdapter.enable();


        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(enableIntent);

        BluetoothLeScanner scanner =  bluetoothAdapter.getBluetoothLeScanner();


        // SCAN_MODE_LOW_POWER scans with the longest interval, giving up discovery speed to save
        // battery.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();

        ArrayList<ScanFilter> filters = new ArrayList<>();
        // A ScanFilter matches only a device that meets every criterion set on it, so address,
        // name and advertised service UUID must all agree.
        ScanFilter filter = new ScanFilter.Builder()
                .setDeviceAddress("xxx")
                .setDeviceName("xxxx")
                .setServiceUuid(ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
                .build();
        // With this single filter in the list, the scan reports only devices that pass it.
        filters.add(filter);
        // The scan runs with these filters and settings; its results are not read here.
        scanner.startScan(filters, settings, new ScanCallback() {
        });

        // 启动连接
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice("");
        // autoConnect false asks for a direct connection attempt. The empty anonymous callback
        // overrides nothing, so connection and discovery events are not acted on here.
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
        });

        // Reading the service
        BluetoothGattService gattService =
                gatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));

        // 获取通知特征值
        BluetoothGattCharacteristic notifyCharacteristic =
                gattService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));

        //设置服务通知
        gatt.setCharacteristicNotification(notifyCharacteristic, true);

        // 启用服务通知第三步：写入关联Client特征值
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

        // ENABLE_NOTIFICATION_VALUE written to the client characteristic configuration descriptor
        // tells the device to start sending notifications. The setCharacteristicNotification call
        // above only affects delivery on this side.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);


        // This looks up the same UUID as notifyCharacteristic, so the write below goes to the
        // notify characteristic.
        BluetoothGattCharacteristic bluetoothGattCharacteristic =
                gattService.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));

        // WRITE_TYPE_DEFAULT is a write with response, which the device acknowledges.
        bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        // setValue with a String stores that string's bytes as the value the next
        // writeCharacteristic sends.
        bluetoothGattCharacteristic.setValue("xxx");

        gatt.writeCharacteristic(bluetoothGattCharacteristic);


    }

}
