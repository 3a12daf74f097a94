/*
 * Enterprise certificate page of the authentication tabs, with org type 2. When the server record
 * is for an enterprise, it prefills the licence number and loads the licence image; getData packs
 * the form into a commit model.
 */
package com.dralania.org.activity.authentication;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.org.R;
import com.dralania.org.api.model.AuthenticationCommitModel;
import com.dralania.org.views.recommend.DipPixUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EnterpriseFragment extends AuthenticationBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_enterprise,null);

        return view;
    }

    @Override
    protected void initView() {
        super.initView();

        // Prefills only when the record's orgType is 2; otherwise the form starts empty.
        if(mInfo.data.orgType == getOrgType()) {

            mCertificatesNumber.setText(getCertificatesNumber(mInfo.data.bizLicense));


            // A target size of 100×150 dp, converted to pixels, is passed to the image loader as
            // decoding options for the licence image.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.outHeight = DipPixUtil.dip2px(getActivity(),150);
            o.outWidth = DipPixUtil.dip2px(getActivity(),100);
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).
                    showImageOnLoading(R.drawable.ic_img_loading).decodingOptions(o).build();

            ImageLoader.getInstance().displayImage(mInfo.data.bizLicenseUrl,mCertificateImage,options);
        }
    }

    @Override
    protected void cleanClick() {

    }

    @Override
    public int getOrgType() {
        return 2;
    }

    @Override
    public AuthenticationCommitModel getData() {

        AuthenticationCommitModel data = new AuthenticationCommitModel();
        data.orgType = getOrgType();
        data.name = mCompanyName.getText().toString();
        data.contacts = mRealName.getText().toString();
        data.bizLicense = mCertificatesNumber.getText().toString();
        // The licence image's storage id comes from the inherited mStorageId.
        data.bizLicenseStorageId = mStorageId;

        return data;
    }
}
