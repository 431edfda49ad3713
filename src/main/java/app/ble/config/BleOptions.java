/*
 * Process-wide BLE settings: one lazily created instance holds the scan, connect and response
 * timeouts, a maximum connection count and an auto-connect switch. Each setter returns that
 * instance so calls can chain, as in getInstance().setScanTimeout(5000).setAutoConnect(true).
 * Setters store any value given, with no range checks.
 */
package app.ble.config;

public class BleOptions {

    private BleOptions() {
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from each creating one.
     */
    public static BleOptions getInstance() {
        if (instance == null) {
            synchronized (BleOptions.class) {
                if (instance == null) {
                    instance = new BleOptions();
                }
            }
        }
        return instance;
    }

    /**
     * volatile lets the unlocked read in getInstance see a fully built object once another thread
     * has published it.
     */
    private static volatile BleOptions instance;
    /**
     * Milliseconds: BleScanCallback posts its scan-end timer with this delay, 2 * 1000 = 2000 by
     * default.
     */
    private long scanTimeout = 2 * 1000;
    private int connectTimeout = 1000;
    private int maxConnectCount = 1;
    private int responseTimeout = 500;
    private boolean autoConnect = false;

    public int getMaxConnectCount() {
        return maxConnectCount;
    }

    public BleOptions setMaxConnectCount(int maxConnectCount) {
        this.maxConnectCount = maxConnectCount;
        return this;
    }


    public long getScanTimeout() {
        return scanTimeout;
    }

    public BleOptions setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public BleOptions setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public BleOptions setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
        return this;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public BleOptions setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

}
