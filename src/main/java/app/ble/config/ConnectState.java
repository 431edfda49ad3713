/*
 * Connection states with fixed int codes that do not follow declaration order (CONNECT_FAILURE is
 * 5, CONNECT_TIMEOUT 3), so compare codes, not ordinals.
 */
package app.ble.config;

public enum ConnectState {

    CONNECT_INIT(-1),CONNECT_PROCESS(0),CONNECT_SUCCESS(1),CONNECT_FAILURE(5),CONNECT_TIMEOUT(3),CONNECT_DISCONNECT(4);

    public int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
