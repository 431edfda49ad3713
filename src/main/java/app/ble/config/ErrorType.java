/*
 * Error categories; each BleException subclass here fixes one as its code.
 */
package app.ble.config;

public enum ErrorType {
    TIMEOUT,CONNECT_ERR,UUID_ERR,GATT_ERR,INITIATED_ERR,ORTHER_ERR
}
