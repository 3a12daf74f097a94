/*
 * Shows only a QR code generated from the app's home page value, plus a button that saves that
 * image. The layout listener that generates the code is registered inside initView, so it runs
 * once after the image view's first layout. Saving uses the same permission check and request as
 * the picture page but passes only imgQr.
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

import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.fragment.BaseFragment;
import com.dralania.org.utils.QrUtils;
import com.dralania.org.utils.ToastUtils;

/**
 * 简洁二维码
 */

public class SimpleQrFragment extends BaseFragment implements View.OnClickListener {
    private ImageView imgQr;
    private Button btnSaveQr;
    /**
     * Inflated root; initView reads its children through it, so it is set before initView runs.
     */
    private View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_ attributes from XML are not applied as layout
        // params.
        view=inflater.inflate(R.layout.fragment_simple_qr,null);
        initView();
        registerListener();
        return view;
    }

    private void initView() {
        imgQr= (ImageView) view.findViewById(R.id.fragment_simple_qr_img_qr);
        btnSaveQr= (Button) view.findViewById(R.id.fragment_simple_qr_btn_saveQr);

        // If the observer is not alive, no QR image is generated.
        ViewTreeObserver viewTreeObserver = imgQr.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removing the listener first keeps generation to a single run; API 16 renamed
                    // the removal method.
                    if (Build.VERSION.SDK_INT >= 16) {
                        imgQr.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        imgQr.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    QrUtils.createQrImage(App.getInstance().getHomePage(),imgQr);

                }
            });
        }
    }

    private void registerListener() {
        btnSaveQr.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_simple_qr_btn_saveQr:
                if (AppPermissions.newPermissions(getActivity()).isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // Only the QR image view is saved, not a surrounding container.
                    BitmapToPhotoAlbumUtils.savePhotoToSDCard(getActivity(), imgQr);
                } else {
                    BitmapToPhotoAlbumUtils.getPermission(getActivity(), new BitmapToPhotoAlbumUtils.OnGetReadExternalPermissionListener() {
                        @Override
                        public void onSucces() {
                            BitmapToPhotoAlbumUtils.savePhotoToSDCard(getActivity(), imgQr);
                        }

                        @Override
                        public void onFailed() {
                            ToastUtils.showMessage(App.applicationContext, "无法访问sd卡");
                        }
                    });
                }
                break;
            default:break;
        }
    }
}
