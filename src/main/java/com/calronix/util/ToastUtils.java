/*
 * Shows a long toast whose view, built in code instead of from a layout, is an image beside white
 * text on a translucent black bar.
 */
package com.calronix.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtils {

    /**
     * 功能说明：显示带图片的提示
     *
     * @param imgRes 图片的drawable资源id
     */
    public static void showToastByImg(Context context, String msg, int imgRes) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        LinearLayout layout = new LinearLayout(context);
        // Vertical centring lines up the image and the text whatever their heights.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(0xCC000000);
        ImageView image = new ImageView(context);
        image.setImageResource(imgRes);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xFFFFFFFF);
        layout.addView(image);
        layout.addView(text);
        // Replacing the toast's view means the TextView added here is what carries msg on screen.
        toast.setView(layout);
        toast.show();
    }
}
