/*
 * Drives LScaleHelper against StandInScale devices. It covers scanning and auto-connect, connect
 * and close statuses, live weight and signal callbacks, and each command's return code. Those
 * codes are checked on new and old firmware, without a link, on error answers, on timeout and
 * under concurrent calls. weights and signals record callback calls so that tests compare plain
 * strings. helper, adapter, statuses and connectedScale come from ScaleTestBase. Most checks
 * settle the scale and then idle the main looper, because the library posts its callbacks there.
 */
package com.ixreno.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import app.ble.poll.PollTask;
import app.ble.util.RreStrings;
import app.scale.api.BleConnector;
import app.util.DataParser;

import ble.scale.response.CommandResponder;

import com.ixreno.mylibrary.interfaces.PeelMode;
import com.ixreno.mylibrary.interfaces.PowerLevel;
import com.ixreno.mylibrary.interfaces.SleepLevel;
import com.ixreno.mylibrary.interfaces.WeightMode;
import com.ixreno.mylibrary.interfaces.WeightUpdateCallback;
import com.ixreno.mylibrary.interfaces.ZeroCallback;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import standin.StandInScale;

public class LScaleHelperTest extends ScaleTestBase {

    /** Each onWeightUpdate as "weight stable zeroed peel peelMode". */
    private final List<String> weights = new CopyOnWriteArrayList<>();
    /**
     * Collects each onrssi value, so a test can wait for a specific signal.
     */
    private final List<Integer> signals = new CopyOnWriteArrayList<>();

    /**
     * Must be called before the readings it is meant to capture, because updates reach only the
     * callback registered at that moment.
     */
    private void recordWeights() {
        helper.setWUCallback(new WeightUpdateCallback() {
            @Override
            public void onWeightUpdate(BigDecimal weight, boolean stable, boolean zeroed, boolean peel, PeelMode mode,
                                       int signal, boolean read) {
                weights.add(weight + " " + stable + " " + zeroed + " " + peel + " " + mode);
            }

            @Override
            public void onrssi(int rssi) {
                signals.add(rssi);
            }
        });
    }

    /**
     * Lets the scale answer and delivers the posted update, then returns the newest entry; it
     * throws if no update has been recorded.
     */
    private String lastWeight(StandInScale scale) {
        scale.settle();
        idle();
        return weights.get(weights.size() - 1);
    }

    @Test
    public void startscanReportsTheScaleUntilStopscan() {
        StandInScale scale = newScale("LANSBLE01", "V22.03");
        List<String> found = new CopyOnWriteArrayList<>();
        helper.startscan(false, (device, rssi) -> found.add(device.getName() + " " + rssi));
        idle();
        scale.advertise();
        // -60 is expected as the signal reported with an advertisement.
        assertEquals(Collections.singletonList("LANSBLE01 -60"), found);

        helper.stopscan();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        scale.advertise();
        // After stopscan the scanner callback is gone, so a later advertisement adds nothing.
        assertEquals(1, found.size());
        assertFalse(helper.isConnected());
    }

    @Test
    public void autoConnectTakesScaleNamesOnly() {
        StandInScale other = newScale("THERMO01", "V22.03");
        StandInScale scale = newScale("br-02", "V22.03");
        // true turns on auto-connect; THERMO01 is expected to be ignored, and the scale named
        // br-02 is expected to be connected.
        helper.startscan(true, (device, rssi) -> { });
        other.advertise();
        other.settle();
        assertFalse(helper.isConnected());

        scale.advertise();
        until(helper::isConnected);
        assertEquals(scale.device, helper.getConnectDevice());
    }

    @Test
    public void connectReportsOneAndCloseThree() {
        recordWeights();
        StandInScale scale = connectedScale("V22.03");
        // Status 1 is expected on connect and 3 after close.
        assertEquals(Collections.singletonList(1), statuses);
        assertEquals(scale.device, helper.getConnectDevice());

        helper.close();
        assertEquals(Arrays.asList(1, 3), statuses);
        assertFalse(helper.isConnected());
        // close also sends a final update with a null weight, every flag false and a null mode.
        assertEquals("null false false false null", weights.get(weights.size() - 1));
    }

