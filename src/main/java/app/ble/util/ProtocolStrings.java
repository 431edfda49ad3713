/*
 * Protocol vocabulary as static strings: outgoing command texts, reply texts in the nested
 * ResponseStrings, log tags and stream markers. Command fields are plain statics set by the static
 * initializer when the class is first used, so reassigning one changes it for every later reader.
 * The tags and markers are compile-time constants that readers copy in. ResponseStrings has its
 * own initializer, run on its own first use and not together with the outer class.
 */
package app.ble.util;

public class ProtocolStrings {

     public static String sendPrefixA;
     public static String sendPrefixN;
    public static String cmdZb;
    public static String cmdZbLower;
     public static String cmdTb;
     public static String cmdTbLower;

    public static String placeholderG;
    public static String cmdZeroE;
    public static String cmdOneE;
    public static String cmdTwoE;
    public static String cmdThreeE;
    public static String cmdFourE;
    public static String cmdFiveE;
    public static String cmdEkat;
    public static String cmdTzr;
    public static String cmdFzr;
    public static String cmdCtr;
    public static String cmdFtr;
    public static String cmdTpcr;
    public static String cmdFpcr;
    public static String cmdAko;
    public static String placeholderV;
    public static String cmdAkoLower;
    public static String placeholderX;
    public static String cmdAm;
    public static String cmdAmLower;
    public static String cmdOneNko;
    public static String cmdTwoNko;
    public static String cmdOnePb;
    public static String cmdTwoPb;
    public static String cmdThreePb;
    public static String cmdDm;
    public static String placeholderG2;
    public static String placeholderH;
    public static String cmdLessB;
    public static String cmdNineB;
    public static String cmdUl;
    public static String cmdAw;
    public static String cmdNw;
    public static String disconnectFlagKey;
    public static boolean debugEnabled;
    public static final String lansBleTag = "LANSBLE";
    public static final String bleTag = "BLE";
    public static final String brTag = "BR";

    /**
     * Unlike the fields around it, this is plain state: a write here replaces the value for every
     * reader in the process.
     */
    public static String pendingBuffer;
    /**
     * Compile-time constants: code comparing against these markers has their text copied in, so
     * editing one needs its readers rebuilt.
     */
    public static final String rtMarker = "RT";
    public static final String olMarker = "--OL--";
    public static final String bkMarker = "--BK--";
    public static final String ulMarker = "--UL--";
    public static final String taMarker = "--TA--";


    static{
        sendPrefixA = "a";
        sendPrefixN = "n";

        cmdZb = "ZB";
        cmdZbLower = "zB";

         cmdTb = "TB";
         cmdTbLower = "tB";

    placeholderG = "xx";


         // cmdZeroE through cmdFiveE differ only in the leading digit, 0 to 5; AckStrings holds
         // its own copies of 0E and 2E.
         cmdZeroE ="0E";
         cmdOneE ="1E";
         cmdTwoE ="2E";
         cmdThreeE ="3E";
         cmdFourE ="4E";
         cmdFiveE ="5E";
         cmdEkat ="EKAT";
         cmdTzr ="TZR";

         cmdFzr ="FZR";
         cmdCtr ="CTR";
         cmdFtr ="FTR";
         cmdTpcr ="TPCR";
         cmdFpcr ="FPCR";
         cmdAko ="AKO";
        placeholderV = "xx";
         cmdAkoLower ="aKO";
        placeholderX = "xx";
         cmdAm ="AM";
         cmdAmLower ="aM";
         cmdOneNko ="1NKO";
         cmdTwoNko ="2NKO";
         cmdOnePb ="1PB";
         cmdTwoPb ="2PB";
         cmdThreePb ="3PB";

         cmdDm = "DM";
        placeholderG2 = "xxx";
        placeholderH = "xxx";
         cmdLessB ="<B";
         cmdNineB ="9B";
         cmdUl ="UL";
         cmdAw ="aW";
         cmdNw ="nW";
         disconnectFlagKey ="flag_disconnect";
         debugEnabled = false;
        pendingBuffer = "";
    }

    /**
     * Reply strings, initialized lazily and apart from ProtocolStrings: reading
     * ResponseStrings.ackBn does not run the outer static block, and RreStrings.SoundCodes copies
     * several of these values when it is itself initialized.
     */
    public static class ResponseStrings {
        public static String ackBn;
        public static String ackBv;
        public static String ackA;
        public static String ackBani;
        public static String ackLowerA;

        public static String ackBaniLower ;
        public static String ackQm ;
        public static String ackBqm;
        public static String ackCp;
        public static String ackZ;
        public static String ackBzero;

        public static String ackT;
        public static String ackBtare;

        public static String ackBnColon;

        public static String ackYt;
        public static String ackYf;

        public static String ackBcal;
        public static String placeholderR;

        public static String ackBy1;

        public static String ackBy2;

        public static String ackBy3 ;

        public static String ackBy4 ;
        public static String ackBver ;

        static{
             // ackBn, ackBv, ackZ, ackBzero, ackT and ackBtare end in CR LF, so equals against
             // them only matches text that still carries the line ending; the other replies here
             // have none.
             ackBn = "BN\r\n";
             ackBv = "BV\r\n";
             ackA = "A";
             ackBani = "BAni";
             ackLowerA = "a";
             ackBaniLower = "Bani";
             ackQm = "QM";
             ackBqm = "BQM";
             ackCp = "CP";
             ackZ = "Z\r\n";
             ackBzero = "BZero\r\n";
             ackT = "T\r\n";
             ackBtare = "BTare\r\n";
             ackBnColon = "BN:";
             ackYt = "Yt";
             ackYf = "Yf";
             ackBcal = "BCAL";
             placeholderR = "xxx";
             ackBy1 = "BY1:";
             ackBy2 = "BY2:";
             ackBy3 = "BY3:";
             ackBy4 = "BY4:";
             ackBver = "BVer:";

        }
    }




}
