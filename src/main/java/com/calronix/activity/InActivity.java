/*
 * Searches all of external storage for .txt files on a background thread, lists each by name and
 * folder, and puts the checked ones on the shelf. onCreate shows a loading dialog and starts an
 * AsyncTask. doInBackground walks the tree through findBooks, and onPostExecute fills books and
 * the list view on the UI thread. The books list and the list rows share the same index order, and
 * onClick relies on this to map checked positions back to files. An import that records anything
 * returns RESULT_OK and closes the screen.
 */
package com.calronix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.calronix.helper.BookDB;
import com.calronix.spaceshelf.R;
import com.calronix.util.Const;
import com.calronix.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 智能导入：找出存储卡上所有的TXT书籍，勾选后放上书架
 */
public class InActivity extends Activity implements View.OnClickListener {
    private Dialog mpDialog;
    private ListView listView;
    private BookDB bookDB;
    /**
     * Holds the files in the same order as the list rows; it is filled once, when the scan
     * finishes, and stays empty until then.
     */
    private final List<File> books = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.in);
        listView = (ListView) findViewById(R.id.main_list);
        findViewById(R.id.im).setOnClickListener(this);
        bookDB = new BookDB(this, Const.DB_NAME);
        // Shown before the scan starts, and dismissed both when the scan ends and in onDestroy.
        mpDialog = LoadingDialog.createLoadingDialog(this, "正在查找书籍...");
        mpDialog.show();
        new AsyncTask<Void, Void, List<File>>() {
            @Override
            protected List<File> doInBackground(Void... params) {
                List<File> found = new ArrayList<File>();
                findBooks(Environment.getExternalStorageDirectory(), found);
                // File compares by path, so the list is ordered by full path and books in one
                // folder sit together.
                Collections.sort(found);
                return found;
            }

            @Override
            protected void onPostExecute(List<File> found) {
                mpDialog.dismiss();
                // Filled on the UI thread, so onClick never sees a half-filled list.
                books.addAll(found);
                if (books.isEmpty()) {
                    Toast.makeText(InActivity.this, "没有找到TXT书籍", Toast.LENGTH_SHORT).show();
                }
                List<String> names = new ArrayList<String>();
                for (File book : books) {
                    // Each row shows the file name above its folder, e.g. "a.txt" then "/books".
                    names.add(book.getName() + "\n" + book.getParent());
                }
                listView.setAdapter(new ArrayAdapter<String>(InActivity.this, R.layout.item_in, names));
            }
        }.execute();
    }

    /**
     * Walks the tree depth-first and appends to found every file whose name ends in .txt in any
     * letter case, e.g. NOTE.TXT; directories are entered recursively with no depth limit.
     */
    private static void findBooks(File dir, List<File> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for folders it cannot read, and skipping them lets the scan go
        // on.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findBooks(file, found);
            } else if (file.getName().toLowerCase().endsWith(".txt")) {
                found.add(file);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Positions index into books because both were built from the same scan result.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int added = 0;
        int existing = 0;
        for (int i = 0; i < books.size(); i++) {
            if (checked.get(i)) {
                // addBook returns false when the path is already on the shelf; such books are
                // counted apart, so 3 checked with 1 already present reports 2 imported and 1
                // existing.
                if (bookDB.addBook(books.get(i).getPath())) {
                    added++;
                } else {
                    existing++;
                }
            }
        }
        // Nothing is checked, so the screen stays open for the user to pick books.
        if (added + existing == 0) {
            Toast.makeText(this, "请先勾选要导入的书籍", Toast.LENGTH_SHORT).show();
            return;
        }
        String msg = "成功导入" + added + "本书籍";
        if (existing > 0) {
            msg += "，" + existing + "本已在书架上";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Reports RESULT_OK to whatever started this screen for a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it closes while the scan
        // is still running.
        mpDialog.dismiss();
        super.onDestroy();
    }
}
