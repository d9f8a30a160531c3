/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent, which no registry serves.
 * There is no update server behind it: every check answers, later on the main
 * thread, through the listener set at that time, that there is no newer version.
 * So no download ever starts, and the download and notification settings have
 * nothing to act on.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /** The SDK's status codes: 0 a newer version, 1 none, 2 no Wi-Fi, 3 timed out. */
    private static final int STATUS_NO_UPDATE = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static UmengUpdateListener updateListener;

    public static void setDefault() {
        updateListener = null;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
    }

    /**
     * Ignored here, so no check answers 2 for no Wi-Fi, which the SDK reports when it is limited
     * to Wi-Fi and the device is not on it.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void update(Context context) {
        check();
    }

    public static void silentUpdate(Context context) {
        check();
    }

    public static void forceUpdate(Context context) {
        check();
    }

    private static void check() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