    @Test
    public void liveWeightAndSignalReachTheCallback() {
        recordWeights();
        StandInScale scale = connectedScale("V22.03");
        scale.putLoad("12.34");
        // 12.34, stable, not zeroed, no tare and no peel mode.
        assertEquals("12.34 true false false null", lastWeight(scale));

        scale.setRssi(-42);
        // The signal arrives asynchronously, so the test waits with until rather than one idle.
        until(() -> signals.contains(-42));

        // A callback cleared while an update is queued gets nothing.
        scale.putLoad("1.00");
        scale.settle();
        helper.setWUCallback(null);
        idle();
        // The 1.00 update was posted but not yet run when the callback was cleared, so the last
        // entry stays 12.34.
        assertEquals("12.34 true false false null", weights.get(weights.size() - 1));
    }

    @Test
    public void pollingStopsWhenInterrupted() throws InterruptedException {
        // The thread is a daemon so that a poller which ignores the interrupt cannot keep the JVM
        // alive; it must stop within 3 seconds.
        Thread poller = new Thread(new PollTask());
        poller.setDaemon(true);
        poller.start();
        poller.interrupt();
        poller.join(3000);
        assertFalse(poller.isAlive());
    }

    @Test
    public void zeroTakesTheLoadAsZeroPoint() {
        recordWeights();
        StandInScale scale = connectedScale("V22.03");
        scale.putLoad("0.40");
        scale.settle();
        assertEquals(1, helper.zero());
        // The scale keeps values in hundredths: a 0.40 load becomes zero point 40.
        assertEquals(40, scale.zeroPoint);
        assertEquals("0.00 true true false null", lastWeight(scale));
    }

    @Test
    public void tareTakesTheLoadAsTare() {
        recordWeights();
        StandInScale scale = connectedScale("V22.03");
        scale.putLoad("5.00");
        scale.settle();
        assertEquals(1, helper.tare());
        assertEquals(500, scale.tare);
        // After the tare, the display reads 0.00 with the zero and peel flags set, and WeightPell
        // carries the 5.00 tare.
        assertEquals("0.00 true true true WeightPell", lastWeight(scale));
        assertEquals(5.0f, PeelMode.WeightPell.getData(), 0);
    }

    @Test
    public void setPeelSendsThePaddedPresetTare() {
        StandInScale scale = connectedScale("V22.03");
        assertEquals(1, helper.setPeel("3.5"));
        // "3.5" becomes 350 hundredths, padded to five digits in the frame; the scale stores it as
        // a D-kind tare.
        assertTrue(scale.received.contains("BP00350\r\n"));
        assertEquals(350, scale.tare);
        assertEquals('D', scale.tareKind);
    }

    @Test
    public void clearTareRemovesTheTare() {
        StandInScale scale = connectedScale("V22.03");
        scale.putLoad("2.00");
        scale.settle();
        assertEquals(1, helper.tare());
        assertEquals(1, helper.clearTare());
        assertEquals(0, scale.tare);
    }

    @Test
    public void resetNameRenamesTheScale() {
        StandInScale scale = connectedScale("V22.03");
        assertEquals(1, helper.resetName("SCALE-02"));
        assertEquals("SCALE-02", scale.name);
    }

    @Test
    public void weightModeIsSetAndQueried() {
        StandInScale scale = connectedScale("V22.03");
        assertEquals(1, helper.setWeightMode(WeightMode.ANIMAL));
        assertTrue(scale.animalMode);
        // ANIMAL is reported as 3 and BLANCE as 1.
        assertEquals(3, helper.queryWeightMode());
        assertEquals(1, helper.setWeightMode(WeightMode.BLANCE));
        assertEquals(1, helper.queryWeightMode());
    }

    @Test
    public void powerAndSleepLevelsAreSet() {
        StandInScale scale = connectedScale("V22.03");
        assertEquals(1, helper.setPowerLevel(PowerLevel.LEVEL4));
        assertEquals(4, scale.powerLevel);
        assertEquals(1, helper.setSleepLevel(SleepLevel.LEVEL3));
        assertEquals(3, scale.sleepLevel);
    }

