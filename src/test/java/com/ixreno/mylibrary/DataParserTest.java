/*
 * Unit tests of DataParser's static helpers with no device. They check the decimal point and sign
 * in weights, which tare kind is chosen and the value stored on the PeelMode constant, and the
 * battery percent, voltage and connected flag in ScanState. ScanState.decimalPlaces and
 * DataParser.index are static, so each test sets them before parsing.
 */
package com.ixreno.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ble.util.ScanState;
import app.util.DataParser;

import com.ixreno.mylibrary.interfaces.PeelMode;

import org.junit.Test;

public class DataParserTest {

    @Test
    public void formatWeightPlacesEachModesDecimalsAndTheSign() {
        // The second argument is the number of decimals: with 2, "01234" becomes "12.34", and with
        // 4 a leading zero is added, giving "0.1234".
        assertEquals("01234", DataParser.formatWeight("01234aW", 0));
        assertEquals("123.4", DataParser.formatWeight("01234aW", 1));
        assertEquals("12.34", DataParser.formatWeight("01234aW", 2));
        assertEquals("1.234", DataParser.formatWeight("01234aW", 3));
        assertEquals("0.1234", DataParser.formatWeight("01234aW", 4));
        // A '-' after the digits makes the result negative.
        assertEquals("-12.34", DataParser.formatWeight("01234-aWtBzB", 2));
    }

    @Test
    public void parsePeelPrefersAWeighedTare() {
        // With two decimals, "00150" reads as 1.5 and "00200" as 2.0.
        ScanState.decimalPlaces = 2;
        DataParser.updateStateC("tB");
        // When both a D part and a P part are present, WeightPell is chosen, and its value 1.5
        // comes from the number before P.
        assertEquals(PeelMode.WeightPell, DataParser.parsePeel("00200D00150P"));
        assertEquals(1.5f, PeelMode.WeightPell.getData(), 0);
        assertEquals(PeelMode.DigitPell, DataParser.parsePeel("00200D"));
        assertEquals(2.0f, PeelMode.DigitPell.getData(), 0);
        // A frame with no tare part gives null.
        assertNull(DataParser.parsePeel("00000aW"));
    }

    @Test
    public void parseSampleAveragesTheLastTenSamples() {
        // Setting index to -1 clears the sample history so earlier samples don't enter the
        // average.
        DataParser.index = -1;
        DataParser.parseSample("4200B");
        assertEquals("100", ScanState.batteryPercent);
        assertTrue(ScanState.connected);

        DataParser.parseSample("3602B");
        assertEquals("90", ScanState.batteryPercent);
        assertEquals(3.6, ScanState.voltage, 0);
        assertFalse(ScanState.connected);

        for (int i = 0; i < 9; i++) {
            DataParser.parseSample("3600B");
        }
        // The history now holds 4200, 3602 and nine 3600 samples; the last ten leave out 4200, and
        // the percent drops to "0".
        assertEquals("0", ScanState.batteryPercent);
    }
}
