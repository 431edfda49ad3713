package com.ixreno.mylibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.ble.session.SessionManager;
import app.scale.api.BleConnector;

import com.ixreno.mylibrary.outdevice.LScaleHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInScale;

/**
 * The host's part for each test: an application with Bluetooth on and the BLE feature, the
 * library's settings as LScaleHelper gives them, no scan, no link and no callbacks left over.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScaleTestBase {
    /**
     * Static, so addresses stay distinct across tests in one JVM; it is incremented before
     * formatting, so the first scale is AA:BB:CC:DD:EE:01.
     */
    private static int lastAddress;

    protected Application app;
    protected BluetoothAdapter adapter;
    protected LScaleHelper helper;
    protected final List<Integer> statuses = new CopyOnWriteArrayList<>();
    protected final LScaleHelper.ConnectStatusCallback statusCallback = (status, device) -> statuses.add(status);

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // getInstance returns a shared helper, so the reset steps below clear what an earlier test
        // left on it.
        helper = LScaleHelper.getInstance(app);
        BleConnector.init(app);
        // Long.MAX_VALUE is the longest scan timeout the setter can take.
        BleConnector.getBleManager().setScanTimeout(Long.MAX_VALUE).setConnectTimeout(2000).setResponseTimeout(900);
        helper.stopscan();
        helper.setWUCallback(null);
        helper.getBDData(null);
        helper.getBatteryStatus(null);
    }

    @After
    public void closeLink() {
        SessionManager.getInstance().release(true);
    }

    protected StandInScale newScale(String name, String version) {
        return new StandInScale(app, String.format("AA:BB:CC:DD:EE:%02X", ++lastAddress), name, version);
    }

    /** A scale connected through LScaleHelper, its greeting (weight, version, model) handled. */
    protected StandInScale connectedScale(String version) {
        StandInScale scale = newScale("LANSBLE01", version);
        helper.connect(scale.device, statusCallback);
        // The scale's greeting is sent from its radio thread: settle waits for that thread, then
        // idle delivers the queued callbacks on the main looper.
        until(helper::isConnected);
        scale.settle();
        idle();
        return scale;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for three seconds at most. */
    protected static void until(BooleanSupplier condition) {
        // 300 rounds with a 10 ms sleep give about three seconds. The looper is idled before each
        // check, so a condition met by pending tasks returns without sleeping.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }
}
