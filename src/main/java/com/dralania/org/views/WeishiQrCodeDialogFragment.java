/*
 * Shows a dialog holding a QR code image that the user can save to the device's picture library.
 * Tapping the container layout dismisses the dialog. Long-pressing the image checks the
 * write-storage permission and then shows a confirmation dialog. Its positive button decodes the
 * drawable resource, inserts it into MediaStore and asks the media scanner to index it. The
 * context field is used by every step; when the fragment was built with the no-argument
 * constructor, it falls back to the hosting activity.
 */
package com.dralania.org.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.org.R;

import rx.functions.Action1;

@SuppressLint("ValidFragment")
public class WeishiQrCodeDialogFragment extends DialogFragment {

    private RelativeLayout containerLayout;
    private ImageView qrCode;
    private Context context;
    private View view;
    private boolean isGrant;

    /**
     * Holds the given context directly; a recreated fragment takes its activity as the context
     * instead.
     */
    public static WeishiQrCodeDialogFragment newInstance(Context context){
        WeishiQrCodeDialogFragment fragment = new WeishiQrCodeDialogFragment(context);
        return fragment;
    }

    public WeishiQrCodeDialogFragment() {
    }

    @SuppressLint("ValidFragment")
    public WeishiQrCodeDialogFragment(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // newInstance sets the context. A fragment recreated by the system through the no-argument
        // constructor has none, so the activity is used.
        if (context == null) context = getActivity();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(true);
        view = inflater.inflate(R.layout.fragment_dialog_weishi_qr_code,container);
        initView();
        initListener();
        return view;
    }

    private void initView() {
        containerLayout = (RelativeLayout)view.findViewById(R.id.container_layout);
        qrCode = (ImageView)view.findViewById(R.id.img_qr_code);
    }

    private void initListener() {
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        qrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This is true only when the permission is already held. After a fresh request,
                // the permission callback opens the dialog itself, so it is not shown twice.
                if(getSaveBitmapPermission()){
                    alertSaveBitmapDialog();
                }
                return true;
            }
        });
    }

    private boolean getSaveBitmapPermission(){
        // 动态申请文件存储的读写权限
        if (context instanceof Activity) {
            if (AppPermissions.newPermissions((Activity) context).isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isGrant = true;
            } else
                AppPermissions.newPermissions((Activity) context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            alertSaveBitmapDialog();
                        } else {
                            Toast.makeText(context, "申请文件读写权限失败，请到应用设置添加权限", Toast.LENGTH_SHORT).show();
                            isGrant = false;
                        }
                    }
                });
        }
        // This stays false until a check finds the permission granted. Once true, it stays true
        // for this fragment, because later calls take the granted branch without a new request.
        return isGrant;
    }

    private void alertSaveBitmapDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("确定是否保存该图片");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The save runs on the UI thread before the confirm dialog is dismissed.
                saveBitmapToLocation();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void saveBitmapToLocation(){
        // 判断是否插入SD卡进行操作
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            // The name is time-based, so repeated saves get distinct titles.
            String imgName = System.currentTimeMillis()+".jpg";
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.weishi_qr_code);
            Cursor cursor = null;
            try{
                // insertImage returns the new item's content URI as a string. Any exception from
                // here to the catch shows the failure toast instead of the success one.
                String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, imgName, null);

                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(Uri.parse(insertImage), proj, null, null, null);

                // With no cursor, the content URI itself is broadcast to the scanner. Otherwise
                // the file path read from the DATA column is scanned.
                if (null == cursor) {
                    context.sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse(insertImage)) );
                } else {
                    int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // This assumes the query returned a row; its DATA column holds the stored
                    // file's path.
                    cursor.moveToFirst();
                    String img_path = cursor.getString(actual_image_column_index);

                    MediaScannerConnection.scanFile(context, new String[] {img_path}, null, null);
                }
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }finally {
                // The cursor is closed on both success and failure.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }
}
