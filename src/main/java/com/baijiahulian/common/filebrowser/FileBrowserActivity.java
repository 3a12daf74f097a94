/*
 * Lets the user walk external storage from its root. showDir lists a folder, folders first and
 * then by name ignoring case, into FileBrowserAdapter and updates the path and empty labels.
 * Tapping a folder opens it; tapping a file returns its absolute path as the "filePath" extra with
 * RESULT_OK and finishes. The title bar back button and the Back key both go up one level through
 * goUp, which refuses at the root, so Back then closes the screen.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * SD卡文件浏览：点文件夹进入，点文件把路径以 "filePath" 交回；返回键回到上一级，在根目录时关闭
 */
public class FileBrowserActivity extends BaseActivity {

    private static final String TAG = FileBrowserActivity.class.getSimpleName();

    /**
     * mRootDir is fixed at start; mCurrentDir follows every showDir call and is where goUp climbs
     * from.
     */
    private File mRootDir;
    private File mCurrentDir;
    private FileBrowserAdapter mAdapter;
    private TextView mTvPath;
    private TextView mTvEmpty;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_file_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setTitle also writes this into title_tv.
        setTitle(getString(R.string.general_file));
        mTvPath = (TextView) findViewById(R.id.titlebar_textView);
        mTvEmpty = (TextView) findViewById(R.id.floader_null);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUp();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        mAdapter = new FileBrowserAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the adapter's current file list, which the last showDir call
                // set.
                File file = mAdapter.getFilelist().get(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath()));
                    finish();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Busy is set only while flinging and cleared on every other state; reaching idle
                // also redraws the rows.
                mAdapter.setBusy(scrollState == SCROLL_STATE_FLING);
                if (scrollState == SCROLL_STATE_IDLE) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mRootDir = Environment.getExternalStorageDirectory();
        showDir(mRootDir);
    }

    private void showDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable folder or an I/O error; such a folder is shown
        // as empty.
        if (files == null) {
            files = new File[0];
        }
        // 文件夹在前，再按名称
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // A folder always sorts before a file whatever their names, e.g. a folder "zip"
                // comes before "a.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        mCurrentDir = dir;
        mTvPath.setText(dir.getAbsolutePath());
        mTvEmpty.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
        mAdapter.changeFile(files);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @return 是否回到了上一级
     */
    private boolean goUp() {
        File parent = mCurrentDir.getParentFile();
        // Checking the root first keeps the user inside external storage even though the root has
        // a parent.
        if (mCurrentDir.equals(mRootDir) || parent == null) {
            return false;
        }
        showDir(parent);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when a level was climbed; at the root it reaches the default
        // handling, which leads to onBackPressed and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && goUp()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
