/*
 * Reads book text aloud with a speech synthesis engine and reports progress in one reused toast.
 * onStart builds the engine through init on first use, applying engine type, voice, speed, volume
 * and pitch from stored settings, then starts speaking. onStop stops, destroys and clears the
 * engine, so the next onStart builds it again. The listener keeps buffering and playing
 * percentages in shared fields and, once a passage finishes without error, asks the reading
 * activity for the next page, so context must be that activity.
 */
package com.calronix.util;

import android.content.Context;
import android.widget.Toast;

import com.calronix.activity.ReadBookActivity;
import com.calronix.spaceshelf.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 描述:语音朗读
 */

public class SpeekUtil {
    private StoreageData dataStore;
    private String tag = "SpeekUtil";
    // 语音合成对象
    private SpeechSynthesizer mTts;

    // 缓冲进度
    private int mPercentForBuffering = 0;
    // 播放进度
    private int mPercentForPlaying = 0;

    private Toast mToast;

    private Context context;

    public SpeekUtil(Context context) {
        super();
        this.context = context;
    }

    public void init() {
        dataStore = new StoreageData(context);
        // The stored getters default to 0, "" and true, so with nothing saved the engine runs in
        // cloud mode with speed, volume and pitch "0" and an empty voice name.
        int yl = dataStore.getDataInt(Const.TINGSHU_YINLIANG);
        int ys = dataStore.getDataInt(Const.TINGSHU_YINSU);
        int yd = dataStore.getDataInt(Const.TINGSHU_YINDIAO);
        String fyr = dataStore.getDataString(Const.TINGSHU_FAYINREN);
        boolean isLine = dataStore.getDataBoolean(Const.TINGSHU_TYPE);
        // The engine must exist before the parameters below are set, and mToast is created last,
        // so callbacks that use the toast depend on init having run.
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        if (isLine) {
            //使用在线语音合成
            mTts.setParameter("engine_type", "cloud");
        } else {
            //使用本地语音合成
            mTts.setParameter("engine_type", "local");
        }
        //设置发音人
        mTts.setParameter("voice_name", fyr);
        //设置合成语速
        mTts.setParameter("speed", ys + "");
        //设置合成音量
        mTts.setParameter("volume", yl + "");
        //设置合成音调
        mTts.setParameter("pitch", yd + "");
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * The toast is updated through runOnUiThread whatever thread calls this; the cast requires
     * context to be a ReadBookActivity.
     */
    private void showTip(final String str) {
        ((ReadBookActivity) context).runOnUiThread(new Runnable() {
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });

    }

    public void onStop() {
        showTip("停止播放");
        mTts.stopSpeaking();
        // 退出时释放连接
        mTts.destroy();
        mTts = null;
    }

    public void onStart(String str) {
        // The engine is built lazily on the first start, and again on a start after a stop.
        if (mTts == null) {
            init();
        }
        mTts.startSpeaking(str, mTtsListener);
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            showTip("开始播放");
        }

        @Override
        public void onSpeakPaused() {
            showTip("暂停播放");
        }

        @Override
        public void onSpeakResumed() {
            showTip("继续播放");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
            mPercentForBuffering = percent;
            // Both percentages go into one message, so a buffering update also shows the last
            // playing value; here the toast is set directly rather than through showTip.
            mToast.setText(String.format(context.getString(R.string.tts_toast_format),
                    mPercentForBuffering, mPercentForPlaying));
            mToast.show();
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            mPercentForPlaying = percent;
            showTip(String.format(context.getString(R.string.tts_toast_format),
                    mPercentForBuffering, mPercentForPlaying));
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means the passage finished normally.
            if (error == null) {
                // 播放完成后翻到下一页
                ((ReadBookActivity) context).nextPage();
            } else {
                showTip(error.getPlainDescription(true));
            }
        }
    };


}
