package app.ble.util;

public class ScanState {

    public static int mode = 2;
    public static boolean connected = false;
    public static double rssiThreshold = -1.0;
    public static String lastAddress = "";
    public static String firmwareVersion = "V000";
    public static int errorCount = 0;



    public static int minFirmwareCode = 2201;

    public static int targetFirmwareCode = 2202;
    public static String defaultFlags = "a0b0c0d0";

    /**
     * Restores the runtime fields. minFirmwareCode and targetFirmwareCode keep their values.
     */
    public static void reset() {
        mode = 2;
        connected = false;
        rssiThreshold = -1.0;
        lastAddress = "";
        firmwareVersion = "V000";
        errorCount = 0;
        defaultFlags = "a0b0c0d0";
    }
}
