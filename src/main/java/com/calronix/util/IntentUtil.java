/*
 * Opens another activity with the app's opening transition; the transition call must follow
 * startActivity to apply to that launch.
 */
package com.calronix.util;

import android.app.Activity;
import android.content.Intent;

import com.calronix.spaceshelf.R;

/**
 * 页面跳转工具类
 */
public class IntentUtil {

    /**
     * 功能说明：打开另一个页面，带打开动画
     */
    public static void start_activity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
    }
}
