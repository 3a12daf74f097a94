/*
 * List adapter for search results in one category, chosen at construction; each row shows the
 * category icon, the file name and its size. Application rows instead try to show the icon of the
 * APK file itself. They ask the hosting FileSearchActivity for it and cache the icons found, keyed
 * by absolute path. Results arrive either as an array, or as a Vector that is copied into a fresh
 * array.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

/**
 *
 *	文件列表适配器
 * 
 */

public class FileSearchAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	/** 选择的类型   - 图片，应用，音频，视频，文档 */
	private FileFilterType fileType = null;
	/** 已保存的apk的图标 */
	private HashMap<String,Drawable> apkIconArray = new HashMap<String,Drawable>();
	/** 搜索的文件集 */
	private File[] filelist = new File[0];
	private WeakReference<Context> mContext = null;

	public FileSearchAdapter(Context context, FileFilterType fileType) {
		mContext=new WeakReference<Context>(context);
		inflater = LayoutInflater.from(mContext.get());
		// Fixed for the adapter's lifetime; getView picks each row's icon from this value, not
		// from the individual file.
		this.fileType = fileType;
	}

	/** 获取文件集 */
	public File[] getFilelist() {
		return filelist;
	}

	/** 更换文件（数组） */
	public void changeFile(File[] files) {
		// Keeps the caller's array itself, so later changes to that array show in the list.
		filelist = files;
	}
	/** 更换文件（Vector） */
	public synchronized void changeFile(Vector<File> files) {
		// Synchronized on the adapter; the Vector is copied, so later changes to it do not affect
		// the rows.
		filelist = new File[files.size()];
		for (int i = 0; i < files.size(); i++) {
			filelist[i] = files.elementAt(i);
		}
	}


	@Override
	public int getCount() {
		return filelist.length;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemId, returns the File at that position.
		return filelist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (RelativeLayout)inflater.inflate(R.layout.layout_file_search_item,
					null);
		}
		ImageView mImgIcon = (ImageView) convertView.findViewById(R.id.layout_file_search_item_icon);
		TextView mTvName = (TextView) convertView.findViewById(R.id.layout_file_search_item_name);
		TextView mTvPath = (TextView) convertView.findViewById(R.id.layout_file_search_item_path);
		File file = filelist[position];

		switch (fileType) {
		case image:
			mImgIcon.setImageResource(R.drawable.file_main_image);
			break;
		case application:
			// Icons are cached by absolute path. A path whose icon came back null is not cached,
			// so it is looked up again on each bind.
			if (apkIconArray.containsKey(file.getAbsolutePath())) {
				mImgIcon.setImageDrawable(apkIconArray.get(file.getAbsolutePath()));
			}else {
				// Because of this cast, an adapter of the application type must be built with a
				// FileSearchActivity context.
				Drawable drawable = ((FileSearchActivity)mContext.get()).getUninstallAPKIcon(file.getAbsolutePath());
				if (drawable == null) {
					mImgIcon.setImageResource(R.drawable.file_main_app);
				}else {
					mImgIcon.setImageDrawable(drawable);
					apkIconArray.put(file.getAbsolutePath(), drawable);
				}
			}
			break;
		case audio:
			mImgIcon.setImageResource(R.drawable.file_main_audio);
			break;
		case video:

			mImgIcon.setImageResource(R.drawable.file_main_video);	
			break;
		case doc:
			mImgIcon.setImageResource(R.drawable.file_main_doc);
			break;

		default:
			break;
		}
		mTvName.setText(file.getName());
		// The path view shows the formatted file size, not the path.
		mTvPath.setText(FileUtils.getFileSize(file.length()));
		return convertView;
	}


	/** here to get icon by realFilePath which isn't installed apk */
	public Drawable getApkIcon(Context context, String apkPath) {  
		PackageManager pm = context.getPackageManager();  
		// Parses the archive without installing it; null means the file could not be read as a
		// package.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,  PackageManager.GET_ACTIVITIES);  
		if (info != null) {  
			ApplicationInfo appInfo = info.applicationInfo;  
			// Pointing both source paths at the archive lets loadIcon read the icon from that
			// file.
			appInfo.sourceDir = apkPath;  
			appInfo.publicSourceDir = apkPath;  
			try {  
				// An OutOfMemoryError while loading the icon is swallowed, and null is returned.
				return appInfo.loadIcon(pm);  
			} catch (OutOfMemoryError e) {  
			}  
		}  
		return null;  
	}  
}
