/*
 * Assorted static helpers with no shared state. Some delegate to StringUtil and NetWorkUtil;
 * others read package info, URL-encode text, share text through a chooser, and build a QR code
 * image with a logo in its centre. createBitmap encodes the text with ZXing, paints each pixel
 * from either the logo or the code matrix, and saves the result as a PNG on external storage.
 */
package com.calronix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * 通用工具类
 */
public class ToolUtils {
    /** 渠道号所在的meta-data名称 */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";
    /** 二维码的边长 */
    private static final int QR_SIZE = 300;

    /**
     * Delegates to StringUtil.isNull, so blank strings also count as null.
     */
    public static boolean isNull(String str) {
        return StringUtil.isNull(str);
    }

    /**
     * Delegates to NetWorkUtil, so having no active network counts as offline.
     */
    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtil.isNetworkConnected(context);
    }

    /**
     * 功能说明：按格式返回当前时间
     */
    public static String getDateTimeByFormat(String format) {
        // A new SimpleDateFormat per call avoids sharing one between threads, since that class is
        // not thread-safe.
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * 功能说明：应用的版本名，取不到时返回""
     */
    public static String getVersionName(Context context) {
        try {
            // versionName is read from this app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 功能说明：清单中meta-data的渠道号，没有时返回null
     */
    public static String getCp(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Returns null both when the manifest has no meta-data and when the key is absent.
            return info.metaData == null ? null : info.metaData.getString(CHANNEL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 功能说明：UTF-8的URL编码
     */
    public static String encode(String str) {
        try {
            // Spaces become + and non-ASCII characters become percent-escaped UTF-8 bytes, so a
            // space in a book name becomes +.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 功能说明：通过其他应用分享文字
     *
     * @param imgPath 图片路径；调用者都传null，只分享文字
     */
    public static void shareWithOther(Context context, String msg, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        // The chooser makes the user pick the target app each time instead of using a saved
        // default.
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }

    /**
     * 功能说明：生成内容为str的二维码，中间放上logo，存为存储卡上Const.PATH下的fileName
     *
     * @return 图片文件的路径
     */
    public static String createBitmap(String str, Bitmap logo, String fileName) throws WriterException, IOException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // 最高容错，中间被logo挡住的部分仍可识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // The matrix is QR_SIZE pixels square, including the quiet margin that ZXing adds.
        BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        // These offsets centre the logo, e.g. a 60-pixel logo starts at (300 - 60) / 2 = 120 on
        // both axes.
        int left = (QR_SIZE - logo.getWidth()) / 2;
        int top = (QR_SIZE - logo.getHeight()) / 2;
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // A logo larger than QR_SIZE gives negative offsets, and then only its central
                // 300x300 part is drawn.
                boolean inLogo = x >= left && x < left + logo.getWidth() && y >= top && y < top + logo.getHeight();
                if (inLogo) {
                    pixels[y * QR_SIZE + x] = logo.getPixel(x - left, y - top);
                } else {
                    // Dark modules become opaque black and light ones opaque white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        File file = new File(Environment.getExternalStorageDirectory() + Const.PATH, fileName);
        // Creates the Const.PATH folders if they are missing; the result of mkdirs is ignored, so
        // a failure surfaces as an IOException when the stream opens.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
