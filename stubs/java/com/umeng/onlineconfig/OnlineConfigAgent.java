/*
 * Stand-in for the Umeng online config SDK's OnlineConfigAgent, which no registry serves.
 * There is no config server behind it, so no parameter ever has a value.
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
    }

    /** Returns "" as the SDK does for a parameter the server never sent. */
    public String getConfigParams(Context context, String key) {
        return "";
    }
}
