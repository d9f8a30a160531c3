/*
 * Runs the book search and ISBN scan flows against SearchSite, a local HTTP server started on a
 * free port before each test and stopped after it. Each BookDetailActivity gets its searchUrl
 * replaced with one on that server before its delayed first load. Results are then read from the
 * HTML the screen last handed to its WebView. waitFor polls until the background fetches land, and
 * the tests cover paging through results, opening a download, no match, an unreachable site,
 * leaving early, no network and scanner outcomes.
 */
package com.calronix.spaceshelf;

import static com.calronix.spaceshelf.Support.follow;
import static com.calronix.spaceshelf.Support.startShelf;
import static com.calronix.spaceshelf.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calronix.activity.BookDetailActivity;
import com.calronix.activity.SearchActivity;
import com.calronix.scanbook.ScanBookActivity;
import com.calronix.util.Const;
import com.calronix.util.ParserComm;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import searchsite.SearchSite;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SearchSite site;
    private String host;

    @Before
    public void startSite() throws Exception {
        // Port 0 lets the system pick a free port, and host is built from the port actually bound.
        site = SearchSite.start(0);
        host = "http://127.0.0.1:" + site.getPort();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    private SearchActivity searchScreen() {
        MainActivity shelf = startShelf();
        shelf.findViewById(R.id.shelf_image_button).performClick();
        return follow(shelf, SearchActivity.class);
    }

    private BookDetailActivity search(String name) {
        SearchActivity search = searchScreen();
        ((EditText) search.findViewById(R.id.searchkey)).setText(name);
        search.findViewById(R.id.ok).performClick();
        // The search screen finishes once it hands the name on to the results screen.
        assertTrue(search.isFinishing());
        return follow(search, BookDetailActivity.class);
    }

    /** Points the results screen at the site before its first load, five seconds after it opens. */
    private static BookDetailActivity load(BookDetailActivity detail, String searchUrl) throws Exception {
        // The field must be set before the 5 s first-load delay, which idleFor then runs through.
        Support.setField(detail, "searchUrl", searchUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return detail;
    }

    private static String shown(BookDetailActivity detail) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        // Null until the WebView has been given any data.
        return page == null ? null : page.data;
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNameShowsItsResultsMoreComeOnRequestAndATappedOneOpensItsDownload() throws Exception {
        // The first page holds 三国演义 and 三国志 but not 三国演义连环画.
        final BookDetailActivity detail = load(search("三国"), host + "/cse/search?s=YOUR_CSE_ID&p=");
        waitFor(() -> shown(detail) != null);
        assertTrue(shown(detail).contains("三国演义") && shown(detail).contains("三国志"));
        assertFalse(shown(detail).contains("三国演义连环画"));
        // "More" fetches the next results page and adds it to the shown HTML, since 三国志 stays.
        detail.findViewById(R.id.book_review_more).performClick();
        waitFor(() -> shown(detail).contains("三国演义连环画"));
        assertTrue(shown(detail).contains("三国志"));

        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertTrue(shown(detail).contains(host + "/book/0"));
        // The result link is handed to the WebViewClient as a tap would be. The screen then
        // fetches that book page and opens its download link in a browser instead of the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/book/0");
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(host + "/down/0", browser.getDataString());
        // Fetching the download link returns the book's text, proving the link points at the file.
        assertTrue(ParserComm.doGet(browser.getDataString(), "UTF-8").startsWith("滚滚长江东逝水"));
    }

    @Test
    public void noMatchAndAnUnreachableSiteGiveTheirToastsAndLeavingEarlyDoesNotCrash() throws Exception {
        load(search("Harry Potter"), host + "/cse/search?s=YOUR_CSE_ID&p=");
        // A name with no match gives the book_exist string toast.
        waitForToast(app.getString(R.string.book_exist));
        // Nothing listens on port 1, so the fetch fails and the network toast follows.
        load(search("三国"), "http://127.0.0.1:1/cse/search?s=YOUR_CSE_ID&p=");
        waitForToast("网络不稳定，请稍后搜索");

        // left before the delayed search has run, the screen takes its results quietly
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<BookDetailActivity> left = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book_name", "三国")).setup();
        Support.setField(left.get(), "searchUrl", host + "/cse/search?s=YOUR_CSE_ID&p=");
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Exactly one background task was queued; it runs only now, and delivering its result to
        // the destroyed screen must not throw.
        assertEquals(1, background.runAll());
        Support.idle();
    }

    @Test
    public void anEmptyNameOrNoNetworkKeepsTheSearchScreenWithAToast() {
        SearchActivity search = searchScreen();
        // An empty name only toasts; nothing is started.
        search.findViewById(R.id.ok).performClick();
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.searchkey)).setText("三国");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search.findViewById(R.id.ok).performClick();
        assertEquals(Const.NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        // With a name but no network the screen stays open and starts nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aScannedIsbnShowsThatBooksResults() throws Exception {
        MainActivity shelf = startShelf();
        ((ListView) shelf.findViewById(R.id.menu_frame).findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Menu row 0 opens the scan screen, which at once asks a scanner for a result.
        ScanBookActivity scan = follow(shelf, ScanBookActivity.class);
        ShadowActivity.IntentForResult scanner = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        // The scanner's reply is faked with the code in the SCAN_RESULT extra.
        shadowOf(scan).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9787020002207"));
        assertTrue(scan.isFinishing());
        final BookDetailActivity detail = load(follow(scan, BookDetailActivity.class), host + "/cse/search?s=YOUR_CSE_ID&p=");
        waitFor(() -> shown(detail) != null);
        assertTrue(shown(detail).contains("红楼梦"));
        // The results are those for the scanned code alone: 红楼梦 and no 三国 results.
        assertFalse(shown(detail).contains("三国"));

        // cancelled, the scan screen closes; with no scanner app, a toast says so
        ScanBookActivity cancelled = Robolectric.buildActivity(ScanBookActivity.class).setup().get();
        // A cancelled scan just closes the screen.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        // Any further intents are implicit ones (no component), so no results screen was opened.
        for (Intent started; (started = shadowOf(cancelled).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
        // With activity checks on, starting an intent no app can handle throws, as when no scanner
        // is installed; the scan screen toasts and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Robolectric.buildActivity(ScanBookActivity.class).setup().get().isFinishing());
        assertEquals("没有找到条码扫描程序，请先安装", ShadowToast.getTextOfLatestToast());
    }
}
