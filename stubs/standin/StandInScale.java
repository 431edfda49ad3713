package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Bluetooth LE scale, a device that is not here: it runs on Robolectric's
 * Bluetooth shadows, in tests and in the example only. It advertises, accepts the GATT connection,
 * keeps a scale's state (load, tare, zero point, mode, name, power and sleep level, battery) and
 * answers each command from that state over the notify characteristic, from its own "radio"
 * thread, a moment after the write.
 * <p>
 * Weights are counts of the last digit (two decimals: 12.34 is 1234). The library reads weight,
 * battery and reply frames reversed, so they go out in the device's order, the reverse of what the
 * library matches. Weight frames carry TB while the display reads zero and ZB while a tare is set
 * (the flags that ReceiveHandler calls zeroed and peelStable).
 */
public class StandInScale {
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 300.00 */
    static final int CAPACITY = 30000;
    /** Zero is accepted within 2 % of capacity of the zero point. */
    static final int ZERO_RANGE = CAPACITY / 50;
    static final long LINK_DELAY_MS = 20;
    static final List<String> POWER_COMMANDS = Arrays.asList("0RRE", "3RRE", "4RRE", "5RRE");
    static final List<String> SLEEP_COMMANDS = Arrays.asList("0AM", "1AM", "0aM", "1aM");
    static final Pattern PRESET_TARE_NEW = Pattern.compile("BP(\\d{5})");
    static final Pattern PRESET_TARE_OLD = Pattern.compile("B(\\d{5})p");
    static final Pattern NEW_NAME = Pattern.compile("BN(.{8})");
    static final Pattern COMPENSATION_SELECT = Pattern.compile("BS05#([1-4])");
    static final Pattern COMPENSATION_SET = Pattern.compile("BS06#(\\d{1,2})");

