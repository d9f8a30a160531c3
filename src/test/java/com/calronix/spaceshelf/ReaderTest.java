/*
 * Exercises ReadBookActivity along the user's own path. openFromShelf stores the book, opens it
 * from the shelf's details popup and returns the intent the shelf started; read or an
 * ActivityController then launches that intent. book(n) repeats numbered lines until the text is
 * at least n characters, so every page is distinct and each shown page can be checked as a prefix
 * of the text. The tests cover paging both ways, reopening where the reader was left, listening
 * that turns pages as the main looper runs, UTF-8 or GBK decoding, and the first- and last-page
 * limits.
 */
package com.calronix.spaceshelf;

import static com.calronix.spaceshelf.Support.clickInPopup;
import static com.calronix.spaceshelf.Support.startShelf;
import static com.calronix.spaceshelf.Support.writeFile;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.widget.GridView;
import android.widget.TextView;

import com.calronix.activity.ReadBookActivity;
import com.calronix.helper.BookDB;
import com.calronix.util.SpeekUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Puts the book on the shelf and opens it from its details popup, as the user does. */
    private Intent openFromShelf(File book) {
        // The book is added before the shelf starts, so it is the only book and sits in cell 0.
        new BookDB(app, "spacebook").addBook(book.getPath());
        MainActivity shelf = startShelf();
        ((GridView) shelf.findViewById(R.id.bookShelf)).performItemClick(null, 0, 0);
        clickInPopup(R.id.openBookBtn);
        return shadowOf(shelf).getNextStartedActivity();
    }

    private static String book(int length) {
        StringBuilder book = new StringBuilder();
        // Lines are numbered so no two pages match; the loop stops at the first length of n or
        // more, so book(1000) is a little over 1000 characters.
        for (int i = 1; book.length() < length; i++) {
            book.append("第").append(i).append("段：天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\n");
        }
        return book.toString();
    }

    private static String shown(Activity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static ReadBookActivity read(Intent intent) {
        return Robolectric.buildActivity(ReadBookActivity.class, intent).setup().get();
    }

    /** The page's last laid-out line ends inside the text area. */
    private static boolean fits(Activity reader) {
        TextView page = (TextView) reader.findViewById(R.id.text_detail);
        Layout layout = page.getLayout();
        // Line bottoms are measured from the top of the text area, so the page fits when its last
        // line ends within the view height minus the top and bottom padding.
        return layout.getLineBottom(layout.getLineCount() - 1) <= page.getHeight() - page.getPaddingTop() - page.getPaddingBottom();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagesGoBothWaysAndTheReaderReopensWhereItWasLeft() throws Exception {
        String text = book(1000);
        // A leading byte-order mark is prepended; the first page must still be a prefix of the
        // text without it.
        Intent open = openFromShelf(writeFile("books/长篇.txt", ("\uFEFF" + text).getBytes(UTF_8)));
        ActivityController<ReadBookActivity> controller = Robolectric.buildActivity(ReadBookActivity.class, open).setup();
        ReadBookActivity reader = controller.get();
        String first = shown(reader, R.id.text_detail);
        assertTrue(first.length() > 10 && text.startsWith(first) && fits(reader));
        reader.findViewById(R.id.right).performClick();
        String second = shown(reader, R.id.text_detail);
        assertTrue(text.startsWith(first + second) && fits(reader));
        // Characters read to the end of page two, times 100, divided by the total with integer
        // division; for example, 300 of 1000 characters gives "30%".
        String percent = (first + second).length() * 100 / text.length() + "%";
        assertEquals(percent, shown(reader, R.id.text_page));
        reader.findViewById(R.id.left).performClick();
        assertEquals(first, shown(reader, R.id.text_detail));
        reader.findViewById(R.id.right).performClick();
        // Leaving on page two saves the position: reopening shows page two again, and the shelf
        // cell shows the same percent.
        controller.pause().stop().destroy();

        assertEquals(second, shown(read(open), R.id.text_detail));
        GridView grid = (GridView) startShelf().findViewById(R.id.bookShelf);
        TextView cell = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.book_percent);
        assertEquals(percent, cell.getText().toString());
    }

    @Test
    public void listeningReadsEachPageAndTurnsToTheNextUntilTheEnd() throws Exception {
        String text = book(400);
        ReadBookActivity reader = read(openFromShelf(writeFile("books/听.txt", text.getBytes(UTF_8))));
        reader.findViewById(R.id.tingshu_btn).performClick();
        assertEquals("停止", shown(reader, R.id.tingshu_btn));
        // A minute of main-looper time lets each spoken page finish and turn to the next, up to
        // the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(text.endsWith(shown(reader, R.id.text_detail)));
        // At the end the last-page toast shows and the button goes back to its start label.
        assertEquals("100%", shown(reader, R.id.text_page));
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals("听书", shown(reader, R.id.tingshu_btn));
    }

    @Test
    public void listeningStopsOnRequestAndOnLeaving() throws Exception {
        Intent open = openFromShelf(writeFile("books/听.txt", book(400).getBytes(UTF_8)));
        ReadBookActivity reader = read(open);
        String first = shown(reader, R.id.text_detail);
        reader.findViewById(R.id.tingshu_btn).performClick();
        // A second click on the button stops listening with a toast, so the page stays put.
        reader.findViewById(R.id.tingshu_btn).performClick();
        assertEquals("停止播放", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(first, shown(reader, R.id.text_detail));

        ActivityController<ReadBookActivity> controller = Robolectric.buildActivity(ReadBookActivity.class, open).setup();
        controller.get().findViewById(R.id.tingshu_btn).performClick();
        // Pausing the reader also stops listening, so no page turns after it.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(first, shown(controller.get(), R.id.text_detail));

        // a stopped SpeekUtil speaks again when started again, and turns the page when done
        SpeekUtil speech = new SpeekUtil(reader);
        // Start, stop and start again: the second start still speaks, and when it finishes it
        // turns the page of the reader passed in.
        speech.onStart(first);
        speech.onStop();
        speech.onStart(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotEquals(first, shown(reader, R.id.text_detail));
    }

    @Test
    public void booksAreDecodedAsUtf8OrElseGbkAndAMissingOrEmptyFileClosesTheReader() throws Exception {
        String text = "天地玄黄，宇宙洪荒。\n日月盈昃，辰宿列张。";
        // GBK bytes for this text are not valid UTF-8, so the reader falls back to GBK; UTF-8
        // bytes decode directly.
        assertEquals(text, shown(read(openFromShelf(writeFile("books/gbk.txt", text.getBytes("GBK")))), R.id.text_detail));
        assertEquals(text, shown(read(openFromShelf(writeFile("books/utf8.txt", text.getBytes(UTF_8)))), R.id.text_detail));

        for (File file : new File[] { new File(app.getFilesDir(), "missing.txt"), writeFile("books/empty.txt", new byte[0]) }) {
            // The intent is built directly, bypassing the shelf, because neither file gets a shelf
            // row.
            ReadBookActivity reader = read(new Intent().putExtra("bookPath", file.getPath()));
            assertEquals("该书籍不存在或内容为空", ShadowToast.getTextOfLatestToast());
            assertTrue(reader.isFinishing());
        }
    }

    @Test
    public void theLastPageStaysWithAToastAndSoDoesTheFirst() throws Exception {
        ReadBookActivity reader = read(openFromShelf(writeFile("books/短篇.txt", "短篇。".getBytes(UTF_8))));
        // A one-page book: "next" keeps the same page with a toast and reads 100%; "previous"
        // gives the first-page toast and still shows text.
        reader.findViewById(R.id.right).performClick();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
        assertEquals("短篇。", shown(reader, R.id.text_detail));
        assertEquals("100%", shown(reader, R.id.text_page));
        reader.findViewById(R.id.left).performClick();
        assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
        assertNotEquals("", shown(reader, R.id.text_detail));
    }
}
