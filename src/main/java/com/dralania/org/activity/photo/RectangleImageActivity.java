/*
 * Runs a pick-and-crop flow. Static launch helpers reset the shared static flags and start this
 * activity for a result, with extras for source type, crop border and JPEG quality. onCreate reads
 * these extras to open the system gallery or camera, or to show a bitmap passed in the intent. The
 * picked image comes back through onActivityResult and goes to the RectangleImageView. The use
 * button compresses the cropped bitmap to JPEG on a worker thread, writes it to the image disc
 * cache and returns its path, name and size. The static fields outlive the instance, so a
 * re-created activity reloads the chosen photo instead of opening the picker again.
 */
package com.dralania.org.activity.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dralania.common.AppConfig;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.BJUtils;
import com.dralania.org.utils.BitmapUtils;
import com.dralania.org.utils.StorageUtils;
import com.dralania.org.utils.file.FileManager;
import com.dralania.org.views.recommend.BJDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lets the user pick a photo from the album or the camera and crop it with
 * RectangleImageView
 */
public class RectangleImageActivity extends BaseActivity {

	private final static String TAG = RectangleImageActivity.class.getSimpleName();

	private RectangleImageView mCropView = null;
	private TextView mButtonUse = null;

	private Bitmap mSourceImage = null;
	private TextView mBtnReselect;

	/**
	 * Static and also saved in onSaveInstanceState, so the camera output can still be found if the
	 * activity is re-created while the camera app is in front.
	 */
	static Uri mCaptureImageOutputFileUri;
	/**
	 * Request code the caller gets back in its onActivityResult; the three RECTANGLE_IMAGE codes
	 * below serve both as the "type" extra and as the request codes for the gallery and camera.
	 */
	public static final int CHOOSE_IMAGE = 110;
	public static final int RECTANGLE_IMAGE_FROM_ALBUM = 9000;
	public static final int RECTANGLE_IMAGE_FROM_CAMERA = 9001;
	public static final int RECTANGLE_IMAGE_FROM_MEMORY = 9002;
	/**
	 * JPEG quality passed to Bitmap.compress; onCreate replaces it with the "quality" extra, which
	 * defaults to 40 when absent.
	 */
	private int mQuality = 40;

	/**
	 * Path of the last picked file; onCreate reloads it when the activity is re-created, and
	 * doPickCameraPhoto returns early while it is set.
	 */
	static String selectedPhotoPath = null;
	/**
	 * Set to false by every launcher; false tells onCreate that the picker still has to be opened.
	 */
	static boolean choosen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCropView = (RectangleImageView) findViewById(R.id.view359);
		mButtonUse = (TextView) findViewById(R.id.view310);
		mBtnReselect = (TextView) findViewById(R.id.view55);

		mButtonUse.setEnabled(false);

		// crop_type 0 gives border 0 and any other value gives -4; what the value means is decided
		// by RectangleImageView.
		int crop_type = getIntent().getIntExtra("crop_type", 0);
		if (crop_type == 0) {
			mCropView.resetCropBorder(0);
		} else {
			mCropView.resetCropBorder(-4);
		}

		mQuality = getIntent().getIntExtra("quality", 40);

