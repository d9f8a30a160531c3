/*
 * Checks the shelf screen against the stores it reads and writes. These are the "spacebook" table
 * through BookDB, preference values through StoreageData, and the "shared_file" reading records
 * and "spacemark" table that deletion must clear. Each test seeds those stores before starting
 * MainActivity. It then taps grid cells, popup buttons, side-menu rows, the search button or Back,
 * and inspects the started intents, the toasts and the stores. Books fill the first grid cells and
 * five more cells always follow them. shelfWithDetailsOf is the common setup: one book file, its
 * row, a started shelf and the details popup opened on cell 0.
 */
package com.calronix.spaceshelf;

import static com.calronix.spaceshelf.Support.clickInPopup;
import static com.calronix.spaceshelf.Support.follow;
import static com.calronix.spaceshelf.Support.popup;
import static com.calronix.spaceshelf.Support.startShelf;
import static com.calronix.spaceshelf.Support.writeFile;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calronix.activity.AboutActivity;
import com.calronix.activity.GuideActivity;
import com.calronix.activity.InActivity;
import com.calronix.activity.OpenFileActivity;
import com.calronix.activity.ReadBookActivity;
import com.calronix.activity.SearchActivity;
import com.calronix.activity.SettingActivity;
import com.calronix.helper.BookDB;
import com.calronix.helper.MarkHelper;
import com.calronix.scanbook.ScanBookActivity;
import com.calronix.util.Const;
import com.calronix.util.StoreageData;
import com.calronix.util.StringUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same application context the activities use, so values written here are the ones
     * MainActivity reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final StoreageData sd = new StoreageData(app);
    private final BookDB bookDB = new BookDB(app, "spacebook");

    private static GridView grid(MainActivity shelf) {
        return (GridView) shelf.findViewById(R.id.bookShelf);
    }

    private static TextView cell(MainActivity shelf, int position, int id) {
        GridView grid = grid(shelf);
        // Passing no view to reuse makes the adapter build a new cell, so its text reflects the
        // adapter's current data.
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(id);
    }

    private long rows(String where, String... args) {
        // Counts the "spacebook" rows matching the where clause, with args bound to its "?" marks
        // in order.
        return DatabaseUtils.queryNumEntries(bookDB.getReadableDatabase(), "spacebook", where, args);
    }

    private MainActivity shelfWithDetailsOf(String name) throws Exception {
        // The file must exist, because a row whose file is missing gives a removal toast instead
        // of the popup.
        File book = writeFile("books/" + name + ".txt", "第一章".getBytes(UTF_8));
        bookDB.addBook(book.getPath());
        MainActivity shelf = startShelf();
        // Books come before the extra cells, so on a one-book shelf cell 0 is the book and the tap
        // opens its details popup.
        grid(shelf).performItemClick(null, 0, 0);
        return shelf;
    }

    @Test
    public void startRecordsInstallCountsSplashLaunchesAndWritesSpeechDefaults() {
        // The "splash" extra marks this launch as one that counts toward playNum.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("in_main", "splash")).setup();
        // The first start records the install time and version, the screen size, and the default
        // speech settings.
        assertFalse(sd.getDataString(Const.INSTALL_TIME).isEmpty());
        assertEquals("1.0", sd.getDataString(Const.INSTALL_VERSION));
        assertEquals(1, sd.getDataInt("playNum"));
        assertTrue(sd.getDataInt("screenWidth") > 0 && sd.getDataInt("screenHeight") > 0);
        assertEquals(100, sd.getDataInt("tingshu_yinliang"));
        assertEquals(40, sd.getDataInt("tingshu_yinsu"));
        assertEquals(50, sd.getDataInt("tingshu_yindiao"));
        assertEquals("xiaoyan", sd.getDataString("tingshu_fayinren"));

        // a launch that is not from the splash is not counted; the first install time stays;
        // offline, an empty voice stays empty
        sd.setDataString(Const.INSTALL_TIME, "2020-01-01 00:00:00");
        sd.setDataBoolean("tingshu_type", false);
        sd.setDataString("tingshu_fayinren", "");
        sd.setDataInt("tingshu_yinsu", 70);
        // This launch has no splash extra, so playNum stays 1. The stored install time and speech
        // speed are kept rather than reset to the defaults.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, sd.getDataInt("playNum"));
        assertEquals("2020-01-01 00:00:00", sd.getDataString(Const.INSTALL_TIME));
        assertEquals("", sd.getDataString("tingshu_fayinren"));
        assertEquals(70, sd.getDataInt("tingshu_yinsu"));
    }

    @Test
    public void shelfListsBooksOnTheShelfWithWrappedNamesAndPercent() throws Exception {
        // Fourteen letters, long enough to be wrapped and cut on its cell.
        String longName = writeFile("books/abcdefghijklmn.txt", "x".getBytes(UTF_8)).getPath();
        String shortName = writeFile("books/red.txt", "x".getBytes(UTF_8)).getPath();
        String deleted = writeFile("books/gone.txt", "x".getBytes(UTF_8)).getPath();
        bookDB.addBook(longName);
        bookDB.addBook(shortName);
        bookDB.addBook(deleted);
        ContentValues values = new ContentValues();
        // The same ContentValues is reused, so the deleted row also gets ready=1; only its type=0
        // matters here.
        values.put("ready", 1);
        bookDB.getWritableDatabase().update("spacebook", values, "path=?", new String[] { longName });
        values.put("type", 0);
        bookDB.getWritableDatabase().update("spacebook", values, "path=?", new String[] { deleted });
        // Progress is stored as display text under the MD5 of the book's path.
        sd.setDataString(StringUtil.encryptMD5(longName), "37%");

        MainActivity shelf = startShelf();
        ListAdapter adapter = grid(shelf).getAdapter();
        // The type=0 row for gone.txt is left out: 2 books plus the 5 extra cells.
        assertEquals(2 + 5, adapter.getCount());
        // The name loses ".txt" and is split into 4-character lines, two lines at most and then
        // "...": "abcdefghijklmn" gives "abcd", "efgh", "...".
        assertEquals("abcd\nefgh\n...", cell(shelf, 0, R.id.imageView1).getText().toString());
        assertEquals("37%", cell(shelf, 0, R.id.book_percent).getText().toString());
        // The long-named row has ready=1 and shows its percent in this green; the unread "red" row
        // does not.
        assertEquals(0xFF228B22, cell(shelf, 0, R.id.book_percent).getCurrentTextColor());
        assertEquals("red", cell(shelf, 1, R.id.imageView1).getText().toString());
        assertEquals("0%", cell(shelf, 1, R.id.book_percent).getText().toString());
        assertFalse(cell(shelf, 1, R.id.book_percent).getCurrentTextColor() == 0xFF228B22);
        // Cell 2 is the first cell after the books and shows its label, while cell 3 and later are
        // invisible.
        assertEquals(View.VISIBLE, cell(shelf, 2, R.id.imageView1).getVisibility());
        assertEquals(View.INVISIBLE, cell(shelf, 3, R.id.imageView1).getVisibility());
    }

    @Test
    public void addCellAndMenuOpenTheImportScreensAndNewBooksShowOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity shelf = controller.get();
        // On an empty shelf cell 0 is the add cell, and the tap opens the import popup.
        grid(shelf).performItemClick(null, 0, 0);
        clickInPopup(R.id.zn_button);
        // Pressing a popup button dismisses the popup.
        assertNull(popup());
        // Both import screens are started for a result, whereas the options menu item starts the
        // browser with no result expected.
        assertEquals(InActivity.class.getName(),
                shadowOf(shelf).getNextStartedActivityForResult().intent.getComponent().getClassName());
        grid(shelf).performItemClick(null, 0, 0);
        clickInPopup(R.id.ks_button);
        assertEquals(OpenFileActivity.class.getName(),
                shadowOf(shelf).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(shelf).clickMenuItem(R.id.in_scan_book);
        assertEquals(OpenFileActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // A book added while the shelf is paused appears once the shelf resumes.
        controller.pause();
        bookDB.addBook(writeFile("books/new.txt", "x".getBytes(UTF_8)).getPath());
        controller.resume();
        assertEquals(1 + 5, grid(shelf).getAdapter().getCount());
    }

    @Test
    public void detailsPopupShowsTheBookAndARemovedFileGivesAToast() throws Exception {
        // This row's file is never written, and it is added first, so it sits in cell 0, where the
        // helper's click lands.
        bookDB.addBook(new File(app.getFilesDir(), "removed.txt").getPath());
        MainActivity shelf = shelfWithDetailsOf("月光下的凤尾竹");
        assertEquals("该书籍已从SD卡中被移除", ShadowToast.getTextOfLatestToast());
        assertNull(popup());

        // The real book is in cell 1.
        grid(shelf).performItemClick(null, 1, 1);
        View details = popup();
        // The title drops the extension; the status reads as unread and progress is 0% because the
        // row has no ready flag or stored percent.
        assertEquals("书名:月光下的凤尾竹", ((TextView) details.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("状态:未读", ((TextView) details.findViewById(R.id.detail_status)).getText().toString());
        assertEquals("进度:0%", ((TextView) details.findViewById(R.id.detail_progress)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.detail_storage)).getText().toString().endsWith("/books/月光下的凤尾竹.txt"));
        // The time begins with a yyyy-MM-dd date.
        assertTrue(((TextView) details.findViewById(R.id.detail_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
    }

    @Test
    public void openMarksTheBookReadAndStartsTheReader() throws Exception {
        MainActivity shelf = shelfWithDetailsOf("月光");
        clickInPopup(R.id.openBookBtn);
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("bookPath").endsWith("/books/月光.txt"));
        // Opening sets ready=1 on the book's row, the only row here.
        assertEquals(1, rows("ready=1"));
    }

    @Test
    public void detailsOnTheWebSearchesTheEncyclopediaForTheEncodedName() throws Exception {
        MainActivity shelf = shelfWithDetailsOf("月光下的凤尾竹");
        clickInPopup(R.id.detailBtn);
        Intent browser = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link is Const.URL_BEFORE, then the name percent-encoded as UTF-8, then "&" and
        // further parameters.
        assertTrue(browser.getDataString().startsWith(Const.URL_BEFORE + URLEncoder.encode("月光下的凤尾竹", "UTF-8") + "&"));
    }

    @Test
    public void shareOffersTheRecommendationThroughAChooser() throws Exception {
        MainActivity shelf = shelfWithDetailsOf("月光下的凤尾竹");
        clickInPopup(R.id.shareBtn);
        Intent chooser = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The recommendation text puts the book name between 《 and 》.
        assertEquals("我觉得《月光下的凤尾竹》这本书还不错，推荐一下！", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteHidesTheBookAndClearsItsProgressRecordsAndMarks() throws Exception {
        MainActivity shelf = shelfWithDetailsOf("月光");
        // Rewriting the same file only yields its path, which keys the records below.
        String path = writeFile("books/月光.txt", "第一章".getBytes(UTF_8)).getPath();
        sd.setDataString(StringUtil.encryptMD5(path), "50%");
        SharedPreferences records = app.getSharedPreferences("shared_file", Context.MODE_PRIVATE);
        // Reading records are keyed by the path followed by "begin", "count" and "jumpPage".
        records.edit().putInt(path + "begin", 9).putInt(path + "count", 3).putInt(path + "jumpPage", 2).commit();
        ContentValues mark = new ContentValues();
        mark.put("path", path);
        new MarkHelper(app, "spacemark").getWritableDatabase().insert("spacemark", null, mark);

        clickInPopup(R.id.delBtn);
        assertEquals(5, grid(shelf).getAdapter().getCount());
        // Deleting keeps the row but sets type=0, which hides it from the grid.
        assertEquals(1, rows("type=0 and path=?", path));
        assertEquals("", sd.getDataString(StringUtil.encryptMD5(path)));
        // The three keys for this book were the only ones, so the file ends up empty.
        assertTrue(records.getAll().isEmpty());
        assertEquals(0, DatabaseUtils.queryNumEntries(new MarkHelper(app, "spacemark").getReadableDatabase(), "spacemark"));
    }

    @Test
    public void longPressTogglesDeleteModeWhereATapDeletesAndBackLeavesIt() throws Exception {
        bookDB.addBook(writeFile("books/a.txt", "x".getBytes(UTF_8)).getPath());
        bookDB.addBook(writeFile("books/b.txt", "x".getBytes(UTF_8)).getPath());
        MainActivity shelf = startShelf();
        GridView grid = grid(shelf);
        // The listener is called directly to simulate a long press on cell 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteView).getVisibility());
        // In delete mode a tap deletes the book at once, with no popup, leaving one book.
        grid.performItemClick(null, 0, 0);
        assertNull(popup());
        assertEquals(1 + 5, grid(shelf).getAdapter().getCount());

        // The first Back only leaves delete mode: there is no exit toast and the activity does not
        // finish.
        shelf.onBackPressed();
        grid = grid(shelf);
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteView).getVisibility());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(shelf.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity shelf = startShelf();
        shelf.onBackPressed();
        assertEquals(shelf.getString(R.string.exit_news_str), ShadowToast.getTextOfLatestToast());
        assertFalse(shelf.isFinishing());
        // Setting mBackTime 2.5 s in the past makes the next Back count as a first press again
        // (more than 2 s apart), so only the third press finishes the shelf.
        Support.setField(shelf, "mBackTime", System.currentTimeMillis() - 2500);
        shelf.onBackPressed();
        assertFalse(shelf.isFinishing());
        shelf.onBackPressed();
        assertTrue(shelf.isFinishing());
    }

    @Test
    public void sideMenuRowsOpenTheirScreensInOrder() throws Exception {
        MainActivity shelf = startShelf();
        shelf.findViewById(R.id.btn_leftTop).performClick();
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.menu_frame).getVisibility());
        ListView menu = ((ListFragment) shelf.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
        // Seven rows in this order: scan, offers (toast only), feedback, help, about, settings and
        // share.
        assertEquals(7, menu.getCount());

        menu.performItemClick(null, 0, 0);
        // Choosing a row also hides the menu.
        assertEquals(View.INVISIBLE, shelf.findViewById(R.id.menu_frame).getVisibility());
        assertEquals(ScanBookActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 1, 1);
        assertEquals(Const.OFFERS_CLOSE, ShadowToast.getTextOfLatestToast());
        menu.performItemClick(null, 2, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("feedback"));
        menu.performItemClick(null, 3, 3);
        // The help row shows GuideActivity, whose first text view starts with the help heading.
        GuideActivity guide = follow(shelf, GuideActivity.class);
        ViewGroup help = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) help.getChildAt(0)).getText().toString().startsWith("使用帮助"));
        menu.performItemClick(null, 4, 4);
        assertEquals(AboutActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 5, 5);
        assertEquals(SettingActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(null, 6, 6);
        Intent chooser = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Const.SHARE_MSG, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // scanning needs the network
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the scan row only toasts NET_ERROR and starts nothing.
        menu.performItemClick(null, 0, 0);
        assertEquals(Const.NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    @Test
    public void searchButtonOpensSearchOrTheUpdateTipsWhenAnUpdateWasReported() throws Exception {
        MainActivity shelf = startShelf();
        View search = shelf.findViewById(R.id.shelf_image_button);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

        // An updateMark of 0 stands for a reported update. The search button then opens the tips
        // popup instead of SearchActivity, and confirming it sets updateMark to 1.
        Support.setField(shelf, "updateMark", 0);
        search.performClick();
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertTrue(((TextView) popup().findViewById(R.id.tips_content)).getText().toString().contains("新版本"));
        clickInPopup(R.id.tips_yes);
        assertNull(popup());
        assertEquals(1, Support.field(shelf, "updateMark"));
    }

    @Test
    public void onlineServicesStartOnlyWithANetwork() throws Exception {
        // The SpeechUtility singleton is cleared so the test sees the shelf create it again.
        Support.setField(SpeechUtility.class, "utility", null);
        MainActivity online = startShelf();
        assertNotNull(SpeechUtility.getUtility());
        // The "agent" field is only set when the shelf starts with a network.
        assertNotNull(Support.field(online, "agent"));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity offline = startShelf();
        assertEquals(Const.NET_ERROR, ShadowToast.getTextOfLatestToast());
        // Offline, the shelf toasts NET_ERROR and hides the search button.
        assertEquals(View.GONE, offline.findViewById(R.id.shelf_image_button).getVisibility());
        assertNull(Support.field(offline, "agent"));
        // once the network is back, the side menu's feedback opens
        shadowOf(network).setActiveNetworkInfo(connected);
        ((ListView) offline.findViewById(R.id.menu_frame).findViewById(android.R.id.list)).performItemClick(null, 2, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("feedback"));
    }
}