    @Test
    public void batteryIsReportedOnChangeOnly() {
        StandInScale scale = connectedScale("V22.03");
        List<String> reports = new CopyOnWriteArrayList<>();
        helper.getBatteryStatus((low, voltage, percent) -> reports.add(low + " " + voltage + " " + percent));
        // Clears DataParser's sample history so that samples from earlier tests don't shift the
        // percentage.
        DataParser.index = -1;
        scale.setVoltage("3.95");
        scale.settle();
        idle();
        assertEquals(Collections.singletonList("false 3.95 50"), reports);

        scale.putLoad("1.00");
        scale.settle();
        idle();
        // A weight frame with an unchanged battery reading reports nothing.
        assertEquals(1, reports.size());

        scale.setVoltage("3.61");
        scale.settle();
        idle();
        // At 3.61 V the low flag turns true while the percentage stays 50.
        assertEquals("true 3.61 50", reports.get(1));

        scale.setVoltage("3.80");
        scale.settle();
        // The callback is cleared before the looper runs, so the 3.80 reading is never reported.
        helper.getBatteryStatus(null);
        idle();
        assertEquals(2, reports.size());
    }

    @Test
    public void versionBdDataAndSendData() {
        StandInScale scale = connectedScale("V22.03");
        assertEquals("V22.03", helper.requestVersion());
        List<String> frames = new CopyOnWriteArrayList<>();
        helper.getBDData(frames::add);
        helper.sendData("BQ05");
        scale.settle();
        idle();
        assertTrue(scale.received.contains("BQ05"));
        // The BQ05 answer reaches the getBDData callback as the frame "Zero=10000".
        assertEquals(Collections.singletonList("Zero=10000"), frames);

        helper.sendData("BQ05");
        scale.settle();
        helper.getBDData(null);
        idle();
        // The second answer was posted after the callback had been cleared, so it is not
        // delivered.
        assertEquals(1, frames.size());
    }

    @Test
    public void commandsWithoutALinkReturnZero() {
        // Without a link, every command returns 0.
        assertEquals(0, helper.zero());
        assertEquals(0, helper.tare());
        assertEquals(0, helper.setPeel("1.5"));
        assertEquals(0, helper.clearTare());
        assertEquals(0, helper.resetName("SCALE-02"));
        assertEquals(0, helper.setWeightMode(WeightMode.ANIMAL));
        assertEquals(0, helper.queryWeightMode());
        assertEquals(0, helper.setPowerLevel(PowerLevel.LEVEL1));
        assertEquals(0, helper.setSleepLevel(SleepLevel.LEVEL1));
    }

    @Test
    public void olderFirmwareGetsTheOldFormsOrMinusTwo() {
        StandInScale scale = connectedScale("V22.01");
        scale.putLoad("0.30");
        scale.settle();
        // On V22.01, zero and tare return -1 and send the one-letter frames, but the scale still
        // acts: the zero point becomes 30.
        assertEquals(-1, helper.zero());
        scale.settle();
        assertEquals(30, scale.zeroPoint);
        scale.putLoad("2.30");
        scale.settle();
        assertEquals(-1, helper.tare());
        scale.settle();
        // The 2.30 load minus the 0.30 zero point gives a tare of 200 hundredths.
        assertEquals(200, scale.tare);
        assertEquals(Arrays.asList("Z\r\n", "T\r\n"), scale.received);

        assertEquals(1, helper.setPeel("1.5"));
        // The old tare preset form is "B" followed by five padded digits and "p"; "400.00" returns
        // 2.
        assertEquals("B00150p", scale.received.get(2));
        assertEquals(2, helper.setPeel("400.00"));

        // The remaining commands return -2 on this firmware.
        assertEquals(-2, helper.clearTare());
        assertEquals(-2, helper.resetName("SCALE-02"));
        assertEquals(-2, helper.setWeightMode(WeightMode.ANIMAL));
        assertEquals(-2, helper.queryWeightMode());
        assertEquals(-2, helper.setPowerLevel(PowerLevel.LEVEL1));
        assertEquals(-2, helper.setSleepLevel(SleepLevel.LEVEL1));
    }

    @Test
    public void errorAnswersMapToTheirCodes() {
        StandInScale scale = connectedScale("V22.03");
        // A tare with nothing on the pan returns 2.
        assertEquals(2, helper.tare());
        scale.putLoad("10.00");
        scale.settle();
        assertEquals(2, helper.zero());
        assertEquals(2, helper.setPeel("400.00"));
        assertEquals(0, scale.zeroPoint);
        // Refused commands leave the scale's zero point and tare unchanged.
        assertEquals(0, scale.tare);
    }

