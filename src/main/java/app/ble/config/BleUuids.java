/*
 * GATT UUIDs as strings, grouped as service, write and notify. Several hold identical text:
 * SERVICE_UUID_ONE and _TWO, WRITE_UUID_ONE and _TWO, NOTIFY_UUID_ONE and _TWO, and
 * NOTIFY_UUID_SHORT with WRITE_UUID_SHORT.
 */
package app.ble.config;

public class BleUuids {
    public static final String SERVICE_UUID_ONE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String SERVICE_UUID_TWO = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String SERVICE_UUID_SHORT = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID_ONE = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String NOTIFY_UUID_ONE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String NOTIFY_UUID_SHORT = "0000fff3-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID_TWO = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String WRITE_UUID_TWO = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String WRITE_UUID_SHORT = "0000fff3-0000-1000-8000-00805f9b34fb";
    /**
     * 16-bit UUID 0x2902 on the Bluetooth base UUID, which the Bluetooth standard assigns to the
     * Client Characteristic Configuration descriptor.
     */
    public static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
}
