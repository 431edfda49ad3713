/*
 * Wraps one BluetoothDevice set at construction; owner always refers to the holder itself, and
 * neither field is exposed.
 */
package app.ble.util;

import android.bluetooth.BluetoothDevice;

public class DeviceHolder {

    private final BluetoothDevice device;
    private final DeviceHolder owner;

    public DeviceHolder(BluetoothDevice bluetoothLeDevice) {
        owner = this;
        device = bluetoothLeDevice;
    }

}
