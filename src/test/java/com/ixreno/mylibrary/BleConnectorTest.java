/*
 * Exercises BleConnector's static API against StandInScale devices. It covers connecting, writes
 * and their callbacks, receivers registered under a key, turning notifications off and on,
 * disconnects by device or by address, and scans with their timeout and error codes. Every
 * callback appends a short string to events or frames. Each test then compares the whole sequence
 * of what happened with one expected list. connect() is the shared set-up: it waits for a
 * connected device and lets the scale finish its replies.
 */
package com.ixreno.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.ble.exception.BleException;
import app.scale.api.BleConnector;

import com.ixreno.mylibrary.interfaces.ConnectCallback;
import com.ixreno.mylibrary.interfaces.ReceviCallback;
import com.ixreno.mylibrary.interfaces.ScanCallback;
import com.ixreno.mylibrary.interfaces.WriteCallback;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import standin.StandInScale;

public class BleConnectorTest extends ScaleTestBase {

    /**
     * Callbacks may append from threads other than the test thread while the test reads, so a
     * copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onSuccess(BluetoothDevice device) {
            events.add("connected");
        }

        @Override
        public void onFaild(BleException bleException) {
            events.add("failed");
        }

        @Override
        public void onDisconnect(boolean activeDisconnect) {
            events.add("disconnected " + activeDisconnect);
        }
    };

    private final WriteCallback writeCallback = new WriteCallback() {
        @Override
        public void onSuccess() {
            events.add("written");
        }

        @Override
        public void onFailed(int state) {
            events.add("not written " + state);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {
            events.add("found " + device.getName());
        }

        @Override
        public void onScanTimeEnd() {
            events.add("scan ended");
        }

        @Override
        public void err(int errorCode) {
            events.add("error " + errorCode);
        }
    };

    /** Frames handed to a receiver registered under "probe". */
    private final List<String> frames = new CopyOnWriteArrayList<>();

    private final ReceviCallback probe = new ReceviCallback() {
        @Override
        public void onRecive(byte[] data) {
            frames.add(new String(data));
        }

        @Override
        public void onRssi(int rssi) {
        }
    };

    /**
     * Blocks until getConnectedDevice() is non-null, which means set-up has finished. It then
     * settles the scale so that no reply is still pending when a test begins.
     */
    private StandInScale connect() {
        StandInScale scale = newScale("LANSBLE02", "V22.03");
        BleConnector.connectDevice(scale.device, connectCallback);
        until(() -> BleConnector.getConnectedDevice() != null);
        scale.settle();
        return scale;
    }

    @Test
    public void writeReportsSuccessAndReachesTheScale() {
        StandInScale scale = connect();
        BleConnector.write("BV\r\n".getBytes(), writeCallback);
        scale.settle();
        // Exactly one "connected" and one "written", in that order, with no duplicate success.
        assertEquals(Arrays.asList("connected", "written"), events);
        assertEquals(Collections.singletonList("BV\r\n"), scale.received);

        // A write that the scale refuses (3, write not permitted) is reported as failed.
        BluetoothGatt gatt = shadowOf(scale.device).getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt,
                gatt.getServices().get(0).getCharacteristics().get(0), BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        assertEquals("not written " + WriteCallback.FAILED_OPERATION, events.get(2));
    }

    @Test
    public void writeWithoutALinkFails() {
        BleConnector.write("BV\r\n".getBytes(), writeCallback);
        // Without a link the failure is reported synchronously with FAILED_BLUETOOTH_DISCONNECT;
        // no settling is needed.
        assertEquals(Collections.singletonList("not written " + WriteCallback.FAILED_BLUETOOTH_DISCONNECT), events);
    }

    @Test
    public void receiversGetFramesWhileRegistered() {
        StandInScale scale = connect();
        BleConnector.registerReceiver("probe", probe);
        scale.putLoad("1.00");
        scale.settle();
        // The frame is compared as the exact text the scale sent for a 1.00 load.
        assertEquals(Collections.singletonList("BzBtWa00100"), frames);

        BleConnector.unregisterReceiver("probe");
        scale.putLoad("2.00");
        scale.settle();
        // After unregistering, the 2.00 frame reaches no receiver, so the count stays at 1.
        assertEquals(1, frames.size());
    }

    @Test
    public void setNotifyTurnsFramesOffAndOn() {
        StandInScale scale = connect();
        BleConnector.registerReceiver("probe", probe);
        try {
            BleConnector.setNotify(false);
            scale.putLoad("1.00");
            scale.settle();
            // With notifications off, the 1.00 frame never reaches the receiver.
            assertTrue(frames.isEmpty());

            BleConnector.setNotify(true);
            scale.settle();
            // Turning notifications back on and settling delivers the current load frame.
            assertEquals("BzBtWa00100", frames.get(0));
        } finally {
            // The finally block removes the receiver even when an assertion fails, so later tests
            // don't get its frames.
            BleConnector.unregisterReceiver("probe");
        }
    }

    @Test
    public void disconnectsAreReportedAsActive() {
        StandInScale scale = connect();
        assertTrue(BleConnector.disconnectDevice(scale.device));
        assertNull(BleConnector.getConnectedDevice());
        // A second disconnect returns false because no link remains.
        assertFalse(BleConnector.disconnectDevice(scale.device));

        BleConnector.connectByAddress(scale.device.getAddress(), connectCallback);
        until(() -> BleConnector.getConnectedDevice() != null);
        // An address other than the connected device's address is refused with false and leaves
        // the link up.
        assertFalse(BleConnector.disconnectAddress("AA:BB:CC:00:00:02"));
        assertTrue(BleConnector.disconnectAddress(scale.device.getAddress()));
        // Both disconnect paths report activeDisconnect as true.
        assertEquals(Arrays.asList("connected", "disconnected true", "connected", "disconnected true"), events);
    }

    @Test
    public void scanEndsAfterItsTimeoutAndReportsADeviceOnce() {
        StandInScale scale = newScale("LANSBLE02", "V22.03");
        // With a 2000 ms scan timeout, the end is expected at exactly 2000 ms and not at 1999.
        BleConnector.getBleManager().setScanTimeout(2000);
        BleConnector.startScan(scanCallback);
        scale.advertise();
        scale.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        // The scale advertised twice, but it is reported once.
        assertEquals(Collections.singletonList("found LANSBLE02"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("found LANSBLE02", "scan ended"), events);
        // When the scan ends, its scanner callback is removed.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // A scan stopped early takes its timer along: the next one gets its full time.
        BleConnector.startScan(scanCallback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        BleConnector.stopScan(scanCallback);
        BleConnector.startScan(scanCallback);
        // If the first scan's timer had survived the stop, it would fire 1000 ms into this scan;
        // instead nothing is added before this scan's own 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(2, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Index 2 is the third event: the end of the second full scan.
        assertEquals("scan ended", events.get(2));
    }

    @Test
    public void scanReportsWhatBluetoothLacks() {
        // The three calls remove one requirement after another: Bluetooth off gives error 3, no
        // BLE feature gives error 2, and no Bluetooth support at all gives error 1.
        shadowOf(adapter).setEnabled(false);
        BleConnector.startScan(scanCallback);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BleConnector.startScan(scanCallback);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            // init runs again so that the missing adapter is picked up before the scan.
            BleConnector.init(app);
            BleConnector.startScan(scanCallback);
        } finally {
            // Support is restored in finally so that later tests find Bluetooth again.
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
        assertEquals(Arrays.asList("error 3", "error 2", "error 1"), events);
    }
}
