/*
 * UUID mismatch error: code stays UUID_ERR, while the int argument goes to code2, whose -1 default
 * the constructor always overwrites.
 */
package app.ble.exception;

import app.ble.config.ErrorType;

public class UuidException extends BleException {

    public int code2 = -1;

    public UuidException(int code) {
        super(ErrorType.UUID_ERR, "uuid不匹配");
        code2 = code;
    }

    public int getCode2() {
        return code2;
    }

}
