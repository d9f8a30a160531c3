/*
 * Lets the user browse external storage folder by folder and put one .txt file on the shelf by
 * tapping it. showDir rebuilds the adapter for one folder and records that folder in current.
 * onItemClick resolves the tapped row against current, then goes up, opens a subfolder, or adds
 * the file through BookDB. Browsing never goes above root, because the up row is only added below
 * it.
 */
package com.calronix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calronix.book.FileListAdapter;
import com.calronix.book.FileListItem;
import com.calronix.helper.BookDB;
import com.calronix.spaceshelf.R;
import com.calronix.util.Const;

import java.io.File;
import java.util.Arrays;

/**
 * 浏览导入：逐级打开存储卡上的文件夹，点击TXT书籍放上书架
 */
public class OpenFileActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Row kinds stored in each item's type; onItemClick switches on them and treats any other
     * value as a book.
     */
    private static final int TYPE_UP = 0;
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_TXT = 2;
    /**
     * Starting folder; no up row is offered here.
     */
    private File root;
    /**
     * The folder being listed; tapped names are resolved relative to it, so it must always match
     * what the adapter shows.
     */
    private File current;
    private TextView pathTxt;
    private FileListAdapter adapter;
    private BookDB bookDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.open_file);
        pathTxt = (TextView) findViewById(R.id.list_titletext);
        ListView listView = (ListView) findViewById(R.id.local_filelist);
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        bookDB = new BookDB(this, Const.DB_NAME);
        root = Environment.getExternalStorageDirectory();
        showDir(root);
    }

    /**
     * 功能说明：列出文件夹，先是上一级（根目录没有），再是子文件夹，最后是TXT文件
     */
    private void showDir(File dir) {
        current = dir;
        pathTxt.setText(dir.getPath());
        adapter.clearItems();
        if (!dir.equals(root)) {
            adapter.addItem(newItem("..", TYPE_UP, R.drawable.file_type_folder));
        }
        File[] files = dir.listFiles();
        // A folder that cannot be read lists as empty instead of failing, leaving only the up row.
        if (files == null) {
            files = new File[0];
        }
        // Sorted once by path, so both passes below (folders first, then books) come out in name
        // order.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                adapter.addItem(newItem(file.getName(), TYPE_FOLDER, R.drawable.file_type_folder));
            }
        }
        // Files that are not .txt, and entries that are neither files nor folders, are left out.
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                adapter.addItem(newItem(file.getName(), TYPE_TXT, R.drawable.file_type_txt));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static FileListItem newItem(String name, int type, int image) {
        FileListItem item = new FileListItem();
        item.name = name;
        item.type = type;
        item.image = image;
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Built for every row, including the up row, where it goes unused because that case moves
        // to the parent of current.
        File file = new File(current, adapter.getItem(position).name);
        switch (adapter.getItemType(position)) {
        case TYPE_UP:
            showDir(current.getParentFile());
            break;
        case TYPE_FOLDER:
            showDir(file);
            break;
        default:
            // A new book closes the browser with RESULT_OK; a duplicate keeps the user in the same
            // folder to pick another.
            if (bookDB.addBook(file.getPath())) {
                Toast.makeText(this, "《" + file.getName() + "》已放上书架", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(this, "该书籍已在书架上", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }
}
