/*
 * Entry screen of the file picker, where six tiles open the picture picker, the storage browser,
 * or a search screen filtered by document, application, audio or video. Each child screen is
 * started for a result. When a child returns RESULT_OK or RESULT_FIRST_USER, the same code and
 * data go back to this screen's caller and this screen finishes. On leaving that way, or on the
 * back key, CacheManager's cache is cleared on a background thread.
 */
package com.baijiahulian.common.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 *
 *	File 主界面
 * 	
 */
public class FileMainActivity extends BaseActivity {
	/**
	 * One request code is shared by every child screen, so onActivityResult treats them all alike.
	 */
	private static final int REQUEST_CODE_FILE = 0;

	private RelativeLayout viewPic = null;
	private RelativeLayout viewSDCard = null;
	private RelativeLayout viewDoc = null;
	private RelativeLayout viewApp = null;
	private RelativeLayout viewAudio = null;
	private RelativeLayout viewVideo = null;

	/**
	 * Sent to every child except the storage browser under the "isCloudFile" extra; nothing here
	 * assigns it, so it stays false.
	 */
	private boolean isCloudFile = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setTitle(getString(R.string.general_file));

		// Runs after super.onCreate, because looking up the tiles needs the content view to be in
		// place already.
		findViewById();
		initDate(savedInstanceState);

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.file_main_activity;
	}

	/**
	 * No-argument overload of the framework lookup; it binds the six tiles to one shared listener,
	 * which tells them apart by view.
	 */
	protected void findViewById() {
		viewPic = (RelativeLayout) findViewById(R.id.layout_file_main_pic);
		viewSDCard = (RelativeLayout) findViewById(R.id.layout_file_main_sdcard);
		viewDoc = (RelativeLayout) findViewById(R.id.layout_file_main_doc);
		viewApp = (RelativeLayout) findViewById(R.id.layout_file_main_application);
		viewAudio = (RelativeLayout) findViewById(R.id.layout_file_main_audio);
		viewVideo = (RelativeLayout) findViewById(R.id.layout_file_main_video);

		viewPic.setOnClickListener(onClickListener);
		viewSDCard.setOnClickListener(onClickListener);
		viewDoc.setOnClickListener(onClickListener);
		viewApp.setOnClickListener(onClickListener);
		viewAudio.setOnClickListener(onClickListener);
		viewVideo.setOnClickListener(onClickListener);
	}

	/**
	 * Empty hook, run at the end of onCreate with the saved state.
	 */
	protected void initDate(Bundle savedInstanceState) {}

	// 点击
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			if (v.equals(viewPic)) {
				intent = new Intent(FileMainActivity.this, SelectPicturesActivity.class);

				// The title is passed as a string resource id, not as text.
				intent.putExtra("title", R.string.general_picture);
				intent.putExtra("isCloudFile", isCloudFile);
			}else if (v.equals(viewSDCard)) {
				// Without mounted external storage the browser is not opened; a toast is shown and
				// nothing is started.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					Toast.makeText(FileMainActivity.this, R.string.chat_file_none, Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(FileMainActivity.this, FileBrowserActivity.class);

			}else if (v.equals(viewDoc)) {
				intent = new Intent(FileMainActivity.this, FileSearchActivity.class);

				intent.putExtra("filter", FileFilterType.doc);
				intent.putExtra("title", R.string.general_document);
				intent.putExtra("isCloudFile", isCloudFile);
			}else if (v.equals(viewApp)) {
				intent = new Intent(FileMainActivity.this, FileSearchActivity.class);

				intent.putExtra("filter", FileFilterType.application);
				intent.putExtra("title", R.string.general_application);
				intent.putExtra("isCloudFile", isCloudFile);
			}else if (v.equals(viewAudio)) {
				intent = new Intent(FileMainActivity.this, FileSearchActivity.class);

				intent.putExtra("filter", FileFilterType.audio);
				intent.putExtra("title", R.string.general_audio);
				intent.putExtra("isCloudFile", isCloudFile);
			}else if (v.equals(viewVideo)) {
				intent = new Intent(FileMainActivity.this, FileSearchActivity.class);
				intent.putExtra("filter", FileFilterType.video);
				intent.putExtra("title", R.string.general_video);
				intent.putExtra("isCloudFile", isCloudFile);
			}
			startActivityForResult(intent, REQUEST_CODE_FILE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_FILE) {
			if (resultCode == Activity.RESULT_OK) {
				// Forwards the child's result and data to this screen's caller. Other result
				// codes, such as a cancel, leave this screen open.
				setResult(Activity.RESULT_OK, data);
				finish();
				deleteImageCache();
			}
			if (resultCode == Activity.RESULT_FIRST_USER) {
				setResult(Activity.RESULT_FIRST_USER, data);
				finish();
				deleteImageCache();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the cache and then still defers to the default handling, so the back key
			// keeps its usual behaviour.
			deleteImageCache();
		}
		return super.onKeyDown(keyCode, event);
	}

    /** 删除缓存 */
    private void deleteImageCache() {
        // Runs on a new thread so that clearing does not block the UI; it may still be running
        // after finish().
        new Thread(new Runnable() {
            public void run() {
                CacheManager cacheManager = new CacheManager(FileMainActivity.this);
                cacheManager.clearCache();
            }
        }).start();
    }
}
