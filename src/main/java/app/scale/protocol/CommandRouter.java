/*
 * Sends scale commands through BleConnector and routes the frames the device sends back to the
 * matching CommandResponder methods. Each command method stores its callback in a field, writes
 * the command, then passes the callback and a CloseCallback to the responder. That CloseCallback
 * nulls the field, so only commands still awaiting a reply see incoming frames. The receiver,
 * registered under the key sender, converts each frame once and passes the text to every dispatch
 * method whose field is set. The receiver and the synchronized command methods share this router's
 * lock, so storing a callback and dispatching a frame never run at the same time.
 */
package app.scale.protocol;

import app.scale.api.BleConnector;
import ble.scale.response.CommandResponder;
import app.ble.util.AckStrings;
import app.ble.util.RreStrings;
import app.ble.util.ScanState;
import app.util.DataParser;

import com.ixreno.mylibrary.interfaces.ClearPeelCallback;
import com.ixreno.mylibrary.interfaces.ModeCallback;
import com.ixreno.mylibrary.interfaces.PeelCallback;
import com.ixreno.mylibrary.interfaces.PowerCallback;
import com.ixreno.mylibrary.interfaces.PowerLevel;
import com.ixreno.mylibrary.interfaces.ReceviCallback;
import com.ixreno.mylibrary.interfaces.ResetNameCallback;
import com.ixreno.mylibrary.interfaces.SleepCallback;
import com.ixreno.mylibrary.interfaces.SleepLevel;
import com.ixreno.mylibrary.interfaces.WeightMode;
import com.ixreno.mylibrary.interfaces.ZeroCallback;
import com.ixreno.mylibrary.interfaces.ZhipiCallback;

public class CommandRouter {
    /**
     * Each callback field is set by its command method and cleared through its CloseCallback.
     * While it is non-null, the receiver forwards every frame to the matching dispatch method.
     */
    private ZhipiCallback zhipiCallback;
    private ModeCallback modeCallback;
    private ZeroCallback zeroCallback;
    private ResetNameCallback resetNameCallback;

    private PeelCallback peelCallback;
    private ClearPeelCallback clearPeelCallback;
    private PowerCallback powerCallback;
    private SleepCallback sleepCallback;


    private CommandResponder commandResponder;

    private ReceviCallback receiver;

    public CommandRouter(CommandResponder commandResponder) {

        // A single frame can reach several dispatch methods when more than one command is pending,
        // and each of them receives the same parsed text.
        receiver = new ReceviCallback() {
            @Override
            public void onRecive(byte[] values) {
                // One frame at a time, and no command starts while a frame is handed out: a
                // callback woken here must not have its next command see this same frame.
                synchronized (CommandRouter.this) {
                    // Converted once per frame, before any check, so every dispatch method parses
                    // identical text.
                    String value = DataParser.bytesToReversedString(values);
                    if (CommandRouter.this.zhipiCallback != null) {
                        CommandRouter.this.commandResponder.dispatchZhipi(value,zhipiCallback);
                    }

                    if (CommandRouter.this.modeCallback != null) {
                        CommandRouter.this.commandResponder.dispatchMode(value,modeCallback);
                    }

                    if (CommandRouter.this.zeroCallback != null) {
                        CommandRouter.this.commandResponder.dispatchZero(value,zeroCallback);
                    }

                    if (CommandRouter.this.resetNameCallback != null) {
                        CommandRouter.this.commandResponder.dispatchResetName(value,resetNameCallback);
                    }

                    if(CommandRouter.this.peelCallback != null) {
                        CommandRouter.this.commandResponder.dispatchPeel(value,peelCallback);
                    }

                    if(CommandRouter.this.clearPeelCallback != null) {
                        CommandRouter.this.commandResponder.dispatchClearPeel(value, clearPeelCallback);
                    }

                    if(CommandRouter.this.powerCallback != null) {
                        CommandRouter.this.commandResponder.dispatchPower(value, powerCallback);
                    }

                    if(CommandRouter.this.sleepCallback != null) {
                        CommandRouter.this.commandResponder.dispatchSleep(value, sleepCallback);
                    }

                }
            }

            // Signal strength readings are ignored by this router.
            @Override
            public void onRssi(int rssis) {

            }
        };

        this.commandResponder = commandResponder;



        // Registered last, so commandResponder is already set when the first packet is dispatched.
        BleConnector.registerReceiver("sender", this.receiver);

    }

