/*
 * Shows the user's avatar and name together with a QR code generated from the app's home page
 * value, and offers a button that saves the QR container as a picture. The QR image is created
 * once, after the image view's first layout, while avatar and name are filled immediately. Saving
 * goes through BitmapToPhotoAlbumUtils with the rlQr container as the source.
 */
package com.dralania.org.activity.orgmanager;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.image.CircleImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.utils.QrUtils;
import com.dralania.org.utils.ToastUtils;

/**
 * 图片二维码
 */

public class PicQrFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView imgAvatar;
    private ImageView imgQr;
    private TextView txtName;
    private Button btnSaveQr;
    /**
     * Root of the inflated layout; initView looks up every child through it, so it must be set
     * first.
     */
    private View view;

    /**
     * This container, not just the QR image, is what gets saved.
     */
    private RelativeLayout rlQr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.fragment_pic_qr, container,false);
        initView();
        registerListener();
        // Generation waits for the first layout pass; if the observer is not alive, no QR image is
        // drawn.
        ViewTreeObserver viewTreeObserver = imgQr.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // API 16 renamed the removal method; removing first makes generation run once
                    // instead of on every layout pass.
                    if (Build.VERSION.SDK_INT >= 16) {
                        imgQr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        imgQr.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    QrUtils.createQrImage(App.getInstance().getHomePage(),imgQr);
                }
            });
        }

        // Avatar and name are set right away, without waiting for layout.
        ImageLoader.displayImage(App.getInstance().getUserAvatar(),imgAvatar,null);
        txtName.setText(App.getInstance().getUserName());
        return view;
    }

    private void initView() {
        imgAvatar= (CircleImageView) view.findViewById(R.id.fragment_pic_qr_img_avatar);
        imgQr= (ImageView) view.findViewById(R.id.fragment_pic_qr_img_qr);
        txtName= (TextView) view.findViewById(R.id.fragment_pic_qr_txt_name);
        rlQr= (RelativeLayout) view.findViewById(R.id.fragment_pic_qr_rl_qr);
        btnSaveQr= (Button) view.findViewById(R.id.fragment_pic_qr_btn_savePic);
    }

    private void registerListener() {
        btnSaveQr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_pic_qr_btn_savePic:
                // The check is on WRITE_EXTERNAL_STORAGE; when it is not granted, permission is
                // requested first and the save runs only on success.
                if (AppPermissions.newPermissions(getActivity()).isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    BitmapToPhotoAlbumUtils.savePhotoToSDCard(getActivity(), rlQr);
                } else {
                    BitmapToPhotoAlbumUtils.getPermission(getActivity(), new BitmapToPhotoAlbumUtils.OnGetReadExternalPermissionListener() {
                        @Override
                        public void onSucces() {
                            BitmapToPhotoAlbumUtils.savePhotoToSDCard(getActivity(), rlQr);
                        }

                        @Override
                        public void onFailed() {
                            // The toast uses the application context, so it does not depend on the
                            // fragment's activity.
                            ToastUtils.showMessage(App.applicationContext, "无法访问sd卡");
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
