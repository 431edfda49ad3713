/*
 * Further command strings: the outer class holds the RRE, AM and NKO commands, and three nested
 * classes hold the BQ, BS, BJ and BD command sets and the sound codes, each with its own static
 * initializer run on that class's first use. BQ and BS commands are split by number: BQ01, BQ02
 * and BS01 to BS04 sit in DeviceCommands, while BQ03 to BQ05, BS05 and BS06 sit in SerialCommands.
 * Every field is a mutable static shared by the whole process.
 */
package app.ble.util;

public class RreStrings {
    public static String cmdKo;
    public static String cmdFiveRre;
    public static String cmdSixRre;
    public static String cmdThreeRre;
    public static String cmdFourRre;
    public static String cmdTwoRre;
    public static String cmdZeroRre;
    public static String cmdOneRre;
    public static String cmdZeroRreAlt;
    public static String cmdThreeRreAlt;
    public static String cmdFourRreAlt;
    public static String cmdPowerLevel4;
    public static String placeholderL;
    public static String cmdZeroAm;
    public static String cmdOneAm;
    public static String cmdZeroAmLower;
    public static String cmdOneAmLower;
    public static String placeholderQ;
    public static String placeholderR;
    public static String cmdOneNko;
    public static String cmdTwoNko;
    public static String placeholderU;
    public static String placeholderV;
    public static String dotSuffix;

    static{
        cmdKo = "KO";
        cmdFiveRre = "5RRE";
        cmdSixRre = "6RRE";
        cmdThreeRre = "3RRE";
        cmdFourRre = "4RRE";
        cmdTwoRre = "2RRE";
        cmdZeroRre = "0RRE";
        cmdOneRre = "1RRE";
        // The Alt fields repeat cmdZeroRre, cmdThreeRre and cmdFourRre, and cmdPowerLevel4 holds
        // the same 5RRE as cmdFiveRre; as separate fields, each can be reassigned without touching
        // its twin.
        cmdZeroRreAlt = "0RRE";
        cmdThreeRreAlt = "3RRE";
        cmdFourRreAlt = "4RRE";
        cmdPowerLevel4 = "5RRE";

        placeholderL = "xxx";

        cmdZeroAm = "0AM";
        cmdOneAm = "1AM";
        cmdZeroAmLower = "0aM";
        cmdOneAmLower = "1aM";

        placeholderQ = "xx";
        placeholderR = "xx";

        // Same text as ProtocolStrings.cmdOneNko and cmdTwoNko, held as separate references.
        cmdOneNko = "1NKO";
        cmdTwoNko = "2NKO";

        placeholderU = "xx";
        placeholderV = "xxx";

        dotSuffix = "Dot";
    }


    public static class SerialCommands {
        /**
         * Anchored by ^ and $, this matches only a, b, c and d in that order, each followed by
         * exactly two digits: a01b23c45d67 matches, while a1b23c45d67 fails at the single digit
         * after a.
         */
        public static String serialPattern = "^a\\d{2}b\\d{2}c\\d{2}d\\d{2}$";
        public static String zeroPrefix = "Zero=";

        public static String cmdBq03;
        public static String cmdBq04;
        public static String cmdBq05;
        public static String cmdBs05First;
        public static String cmdBs05Second;
        public static String cmdBs05Third;
        public static String cmdBs05Fourth;
        public static String cmdBs06Format;

        static{
             // serialPattern and zeroPrefix are set by their declarations, which run before this
             // block in text order; the BQ and BS values come from here.
             cmdBq03 = "BQ03";
             cmdBq04 = "BQ04";
             cmdBq05 = "BQ05";
             cmdBs05First = "BS05#1";
             cmdBs05Second = "BS05#2";
             cmdBs05Third = "BS05#3";
             cmdBs05Fourth = "BS05#4";
             // Template with one %s: String.format(cmdBs06Format, "2") gives BS06#2.
             cmdBs06Format = "BS06#%s";

        }
    }

    /**
     * Commands of firmware at or above ScanState.targetFirmwareCode. Older firmware gets AckStrings'
     * ackZ, ackT and formatB instead.
     */
    public static class SoundCodes {
        /**
         * Format template: String.format(zhipiCmd, "00350") gives "BP00350\r\n".
         */
        public static String zhipiCmd;
        public static String balanceModeCmd;
        public static String animalModeCmd;
        public static String zeroCmd;
        public static String resetNameCmd;
        public static String peelCmd;
        public static String clearPeelCmd;
        public static String qModeCmd;

        static{
             zhipiCmd = "BP%s\r\n";
             // These copy ResponseStrings values when SoundCodes is first initialized, which in
             // turn initializes ResponseStrings; reassigning a ResponseStrings field afterwards
             // does not change the copy here.
             balanceModeCmd = ProtocolStrings.ResponseStrings.ackBaniLower;
             // animalModeCmd is BAni and balanceModeCmd is Bani, so the two differ only in letter
             // case and any matching of them must stay case-sensitive.
             animalModeCmd = ProtocolStrings.ResponseStrings.ackBani;
             zeroCmd = ProtocolStrings.ResponseStrings.ackBzero;
             resetNameCmd = ProtocolStrings.ResponseStrings.ackBn;
             peelCmd = ProtocolStrings.ResponseStrings.ackBtare;
             clearPeelCmd = ProtocolStrings.ResponseStrings.ackCp;
             qModeCmd = ProtocolStrings.ResponseStrings.ackBqm;
        }
    }

    public static class DeviceCommands {
        public static String cmdBq01;
        public static String cmdBq02;

        public static String cmdBs01A;
        public static String cmdBs01Lower;
        public static String cmdBs01H;
        public static String cmdBs01W;
        public static String cmdBs01S;
        public static String cmdBs02;
        public static String cmdBs03Zero;
        public static String cmdBs03One;
        public static String cmdBs03Two;
        public static String cmdBs03Three;
        public static String cmdBs04One;
        public static String cmdBs04Two;
        public static String cmdBs04Three;
        public static String cmdBs04Four;

        public static String cmdBj01;
        public static String cmdBj02;
        public static String cmdBj03Format;
        public static String cmdBj04;
        public static String cmdBd01;
        public static String cmdBd02Prefix;

        static{
            cmdBq01 = "BQ01";
            cmdBq02 = "BQ02";
            cmdBs01A = "BS01#A";
            cmdBs01Lower = "BS01#a";
            cmdBs01H = "BS01#H";
            cmdBs01W = "BS01#W";
            cmdBs01S = "BS01#S";
            cmdBs02 = "BS02";
            cmdBs03Zero = "BS03#0";
            cmdBs03One = "BS03#1";
            cmdBs03Two = "BS03#2";
            cmdBs03Three = "BS03#3";
            cmdBs04One = "BS04#1";
            cmdBs04Two = "BS04#2";
            cmdBs04Three = "BS04#3";
            cmdBs04Four = "BS04#4";
            cmdBj01 = "BJ01";
            cmdBj02 = "BJ02";
            // cmdBj03Format takes one argument through String.format, so "5" gives BJ03#5;
            // cmdBd02Prefix has no %s and ends at the # separator.
            cmdBj03Format = "BJ03#%s";
            cmdBj04 = "BJ04";
            cmdBd01 = "BD01";
            cmdBd02Prefix = "BD02#";

        }
    }
}
