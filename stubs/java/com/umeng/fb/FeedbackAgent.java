/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent, which no registry serves.
 * There is no feedback server behind it: sync() has nothing to fetch, and the
 * conversation screen is replaced by a toast that says so.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        Toast.makeText(context, "feedback: no feedback server in this build", Toast.LENGTH_SHORT).show();
    }
}
