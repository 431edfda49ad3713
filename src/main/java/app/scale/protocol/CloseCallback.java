/*
 * Called by a responder to clear the pending callback its router stored.
 */
package app.scale.protocol;

public interface CloseCallback {
    public void close();
}
