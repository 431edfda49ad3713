/*
 * Mutable shared strings; formatB is a one-argument String.format template, so
 * String.format(formatB, "12") gives B12p.
 */
package app.ble.util;

public class AckStrings {
    public static String ackBv = "BV\r\n";
    public static String ackZ = "Z\r\n";
    public static String ackT = "T\r\n";
    public static String formatB = "B%sp";
    public static String cmdZeroE ="0E";
    public static String cmdTwoE ="2E";
}
