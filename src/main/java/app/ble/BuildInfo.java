/*
 * Compile-time build constants; code reading them copies the values in, so edits need its users
 * recompiled.
 */
package app.ble;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.ixreno.mylibrary";
    public static final String BUILD_TYPE = "release";
}
