package app.ble.session;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.ble.config.BleOptions;
import app.ble.config.ConnectState;
import app.ble.exception.BleException;
import app.ble.exception.TimeoutException;
import app.ble.gatt.BleGattCallback;
import app.ble.poll.PollTask;

import com.ixreno.mylibrary.interfaces.ConnectCallback;
import com.ixreno.mylibrary.interfaces.ScanCallback;
import com.ixreno.mylibrary.interfaces.WriteCallback;

/**
 * Holds the live Bluetooth session (singleton): the adapter, the scans, and at most one GATT
 * connection, whose events it hands on to the caller's ConnectCallback.
 */
public class SessionManager {

    private static SessionManager instance;

    private Context context;
    private BluetoothAdapter adapter;
    private boolean polling;
    /**
     * The live connection, from connect until it fails or is closed; null when there is none.
     */
    private Connection connection;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Keeps the context and its adapter; the PollTask thread is started on the first call only.
     */
    public synchronized void init(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (!polling) {
            polling = true;
            new Thread(new PollTask()).start();
        }
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public void startScan(ScanCallback scanCallback) {
        if (adapter == null) {
            scanCallback.notSupportBleTooth();
        } else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            scanCallback.notSupportBlueTooth();
        } else if (!adapter.isEnabled()) {
            scanCallback.openBlueTooth();
        } else {
            scanCallback.setScan(true).scan();
        }
    }

    public void stopScan(ScanCallback scanCallback) {
        scanCallback.setScan(false).scan();
    }

    /**
     * Opens a connection to the device; an earlier live connection is closed first.
     */
    public void connectDevice(BluetoothDevice device, ConnectCallback connectCallback) {
        Connection next = new Connection(device, connectCallback);
        Connection previous;
        synchronized (this) {
            previous = connection;
            connection = next;
        }
        if (previous != null) {
            previous.close();
        }
        timeoutHandler.postDelayed(next.timeout, BleOptions.getInstance().getConnectTimeout());
        next.gattCallback.connect(context, device);
    }

    public void connectByAddress(String address, ConnectCallback connectCallback) {
        connectDevice(adapter.getRemoteDevice(address), connectCallback);
    }

    /**
     * The device whose set-up has finished, or null.
     */
    public synchronized BluetoothDevice getConnectedDevice() {
        return connection != null && connection.state == ConnectState.CONNECT_SUCCESS ? connection.device : null;
    }

    public boolean disconnectDevice(BluetoothDevice device) {
        return device != null && disconnectAddress(device.getAddress());
    }

    public boolean disconnectAddress(String address) {
        synchronized (this) {
            if (connection == null || !connection.device.getAddress().equals(address)) {
                return false;
            }
        }
        return release(true);
    }

    /**
     * Closes the live connection and reports onDisconnect(activeDisconnect); true when one was
     * closed.
     */
    public boolean release(boolean activeDisconnect) {
        Connection closed;
        synchronized (this) {
            closed = connection;
            connection = null;
            if (closed == null) {
                return false;
            }
            closed.state = ConnectState.CONNECT_DISCONNECT;
            closed.close();
        }
        closed.callback.onDisconnect(activeDisconnect);
        return true;
    }

    /**
     * Sends through the live connection; without one nothing is sent.
     */
    public void write(byte[] data, WriteCallback writeCallback) {
        synchronized (this) {
            if (getConnectedDevice() != null) {
                connection.gattCallback.setWriteCallback(writeCallback);
                connection.gattCallback.sendData(data);
                return;
            }
        }
        if (writeCallback != null) {
            writeCallback.onFailed(WriteCallback.FAILED_BLUETOOTH_DISCONNECT);
        }
    }

    public synchronized void setNotify(boolean enable) {
        if (getConnectedDevice() != null) {
            connection.gattCallback.setNotify(enable);
        }
    }

    /**
     * PollTask's tick: reads the signal of the live connection.
     */
    public synchronized void refresh() {
        if (getConnectedDevice() != null) {
            connection.gattCallback.readRssi();
        }
    }

    /**
     * One connection: its GATT callback reports here, and this reports on to the caller.
     */
    private class Connection implements ConnectCallback {
        final BluetoothDevice device;
        final ConnectCallback callback;
        final BleGattCallback gattCallback = new BleGattCallback(this);
        ConnectState state = ConnectState.CONNECT_PROCESS;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (end(ConnectState.CONNECT_TIMEOUT)) {
                    gattCallback.closeGatt();
                    callback.onFaild(new TimeoutException());
                }
            }
        };

        Connection(BluetoothDevice device, ConnectCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /**
         * Moves the live connection, while it is still being set up, to the given state, and
         * drops its connect timeout; false otherwise.
         */
        private boolean end(ConnectState next) {
            synchronized (SessionManager.this) {
                if (state != ConnectState.CONNECT_PROCESS || connection != this) {
                    return false;
                }
                state = next;
                if (next != ConnectState.CONNECT_SUCCESS) {
                    connection = null;
                }
                timeoutHandler.removeCallbacks(timeout);
                return true;
            }
        }

        void close() {
            timeoutHandler.removeCallbacks(timeout);
            gattCallback.closeGatt();
        }

        @Override
        public void onSuccess(BluetoothDevice device) {
            // Later descriptor writes (setNotify) report here too: only the first one counts.
            if (end(ConnectState.CONNECT_SUCCESS)) {
                callback.onSuccess(device);
            }
        }

        @Override
        public void onFaild(BleException bleException) {
            if (end(ConnectState.CONNECT_FAILURE)) {
                callback.onFaild(bleException);
            }
        }

        @Override
        public void onDisconnect(boolean activeDisconnect) {
            synchronized (SessionManager.this) {
                if (connection != this) {
                    return;
                }
                connection = null;
                state = ConnectState.CONNECT_DISCONNECT;
            }
            timeoutHandler.removeCallbacks(timeout);
            callback.onDisconnect(activeDisconnect);
        }
    }
}
