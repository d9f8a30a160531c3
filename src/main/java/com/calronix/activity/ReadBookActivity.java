/*
 * Opens a text book, splits it into pages that exactly fill the text view, and shows one page at a
 * time, optionally reading it aloud. onCreate loads and decodes the whole file, then posts
 * pagination to run after layout, because the view has no size before then. paginate measures
 * pieces of text in the real view to find each page's start offset. showPage displays a page,
 * saves its start offset in shared preferences and the percent through StoreageData, and passes
 * the page to SpeekUtil while listening. On resume the page that contains the saved offset is
 * chosen, so a new screen size still lands near the same place.
 */
package com.calronix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.View.MeasureSpec;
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
    /** 分页时先排的字数，不够一页时加倍 */
    private static final int PIECE_SIZE = 1024;
    private SharedPreferences sp;
    private StoreageData sd;
    private String bookPath;
    private String text;
    /** 每页在全书中的起始位置 */
    private List<Integer> pages;
    /**
     * Index into pages of the page on screen; only showPage sets it.
     */
    private int current;
    /**
     * Text of the page on screen, handed to the speech helper when listening starts.
     */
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
        // The path is also the key prefix for the saved offset and, once hashed, the key for the
        // saved percent.
        bookPath = getIntent().getStringExtra("bookPath");
        text = readBook(new File(bookPath));
        // Also covers a missing or unreadable file, since readBook then returns null.
        if (StringUtil.isNull(text)) {
            Toast.makeText(this, "该书籍不存在或内容为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        sd = new StoreageData(this);
        sp = getSharedPreferences("shared_file", MODE_PRIVATE);
        // 正文区排好后才知道它的大小，那时分页并翻到上次读到的地方
        contentTxt.post(new Runnable() {
            @Override
            public void run() {
                pages = paginate();
                // The saved value is a character offset, not a page number, so it still applies
                // after pages are recomputed.
                int begin = sp.getInt(bookPath + "begin", 0);
                int index = 0;
                // Picks the last page whose start is at or before begin; with starts 0, 800 and
                // 1650 and begin 900 this gives index 1, and an offset past the end lands on the
                // last page.
                while (index + 1 < pages.size() && pages.get(index + 1) <= begin) {
                    index++;
                }
                showPage(index);
            }
        });
    }

    /**
     * 功能说明：读出全书，按UTF-8（可带BOM）解码，不是UTF-8时按GBK；读不到时返回null
     */
    private static String readBook(File file) {
        try {
            // The buffer is sized to the whole file, so the entire book is held in memory.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            String book;
            try {
                // The strict decoder throws on malformed bytes, unlike new String, and that
                // exception is what switches decoding to GBK.
                book = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                book = new String(bytes, "GBK");
            }
            // A UTF-8 byte order mark decodes to U+FEFF and would otherwise show up as the first
            // character.
            if (book.startsWith("\uFEFF")) {
                book = book.substring(1);
            }
            // Normalising line ends before pagination keeps the saved offsets consistent with the
            // text that is laid out.
            return book.replace("\r\n", "\n");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 功能说明：分页，每页到正文区放得下的最后一整行为止，用正文区自己的断行和行距排出来量
     */
    private List<Integer> paginate() {
        // Usable text height inside the padding; every measured piece is compared with it.
        int height = contentTxt.getHeight() - contentTxt.getPaddingTop() - contentTxt.getPaddingBottom();
        List<Integer> starts = new ArrayList<Integer>();
        // The piece size carries over to later pages, so once doubled it stays large.
        int size = PIECE_SIZE;
        for (int begin = 0; begin < text.length();) {
            starts.add(begin);
            // 排出超过一页或到书尾的一段，取其中放得下的整行
            int end;
            Layout layout;
            while (true) {
                // Doubles the piece until it overflows the page or reaches the book's end, e.g.
                // 1024 characters that fall short become 2048, then 4096.
                end = Math.min(text.length(), begin + size);
                layout = layOut(begin, end);
                if (layout.getHeight() > height || end == text.length()) {
                    break;
                }
                size *= 2;
            }
            // Takes the line at the bottom edge and steps back one if it sticks out below, so only
            // whole lines stay, though a page always keeps at least its first line.
            int line = layout.getLineForVertical(height);
            if (line > 0 && layout.getLineBottom(line) > height) {
                line--;
            }
            // getLineEnd is relative to the laid-out substring, so adding begin turns it back into
            // a book offset.
            end = begin + layout.getLineEnd(line);
            // 这一页单独排时末行可能不同（如末尾换行符后还有一空行），放不下就少排一行
            layout = layOut(begin, end);
            while (layout.getHeight() > height) {
                int last = layout.getLineCount() - 1;
                // When the last line starts exactly at end, it is the empty line after a trailing
                // newline, so the line before it is cut instead.
                int cut = layout.getLineStart(layout.getLineStart(last) == end - begin ? last - 1 : last);
                // Stops before the page would shrink to nothing.
                if (cut <= 0) {
                    break;
                }
                end = begin + cut;
                layout = layOut(begin, end);
            }
            begin = end;
        }
        return starts;
    }

    /**
     * 功能说明：正文区显示全书从begin到end的一段时的版面
     */
    private Layout layOut(int begin, int end) {
        // Leaves the view showing the measured piece, so showPage must set the real page text
        // afterwards.
        contentTxt.setText(text.substring(begin, end));
        // Measuring at the view's own exact width and height lays the text out at once, so
        // getLayout reflects the new text.
        contentTxt.measure(MeasureSpec.makeMeasureSpec(contentTxt.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentTxt.getHeight(), MeasureSpec.EXACTLY));
        return contentTxt.getLayout();
    }

    /**
     * 功能说明：显示第index页，保存位置和进度；听书时朗读这一页
     */
    private void showPage(int index) {
        current = index;
        int begin = pages.get(index);
        // The last page runs to the end of the book.
        int end = index + 1 < pages.size() ? pages.get(index + 1) : text.length();
        pageText = text.substring(begin, end);
        contentTxt.setText(pageText);
        // Percent read up to the end of this page, using long math so the product cannot overflow;
        // end 5000 of 20000 characters shows 25%.
        String percent = (int) ((long) end * 100 / text.length()) + "%";
        percentTxt.setText(percent);
        // commit writes synchronously on every page turn.
        sp.edit().putInt(bookPath + "begin", begin).commit();
        sd.setDataString(StringUtil.encryptMD5(bookPath), percent);
        if (speekUtil != null) {
            // While listening, each newly shown page is read aloud in turn.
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

    /**
     * Resets speekUtil to null, which again means not listening, and restores the button label.
     */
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
                // A new helper for each listening session; stopListening drops it.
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
        // Leaving the screen always ends listening.
        stopListening();
        super.onPause();
    }
}
