/*
 * Stand-in for the iFlytek speech SDK's SpeechSynthesizer, which no registry serves.
 * It makes no sound: it keeps the parameters and, later on the main thread, tells
 * the listener that each text began, was buffered and was spoken, at a pace set
 * by the "speed" parameter (0 to 100, 50 when unset). Once destroyed, it speaks
 * no more and answers startSpeaking with an error code.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private boolean destroyed;

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        stopSpeaking();
        if (destroyed) {
            return -1;
        }
        String speed = params.get("speed");
        // Completion comes after a fixed 1000/(1+speed) ms a character, e.g. speed 50 gives 19 ms,
        // so 100 characters take 1900 ms. The SDK completes only when its audio has played.
        long millisPerChar = 1000 / (1 + (speed == null ? 50 : Integer.parseInt(speed)));
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
            }
        }, this, 0);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakProgress(100, 0, text.length());
                listener.onCompleted(null);
            }
        }, this, text.length() * millisPerChar);
        return 0;
    }

    public void stopSpeaking() {
        main.removeCallbacksAndMessages(this);
    }

    public boolean destroy() {
        stopSpeaking();
        destroyed = true;
        return true;
    }
}
