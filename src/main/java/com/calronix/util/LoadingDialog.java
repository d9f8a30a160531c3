/*
 * Builds a dialog from the loading layout, with the given message in its tip text and styled by
 * R.style.loading_dialog, but does not show it.
 */
package com.calronix.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calronix.spaceshelf.R;

/**
 * 加载中对话框
 */
public class LoadingDialog {

    /**
     * 功能说明：创建带提示文字的加载对话框，由调用者显示和关闭
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // Inflated with no parent because the dialog supplies its own window.
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        TextView tipTextView = (TextView) view.findViewById(R.id.tipTextView);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(view);
        return loadingDialog;
    }
}
