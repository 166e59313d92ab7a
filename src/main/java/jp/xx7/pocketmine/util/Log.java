/*
 * Sends app logging to android.util.Log at verbose level under one shared tag; the Throwable form
 * logs its toString plus its stack trace.
 */
package jp.xx7.pocketmine.util;

public final class Log {

    private static final String TAG = "pocketmine";

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    public static void v(Throwable e) {
        android.util.Log.v(TAG, e.toString(), e);
    }
}
