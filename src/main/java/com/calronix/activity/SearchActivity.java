/*
 * Takes a book name typed by the user and opens BookDetailActivity with it, after checking that
 * the name is not blank and that a network is connected.
 */
package com.calronix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.calronix.spaceshelf.R;
import com.calronix.util.Const;
import com.calronix.util.NetWorkUtil;
import com.calronix.util.StringUtil;

/**
 * 在线搜书：输入书名，到BookDetailActivity显示搜索结果
 */
public class SearchActivity extends Activity implements View.OnClickListener {
    private EditText searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_layout);
        searchKey = (EditText) findViewById(R.id.searchkey);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a name of only spaces is rejected and surrounding spaces are not sent.
        String name = searchKey.getText().toString().trim();
        if (StringUtil.isNull(name)) {
            Toast.makeText(this, "请输入书名", Toast.LENGTH_SHORT).show();
        } else if (!NetWorkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, Const.NET_ERROR, Toast.LENGTH_SHORT).show();
        } else {
            // The name travels under the book_name extra, the same key that ScanBookActivity uses
            // for a scanned code.
            Intent intent = new Intent(this, BookDetailActivity.class);
            intent.putExtra("book_name", name);
            startActivity(intent);
            overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
            // Finishing takes the search form off the back stack, so Back returns to the screen
            // before it.
            finish();
        }
    }
}
