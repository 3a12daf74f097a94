/*
 * Searches external storage on a background SearchTask for files of the requested FileFilterType,
 * with doc when the "filter" extra is missing. Each hit is added to mFound and the list refreshes
 * as it goes. showFound rebuilds the shown list from mFound after each hit, at the end of the
 * search and on each edit of the name box, keeping files whose lower-cased name contains the
 * trimmed box text. Tapping a row returns its path as "filePath" and finishes; leaving the screen
 * cancels the search.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

/**
 * 按类型（"filter"）在SD卡中搜索文件，可按文件名再过滤；点文件把路径以 "filePath" 交回
 * （"isCloudFile" 为 true 时结果码为 RESULT_FIRST_USER）
 */
public class FileSearchActivity extends BaseActivity {

    private static final String TAG = FileSearchActivity.class.getSimpleName();

    private FileFilterType mFilter;
    private boolean mIsCloudFile;
    private FileSearchAdapter mAdapter;
    private EditText mEtFilter;
    /**
     * Written by the search thread and read on the main thread.
     */
    private Vector<File> mFound = new Vector<File>();
    private SearchTask mSearchTask;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_file_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilter = (FileFilterType) getIntent().getSerializableExtra("filter");
        if (mFilter == null) {
            mFilter = FileFilterType.doc;
        }
        mIsCloudFile = getIntent().getBooleanExtra("isCloudFile", false);
        // A title resource id of 0 means none was given, so the default search title is used.
        int title = getIntent().getIntExtra("title", 0);
        setTitle(getString(title != 0 ? title : R.string.general_file_search));

        mAdapter = new FileSearchAdapter(this, mFilter);
        ListView listView = (ListView) findViewById(R.id.layout_file_search_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) mAdapter.getItem(position);
                // RESULT_FIRST_USER lets the caller tell a cloud-file pick from a plain one while
                // reading the same extra.
                setResult(mIsCloudFile ? RESULT_FIRST_USER : RESULT_OK, new Intent().putExtra("filePath", file.getAbsolutePath()));
                finish();
            }
        });
        mEtFilter = (EditText) findViewById(R.id.layout_file_search_filefilter_edit);
        mEtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showFound();
            }
        });
        findViewById(R.id.layout_file_search_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers afterTextChanged, which shows every file found so
                // far.
                mEtFilter.setText("");
            }
        });
        mSearchTask = new SearchTask();
        mSearchTask.execute(Environment.getExternalStorageDirectory());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search checks isCancelled at each folder before listing it, so no further folders
        // are entered after this.
        mSearchTask.cancel(true);
    }

    /** 未安装apk的图标 */
    public Drawable getUninstallAPKIcon(String apkPath) {
        return mAdapter.getApkIcon(this, apkPath);
    }

    private void showFound() {
        // An empty key after trimming keeps every file; otherwise matching ignores case, e.g.
        // "rep" matches "Report.PDF".
        String key = mEtFilter.getText().toString().trim().toLowerCase(Locale.getDefault());
        Vector<File> shown = new Vector<File>();
        // Holding mFound's lock for the whole loop blocks Vector.add on the search thread, so
        // iteration never sees a concurrent change and throws ConcurrentModificationException.
        synchronized (mFound) {
            for (File file : mFound) {
                if (key.length() == 0 || file.getName().toLowerCase(Locale.getDefault()).contains(key)) {
                    shown.add(file);
                }
            }
        }
        // The adapter gets a fresh Vector each time, never mFound itself.
        mAdapter.changeFile(shown);
        mAdapter.notifyDataSetChanged();
    }

    private class SearchTask extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... dirs) {
            search(dirs[0]);
            return null;
        }

        private void search(File dir) {
            File[] files = dir.listFiles();
            if (files == null || isCancelled()) {
                return;
            }
            for (File file : files) {
                // Names starting with a dot are skipped, and such folders are never searched.
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    // Depth-first: a folder's whole subtree is searched before its next sibling.
                    search(file);
                } else if (FileBrowserUtils.matches(mFilter, file)) {
                    mFound.add(file);
                    // publishProgress runs onProgressUpdate on the main thread, so each hit
                    // refreshes the list while the search continues.
                    publishProgress();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showFound();
        }

        @Override
        protected void onPostExecute(Void result) {
            // A final refresh once the walk ends; AsyncTask does not call this if the task was
            // cancelled.
            showFound();
        }
    }
}