    public final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final String version;
    private final boolean newFirmware;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stand-in scale radio");
        thread.setDaemon(true);
        return thread;
    });

    private volatile BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattDescriptor clientConfig;

    private volatile int load;
    public volatile int zeroPoint;
    public volatile int tare;
    /** P for a weighed tare, D for a preset (keyed-in) one. */
    public volatile char tareKind = 'P';
    public volatile boolean animalMode;
    public volatile String name;
    public volatile int powerLevel = 1;
    public volatile int sleepLevel = 1;
    /** Hundredths of a volt. */
    private volatile int voltage = 400;
    private volatile int rssi = -60;
    private final int[] compensation = {1, 2, 3, 4};
    private int compensationIndex;
    private boolean renaming;
    private Matcher matcher;
    /** Every command received, as text, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * @param version firmware version as the scale sends it, such as "V22.03"; below V22.02 the
     *                scale only knows the older command forms.
     */
    public StandInScale(Context context, String address, String name, String version) {
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.device = adapter.getRemoteDevice(address);
        this.name = name;
        this.version = version;
        this.newFirmware = Integer.parseInt(version.substring(1).replace(".", "")) >= 2202;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Hands an advertisement to every running LE scan. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        byte[] localName = name.getBytes();
        record.write(localName.length + 1);
        record.write(0x09);
        record.write(localName, 0, localName.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Puts a load on the pan, such as "12.34"; the scale sends its new weight. */
    public void putLoad(String weight) {
        radio.execute(() -> {
            load = Math.round(Float.parseFloat(weight) * 100);
            sendWeight();
        });
    }

    /** Sets the battery voltage, such as "3.95"; a battery frame goes out when it changes. */
    public void setVoltage(String volts) {
        radio.execute(() -> {
            int next = Math.round(Float.parseFloat(volts) * 100);
            if (next != voltage) {
                voltage = next;
                sendBattery();
            }
        });
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
    }

    /** The link drops, as when the scale is switched off. */
    public void dropLink() {
        radio.execute(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
    }

    /** Waits until the scale has handled what it was sent and sent what follows from it. */
    public void settle() {
        try {
            radio.schedule(() -> { }, 2 * LINK_DELAY_MS, TimeUnit.MILLISECONDS).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                String command = new String(value);
                Thread writer = Thread.currentThread();
                radio.schedule(() -> {
                    afterReturnOf(writer);
                    onCommand(command);
                }, LINK_DELAY_MS, TimeUnit.MILLISECONDS);
                return super.setValue(value);
            }
        };
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                if (Arrays.equals(value, ENABLE_NOTIFICATION_VALUE)) {
                    radio.schedule(StandInScale.this::greet, LINK_DELAY_MS, TimeUnit.MILLISECONDS);
                }
                return super.setValue(value);
            }
        };
        notify.addDescriptor(clientConfig);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowOf(newGatt).addDiscoverableService(service);
        shadowOf(newGatt).allowCharacteristicNotification(notify);
        shadowOf(newGatt).setRssi(rssi);
        gatt = newGatt;
        radio.schedule(() -> shadowOf(newGatt).notifyConnection(device.getAddress()), LINK_DELAY_MS,
                TimeUnit.MILLISECONDS);
    }

    /**
     * A reply follows the write only once the write call has returned, as over a radio link: the
     * writing thread then waits for the reply, sleeps or ends (at most a second is waited for).
     */
    private static void afterReturnOf(Thread writer) {
        for (int i = 0; i < 200 && writer != Thread.currentThread() && writer.getState() == Thread.State.RUNNABLE; i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Once subscribed: the weight, then the firmware version and the model (two decimals). */
    private void greet() {
        sendWeight();
        send(version);
        send("M2Dot");
    }

    private void onCommand(String raw) {
        received.add(raw);
        String command = raw.trim();
        if (command.equals("BV")) {
            send(version);
        } else if (newFirmware) {
            onNewCommand(command);
        } else if (command.equals("Z")) {
            if (zero() == null) {
                sendWeight();
            }
        } else if (command.equals("T")) {
            if (tare() == null) {
                sendWeight();
            }
        } else if ((matcher = PRESET_TARE_OLD.matcher(command)).matches()) {
            reply(presetTare(Integer.parseInt(matcher.group(1)), "E0"));
        }
    }

    private void onNewCommand(String command) {
        if (command.equals("BZero")) {
            reply(zero());
        } else if (command.equals("BTare")) {
            reply(tare());
        } else if (command.equals("CP")) {
            tare = 0;
            reply(null);
        } else if (command.equals("BAni") || command.equals("Bani")) {
            animalMode = command.equals("BAni");
            send("OK");
        } else if (command.equals("BQM")) {
            send(animalMode ? "MA0" : "Ma0");
        } else if (command.equals("BN")) {
            renaming = true;
        } else if (POWER_COMMANDS.contains(command)) {
            powerLevel = POWER_COMMANDS.indexOf(command) + 1;
            send("OK");
        } else if (SLEEP_COMMANDS.contains(command)) {
            sleepLevel = SLEEP_COMMANDS.indexOf(command) + 1;
            send("OK");
        } else if (command.equals("BQ03")) {
            sendCompensation();
        } else if (command.equals("BQ05")) {
            send("Zero=" + (10000 + zeroPoint));
        } else if ((matcher = PRESET_TARE_NEW.matcher(command)).matches()) {
            reply(presetTare(Integer.parseInt(matcher.group(1)), "ERR1"));
        } else if (renaming && (matcher = NEW_NAME.matcher(command)).matches()) {
            renaming = false;
            name = matcher.group(1);
            shadowOf(device).setName(name);
            send("OKN1");
        } else if ((matcher = COMPENSATION_SELECT.matcher(command)).matches()) {
            compensationIndex = Integer.parseInt(matcher.group(1)) - 1;
            sendCompensation();
        } else if ((matcher = COMPENSATION_SET.matcher(command)).matches()) {
            compensation[compensationIndex] = Integer.parseInt(matcher.group(1));
            sendCompensation();
        }
    }

    /** @return null when done, else the error token */
    private String zero() {
        if (tare != 0) {
            return "ERR6";
        }
        if (Math.abs(load - zeroPoint) > ZERO_RANGE) {
            return "ERR5";
        }
        zeroPoint = load;
        return null;
    }

    private String tare() {
        int gross = load - zeroPoint;
        if (gross <= 0) {
            return "ERR3";
        }
        if (gross > CAPACITY) {
            return "ERR4";
        }
        tare = gross;
        tareKind = 'P';
        return null;
    }

    private String presetTare(int value, String tooLarge) {
        if (value > CAPACITY) {
            return tooLarge;
        }
        tare = value;
        tareKind = 'D';
        return null;
    }

    /** OK and the new weight, or the error token. */
    private void reply(String error) {
        send(error == null ? "OK" : error);
        if (error == null) {
            sendWeight();
        }
    }

    private void sendWeight() {
        int net = load - zeroPoint - tare;
        String frame = String.format("%05d", Math.abs(net)) + (net < 0 ? "-" : "") + "aW"
                + (net == 0 ? "TB" : "tB") + (tare != 0 ? "ZB" + String.format("%05d", tare) + tareKind : "zB");
        send(new StringBuilder(frame).reverse().toString());
    }

    /** Voltage, then 1 while below 2 % (3.60 V is empty, 4.20 V full), else 2. */
    private void sendBattery() {
        int flag = (voltage - 360) * 100 < 2 * 60 ? 1 : 2;
        send(new StringBuilder(String.format("%03d%dB", voltage, flag)).reverse().toString());
    }

    private void sendCompensation() {
        send(String.format("a%02db%02dc%02dd%02d", compensation[0], compensation[1], compensation[2], compensation[3]));
    }

    /** Notifies, only while the client has notifications of the notify characteristic on. */
    private void send(String text) {
        BluetoothGatt current = gatt;
        if (current == null || shadowOf(current).isClosed()
                || !Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        notify.setValue(text.getBytes());
        shadowOf(current).getGattCallback().onCharacteristicChanged(current, notify);
    }
}