		int type = getIntent().getIntExtra("type", RECTANGLE_IMAGE_FROM_ALBUM);
		// choosen is set true before the picker opens, so a re-created instance takes the else
		// branch and reloads selectedPhotoPath instead of opening the picker a second time.
		if (!choosen) {
			// this is the first enter
			choosen = true;
			if (type == RECTANGLE_IMAGE_FROM_ALBUM) {
				mButtonUse.setEnabled(false);
				doPickAlbumPhoto();
			} else if (type == RECTANGLE_IMAGE_FROM_CAMERA) {
				mButtonUse.setEnabled(false);
				doPickCameraPhoto();
			} else if (type == RECTANGLE_IMAGE_FROM_MEMORY) {
				// Memory mode expects a Bitmap extra named mSourceImage; the use button is enabled
				// at once because no picker runs.
				mSourceImage = (Bitmap) getIntent().getExtras().get("mSourceImage");
				mCropView.setImageBitmap(mSourceImage);
				mButtonUse.setEnabled(true);
			}
		} else {
			// a photo was already chosen and the activity is re-created
			if (selectedPhotoPath != null) {
				pickedWithFilePath(selectedPhotoPath);
			}
		}
	}

	/**
	 * Reselect handler: clearing the path keeps doPickCameraPhoto from returning early, then the
	 * same source is reopened; the type default here is 0, so memory mode or a missing type opens
	 * nothing.
	 */
	public void OnCancelClicked(View v) {
		mCropView.setVisibility(View.VISIBLE);
		selectedPhotoPath = null;
		int type = getIntent().getIntExtra("type", 0);
		if (type == RECTANGLE_IMAGE_FROM_ALBUM) {
			doPickAlbumPhoto();
		} else if (type == RECTANGLE_IMAGE_FROM_CAMERA) {
			doPickCameraPhoto();
		}
	}

	public void setQuality(int quality) {
		mQuality = quality;
	}

	@Override
	public void onBackPressed() {
		// Reports cancellation before the default back handling finishes the activity.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	public void OnUseClicked(View v) {
		// Disabled first so repeated taps cannot start a second save; if getCroppedImage returns
		// null, the button stays disabled.
		mButtonUse.setEnabled(false);
		final Bitmap cropedBitmap = mCropView.getCroppedImage();
		if (cropedBitmap != null) {
			final LoadingDialog loading = LoadingDialog.getInstance();
			loading.show(getSupportFragmentManager(), TAG);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread in a fixed order: compress, read the size, recycle,
					// then write. Height and width are read before recycle, and the bytes to write
					// come from the stream, not the bitmap.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					cropedBitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, baos);
					final int height = cropedBitmap.getHeight();
					final int width = cropedBitmap.getWidth();
					if (cropedBitmap != null && !cropedBitmap.isRecycled()) {
						cropedBitmap.recycle();
					}
					byte[] data = baos.toByteArray();
					// The random string is both the cache key and the img_url extra; the path
					// returned by writeToFile is sent back as img_croped.
					final String fileurl = BJUtils.generateRandomStr();
					final String filepath = FileManager.getInstance().getImageDiscCacheAware().writeToFile(fileurl, data);
					// Dismissing the dialog and calling setResult and finish are done on the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loading.dismiss();
							Intent intent = new Intent();
							intent.putExtra("img_croped", filepath);
							intent.putExtra("img_url", fileurl);
							intent.putExtra("height", height);
							intent.putExtra("width", width);
							setResult(RESULT_OK, intent);
							finish();
						}
					});
				}
			}).start();

		}
	}
	
	/**
	 * Same as launch(context, 0), so the crop border defaults to 0.
	 */
	public static final void launch(final Activity context){
		launch(context, 0);
	}

	/**
	 * 弹出选项：拍照或选择手机中的照片
	 * 
	 * @param context
	 * @param crop_type
	 */
	public static final void launch(final Activity context, final int crop_type) {
		// Two-item chooser: index 0 starts camera mode and index 1 album mode; any other index
		// leaves type unset, so onCreate falls back to album. The invoker extra carries the
		// caller's hashCode.
		new BJDialog.Builder(context)
				.setDialogMode(BJDialog.BJDialogMode.MODE_ITEMS)
				.setButtons(new String[] { "拍照", "选择手机中的照片" })
				.setOnBJDialogButtonClick(new BJDialog.OnBJDialogButtonClick() {
					@Override
					public boolean onClick(View button, int buttonIndex, EditText input) {
						Intent intent = new Intent();
						intent.setClass(context, RectangleImageActivity.class);
						intent.putExtra("invoker", context.hashCode());
						choosen = false;
						selectedPhotoPath = null;
						if (buttonIndex == 0) {
							intent.putExtra("type", RECTANGLE_IMAGE_FROM_CAMERA);
						} else if (buttonIndex == 1) {
							intent.putExtra("type", RECTANGLE_IMAGE_FROM_ALBUM);
						}
						intent.putExtra("crop_type", crop_type);
						context.startActivityForResult(intent, CHOOSE_IMAGE);
						return false;
					}
				}).build().show();
	}

	/**
	 * 拍照获取图片的 Intent
	 * 
	 * @param context
	 * @param crop_type
	 */
	public static final Intent getCamearIntnet(final Activity context, final int crop_type) {
		// Builds the same camera intent as launchCamera and resets the static flags, but leaves
		// starting it to the caller; because the flags change now, the intent should be started
		// before another launcher runs.
		Intent intent = new Intent();
		intent.setClass(context, RectangleImageActivity.class);
		intent.putExtra("invoker", context.hashCode());
		choosen = false;
		selectedPhotoPath = null;
		intent.putExtra("type", RECTANGLE_IMAGE_FROM_CAMERA);
		intent.putExtra("crop_type", crop_type);
		return intent;
	}
	
	/**
	 * 拍照获取图片
	 * @param context
	 * @param crop_type
	 */
	public static final void launchCamera(final Activity context , final int crop_type) {
		Intent intent = new Intent();
		intent.setClass(context, RectangleImageActivity.class);
		intent.putExtra("invoker", context.hashCode());
		choosen = false;
		selectedPhotoPath = null;
		intent.putExtra("type", RECTANGLE_IMAGE_FROM_CAMERA);
		intent.putExtra("crop_type", crop_type);
		context.startActivityForResult(intent, CHOOSE_IMAGE);
	}
	
	/**
	 * 从相册或相机选择照片
	 * 
	 * @param context
	 * @param type
	 */
	public static final void launchFromAlbumOrCamera(final Activity context,
			final int type) {
		launchFromAlbumOrCamera(context, type, 0);
	}

	/**
	 * 从相册或相机选择照片
	 * 
	 * @param context
	 * @param type
	 * @param crop_type
	 */
	public static final void launchFromAlbumOrCamera(final Activity context,
			final int type, final int crop_type) {
		Intent intent = new Intent();
		intent.setClass(context, RectangleImageActivity.class);
		intent.putExtra("invoker", context.hashCode());
		// Only this overload adds source=false; onCreate does not read it.
		intent.putExtra("source", false);
		choosen = false;
		selectedPhotoPath = null;
		intent.putExtra("type", type);
		intent.putExtra("crop_type", crop_type);
		context.startActivityForResult(intent, CHOOSE_IMAGE);
	}
	
	/**
	 * 从相册或相机选择照片
	 * @param context
	 * @param type
	 * @param crop_type
	 * @param quality
	 */
	public static final void launchFromAlbumOrCamera(final Activity context,
			final int type, final int crop_type, final int quality) {
		Intent intent = new Intent();
		intent.setClass(context, RectangleImageActivity.class);
		intent.putExtra("invoker", context.hashCode());
		choosen = false;
		selectedPhotoPath = null;
		intent.putExtra("type", type);
		intent.putExtra("crop_type", crop_type);
		intent.putExtra("quality", quality);
		context.startActivityForResult(intent, CHOOSE_IMAGE);
	}
	
	/**
	 * 从相册或相机选择照片
	 * @param fragment
	 * @param type
	 * @param crop_type
	 * @param quality
	 */
	public static final void launchFromAlbumOrCamera(final Fragment fragment,
			final int type, final int crop_type, final int quality) {
		Intent intent = new Intent();
		// Started through the fragment so the result is delivered to it; getActivity must be
		// non-null, so the fragment has to be attached.
		intent.setClass(fragment.getActivity(), RectangleImageActivity.class);
		intent.putExtra("invoker", fragment.getActivity().hashCode());
		choosen = false;
		selectedPhotoPath = null;
		intent.putExtra("type", type);
		intent.putExtra("crop_type", crop_type);
		intent.putExtra("quality", quality);
		fragment.startActivityForResult(intent, CHOOSE_IMAGE);
	}
	
	private void doPickAlbumPhoto1() {
		try {
			mBtnReselect.setBackgroundResource(R.drawable.btn_reselect);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, RECTANGLE_IMAGE_FROM_ALBUM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When getOutputMediaFile returns null, this shows a toast, reports CANCELED and finishes
	 * before the gallery opens; otherwise it asks for image/jpeg through ACTION_GET_CONTENT.
	 */
	private void doPickAlbumPhoto() {
		File file = getOutputMediaFile();
		if(file == null){
			Toast.makeText(this, "手机内存或SD卡不可用，无法拍摄图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		mBtnReselect.setText("重选");
        Intent intent = new Intent();
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RECTANGLE_IMAGE_FROM_ALBUM);
	}
	
	private void doPickCameraPhoto() {
		// A stored path means a photo was already taken, so no second capture starts;
		// OnCancelClicked clears it to allow a retake.
		if (selectedPhotoPath != null) {
			return;
		}
		
		File file = getOutputMediaFile();
		if(file == null){
			Toast.makeText(this, "手机内存或SD卡不可用，无法拍摄图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		// Kept in the static field because the camera writes the photo to this EXTRA_OUTPUT Uri,
		// and the result Intent may carry no Uri of its own.
		mCaptureImageOutputFileUri = Uri.fromFile(file);
		
		try {
			mBtnReselect.setText("重拍");
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureImageOutputFileUri);
			startActivityForResult(intent, RECTANGLE_IMAGE_FROM_CAMERA);
		} catch (RuntimeException e) {
			Toast.makeText(this, "照相机不可用", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the camera Uri so onRestoreInstanceState can find the photo if the process is
		// killed while the camera app is in front.
		outState.putParcelable("mCaptureImageOutputFileUri",
				mCaptureImageOutputFileUri);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the camera output Uri and, in camera mode only, decodes it into the crop view;
		// when the Uri is null, getFilePathFromUri returns null and pickedWithFilePath is called
		// with null.
		mCaptureImageOutputFileUri = savedInstanceState
				.getParcelable("mCaptureImageOutputFileUri");
		if (getIntent().getIntExtra("type", RECTANGLE_IMAGE_FROM_ALBUM) == RECTANGLE_IMAGE_FROM_CAMERA) {
			String filePath = getFilePathFromUri(mCaptureImageOutputFileUri);
			pickedWithFilePath(filePath);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
    /** Create a File for saving an image, or null if storage is unavailable */
    @SuppressLint("SimpleDateFormat")
    public static File getOutputMediaFile() {
    	// The folder is the cache path plus Pictures plus a fixed app folder name; the image file
    	// inside it is created empty so the camera has a real target.
    	File picturePath = new File(StorageUtils.getCachePath() + File.separator + Environment.DIRECTORY_PICTURES, "跟谁学");
    	
    	File file = null;
    	
        // Create the storage directory if it does not exist
        if (!picturePath.exists() && !picturePath.mkdirs()) {
            file = null;
        }else{
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        file = new File(picturePath.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	        try {
	            file.createNewFile();
	        } catch (Exception e) {
	            e.printStackTrace();
	            file = null;
	        }
        }
        
        return file;
    }
	
	/**
	 * Resolves a Uri to a filesystem path. file Uris give their path, and content Uris are queried
	 * for the MediaStore DATA column; a null Uri or any other scheme gives null.
	 */
	protected String getFilePathFromUri(Uri uri) 
	{
		String filePath = null;
		if (null != uri) 
		{
			String scheme = uri.getScheme();
			if ("file".equalsIgnoreCase(scheme)) 
			{
				filePath = uri.getPath();
			} else if ("content".equalsIgnoreCase(scheme)) {
				
				Cursor cursor = null;
				
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				try {
					// managedQuery is used below API 11 and ContentResolver.query from 11 on; in
					// both cases the cursor is closed in finally.
					if (Build.VERSION.SDK_INT < 11) {
						cursor = managedQuery(uri,
						        filePathColumn, null, null, null);
					} else {
						cursor = getContentResolver().query(uri, filePathColumn,
								null, null, null);
					}

					if (null != cursor) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return filePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// Result codes other than OK and CANCELED are ignored, and the activity stays open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RECTANGLE_IMAGE_FROM_ALBUM) {
				if(data == null ){
					return;
				}
				
				Uri imageUri = data.getData();
				
				// Below API 19 the Uri is turned into a path and stored in selectedPhotoPath; from
				// 19 on the content is read as a stream and no path is stored, so re-creation has
				// nothing to reload in that case.
				if (Build.VERSION.SDK_INT < 19) {
					selectedPhotoPath = getFilePathFromUri(imageUri);
					pickedWithFilePath(selectedPhotoPath);
				} else {
					InputStream inStream = null;
					try {
						inStream = getContentResolver().openInputStream(imageUri);
						
						// 图片和屏幕的宽高来显示图片 不需要用原图
						int reqWidth = AppConfig.screenWidth;
						int reqHeight = AppConfig.screenHeight;
				    	
				    	// The screen width and height are passed as the requested decode size
				    	// instead of using the full image.
				    	Bitmap currentBmp = BitmapUtils.decodeStream(inStream, reqWidth, reqHeight);
				    	
				        this.pickedWithBitmap(currentBmp);
						
					} catch (FileNotFoundException e) {
						
						e.printStackTrace();
						Toast.makeText(this, "该照片不存在", Toast.LENGTH_SHORT).show();
						finish();
					} catch (NullPointerException e) {
						
						// Finishes without setting a result, so the caller gets the default
						// RESULT_CANCELED.
						e.printStackTrace();
						finish();
					} finally {
						if(inStream != null){
							try {
								inStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}else if (requestCode == RECTANGLE_IMAGE_FROM_CAMERA) {
				
				Uri imageUri = null;
				if (data != null) {
					imageUri = data.getData();
				}
				// When the result has no Uri, the Uri saved before launching the camera points at
				// the photo.
				if (imageUri == null) {
					imageUri = mCaptureImageOutputFileUri;
				}
				selectedPhotoPath = getFilePathFromUri(imageUri);
				pickedWithFilePath(selectedPhotoPath);
			}
			
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancelling either picker closes the whole activity and reports CANCELED to the
			// caller.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	protected void pickedWithFilePath(String filePath) {
		// 图片和屏幕的宽高来显示图片 不需要用原图
		int reqWidth = AppConfig.screenWidth;
		int reqHeight = AppConfig.screenHeight;
		// When decodeFile returns null, the user sees a toast and the activity finishes.
		Bitmap currentBmp = BitmapUtils.decodeFile(filePath, reqWidth, reqHeight, true);
		if (currentBmp != null) {
			pickedWithBitmap(currentBmp);
		} else {
			Toast.makeText(this, "该照片不存在", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * A null bitmap is ignored, so the crop view and the use button keep their current state.
	 */
	protected void pickedWithBitmap(Bitmap currentBmp){
	    if (currentBmp != null) {
	        mSourceImage = currentBmp;
		    mCropView.setImageBitmap(mSourceImage);
		    mButtonUse.setEnabled(true);
		}
	}

	
	@Override
	protected int getLayoutResource() {
		return R.layout.activity_rectangle_image;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
