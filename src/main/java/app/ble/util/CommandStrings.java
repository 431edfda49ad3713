/*
 * Command strings and tags shared as public static fields. Most are not final: the static
 * initializer assigns them on first use of the class, and any code can reassign them for the whole
 * process. Several have the same text as ProtocolStrings fields of the same name, but each class
 * holds its own reference, so reassigning one leaves the other unchanged.
 */
package app.ble.util;

public class CommandStrings {
    public static String sendPrefixA;
    public static String sendPrefixN;
    public static String cmdZb;
    public static String cmdZbLower;
    public static String cmdTb;
    public static String cmdTbLower;
    public static String cmdDm;
    public static String cmdEkat;
    public static String cmdLessB;
    public static String cmdNineB;
    public static String cmdUl;
    public static String cmdAw;
    public static String cmdNw;
    public static boolean debugEnabled;
    public static String deviceAddress;


    static{
        sendPrefixA = "a";
        sendPrefixN = "n";
        cmdZb = "ZB";
        cmdZbLower = "zB";
        cmdTb = "TB";
        cmdTbLower = "tB";
        cmdDm = "DM";
        cmdEkat = "EKAT";
        cmdLessB = "<B";
        cmdNineB = "9B";
        cmdUl = "UL";
        cmdAw = "aW";
        cmdNw = "nW";
        // 杂项
        debugEnabled = false;
        deviceAddress = "";
    }

    /**
     * These are final int constants, so the compiler copies them into code that reads them; signal
     * below is a plain mutable int starting at 3.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_SCANNING = 4;
    public static final int STATE_WRITING = 5;
    public static final int STATE_READING = 6;
    public static final int STATE_CLOSED = 7;
    public static int signal = 3;
    /**
     * Keeps the low five bits of a value: 0x3A & FLAG_MASK = 0x1A, so 58 becomes 26.
     */
    public static final int FLAG_MASK = 0x1F;
    public static final String lansBleTag = "LANSBLE";
    public static final String bleTag = "BLE";
    public static final String brTag = "BR";



}
