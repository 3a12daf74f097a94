/*
 * Backs a file-browser list in which each row shows a file's name, a type icon and, for regular
 * files, its size. changeFile fills a file list and a parallel list of FileType values, and
 * getView reads both by the same position. Image rows start with a placeholder and queue their
 * URI. One ThumbnailGetter task at a time resolves a thumbnail URI in the background, records it
 * through updateThumbUri, refreshes the list and then starts the next queued request. The busy
 * flag stops new thumbnail requests from being queued.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class FileBrowserAdapter extends BaseAdapter{

	private final static String TAG = FileBrowserAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	/**
	 * Held weakly, so get() can return null once the context is gone; every use below passes that
	 * result straight on.
	 */
	private WeakReference<Context> mContext = null;
	/**
	 * Holds one FileType for each entry of filelist, at the same index; setFileType rebuilds it
	 * whenever the files change.
	 */
	private List<FileType> fileTypeList = new ArrayList<FileType>();
	private List<File> filelist = new ArrayList<File>();
	private boolean busy = false;

	/**
	 * Maps an image's file URI to its resolved thumbnail URI; only pairs where both values are
	 * non-null are stored.
	 */
	private Map<Uri, Uri> mThumbsUris = new HashMap<Uri, Uri>();
	/**
	 * Image URIs waiting for a thumbnail, in request order; the contains() check in getView keeps
	 * an image from being queued twice.
	 */
	private LinkedList<Uri> mPendingThumbnailRequests = new LinkedList<Uri>();
	private ThumbnailGetter mThmGetter = null;

	public FileBrowserAdapter(Context context) {
		mContext=new WeakReference<Context>(context);
		inflater = LayoutInflater.from(mContext.get());
	}

	/**
	 * 
	 * @param busy 鼠标是否滑动
	 */

	public void setBusy(boolean busy) {
		// While true, getView still shows placeholders but queues no new thumbnail requests;
		// requests already queued keep being processed.
		this.busy = busy;
	}

	public List<File> getFilelist() {
		return filelist;
	}
	private void setFileType(List<File> file){
		fileTypeList.clear();
		for (int i = 0; i < file.size(); i++) {
			fileTypeList.add(FileBrowserUtils.getFileType(file.get(i)));
		}
	}
	/**
	 * 变更文件
	 * @param files 新的文件集
	 */
	public void changeFile(File[] files) {
		// Copies the array into filelist and then recomputes the types, so both lists keep the
		// same length for getView.
		filelist.clear();
		for (int i = 0; i < files.length; i++) 
			filelist.add(files[i]);
		setFileType(filelist);
	}

	@Override
	public int getCount() {
		return filelist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the File; the File is read from getFilelist().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public  void updateThumbUri( Uri uri, Uri thumbUri ) {
		if( uri != null && thumbUri != null ) {
			mThumbsUris.put( uri, thumbUri );

			// Drops the URI from the queue in case it was queued again while its request ran, then
			// redraws the rows so the thumbnail appears.
			mPendingThumbnailRequests.remove( uri );
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout)inflater.inflate(R.layout.layout_file_browser_item,
					null);
		}
		TextView mTvName = (TextView) convertView.findViewById(R.id.grid_tv);
		ImageView mImgIcon = (ImageView) convertView.findViewById(R.id.grid_iv);
		TextView mTvSize = (TextView) convertView.findViewById(R.id.grid_size);

		// The icon comes from the FileType computed in changeFile for this position.
		switch (fileTypeList.get(position)) {
		case image:
			Uri imageUri = Uri.fromFile( filelist.get(position));
			Uri thumbUri = mThumbsUris.get( imageUri );
			if( thumbUri != null ){
				try {
					// The thumbnail is decoded again every time the row is bound; a null bitmap
					// falls back to the generic image icon.
					Bitmap bitmap = BitmapLoader.load( mContext.get(), thumbUri, null, null );

					if( bitmap == null ) {
						mImgIcon.setImageResource(R.drawable.file_ic_file_img);
					} else {
						mImgIcon.setImageBitmap( bitmap);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				mImgIcon.setImageResource(R.drawable.file_ic_file_img);
				if( !busy && !mPendingThumbnailRequests.contains( imageUri ) ) {
					mPendingThumbnailRequests.offer( imageUri );

                    // A task starts only when none exists or the last one has finished; otherwise
                    // the URI waits in the queue until onPostExecute picks it up. poll() takes the
                    // head of the queue, which may be an older request than this one.
                    if (mThmGetter == null || mThmGetter.getStatus() == AsyncTask.Status.FINISHED) {
                        mThmGetter = new ThumbnailGetter();
                        mThmGetter.execute(mPendingThumbnailRequests.poll());
                    }
				}
			}

			break;
		case application:
			mImgIcon.setImageResource(R.drawable.file_main_app);
			break;
		case audio:
			mImgIcon.setImageResource(R.drawable.file_main_audio);
			break;
		case video:
			mImgIcon.setImageResource(R.drawable.file_main_video);
			break;
		case doc:
			mImgIcon.setImageResource(R.drawable.file_ic_file_word);
			break;
		case xls:
			mImgIcon.setImageResource(R.drawable.file_ic_file_excel);
			break;
		case ppt:
			mImgIcon.setImageResource(R.drawable.file_ic_file_ppt);
			break;
		case pdf:
			mImgIcon.setImageResource(R.drawable.file_ic_file_pdf);
			break;
		case floder:
			mImgIcon.setImageResource(R.drawable.file_ic_folder);
			break;
		case txt:
			mImgIcon.setImageResource(R.drawable.file_ic_file_txt);
			break;
		case other:
			mImgIcon.setImageResource(R.drawable.file_ic_file_unknow);
			break;

		default:
			break;
		}
		mTvName.setText(filelist.get(position).getName());
		if (filelist.get(position).isFile()) {
			mTvSize.setText(FileUtils.getFileSize(filelist.get(position).length()));
		}else {
			// Folders get empty size text, so a reused row does not keep another file's size.
			mTvSize.setText(null);
		}
		return convertView;
	}

	private class ThumbnailGetter extends AsyncTask<Uri, Integer, Uri> {
		private Uri mUri = null;
		
		@Override
		protected Uri doInBackground(Uri... params) {
			// Kept in a field so that onPostExecute, which only receives the result, knows which
			// image the result belongs to.
			mUri = params[0];

			Uri uri = ItemsLoader.getThumbnail( mContext.get(), mUri );
			
			return uri;
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);

			// Runs on the UI thread. updateThumbUri ignores a null result, so that image is
			// requested again the next time its row is bound while not busy.
			updateThumbUri( mUri, result );

			if( !mPendingThumbnailRequests.isEmpty() ){
				mThmGetter = new ThumbnailGetter();
				mThmGetter.execute( mPendingThumbnailRequests.poll() );
			}
		}
	}
}
