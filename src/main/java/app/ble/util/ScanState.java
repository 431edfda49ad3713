/*
 * Process-wide device state in mutable statics. reset restores each field to its declared default
 * except minFirmwareCode and targetFirmwareCode, which keep any value assigned to them.
 */
package app.ble.util;

public class ScanState {

    public static int decimalPlaces = 2;
    public static boolean connected = false;
    public static double voltage = -1.0;
    public static String batteryPercent = "";
    public static String firmwareVersion = "V000";
    /**
     * 0 after reset lies below targetFirmwareCode 2202, so by the rule stated on
     * RreStrings.SoundCodes it counts as older firmware until a real code is stored.
     */
    public static int firmwareCode = 0;



    public static int minFirmwareCode = 2201;

    public static int targetFirmwareCode = 2202;
    public static String defaultFlags = "a0b0c0d0";

    public static void reset() {
        decimalPlaces = 2;
        connected = false;
        voltage = -1.0;
        batteryPercent = "";
        firmwareVersion = "V000";
        firmwareCode = 0;
        defaultFlags = "a0b0c0d0";
    }
}
