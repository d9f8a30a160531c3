/*
 * Asks the user in a dialog whether to install the speech service and, if they agree, opens an
 * app-market page for its package. The activity passed in hosts both the dialog and the market
 * intent.
 */
package com.calronix.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calronix.util.Const;

/**
 * 引导用户到应用市场安装讯飞语音服务
 */
public class ApkInstaller {
    /**
     * Package id appended to Const.APP_MARKET to form the market URI.
     */
    private static final String SERVICE_PACKAGE = "com.iflytek.speechcloud";
    private final Activity activity;

    public ApkInstaller(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        new AlertDialog.Builder(activity)
                .setTitle("安装语音服务")
                .setMessage("在线听书需要讯飞语音服务，是否到应用市场下载安装？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Const.APP_MARKET + SERVICE_PACKAGE));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, "找不到应用市场，无法下载", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
