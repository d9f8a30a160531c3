/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility, which no registry serves.
 * The SDK speaks through iFlytek's speech service app; this asks the package
 * manager whether that app is installed and opens it for its settings.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class SpeechUtility {
    private static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";
    private static SpeechUtility utility;
    private final Context context;

    private SpeechUtility(Context context) {
        this.context = context;
    }

    /**
     * params is ignored here; the SDK reads its settings, such as the app id, from this string.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context.getApplicationContext());
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean openEngineSettings(String engine) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SERVICE_PACKAGE);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
