/*
 * Reports the scale's reply to each command as ok or a numbered error by testing the reply text
 * for token constants. Each command kind has an arming overload and a reply overload. All kinds
 * share the one wait inherited from ResponseTimeoutHandler. Arming a new command before the last
 * one finishes replaces its closeCallback and silences its timeout, because that timeout's task
 * then sees a different timer and returns. Whether ok or err runs rests on finish() returning
 * true.
 */
package ble.scale.response;

import app.ble.util.AckStrings;
import app.ble.util.RreStrings;
import app.scale.protocol.CloseCallback;

import com.ixreno.mylibrary.interfaces.ClearPeelCallback;
import com.ixreno.mylibrary.interfaces.ModeCallback;
import com.ixreno.mylibrary.interfaces.PeelCallback;
import com.ixreno.mylibrary.interfaces.PowerCallback;
import com.ixreno.mylibrary.interfaces.ResetNameCallback;
import com.ixreno.mylibrary.interfaces.SleepCallback;
import com.ixreno.mylibrary.interfaces.ZeroCallback;
import com.ixreno.mylibrary.interfaces.ZhipiCallback;

/**
 * Each dispatch method tests tokens in order and stops at the first match. finish() cancels the
 * timeout and closes before the callback runs, so a caller that the callback wakes can start its
 * next command at once. A response matching nothing leaves the timeout armed, and one that comes
 * after the wait ended calls nothing.
 */
public class CommandResponder extends ResponseTimeoutHandler {

    /**
     * The (callback, CloseCallback) forms are called right after a command is written: they arm
     * the reply wait that the (String, callback) forms finish.
     */
    public void dispatchZhipi(ZhipiCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchMode(ModeCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchZero(ZeroCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchResetName(ResetNameCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchPeel(PeelCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchClearPeel(ClearPeelCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchPower(PowerCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    public void dispatchSleep(SleepCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    /**
     * Tests seven tokens with success first. Error 2 comes from either cmdOneRre or cmdZeroE, and
     * 3 from either cmdZeroRreAlt or cmdTwoE, so the callback cannot tell which token produced
     * them.
     */
    public void dispatchZhipi(String cmd, ZhipiCallback callback) {
        if (cmd.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        } else if (cmd.contains(RreStrings.cmdOneRre)) {
            if (!finish()) return;
            callback.err(2);
        } else if (cmd.contains(RreStrings.cmdZeroRreAlt)) {
            if (!finish()) return;
            callback.err(3);
        } else if (cmd.contains(RreStrings.cmdThreeRreAlt)) {
            if (!finish()) return;
            callback.err(4);
        } else if (cmd.contains(RreStrings.cmdFourRreAlt)) {
            if (!finish()) return;
            callback.err(5);
        } else if (cmd.contains(AckStrings.cmdZeroE)) {
            if (!finish()) return;
            callback.err(2);
        } else if (cmd.contains(AckStrings.cmdTwoE)) {
            if (!finish()) return;
            callback.err(3);
        }
    }

    /**
     * Matches only success. For mode, clear-peel, power and sleep, a failure reaches the callback
     * only as the timeout error.
     */
    public void dispatchMode(String response, ModeCallback callback) {
        if (response.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        }
    }

    /**
     * A reply holding cmdKo and an error token reports ok, since cmdKo is tested first. Otherwise
     * cmdFiveRre gives 2 and cmdSixRre gives 3.
     */
    public void dispatchZero(String cmd, ZeroCallback callback) {
        if (cmd.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        } else if (cmd.contains(RreStrings.cmdFiveRre)) {
            if (!finish()) return;
            callback.err(2);
        } else if (cmd.contains(RreStrings.cmdSixRre)) {
            if (!finish()) return;
            callback.err(3);
        }
    }

    /**
     * Uses the non-Alt tokens, unlike dispatchZhipi, and maps cmdThreeRre, cmdFourRre, cmdTwoRre
     * and cmdZeroRre to 2 through 5 in that order.
     */
    public void dispatchPeel(String cmd, PeelCallback callback) {
        if (cmd.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        } else if (cmd.contains(RreStrings.cmdThreeRre)) {
            if (!finish()) return;
            callback.err(2);
        } else if (cmd.contains(RreStrings.cmdFourRre)) {
            if (!finish()) return;
            callback.err(3);
        } else if (cmd.contains(RreStrings.cmdTwoRre)) {
            if (!finish()) return;
            callback.err(4);
        } else if (cmd.contains(RreStrings.cmdZeroRre)) {
            if (!finish()) return;
            callback.err(5);
        }

    }

    /**
     * Matches success only, as in dispatchMode.
     */
    public void dispatchClearPeel(String cmd, ClearPeelCallback callback) {
        if (cmd.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        }

    }

    /**
     * Success here is cmdOneNko, not cmdKo, so a reply holding only cmdKo leaves the wait armed
     * until it times out.
     */
    public void dispatchResetName(String cmd, ResetNameCallback callback) {
        if (cmd.contains(RreStrings.cmdOneNko)) {
            if (!finish()) return;
            callback.ok();
        }
    }

    /**
     * Matches success only, as in dispatchMode.
     */
    public void dispatchPower(String response, PowerCallback callback) {
        if (response.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        }
    }

    /**
     * Matches success only, as in dispatchMode.
     */
    public void dispatchSleep(String response, SleepCallback callback) {
        if (response.contains(RreStrings.cmdKo)) {
            if (!finish()) return;
            callback.ok();
        }
    }
}
