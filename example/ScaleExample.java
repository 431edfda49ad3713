/*
 * Runs LScaleHelper the way an app would: it scans for the StandInScale, connects, and then drives
 * weighing, tare, settings, battery and raw frames. Each call's result and each callback is
 * printed. The scale and the library answer asynchronously, so every command that changes
 * something is followed by settle(). settle() lets the scale reply and then drains the main
 * looper, where the library posts its callbacks.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixreno.mylibrary.interfaces.PeelMode;
import com.ixreno.mylibrary.interfaces.PowerLevel;
import com.ixreno.mylibrary.interfaces.SleepLevel;
import com.ixreno.mylibrary.interfaces.WeightMode;
import com.ixreno.mylibrary.interfaces.WeightUpdateCallback;
import com.ixreno.mylibrary.outdevice.LScaleHelper;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInScale;

/**
 * The library used as an app would use it, against the stand-in scale (stubs/). Not a test:
 * Robolectric is only its host, so JUnit starts it. Run: mvn -B -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ScaleExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Assigned at the start of run(); settle() reads it, so settle() must not be called before
     * that assignment.
     */
    private StandInScale scale;

    @Test
    public void run() throws InterruptedException {
        // The host's part: an application with Bluetooth on, the BLE feature, and the scale nearby.
        Application app = RuntimeEnvironment.getApplication();
        // BleConnectorTest shows that a scan reports an error code when the adapter is off or the
        // BLE feature is missing, so both are switched on before any scan.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Firmware "V22.03" matters: LScaleHelperTest expects a "V22.01" scale to answer most of
        // the settings commands used below with -2.
        scale = new StandInScale(app, "AA:BB:CC:DD:EE:01", "LANSBLE01", "V22.03");

        // The app's part.
        LScaleHelper helper = LScaleHelper.getInstance(app);
        // A lambda cannot assign a local variable, so this holder carries the found device out of
        // the scan callback.
        AtomicReference<BluetoothDevice> found = new AtomicReference<>();
        // false means no auto-connect; the device is only recorded here and connected explicitly
        // below.
        helper.startscan(false, (device, rssi) -> {
            System.out.println("startscan: found " + device.getName() + " " + device.getAddress() + " rssi " + rssi);
            found.set(device);
        });
        // Advertising delivers the scan result before it returns, so found is already set when the
        // scan stops; had nothing been found, connect would get null.
        scale.advertise();
        helper.stopscan();

        helper.connect(found.get(), (status, device) -> System.out.println("connect: status " + status));
        // Connecting finishes asynchronously, so this polls every 10 ms until the helper reports a
        // link.
        while (!helper.isConnected()) {
            Thread.sleep(10);
        }
        settle();
        System.out.println("connected to " + helper.getConnectDevice().getName() + ", version " + helper.requestVersion());

        helper.setWUCallback(new WeightUpdateCallback() {
            @Override
            public void onWeightUpdate(BigDecimal weight, boolean stable, boolean zeroed, boolean peel, PeelMode mode,
                                       int signal, boolean read) {
                // mode is read only when peel is true, and even then it is guarded against null
                // before getData() is called.
                System.out.println("  weight " + weight + (stable ? " stable" : "") + (zeroed ? " zero" : "")
                        + (peel ? " tare " + mode + " " + (mode == null ? "" : mode.getData()) : ""));
            }

            @Override
            public void onrssi(int rssi) {
            }
        });
        System.out.println("load 0.30 on the pan");
        scale.putLoad("0.30");
        settle();
        // Expected to return 1 here; LScaleHelperTest shows a zero on a 0.40 load returns 1 and
        // sets the scale's zero point to 40 hundredths.
        System.out.println("zero: " + helper.zero());
        settle();
        System.out.println("load 12.80 on the pan");
        scale.putLoad("12.80");
        settle();
        System.out.println("tare: " + helper.tare());
        settle();
        System.out.println("setPeel(\"1.5\"): " + helper.setPeel("1.5"));
        settle();
        System.out.println("clearTare: " + helper.clearTare());
        settle();
        // LScaleHelperTest expects 2 when the scale refuses to zero, as it does for a 10.00 load.
        System.out.println("zero with a load outside the zero range: " + helper.zero());
        settle();
        // Clearing the callback stops the weight frames that the later commands cause from being
        // printed.
        helper.setWUCallback(null);

        System.out.println("resetName(\"SCALE-02\"): " + helper.resetName("SCALE-02") + ", scale is now " + scale.name);
        System.out.println("setWeightMode(ANIMAL): " + helper.setWeightMode(WeightMode.ANIMAL));
        // LScaleHelperTest expects 3 after ANIMAL has been set and 1 after BLANCE.
        System.out.println("queryWeightMode: " + helper.queryWeightMode());
        System.out.println("setPowerLevel(LEVEL2): " + helper.setPowerLevel(PowerLevel.LEVEL2)
                + ", scale power level " + scale.powerLevel);
        System.out.println("setSleepLevel(LEVEL4): " + helper.setSleepLevel(SleepLevel.LEVEL4)
                + ", scale sleep level " + scale.sleepLevel);

        // LScaleHelperTest shows this callback fires only when the battery reading changes, not on
        // every weight frame.
        helper.getBatteryStatus((low, voltage, percent) ->
                System.out.println("  battery: below 2% " + low + ", " + voltage + " V, " + percent + " %"));
        System.out.println("battery at 3.90 V");
        scale.setVoltage("3.90");
        settle();

        // Raw answer frames go to this callback; for "BQ05" the tests expect the frame
        // "Zero=10000".
        helper.getBDData(data -> System.out.println("  frame: " + data));
        System.out.println("sendData(\"BQ05\")");
        helper.sendData("BQ05");
        settle();
        // Cleared so that frames after this point reach no callback.
        helper.getBDData(null);

        // LScaleHelperTest expects close to report status 3 to the connect callback and leave
        // isConnected false.
        helper.close();
        System.out.println("close: connected " + helper.isConnected());
    }

    /** Lets the scale answer and the main thread deliver what the library posted. */
    private void settle() {
        // The order matters: the scale answers first, and only then does idling the main looper
        // deliver the callbacks that the library posted for those answers.
        scale.settle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
