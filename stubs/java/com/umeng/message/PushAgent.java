/*
 * Stand-in for the Umeng push SDK's PushAgent, which no registry serves.
 * There is no push server behind it, so nothing is ever received.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable() {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void onAppStart() {
    }
}