    /**
     * Rejects input before sending. zhipi_data must be non-null and its decimal part no longer
     * than ScanState.decimalPlaces.
     */
    public synchronized void sendZhipi(String zhipi_data, ZhipiCallback callback) {
        String intDt;
        String decDt = "";
        // The split is made at the first dot. Example: 12.34 gives intDt 12 and decDt 34, 1.2.3
        // gives intDt 1 and decDt 2.3, and 15 gives intDt 15 with decDt empty. A null zhipi_data
        // throws at contains.
        if (zhipi_data.contains(".")) {
            int dtIndex = zhipi_data.indexOf(".");
            intDt = zhipi_data.substring(0, dtIndex);
            decDt = zhipi_data.substring(dtIndex + 1);
        } else {
            intDt = zhipi_data;
        }

        // Too many decimals gives error 6 before anything is sent. For example, with
        // ScanState.decimalPlaces at 2, 1.234 has decDt 234 of length 3 and is rejected.
        if (decDt.length() > ScanState.decimalPlaces) {
            callback.err(6);
            return;
        }


        // This counts the whole string, dot included: 123.45 has 6 characters and passes, while
        // 1234.56 has 7 and gets error 6.
        if (zhipi_data.length() >= 7) {
            callback.err(6);
            return;
        }


        this.zhipiCallback = callback;
        // The command string is chosen by comparing ScanState.firmwareCode with
        // ScanState.targetFirmwareCode.
        String Order = (ScanState.firmwareCode < ScanState.targetFirmwareCode) ? AckStrings.formatB : RreStrings.SoundCodes.zhipiCmd;
        // The integer and decimal parts go to DataParser.sendOrder separately; with no dot, the
        // decimal part is the empty string.
        DataParser.sendOrder(Order, intDt, decDt);
        // The CloseCallback clears zhipiCallback, which ends frame routing for this command.
        commandResponder.dispatchZhipi(callback, new CloseCallback() {
            @Override
            public void close() {
                zhipiCallback = null;
            }
        });
    }


    public synchronized void setWeightMode(WeightMode weightMode, ModeCallback callback) {
        modeCallback = callback;
        String Order;

        // Starts from the balance command, so any mode other than ANIMAL, including BLANCE and
        // null, sends balanceModeCmd.
        Order = RreStrings.SoundCodes.balanceModeCmd;
        if (weightMode == WeightMode.ANIMAL) {
            Order = RreStrings.SoundCodes.animalModeCmd;
        } else if (weightMode == WeightMode.BLANCE) {
            Order = RreStrings.SoundCodes.balanceModeCmd;
        }


        // Written with a null WriteCallback, so write results are not reported to this router;
        // only the reply frames routed to the responder reach the caller.
        BleConnector.write(Order.getBytes(), null);
        commandResponder.dispatchMode(callback, new CloseCallback() {
            @Override
            public void close() {
                modeCallback = null;
            }
        });
    }


    public synchronized void requestZero(ZeroCallback callback) {
        zeroCallback = callback;
        BleConnector.write(RreStrings.SoundCodes.zeroCmd.getBytes(), null);
        commandResponder.dispatchZero(callback, new CloseCallback() {
            @Override
            public void close() {
                zeroCallback = null;
            }
        });
    }


    /**
     * Not synchronized and stores no callback. The raw string is written, and any reply reaches
     * only the commands already pending.
     */
    public void sendData(String data) {
        BleConnector.write(data.getBytes(), null);
    }


    public synchronized void resetName(final String name, ResetNameCallback callback) {
        // The name must be exactly 8 characters; any other length gets error 2 and nothing is
        // sent. A null name throws here.
        if (name.length() != 8) {
            callback.err(2);
            return;
        }
        // Both writes run on a thread of their own, so the 600 ms pause between them neither holds
        // the router's lock nor blocks the caller.
        class SendDataThread extends Thread {
            @Override
            public void run() {
                try {
                    BleConnector.write(RreStrings.SoundCodes.resetNameCmd.getBytes(), null);
                    Thread.sleep(600);
                    // The name follows the prefix BN; for example, ABCDEFGH goes out as
                    // BNABCDEFGH.
                    BleConnector.write(("BN" + name).getBytes(), null);

                } catch (InterruptedException e) {
                    // An interrupt during the pause ends the thread before the name is written, so
                    // only the rename command goes out.
                    e.printStackTrace();
                }
            }
        }

        // The thread starts before resetNameCallback is set. Replies still cannot be dispatched
        // until this synchronized method returns, because the receiver takes the same lock.
        new SendDataThread().start();
        resetNameCallback = callback;
        commandResponder.dispatchResetName(callback, new CloseCallback() {
            @Override
            public void close() {
                resetNameCallback = null;
            }
        });
    }


    public synchronized void requestPeel(PeelCallback callback) {
        peelCallback = callback;
        BleConnector.write(RreStrings.SoundCodes.peelCmd.getBytes(), null);
        commandResponder.dispatchPeel(callback, new CloseCallback() {
            @Override
            public void close() {
                peelCallback = null;
            }
        });
    }


    public synchronized void clearPeel(ClearPeelCallback callback) {
        clearPeelCallback = callback;
        BleConnector.write(RreStrings.SoundCodes.clearPeelCmd.getBytes(), null);
        commandResponder.dispatchClearPeel(callback, new CloseCallback() {
            @Override
            public void close() {
                clearPeelCallback = null;
            }
        });
    }


    public synchronized void setPowerLevel(PowerLevel level, PowerCallback callback) {
        powerCallback = callback;
        // The command text comes from the level's getOrder, so each PowerLevel value decides which
        // command is sent.
        BleConnector.write(level.getOrder().getBytes(),null);
        commandResponder.dispatchPower(callback, new CloseCallback() {
            @Override
            public void close() {
                powerCallback = null;
            }
        });
    }


    public synchronized void setSleepLevel(SleepLevel level, SleepCallback callback) {
        sleepCallback = callback;
        BleConnector.write(level.getOrder().getBytes(),null);
        commandResponder.dispatchSleep(callback, new CloseCallback() {
            @Override
            public void close() {
                sleepCallback = null;
            }
        });
    }

}
