/*
 * Error value pairing an ErrorType code with a text description. It extends no Throwable type, so
 * it cannot be thrown and is handed over as a plain object; both fields stay writable through
 * setters.
 */
package app.ble.exception;

import app.ble.config.ErrorType;

public  class BleException {

    private ErrorType code;
    private String   description;


    public BleException(ErrorType code, String description) {
        this.code = code;
        this.description = description;
    }

    public ErrorType getCode() {
        return code;
    }

    public void setCode(ErrorType code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Prints code and description only; ConnectException replaces this with its own fields.
     */
    @Override
    public String toString() {
        return "BleException{" +
                "code=" + code +
                ", description='" + description + '\'' +
                '}';
    }

}
