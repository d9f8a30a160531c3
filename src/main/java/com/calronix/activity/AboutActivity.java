/*
 * Shows the about screen with the app version, a manual update check and a button that opens the
 * device's app market to rate the app. onCreate wires both buttons and registers Umeng update and
 * download listeners. Pressing update sets mark to 1, shows a loading dialog and forces a check.
 * The asynchronous result closes the dialog and, once mark is 1, toasts the no-update or timeout
 * outcome. Download progress reuses one shared Toast through showTip, so each progress update
 * replaces the last one instead of queueing.
 */
package com.calronix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calronix.spaceshelf.R;
import com.calronix.util.Const;
import com.calronix.util.LoadingDialog;
import com.calronix.util.StoreageData;
import com.calronix.util.StringUtil;
import com.calronix.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends Activity implements View.OnClickListener {
    private String tag = "AboutActivity";
    private Dialog mpDialog;
    private AboutActivity context;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This comes after requestWindowFeature, because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.about);
        // One Toast is created up front with empty text, so showTip can swap its text and show it
        // again.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        // 版本
        TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        String version = ToolUtils.getVersionName(context);
        // Falls back to a greeting when the helper reports no version name; otherwise the name is
        // prefixed with a label.
        if (StringUtil.isNull(version)) {
            version = "欢迎进入书的世界";
        } else {
            version = "当前版本：" + version;
        }
        aboutVersion.setText(version);
        // 软件升级
        Button updateSoft = (Button) findViewById(R.id.about_update_soft);
        updateSoft.setOnClickListener(this);
        // 给予评分
        Button appScore = (Button) findViewById(R.id.about_score);
        appScore.setOnClickListener(this);
        // 友盟检查软件版本升级
        UmengUpdateAgent.setDefault();
        // Allows update checks and downloads over mobile data as well as Wi‑Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                closeProgressDialog();
                // mark starts at 0, becomes 1 on the first update-button press and is never reset,
                // so results that arrive before any press show no toast.
                if (mark == 1) {
                    switch (updateStatus) {
                    case 1: // 无更新
                        Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // 超时
                        Toast.makeText(context, "检测超时", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadUpdate(int progress) {
                // The percentage is formatted into the update_version string resource; showTip
                // marshals the Toast onto the UI thread.
                showTip(String.format(context.getString(R.string.update_version), progress));
            }

            @Override
            public void OnDownloadStart() {
                Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
            }
        });
        PushAgent.getInstance(context).onAppStart();
    }

    /** 显示Toast信息 */
    private void showTip(final String string) {
        // runOnUiThread lets listener callbacks from any thread update the shared Toast.
        context.runOnUiThread(new Runnable() {
            public void run() {
                mToast.setText(string);
                mToast.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.about_update_soft:
            // Set before forcing the check so the update listener knows a manual check is in
            // progress.
            mark = 1;
            showProgressDialog("正在检查...");
            UmengUpdateAgent.forceUpdate(context);
            break;
        case R.id.about_score:
            rateApp();
            break;
        }
    }

    /**
     * 调转到应用宝或者应用市场给我们评分
     */
    private void rateApp() {
        try {
            // 保存评分标记
            StoreageData s = new StoreageData(context);
            // The score flag is written before the market is launched, so it is stored even when
            // the launch fails.
            s.setDataInt("score", 100);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market URI is the Const.APP_MARKET prefix followed by this app's package name.
            String packName = Const.APP_MARKET + context.getPackageName();
            intent.setData(Uri.parse(packName));
            startActivity(intent);
        } catch (Exception e) {
            // Reached when startActivity throws because no installed app handles the market URI.
            Toast.makeText(context, "找不到应用市场,无法评分", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The dialog is dismissed when the activity pauses, so it is not left showing over a
        // window that is going away.
        closeProgressDialog();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, and the closing animation is then applied to
        // that transition.
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        finish();
        super.onDestroy();
    }

    public void closeProgressDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
        }
    }

    private void showProgressDialog(String msg) {
        // Each call builds a fresh loading dialog with the given message and stores it in
        // mpDialog.
        mpDialog = LoadingDialog.createLoadingDialog(context, msg);
        mpDialog.show();
    }

    /**
     * 1 means the user started the update check by hand.
     */
    private int mark;// 1 手动检测升级
}
