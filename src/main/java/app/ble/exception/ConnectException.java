/*
 * Connection error that always starts with code CONNECT_ERR and a fixed description, and also
 * keeps the BluetoothGatt and int status passed to its constructor.
 */
package app.ble.exception;

import android.bluetooth.BluetoothGatt;

import app.ble.config.ErrorType;

public class ConnectException extends BleException {

    private BluetoothGatt gatt;


    private int status;

    public ConnectException(BluetoothGatt gatt, int status) {
        super(ErrorType.CONNECT_ERR, "连接异常");
        this.gatt = gatt;
        this.status = status;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Shows gatt and status but not the inherited code and description.
     */
    @Override
    public String toString() {
        return "ConnectionException{" +
                "gatt=" + gatt +
                ", status=" + status +
                '}';
    }
}
