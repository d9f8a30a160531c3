/*
 * Searches for the book named in the "book_name" extra and shows the result pages in a WebView,
 * then opens a tapped result's download link in a browser. Five seconds after start,
 * AsyncLoadReview fetches page 0. Each "more" click increments page and fetches the next page.
 * onPostExecute cuts out the result block, rewrites it and passes it to showBookList, which keeps
 * every page in bookList and reloads the whole list. Tapped links go to downloadBook, which
 * fetches the page on a background thread and posts it through handler, where the first link is
 * extracted and opened. The single mpDialog field keeps overlapping tasks to at most one loading
 * dialog.
 */
package com.calronix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calronix.spaceshelf.R;
import com.calronix.util.LoadingDialog;
import com.calronix.util.ParserComm;
import com.calronix.util.StringUtil;
import com.calronix.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BookDetailActivity extends Activity {
    private String tag = "BookDetailActivity";
    private Dialog mpDialog;
    private BookDetailActivity context;
    private TextView title; // 标题
    private WebView webView; // 显示的网页
    private LinearLayout weblayout;
    private String searchUrl;
    /**
     * Holds the HTML of every page loaded so far; each new page is appended, never replaced.
     */
    private String bookList = "";
    private String bookName;
    private Handler handler;
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread.
     */
    private String book;
    /**
     * Zero-based result page; only the "more" click increments it.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        setContentView(R.layout.webview_layout);
        weblayout = (LinearLayout) findViewById(R.id.web_view);
        webView = (WebView) findViewById(R.id.webview);
        title = (TextView) findViewById(R.id.title);
        title.setText("书籍列表");
        // The prefix ends at the page parameter, so the page number is appended directly.
        searchUrl = "http://so.i7wu.cn/cse/search?s=YOUR_CSE_ID&p=";
        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check.
        bookName = getIntent().getExtras().getString("book_name");
        TextView tv_review_more = (TextView) findViewById(R.id.book_review_more);
        tv_review_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // page is incremented before the task starts, and doInBackground reads it when it
                // runs.
                page++;
                new AsyncLoadReview().execute();
            }
        });

        /** 友盟启动推送 */
        PushAgent.getInstance(context).onAppStart();
        // The first search is delayed 5000 ms; the dialog shown just below covers the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncLoadReview().execute();
            }
        }, 5000);
        showProgressDialog("正在搜索书籍...");
    }

    /** 显示书籍列表 */
    private void showBookList(String book_content) {
        bookList += book_content;
        String html = "<html><body>" + bookList + "</body></html>";
        // The full accumulated list is rebuilt and reloaded each time; there is no base URL, so
        // relative links are not resolved.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // Returning true keeps the WebView from navigating: every tapped link goes to downloadBook
        // instead.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    downloadBook(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Created on the UI thread, so messages from downloadBook's worker thread are handled
        // there. It exists only after the first results page has been shown.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String book = (String) msg.obj;
                closeProgressDialog();
                if (StringUtil.isNull(book)) {
                    Toast.makeText(context, R.string.book_exist, Toast.LENGTH_SHORT).show();
                } else {
                    // The token ends with the opening quote of an href. Cutting at index + len
                    // starts the string at the link value, and the next quote marks its end. For
                    // example, in «<li class="bd"><a href="X">», only X is kept.
                    String token = "<li class=\"bd\"><a href=\"";
                    int len = token.length();
                    int index = book.indexOf(token);
                    if (index != -1) {
                        book = book.substring(index + len);
                        token = "\"";
                        index = book.indexOf(token);
                        book = book.substring(0, index);
                        Uri bookUri = StringUtil.isNull(book) ? null : Uri.parse(book.trim());
                        // Only http or https links are opened; anything else shows the book_exist
                        // message.
                        if (bookUri == null || !isWebUri(bookUri)) {
                            Toast.makeText(context, R.string.book_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, bookUri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                            overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
                        }
                    } else {
                        Toast.makeText(context, R.string.book_exist, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    private static boolean isWebUri(Uri uri) {
        // A null scheme yields false, because equalsIgnoreCase(null) returns false.
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** 下载 */
    private void downloadBook(final String url) throws Exception {
        showProgressDialog("准备下载书籍，请稍候...");
        new Thread() {
            public void run() {
                try {
                    Message m = Message.obtain();
                    // The download page is decoded as GBK, while search pages are decoded as
                    // UTF-8.
                    String book = ParserComm.doGet(url, "GBK");
                    m.obj = book;
                    handler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(tag, e.getMessage());
                }
                super.run();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to SearchActivity explicitly and then finishes this screen.
        Intent intent = new Intent(context, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
        finish();
    }

    /** 关闭dialog */
    public void closeProgressDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
            // The field is cleared so the next showProgressDialog can create a new dialog.
            mpDialog = null;
        }
    }

    /** 显示dialog */
    private void showProgressDialog(String msg) {
        // When a dialog is already open it is kept, so the first message stays visible.
        if (mpDialog == null) {
            mpDialog = LoadingDialog.createLoadingDialog(context, msg);
            mpDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is stopped, detached and destroyed, and webView is then nulled; AsyncLoadReview
        // checks for that null.
        super.onDestroy();
        if (webView != null) {
            // 退出终止所有webview本地服务
            webView.stopLoading();
            weblayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** 异步加载搜索到的书籍列表 */
    public class AsyncLoadReview extends AsyncTask<Object, Integer, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在搜索书籍...");
        }

        @Override
        protected Void doInBackground(Object... params) {
            // With page 2, for example, the URL is the prefix + "2&q=" + the encoded name + "/".
            String url = searchUrl + page + "&q=" + ToolUtils.encode(bookName) + "/";
            book = ParserComm.doGet(url, "UTF-8");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onDestroy has released the web view: the user left before the results arrived.
            if (webView == null) {
                return;
            }
            if (StringUtil.isNull(book)) {
                Toast.makeText(context, "网络不稳定，请稍后搜索", Toast.LENGTH_SHORT).show();
            } else {
                String beginStr = "<div id=\"center\" class=\"content\">";
                String endStr = "<div class=\"extra\">";
                int beginIndex = book.indexOf(beginStr);
                int endIndex = book.indexOf(endStr);
                // The page label is one-based, so page 0 is shown as page 1.
                int index = page + 1;
                // Both markers must be found, with the end after the start; the cut keeps the
                // start marker and drops the end marker.
                if (beginIndex != -1 && endIndex > beginIndex) {
                    book = book.substring(beginIndex, endIndex);
                    // These replacements remove or rename site-specific words. replaceAll treats
                    // its first argument as a regex, so the dots in the domain pattern match any
                    // character.
                    book = book.replaceAll("全集 - txt全集下载,电子书 - 奇书网", "");
                    book = book.replaceAll("奇书网", "bookshelf.example").replaceAll("电子书", "");
                    book = book.replaceAll("TXT", "").replaceAll("下载", "");
                    book = book.replaceAll("爱奇", "bookshelf.example");
                    book = book.replaceAll("<span class=\"c-showurl\" >www.i7wu.cn", "<span class=\"c-showurl\" >www.bookshelf.example");
                    book = "<style>a{text-decoration:none}</style>" + book + "<center><span style=\"color:red;\">----------第【" + index + "】页----------</span></center>";
                    // The hint is prepended only to page 0, so it appears once at the top of the
                    // accumulated list.
                    if (page == 0) {
                        book = "<center><span style=\"color:red;\">提示：为了能够更精确的搜索到您所需要的书籍，请输入完整书名！</span></center>" + book;
                    }
                    showBookList(book);
                } else {
                    Toast.makeText(context, R.string.book_exist, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after both success and failure, but not after the early return when the view is
            // already destroyed.
            closeProgressDialog();
        }
    }
}
