/*
 * Error fixed to code TIMEOUT and a set description; holds nothing else.
 */
package app.ble.exception;

import app.ble.config.ErrorType;

public class TimeoutException extends BleException {


    public TimeoutException() {
        super(ErrorType.TIMEOUT, "连接超时");
    }


}
