package com.calronix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calronix.spaceshelf.R;
import com.calronix.util.SpeekUtil;
import com.calronix.util.StoreageData;
import com.calronix.util.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读与听书
 */
public class ReadBookActivity extends Activity implements View.OnClickListener {
    /** 屏幕上留给状态栏和按钮的行数 */
    private static final int RESERVED_LINES = 4;
    private SharedPreferences sp;
    private StoreageData sd;
    private String bookPath;
    private String text;
    /** 每页在全书中的起始位置 */
    private List<Integer> pages;
    private int current;
    private String pageText;
    private TextView contentTxt;
    private TextView percentTxt;
    private Button tingshuBtn;
    /** 正在听书时不为null */
    private SpeekUtil speekUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.read);
        contentTxt = (TextView) findViewById(R.id.text_detail);
        percentTxt = (TextView) findViewById(R.id.text_page);
        tingshuBtn = (Button) findViewById(R.id.tingshu_btn);
        tingshuBtn.setOnClickListener(this);
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        bookPath = getIntent().getStringExtra("bookPath");
        text = readBook(new File(bookPath));
        if (StringUtil.isNull(text)) {
            Toast.makeText(this, "该书籍不存在或内容为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sd = new StoreageData(this);
        sp = getSharedPreferences("shared_file", MODE_PRIVATE);
        // 按MainActivity保存的屏幕大小和字号分页，汉字约一个字号宽
        int textSize = (int) contentTxt.getTextSize();
        int width = sd.getDataInt("screenWidth") - contentTxt.getPaddingLeft() - contentTxt.getPaddingRight();
        int lines = sd.getDataInt("screenHeight") / contentTxt.getLineHeight() - RESERVED_LINES;
        pages = paginate(text, width / textSize, lines);
        int begin = sp.getInt(bookPath + "begin", 0);
        int index = 0;
        while (index + 1 < pages.size() && pages.get(index + 1) <= begin) {
            index++;
        }
        showPage(index);
    }

    /**
     * 功能说明：读出全书，按UTF-8（可带BOM）解码，不是UTF-8时按GBK；读不到时返回null
     */
    private static String readBook(File file) {
        try {
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            String book;
            try {
                book = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                book = new String(bytes, "GBK");
            }
            if (book.startsWith("\uFEFF")) {
                book = book.substring(1);
            }
            return book.replace("\r\n", "\n");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 功能说明：分页，一行最多charsPerLine个字，换行符另起一行，一页linesPerPage行
     */
    private static List<Integer> paginate(String book, int charsPerLine, int linesPerPage) {
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        int lines = 0;
        int col = 0;
        for (int i = 0; i < book.length(); i++) {
            col++;
            if (book.charAt(i) == '\n' || col == charsPerLine) {
                col = 0;
                lines++;
                if (lines == linesPerPage && i + 1 < book.length()) {
                    starts.add(i + 1);
                    lines = 0;
                }
            }
        }
        return starts;
    }

    /**
     * 功能说明：显示第index页，保存位置和进度；听书时朗读这一页
     */
    private void showPage(int index) {
        current = index;
        int begin = pages.get(index);
        int end = index + 1 < pages.size() ? pages.get(index + 1) : text.length();
        pageText = text.substring(begin, end);
        contentTxt.setText(pageText);
        String percent = (int) ((long) end * 100 / text.length()) + "%";
        percentTxt.setText(percent);
        sp.edit().putInt(bookPath + "begin", begin).commit();
        sd.setDataString(StringUtil.encryptMD5(bookPath), percent);
        if (speekUtil != null) {
            speekUtil.onStart(pageText);
        }
    }

    /**
     * 功能说明：翻到下一页；已是最后一页时提示并停止听书
     */
    public void nextPage() {
        if (current + 1 < pages.size()) {
            showPage(current + 1);
        } else {
            stopListening();
            Toast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
        }
    }

    private void lastPage() {
        if (current > 0) {
            showPage(current - 1);
        } else {
            Toast.makeText(this, "已经是第一页了", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopListening() {
        if (speekUtil != null) {
            speekUtil.onStop();
            speekUtil = null;
            tingshuBtn.setText("听书");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left:
            lastPage();
            break;
        case R.id.right:
            nextPage();
            break;
        case R.id.tingshu_btn:
            if (speekUtil != null) {
                stopListening();
            } else {
                speekUtil = new SpeekUtil(this);
                tingshuBtn.setText("停止");
                speekUtil.onStart(pageText);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        stopListening();
        super.onPause();
    }
}
