/*
 * Builds the school variant of the authentication form on top of the shared base form. It adds a
 * certificate-type picker that stores the user's choice as a numeric code, shows it as text and
 * switches the sample certificate image. When the stored org type equals this fragment's type,
 * initView prefills the picker, the certificate number and the uploaded certificate image from
 * mInfo. getData packs the name, contact, type code, number and storage id into a commit model.
 * validate requires a picked type before running the base checks, and cleanClick resets the
 * picker.
 */
package com.dralania.org.activity.authentication;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.api.model.AuthenticationCommitModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.DipPixUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SchoolFragment extends AuthenticationBaseFragment {

    //0:未选择，1:办学许可证，2:组织机构代码证
    private int mCertificatesCag;
    /**
     * Label showing the chosen certificate type; validate reads its text, so it has to stay in
     * step with mCertificatesCag.
     */
    private TextView mCertificatesType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_school, null);
        mCertificatesType = (TextView) inflate.findViewById(R.id.fragment_authentication_certificates_type);
        mCertificatesType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the form is editable, so the type cannot be changed in a
                // read-only state.
                if (!isEditState()) {
                    return;
                }
                new CommonDialog.Builder(getActivity())
                        .setDialogMode(CommonDialog.DialogMode.MODE_ITEMS)
                        .setButtons(new String[]{"办学许可证", "组织机构代码证"})
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                // Button index 0 becomes code 1 and index 1 becomes code 2,
                                // following the order of the button array; any other index leaves
                                // the code, label and sample image unchanged.
                                if (buttonIndex == 0) {
                                    mCertificatesCag = 1;
                                    mCertificatesType.setText("办学许可证");
                                    mExampleCertificateImage.setImageResource(R.drawable.img_xuke);
                                } else if (buttonIndex == 1) {
                                    mCertificatesCag = 2;
                                    mCertificatesType.setText("组织机构代码证");
                                    mExampleCertificateImage.setImageResource(R.drawable.img_zuzhi);
                                }
                                return false;
                            }
                        }).build().show(getFragmentManager(), PersonalFragment.class.getSimpleName());
            }
        });
        return inflate;
    }

    @Override
    protected void initView() {
        super.initView();

        // Prefill only happens when the saved info is for org type 3; otherwise the fields keep
        // their layout defaults. mInfo.data is dereferenced here, so it must be non-null by this
        // point.
        if (mInfo.data.orgType == getOrgType()) {
            mCertificatesType.setText(getCertificatesType());
            mCertificatesNumber.setText(getCertificatesNumber(mInfo.data.schLicense));
            // Restoring the code lets getData resubmit the saved type even if the user never opens
            // the picker.
            mCertificatesCag = mInfo.data.schLicenseType;

            // The options carry a 150 by 100 dp size converted to pixels, and the loader receives
            // them as decoding options.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = DipPixUtil.dip2px(getActivity(), 150);
            options.outWidth = DipPixUtil.dip2px(getActivity(), 100);
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.ic_img_loading)
                    .decodingOptions(options)
                    .build();
            ImageLoader.getInstance().displayImage(mInfo.data.schLicenseUrl, mCertificateImage, displayImageOptions);
        }
    }

    @Override
    public int getOrgType() {
        // Type code 3, which SuccessFragment also maps to the school label.
        return 3;
    }

    @Override
    public AuthenticationCommitModel getData() {
        AuthenticationCommitModel model = new AuthenticationCommitModel();
        model.orgType = getOrgType();
        model.name = mCompanyName.getText().toString();
        model.contacts = mRealName.getText().toString();
        // If no type was picked this is 0, but validate stops submission first because the label
        // is empty.
        model.schLicenseType = mCertificatesCag;
        model.schLicense = mCertificatesNumber.getText().toString();
        model.schLicenseStorageId = mStorageId;
        return model;
    }

    @Override
    protected void cleanClick() {
        // Clears both the label and the code, so validate fails until a new type is chosen.
        mCertificatesType.setText("");
        mCertificatesCag = 0;
    }

    @Override
    protected boolean validate() {
        // Checks the label text rather than the code; an unknown saved code leaves the label empty
        // and also ends up here.
        if (TextUtils.isEmpty(mCertificatesType.getText())) {
            ToastUtils.showMessage(getActivity(), "请选择证件类型");
            return false;
        }

        return super.validate();
    }

    private String getCertificatesType() {
        String type = "";
        // Codes other than 1 and 2, including 0, return an empty string.
        switch (mInfo.data.schLicenseType) {
            case 1:
                type = "办学许可证";
                break;
            case 2:
                type = "组织机构代码证";
                break;
        }

        return type;
    }

}
