/*
 * Reads the reply to a Q-mode query and reports one of four modes, 1 to 4, through the caller's
 * QModeCallback, using its own reply wait separate from CommandResponder's.
 */
package ble.scale.response;

import app.ble.util.RreStrings;
import app.scale.protocol.CloseCallback;

import com.ixreno.mylibrary.interfaces.QModeCallback;

public class QModeResponder extends ResponseTimeoutHandler {

    /**
     * Called right after the query is written: arms the reply wait that the other form finishes.
     */
    public void dispatchQMode(QModeCallback callback, CloseCallback closeCallback) {
        startTimeout(callback, closeCallback);
    }

    /**
     * Tokens are tested in order, so a reply holding cmdZeroAm reports 3 before cmdZeroAmLower or
     * cmdOneAmLower is tried. A reply that matches none keeps waiting.
     */
    public void dispatchQMode(String response, QModeCallback callback) {
        if (response.contains(RreStrings.cmdZeroAm)) {
            if (!finish()) return;
            callback.ok(3);
        } else if (response.contains(RreStrings.cmdOneAm)) {
            if (!finish()) return;
            callback.ok(4);
        } else if (response.contains(RreStrings.cmdZeroAmLower)) {
            if (!finish()) return;
            callback.ok(1);
        } else if (response.contains(RreStrings.cmdOneAmLower)) {
            if (!finish()) return;
            callback.ok(2);
        }
    }
}
