/*
 * Personal certificate page of the authentication tabs, with org type 1. It adds a certificate
 * type picker and a hand-held certificate photo to the shared form. When the server record is
 * already personal, initView prefills the type, the number and both images; otherwise it shows the
 * upload panel. In edit state, tapping the type opens a two-item dialog, and tapping the upload
 * area opens the photo chooser. The chooser's result arrives in onActivityResult, which previews
 * the local file and starts uploadHoldImage. The storage id returned by the upload, together with
 * mCertificatesCag, is checked in validate and packed by getData.
 */
package com.dralania.org.activity.authentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.photo.ImageItem;
import com.dralania.org.api.CommonApi;
import com.dralania.org.api.model.AuthenticationCommitModel;
import com.dralania.org.api.model.UploadResultModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;
import com.dralania.org.views.recommend.ResourceImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class PersonalFragment extends AuthenticationBaseFragment implements View.OnClickListener{

    private TextView mCertificatesType;
    private TextView mHoldTipView;
    private ImageView mHoldExample;
    private ResourceImageView mHoldImage;
    private View mHoldUploadPanel;
    /**
     * Storage id from the last successful hand-held photo upload; 0 until an upload succeeds.
     */
    private int mHoldStorageId;
    /**
     * Certificate type code sent as idCardType: 1 for a mainland ID card, 2 for a passport, 0
     * after cleanClick.
     */
    private int mCertificatesCag;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personal,null);

        mHoldUploadPanel = view.findViewById(R.id.fragment_authentication_hold_image_upload_panel);
        mCertificatesType = (TextView) view.findViewById(R.id.fragment_authentication_certificates_type);
        mHoldTipView = (TextView) view.findViewById(R.id.fragment_authentication_hold_image_tip);
        mHoldExample = (ImageView) view.findViewById(R.id.fragment_authentication_hold_example_image);
        mHoldImage = (ResourceImageView) view.findViewById(R.id.fragment_authentication_hold_image);
        // Both clickable views route to onClick below, which also passes the click on to the base
        // class first.
        view.findViewById(R.id.fragment_authentication_hold_image_upload_layout).setOnClickListener(this);
        mCertificatesType.setOnClickListener(this);

        return view;
    }

    @Override
    protected void initView() {
        super.initView();

        // Prefills only when the record's orgType is 1; for any other type the hand-held upload
        // panel is shown instead.
        if(mInfo.data.orgType == getOrgType()) {

            mCertificatesType.setText(getCertificatesType());
            mCertificatesNumber.setText(getCertificatesNumber(mInfo.data.idCard));

            // Keeps the stored type, so getData sends it again unless the user picks another type.
            mCertificatesCag = mInfo.data.idCardType;

            // The hand-held photo decodes at 120×142 dp and the certificate image below at 150×100
            // dp, both converted to pixels.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.outHeight = DipPixUtil.dip2px(getActivity(),142);
            o.outWidth = DipPixUtil.dip2px(getActivity(),120);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).
                    showImageOnLoading(R.drawable.ic_img_loading).decodingOptions(o).build();

            ImageLoader.getInstance().displayImage(mInfo.data.idCardManUrl,mHoldImage,options);


            BitmapFactory.Options o1 = new BitmapFactory.Options();
            o1.outWidth = DipPixUtil.dip2px(getActivity(),150);
            o1.outHeight = DipPixUtil.dip2px(getActivity(),100);
            options = new DisplayImageOptions.Builder().cacheInMemory(true).
                    showImageOnLoading(R.drawable.ic_img_loading).decodingOptions(o1).build();

            ImageLoader.getInstance().displayImage(mInfo.data.idCardUrl,mCertificateImage,options);
        }else{
            mHoldUploadPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.fragment_authentication_certificates_type:
                // The type can only be changed in edit state. Index 0 sets code 1 with the ID card
                // sample images; index 1 sets code 2 with the passport samples.
                if(isEditState()) {
                    new CommonDialog.Builder(getActivity()).setDialogMode(CommonDialog.DialogMode.MODE_ITEMS).setButtons(new String[]{"中国大陆身份证", "护照"}).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public boolean onClick(View button, int buttonIndex, EditText editText) {
                            if (buttonIndex == 0) {
                                mCertificatesCag = 1;
                                mCertificatesType.setText("中国大陆身份证");
                                mHoldExample.setImageResource(R.drawable.img_idcard);
                                mExampleCertificateImage.setImageResource(R.drawable.img_id);
                            } else if (buttonIndex == 1) {
                                mCertificatesCag = 2;
                                mCertificatesType.setText("护照");
                                mHoldExample.setImageResource(R.drawable.img_passport1);
                                mExampleCertificateImage.setImageResource(R.drawable.img_passport2);
                            }
                            return false;
                        }
                    }).build().show(getFragmentManager(), PersonalFragment.class.getSimpleName());
                }
                break;
            case R.id.fragment_authentication_hold_image_upload_layout:
                if(isEditState()){
                    showChoosePhotoDialog(1);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Gallery result: only the first ImageItem is used. The local file is previewed at
            // once, and the tip shows 正在上传... until the upload callback hides it or shows 上传失败.
            case 1:
                @SuppressWarnings("unchecked")
                List<ImageItem> importList = (List<ImageItem>) data.getSerializableExtra("dataList");
                if (importList != null && importList.size() > 0) {
                    uploadHoldImage(importList.get(0).imagePath);
                    mHoldImage.setImageUri(Uri.fromFile(new File(importList.get(0).imagePath)));
                    mHoldTipView.setVisibility(View.VISIBLE);
                    mHoldTipView.setText("正在上传...");
                }
                break;

            // 剪裁图片
            case 3:
                // Cropped result: the cropped file's path comes in img_croped and is handled the
                // same way as a gallery pick.
                String filepath = data.getStringExtra("img_croped");
                uploadHoldImage(filepath);
                mHoldImage.setImageUri(Uri.fromFile(new File(filepath)));
                mHoldTipView.setVisibility(View.VISIBLE);
                mHoldTipView.setText("正在上传...");

        }
    }

    @Override
    public int getOrgType() {
        return 1;
    }

    @Override
    public AuthenticationCommitModel getData() {

        AuthenticationCommitModel data = new AuthenticationCommitModel();
        data.orgType = getOrgType();
        data.name = mCompanyName.getText().toString();
        data.contacts = mRealName.getText().toString();
        data.idCardType = mCertificatesCag;
        data.idCard = mCertificatesNumber.getText().toString();
        data.idCardStorageId = mStorageId;
        // idCardStorageId comes from the inherited certificate upload; idCardManStorageId comes
        // from the hand-held photo upload.
        data.idCardManStorageId = mHoldStorageId;

        return data;
    }

    @Override
    protected void cleanClick() {

        // Clearing the type text makes validate ask for a type again.
        mCertificatesType.setText("");
        mCertificatesCag = 0;
        mTipView.setVisibility(View.GONE);
        mHoldTipView.setVisibility(View.GONE);
    }

    private String getCertificatesType(){

        String type = "";

        // Codes other than 1 and 2 give an empty label, which validate then rejects as no type
        // chosen. For example, idCardType 0 leaves the type text empty.
        switch (mInfo.data.idCardType){
        case 1:
            type = "中国大陆身份证";
            break;
        case 2:
            type = "护照";
            break;
        }

        return type;
    }

    @Override
    protected boolean validate() {
        // A hand-held photo upload is required only when the server record is not already
        // personal; an existing personal record passes without one. For example, orgType 2 with
        // mHoldStorageId 0 shows 请上传手持证件照. The checks stop at the first failure, and base
        // validation runs last.
        if(mHoldStorageId == 0 && mInfo.data.orgType != getOrgType()){
            ToastUtils.showMessage(getActivity(),"请上传手持证件照");
            return false;
        }else if(TextUtils.isEmpty(mCertificatesType.getText())){
            ToastUtils.showMessage(getActivity(),"请选择证件类型");
            return false;
        }
        return super.validate();
    }

    @Override
    protected void edit() {
        super.edit();
        // For an existing personal record, the shown hand-held photo is cleared. The upload panel
        // is shown in every case.
        if(getOrgType() == mInfo.data.orgType) {
            mHoldImage.setImageDrawable(null);
        }
        mHoldUploadPanel.setVisibility(View.VISIBLE);
    }

    private void uploadHoldImage(String path){

        CommonApi.uploadImg(getActivity(), App.getInstance().getUserToken(), path, false, new IHttpResponse<UploadResultModel>() {
            @Override
            public void onSuccess(@NonNull UploadResultModel uploadResultModel, Object param) {
                // A result can arrive after the page has left its activity, so views are touched
                // only while the fragment is added and its activity is not finishing.
                if (isAdded() && !getActivity().isFinishing()) {
                    if (uploadResultModel != null && uploadResultModel.data != null) {
                        mHoldTipView.setVisibility(View.GONE);
                        // The id is cast to int. A success with no data is treated as a failed
                        // upload and shows 上传失败.
                        mHoldStorageId = (int) uploadResultModel.data.storageId;
                    } else {
                        mHoldTipView.setText("上传失败");
                    }
                }
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                if (isAdded() && !getActivity().isFinishing()) {
                    mHoldTipView.setText("上传失败");
                }
            }

            @Override
            public void onProgress(int donebytes, int totalbytes) {

            }
        });
    }

}