    @Test
    public void noAnswerTimesOut() {
        connectedScale("V22.03");
        // With notifications off no answer arrives: V22.03 returns 255 for zero, and V22.01
        // returns 238 for setPeel.
        BleConnector.setNotify(false);
        assertEquals(255, helper.zero());

        // The first link is closed before the second scale is connected.
        helper.close();
        connectedScale("V22.01");
        BleConnector.setNotify(false);
        assertEquals(238, helper.setPeel("1.5"));
    }

    @Test
    public void aReplyAfterTheTimeoutCallsNothing() {
        List<String> answers = new CopyOnWriteArrayList<>();
        ZeroCallback callback = new ZeroCallback() {
            @Override
            public void ok(Object... os) {
                answers.add("ok");
            }

            @Override
            public void err(int code) {
                answers.add("err");
            }
        };
        CommandResponder responder = new CommandResponder();
        // With a 10 ms response timeout and no answer, the close action runs and err is called,
        // which makes two entries.
        BleConnector.getBleManager().setResponseTimeout(10);
        responder.dispatchZero(callback, () -> answers.add("closed"));
        until(() -> answers.size() == 2);
        // A "ko" answer that arrives after the timeout adds nothing, so the list keeps two
        // entries.
        responder.dispatchZero(RreStrings.cmdKo, callback);
        assertEquals(Arrays.asList("closed", "err"), answers);
    }

    @Test
    public void concurrentCommandsEachGetTheirOwnAnswer() throws InterruptedException {
        StandInScale scale = connectedScale("V22.03");
        // Both threads wait on one latch, so the two commands are in flight at the same time.
        CountDownLatch start = new CountDownLatch(1);
        int[] results = new int[2];
        Thread zero = new Thread(() -> {
            awaitQuietly(start);
            results[0] = helper.zero();
        });
        Thread sleep = new Thread(() -> {
            awaitQuietly(start);
            results[1] = helper.setSleepLevel(SleepLevel.LEVEL3);
        });
        for (Thread thread : Arrays.asList(zero, sleep)) {
            thread.setDaemon(true);
            thread.start();
        }
        start.countDown();
        zero.join(5000);
        sleep.join(5000);
        // Each thread wrote its result before join returned; both must be 1, and the sleep level
        // must have reached the scale.
        assertArrayEquals(new int[]{1, 1}, results);
        assertEquals(3, scale.sleepLevel);
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt ends only that worker thread; its result stays 0, so the assertion
            // after the join fails.
            throw new AssertionError(e);
        }
    }

    @Test
    public void invalidInputIsRefusedUnsent() {
        StandInScale scale = connectedScale("V22.03");
        // A preset with three decimals and one with four integer digits both return 6; a "SCALE"
        // name returns 2; and the scale receives nothing.
        assertEquals(6, helper.setPeel("1.234"));
        assertEquals(6, helper.setPeel("1234.56"));
        assertEquals(2, helper.resetName("SCALE"));
        scale.settle();
        assertTrue(scale.received.isEmpty());
    }

    @Test
    public void failedConnectReportsTwo() {
        // The address has no scale behind it, so the 2000 ms connect timeout reports status 2
        // exactly at 2000 ms.
        helper.connect(adapter.getRemoteDevice("AA:BB:CC:00:00:01"), statusCallback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertTrue(statuses.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList(2), statuses);
        assertFalse(helper.isConnected());

        // The stack gives up with an error status (133, GATT_ERROR) before the timeout.
        BluetoothDevice refusing = adapter.getRemoteDevice("AA:BB:CC:00:00:03");
        helper.connect(refusing, statusCallback);
        shadowOf(refusing).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        // Status 133 reports 2 at once, without waiting for the timeout, and its GATT is closed.
        assertEquals(Arrays.asList(2, 2), statuses);
        assertTrue(shadowOf(shadowOf(refusing).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void lostLinkReportsThirtyOne() {
        StandInScale scale = connectedScale("V22.03");
        scale.dropLink();
        // The link drop is reported asynchronously, so the test waits for status 31.
        until(() -> statuses.contains(31));
        assertFalse(helper.isConnected());

        // Out of range: the link ends with an error status (8, supervision timeout).
        StandInScale other = connectedScale("V22.03");
        BluetoothGatt gatt = shadowOf(other.device).getBluetoothGatts().get(0);
        shadowOf(other.device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
        // Status 8 reports 31 at once, giving connect, lost, connect, lost, and the GATT is
        // closed.
        assertEquals(Arrays.asList(1, 31, 1, 31), statuses);
        assertFalse(helper.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }
}
