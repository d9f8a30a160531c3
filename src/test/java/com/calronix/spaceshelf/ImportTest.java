/*
 * Drives the shelf's two import routes end to end under Robolectric: the screen that finds every
 * TXT book at once (InActivity) and the folder browser (OpenFileActivity). Both are reached by
 * tapping the first grid cell of an empty shelf and a popup button. A fresh MainActivity
 * controller is built before each test. importWith follows the screen the shelf started, and
 * booksOnShelf cycles the shelf through pause and resume so it reloads before counting. writeTree
 * spreads three .txt files of mixed case over nested folders and adds one .doc file that both
 * routes must leave out.
 */
package com.calronix.spaceshelf;

import static com.calronix.spaceshelf.Support.clickInPopup;
import static com.calronix.spaceshelf.Support.writeFile;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calronix.activity.InActivity;
import com.calronix.activity.OpenFileActivity;
import com.calronix.book.FileListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Kept as a controller rather than the activity so booksOnShelf can pause and resume it.
     */
    private ActivityController<MainActivity> shelf;

    @Before
    public void startShelf() {
        shelf = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void writeTree() throws Exception {
        // a.txt sits at the root, b.TXT tests an upper-case extension, c.txt sits two folders
        // deep, and notes.doc is the non-text file that must never be listed.
        for (String path : new String[] { "a.txt", "d1/b.TXT", "d1/d2/c.txt", "d1/notes.doc" }) {
            writeFile(path, "正文".getBytes(UTF_8));
        }
    }

    /** Taps the add cell and the popup's button, and starts the screen that asks for. */
    private <T extends Activity> T importWith(int button, Class<T> screen) {
        ((GridView) shelf.get().findViewById(R.id.bookShelf)).performItemClick(null, 0, 0);
        clickInPopup(button);
        return Support.follow(shelf.get(), screen);
    }

    private int booksOnShelf() {
        // Books imported by another screen only reach the grid after the shelf resumes, so the
        // count would be stale without this cycle.
        shelf.pause().resume();
        // The grid always holds five cells besides the books, so an empty shelf gives 5; for
        // example, 7 cells means 2 books.
        return ((GridView) shelf.get().findViewById(R.id.bookShelf)).getAdapter().getCount() - 5;
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // A list whose adapter is not set yet yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Browser rows carry a FileListItem and are read by its name; any other row is cut at
            // its first newline, so only the first line of its text is compared.
            rows.add(item instanceof FileListItem ? ((FileListItem) item).name : item.toString().split("\n")[0]);
        }
        return rows;
    }

    private static void tap(ListView list, String row) {
        // Rows are found by their shown text, so the tests do not depend on the row order.
        int position = rows(list).indexOf(row);
        list.performItemClick(null, position, position);
    }

    @Test
    public void smartImportFindsEveryTxtBookAndAddsTheTickedOnes() throws Exception {
        final ListView empty = (ListView) importWith(R.id.zn_button, InActivity.class).findViewById(R.id.main_list);
        // The list gets its adapter only when the search over the files has finished, so the tests
        // wait for it before reading the toast or the rows.
        Support.waitFor(() -> empty.getAdapter() != null);
        assertEquals("没有找到TXT书籍", ShadowToast.getTextOfLatestToast());

        writeTree();
        InActivity in = importWith(R.id.zn_button, InActivity.class);
        final ListView list = (ListView) in.findViewById(R.id.main_list);
        Support.waitFor(() -> list.getAdapter() != null);
        // The search flattens every folder level, matches .TXT regardless of case, and drops both
        // folders and notes.doc.
        assertEquals(Arrays.asList("a.txt", "b.TXT", "c.txt"), rows(list));
        // Importing with nothing ticked only gives a toast and keeps the screen open.
        in.findViewById(R.id.im).performClick();
        assertEquals("请先勾选要导入的书籍", ShadowToast.getTextOfLatestToast());
        assertFalse(in.isFinishing());

        // Rows 0 and 2 are a.txt and c.txt, so two books are imported and two appear on the shelf.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        in.findViewById(R.id.im).performClick();
        assertEquals("成功导入2本书籍", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(in).getResultCode());
        assertTrue(in.isFinishing());
        assertEquals(2, booksOnShelf());
    }

    @Test
    public void browsingListsFoldersThenTxtFilesAndATapAddsTheBook() throws Exception {
        writeTree();
        OpenFileActivity browse = importWith(R.id.ks_button, OpenFileActivity.class);
        ListView list = (ListView) browse.findViewById(R.id.local_filelist);
        // At the root the folders come first, then the TXT files; there is no ".." row, and
        // notes.doc is hidden.
        assertEquals(Arrays.asList("d1", "a.txt"), rows(list));
        tap(list, "d1");
        // Inside a folder a ".." row leads back up and comes before the subfolders and files.
        assertEquals(Arrays.asList("..", "d2", "b.TXT"), rows(list));
        tap(list, "..");
        assertEquals(Arrays.asList("d1", "a.txt"), rows(list));
        tap(list, "d1");
        // Tapping a file adds it straight away and closes the browser with RESULT_OK.
        tap(list, "b.TXT");
        assertEquals("《b.TXT》已放上书架", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());
        assertTrue(browse.isFinishing());
        assertEquals(1, booksOnShelf());
    }

    @Test
    public void aBookOnTheShelfIsNotAddedTwiceButADeletedOneComesBack() throws Exception {
        writeTree();
        tap((ListView) importWith(R.id.ks_button, OpenFileActivity.class).findViewById(R.id.local_filelist), "a.txt");
        OpenFileActivity again = importWith(R.id.ks_button, OpenFileActivity.class);
        tap((ListView) again.findViewById(R.id.local_filelist), "a.txt");
        // A path already on the shelf is refused with a toast, and the browser stays open.
        assertEquals("该书籍已在书架上", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, booksOnShelf());

        ((GridView) shelf.get().findViewById(R.id.bookShelf)).performItemClick(null, 0, 0);
        // Cell 0 now holds the book, so the tap opens its details popup, and the popup's delete
        // button removes it.
        clickInPopup(R.id.delBtn);
        assertEquals(0, booksOnShelf());
        // Deletion only hides the row (see deleteHides in MainActivityTest), yet importing the
        // same path again puts the book back on the shelf.
        tap((ListView) importWith(R.id.ks_button, OpenFileActivity.class).findViewById(R.id.local_filelist), "a.txt");
        assertEquals(1, booksOnShelf());
    }
}
