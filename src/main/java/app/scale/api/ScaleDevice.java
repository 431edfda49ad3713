/*
 * Declares what a scale object offers: scanning and connecting through LScaleHelper callbacks,
 * sending raw data and closing, plus scale commands such as zero, tare, weight mode, rename, tare
 * value, power and sleep levels. Most commands return an int. Readings arrive through callbacks
 * passed to setWUCallback, getBDData and getBatteryStatus.
 */
package app.scale.api;

import android.bluetooth.BluetoothDevice;

import com.ixreno.mylibrary.interfaces.BDCallback;
import com.ixreno.mylibrary.interfaces.BatteryStatusCallback;
import com.ixreno.mylibrary.interfaces.PowerLevel;
import com.ixreno.mylibrary.interfaces.SleepLevel;
import com.ixreno.mylibrary.interfaces.WeightMode;
import com.ixreno.mylibrary.interfaces.WeightUpdateCallback;
import com.ixreno.mylibrary.outdevice.LScaleHelper;

public interface ScaleDevice {


    void startscan(boolean enable, LScaleHelper.ScanResultCallback scanCallback);

    void stopscan();

    void connect(BluetoothDevice device, LScaleHelper.ConnectStatusCallback connectCallback);

    void sendData(String data);

    void close();

    BluetoothDevice getConnectDevice();

    boolean isConnected();

    int zero();

    int tare();

    int queryWeightMode();

    int setWeightMode(WeightMode weightMode);

    int resetName(String name);

    int clearTare();

    int setPeel(String peel);

    String requestVersion();

    void setWUCallback(WeightUpdateCallback mCallback);

    void getBDData(BDCallback mCallback);

    void getBatteryStatus(BatteryStatusCallback mCallback);

    int setPowerLevel(PowerLevel mLevel);

    int setSleepLevel(SleepLevel mLevel);
}
