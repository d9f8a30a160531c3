/*
 * Starts an external barcode scanner in product mode and, when it returns a code, opens
 * BookDetailActivity with that code as the book_name extra. The activity has no layout of its own,
 * and it always finishes, either after the scan returns or when no scanner is installed.
 */
package com.calronix.scanbook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.calronix.activity.BookDetailActivity;

/**
 * 扫描图书条码，按条码（ISBN）在线搜书
 */
public class ScanBookActivity extends Activity {
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 条码由手机上的扫描程序识别
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // Product mode limits scanning to retail barcodes such as the EAN-13 codes printed as
        // ISBNs.
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        try {
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有找到条码扫描程序，请先安装", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a result with no data just closes, without starting a search.
        if (resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("book_name", data.getStringExtra("SCAN_RESULT"));
            startActivity(intent);
        }
        finish();
    }
}
