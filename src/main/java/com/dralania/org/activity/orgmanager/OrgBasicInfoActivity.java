/*
 * Shows and edits an organisation's basic profile: logo, short name, one-line summary, subject,
 * address, album count and voice-recording state. onCreate starts two independent requests: one
 * loads the profile into data through refreshData, and the other fills mList and model with the
 * subject choices for the picker. Each row in onClick either opens another screen under a request
 * code (1 name, 2 summary, 3 logo crop, 4 album) or shows a dialog or toast. onActivityResult then
 * applies what comes back to both the views and the cached model.
 */
package com.dralania.org.activity.orgmanager;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.common.permission.AppPermissions;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.activity.CropImageActivity;
import com.dralania.org.activity.SpeakToStudentActivity;
import com.dralania.org.activity.orgmanager.model.OrgManagerModel;
import com.dralania.org.activity.photo.MyPhotoActivity;
import com.dralania.org.api.CommonApi;
import com.dralania.org.api.OrgManagerApi;
import com.dralania.org.api.RegisterApi;
import com.dralania.org.api.model.RegistSmsGetModel;
import com.dralania.org.api.model.SubjectListModel;
import com.dralania.org.api.model.UploadResultModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.views.recommend.ResourceImageView;

import java.io.File;
import java.util.ArrayList;

import rx.functions.Action1;

/*
 * 机构补充资料
 */
public class OrgBasicInfoActivity extends BaseActivity implements View.OnClickListener {

    private View logoView;
    private View nameEnterView;
    private TextView nameView;
    private View summeryEnterView, albumEnterView, addressEnterView;
    private ResourceImageView imageView;
    private TextView imageResonView, introduceView, recordView, albumNumView, addressView,
            subjectView;
    private View recordEnterView, subjectEnterView;
    /**
     * Profile from the server. It stays null until the first getBasicInfo call succeeds, and
     * onActivityResult updates it in place so that later edit screens open with the latest values.
     */
    private OrgManagerModel data;
    /**
     * Target file for the cropped logo. onClick writes it before the crop screen starts, and the
     * request-code-3 branch of onActivityResult uploads from it, so both must see the same value.
     */
    private String path;
    private static final String TAG = OrgBasicInfoActivity.class.getSimpleName();
    /**
     * Overwritten with the chosen subject's id whenever a picker item is clicked, and that value
     * is what commitSubject sends.
     */
    private int subjectId = 975;
    /**
     * Subject names in the same order as model's sub list, so one picker index selects the
     * matching entry in both.
     */
    private ArrayList<String> mList = new ArrayList<>();
    private SubjectListModel model;
    private double latitude;
    private double longitude;
    private String mAddress;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mStreetNumber;

    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_org_basic_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();

        logoView = findViewById(R.id.activity_org_manager_org_info);
        logoView.setOnClickListener(this);

        nameEnterView = findViewById(R.id.activity_org_basic_info_name_enter);
        nameEnterView.setOnClickListener(this);

        summeryEnterView = findViewById(R.id.activity_org_basic_info_summery_enter);
        summeryEnterView.setOnClickListener(this);

        recordEnterView = findViewById(R.id.activity_org_basic_info_record_enter);
        recordEnterView.setOnClickListener(this);

        albumEnterView = findViewById(R.id.activity_org_basic_info_album_enter);
        albumEnterView.setOnClickListener(this);

        subjectEnterView = findViewById(R.id.activity_org_basic_info_subject_enter);
        subjectEnterView.setOnClickListener(this);

        addressEnterView = findViewById(R.id.activity_org_basic_info_address_enter);
        addressEnterView.setOnClickListener(this);

        imageView = (ResourceImageView) findViewById(R.id.activity_org_basic_info_org_url);
        imageResonView = (TextView) findViewById(R.id.activity_org_basic_info_org_url_reson);
        nameView = (TextView) findViewById(R.id.activity_org_basic_info_name);
        introduceView = (TextView) findViewById(R.id.activity_org_basic_info_introduce);
        albumNumView = (TextView) findViewById(R.id.activity_org_basic_info_album_num);
        recordView = (TextView) findViewById(R.id.activity_org_basic_info_record);
        addressView = (TextView) findViewById(R.id.activity_org_basic_address_name);
        subjectView = (TextView) findViewById(R.id.activity_org_basic_info_subject);

        // Both requests below share this dialog, and each one dismisses it on success or failure,
        // so it closes as soon as the first of them returns.
        dialog = LoadingDialog.getInstance();
        dialog.show(getSupportFragmentManager(), "", "请稍候");
        OrgManagerApi.getBasicInfo(OrgBasicInfoActivity.this, new AbsHttpResponse<OrgManagerModel>() {
            @Override
            public void onSuccess(@NonNull OrgManagerModel manager, Object param) {
                dialog.dismiss();
                refreshData(manager);
            }

            @Override
            public void onFailed(@NonNull HttpResponseError error, Object param) {
                dialog.dismiss();
            }
        });
        // Loads the subject choices. The picker opened from subjectEnterView reads the model and
        // mList filled here.
        RegisterApi.getList(OrgBasicInfoActivity.this, App.getInstance().getUserToken(), 1, new
            AbsHttpResponse<SubjectListModel>() {

                @Override
                public void onSuccess(@NonNull final SubjectListModel subjectList, final Object
                    param) {
                    dialog.dismiss();
                    model = subjectList;
                    // Clearing before refilling keeps mList the same length and order as the newly
                    // received sub list.
                    mList.clear();
                    for (int i = 0; i < subjectList.getResult().getSubList().size(); i++) {
                        mList.add(subjectList.getResult().getSubList().get(i).getName());
                    }
                }

                @Override
                public void onFailed(@NonNull final HttpResponseError error, final Object param) {
                    dialog.dismiss();
                    BJToast.makeToastAndShow(OrgBasicInfoActivity.this, error.getReason());
                }
            });
    }

    /**
     * Copies a loaded profile onto the screen and caches it in data. For logo, name and summary, a
     * status of 0 or 1 is shown normally and any other status shows a rejection label. For
     * example, status 2 on the logo reveals the reason label and makes the logo clickable, so
     * onClick can toast the rejection reason.
     */
    public void refreshData(OrgManagerModel manager) {
        data = manager;
        //初始化首页数据
        imageView.setImageUrl(manager.data.logo.url);
        if (manager.data.logo.status == 1 || manager.data.logo.status == 0) {
            imageResonView.setVisibility(View.GONE);
            imageResonView.setText("");
            // With the listener removed, a tap on the logo only reaches onClick while the logo is
            // rejected.
            imageView.setOnClickListener(null);
        } else {
            imageResonView.setVisibility(View.VISIBLE);
            imageResonView.setText("审核被拒");
            imageView.setOnClickListener(this);
        }

        if (manager.data.name.status == 1 || manager.data.name.status == 0) {
            //机构名称 短名称
            nameView.setText(manager.data.name.shortName);
            nameView.setTextColor(Color.parseColor("#9d9e9e"));
        } else {
            nameView.setText("审核被拒");
            nameView.setTextColor(getResources().getColor(R.color.red));
        }

        if (manager.data.summery.status == 1 || manager.data.summery.status == 0) {
            // Only whether a summary is set is shown, never the summary text itself.
            if (!TextUtils.isEmpty(manager.data.summery.content)) {
                introduceView.setText("已设置");
            }else{
                introduceView.setText("未设置");
            }
            introduceView.setTextColor(Color.parseColor("#9d9e9e"));
        } else {
            introduceView.setText("审核被拒");
            introduceView.setTextColor(getResources().getColor(R.color.red));
        }
        subjectView.setText(manager.data.subject.subjectName);
        addressView.setText(manager.data.address.address);
        albumNumView.setText(String.valueOf(manager.data.album.num));
        //录制语音
        if (manager.data.audio.isHave == 1) {
            recordView.setText("已录制");
        } else {
            recordView.setText("未录制");
        }
    }

    public void initTitle() {
        setTitle("基础信息");
        setBack();
    }

    /**
     * Used by the onCreate requests; the upload branch of onActivityResult creates its own local
     * dialog instead.
     */
    LoadingDialog dialog;

    /**
     * Dispatches on which view was clicked; each branch handles one row of the screen.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onClick(View v) {
        if (v.equals(logoView)) {
            // The permission prompt is skipped only when storage and camera are both already
            // granted. Otherwise the request below runs the same steps once the user grants both.
            if (AppPermissions.newPermissions(OrgBasicInfoActivity.this).isGranted
                (Manifest.permission.READ_EXTERNAL_STORAGE) && AppPermissions.newPermissions
                (OrgBasicInfoActivity.this).isGranted(Manifest.permission.CAMERA)) {
                // Appending the current time gives each crop attempt a fresh file name in the
                // cache directory.
                path = FileUtils.tryGetGoodDiskCacheDir(OrgBasicInfoActivity.this) + File
                    .separator + "temp_choose_file" + System.currentTimeMillis();
                Intent i = CropImageActivity.createIntent(OrgBasicInfoActivity.this, path, true,
                    true);
                // Request code 3 routes the crop result to the logo upload branch in
                // onActivityResult.
                startActivityForResult(i, 3);
            } else {
                AppPermissions.newPermissions(OrgBasicInfoActivity.this).request(Manifest
                    .permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe(new
                    Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            path = FileUtils.tryGetGoodDiskCacheDir(OrgBasicInfoActivity.this) +
                                File.separator + "temp_choose_file" + System.currentTimeMillis();
                            Intent i = CropImageActivity.createIntent(OrgBasicInfoActivity.this,
                                path, true, true);
                            startActivityForResult(i, 3);
                        } else {
                            ToastUtils.showMessage(App.applicationContext, "无访问相机或SD卡权限");
                        }
                    }
                });
            }
        } else if (v.equals(nameEnterView)) {
            Intent intent = new Intent(this, OrgInputActivity.class);
            intent.putExtra("title", "机构名称");
            intent.putExtra("type", OrgInputActivity.TYPE_NAME);
            // With no profile loaded yet, only title and type are passed, so OrgInputActivity
            // falls back to id 0 and an empty field.
            if (data != null) {
                if (data.data.name.status != 1 && data.data.name.status != 0) {
                    // The rejection reason is passed as hint only for a rejected name that has a
                    // non-empty reason. OrgInputActivity shows its hint row only for non-empty
                    // text.
                    if (!TextUtils.isEmpty(data.data.name.reason))
                        intent.putExtra("hint", "审核被拒(原因): " + data.data.name.reason);
                }
                intent.putExtra("input", data.data.name.shortName);
                intent.putExtra("content", "有一行文字说明字数限制有一行文字有一行文字有一行文字");
                intent.putExtra("inputTextHint", "请输入1-10字的机构名称");
                intent.putExtra("id", data.data.name.id);
            }
            // Code 1 makes onActivityResult store the returned content as the new short name.
            startActivityForResult(intent, 1);
        } else if (v.equals(summeryEnterView)) {
            Intent intent = new Intent(this, OrgInputActivity.class);
            intent.putExtra("title", "一句话简介");
            intent.putExtra("type", OrgInputActivity.TYPE_SUMMARY);
            if (data != null) {
                if (data.data.summery.status != 1 && data.data.summery.status != 0) {
                    if (!TextUtils.isEmpty(data.data.summery.reason))
                        intent.putExtra("hint", "审核被拒(原因): " + data.data.summery.reason);
                }
                intent.putExtra("input", data.data.summery.content);
                intent.putExtra("id", data.data.summery.id);
                intent.putExtra("inputTextHint", "请输入10-50个字");
            }
            // Code 2 makes onActivityResult store the returned content as the summary and mark it
            // as set.
            startActivityForResult(intent, 2);
        } else if (v.equals(recordEnterView)) {
            // Audio permission is requested on every tap, and the recording screen opens only when
            // it is granted.
            AppPermissions.newPermissions(OrgBasicInfoActivity.this).request(Manifest.permission
                .RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean b) {
                    if (b) {
                        SpeakToStudentActivity.launch(OrgBasicInfoActivity.this, null);
                    } else {
                        ToastUtils.showMessage(OrgBasicInfoActivity.this, getString(R.string
                            .permission_record_audio_failed));
                    }
                }
            });
        } else if (v.equals(albumEnterView)) {
            Intent intent = MyPhotoActivity.getLaunchIntent(this);
            // Code 4 is handled regardless of resultCode by reloading the whole profile, so the
            // album count reflects any changes.
            startActivityForResult(intent, 4);
        } else if (v.equals(imageView)) {
            // Reachable only after refreshData has set this listener for a rejected logo, so data
            // is non-null here.
            ToastUtils.showMessage(this, data.data.logo.reason);
        } else if (v.equals(addressEnterView)) {
            ToastUtils.showMessage(this, "暂不支持修改");
        } else if (v.equals(subjectEnterView)) {
            new CommonDialog.Builder(this).setDialogMode(CommonDialog.DialogMode.MODE_LIST)
                .setCancelable(true)
                .setmList(mList).setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                @Override
                public boolean onClick(final View button, final int buttonIndex, EditText
                    editText) {
                    // buttonIndex indexes mList, which was built from this same sub list in order,
                    // so it picks the matching subject id and name. The label changes before the
                    // server answers; commitSubject only reports the outcome.
                    subjectId = model.getResult().getSubList().get(buttonIndex).getId();
                    subjectView.setText(model.getResult().getSubList().get(buttonIndex).getName());
                    commitSubject(subjectId);
                    return false;
                }
            }).build().show(getSupportFragmentManager(), "OrgBasicInfoActivity");
        }
    }

    /**
     * Sends the chosen subject id with the user token and toasts either success or the server's
     * reason. It does not reload the profile.
     */
    public void commitSubject(int subjectId) {
        RegisterApi.commitSubject(OrgBasicInfoActivity.this, App.getInstance().getUserToken(),
            subjectId, new AbsHttpResponse<RegistSmsGetModel>() {
                @Override
                public void onSuccess(@NonNull RegistSmsGetModel response, Object param) {
                    BJToast.makeToastAndShow(OrgBasicInfoActivity.this, "修改成功");
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                    BJToast.makeToastAndShow(OrgBasicInfoActivity.this, error.getReason());
                }
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //名称
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // content is the trimmed text that OrgInputActivity returns only after its save has
            // succeeded.
            String content = data.getStringExtra("content");
            // this.data is the loaded model, not the Intent parameter named data; it is null
            // while basic info has not loaded.
            if (this.data != null) {
                this.data.data.name.shortName = content;
            }
            nameView.setText(content);
            //简介
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");
            if (this.data != null) {
                this.data.data.summery.content = content;
            }
            // Only the set or unset state is displayed, matching refreshData.
            introduceView.setText("已设置");
            //图标上传
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // This local dialog stays up across both the image upload and the logo binding call,
            // and every outcome of either call dismisses it.
            final LoadingDialog dialog = LoadingDialog.getInstance();
            dialog.show(getSupportFragmentManager(), TAG, getString(R.string.upload_image_uploading));
            CommonApi.uploadImg(OrgBasicInfoActivity.this, App.getInstance().getUserToken(), path,
                false, new AsyncHttpInterface<UploadResultModel>() {
                    @Override
                    public void onSuccess(final UploadResultModel uploadModel, Object param) {
                        // Three checks come before binding: a missing response, a status other
                        // than 200, and a missing data block. Each shows a failure toast, and for
                        // a non-200 status the server message is preferred when it is non-empty.
                        if (uploadModel == null) {
                            ToastUtils.showMessage(OrgBasicInfoActivity.this, getString(R.string
                                .upload_image_failed));
                            dialog.dismiss();
                        } else if (uploadModel.status != 200) {
                            String msg = uploadModel.message;
                            if (TextUtils.isEmpty(msg)) {
                                msg = getString(R.string.upload_image_failed);
                            }
                            dialog.dismiss();
                            ToastUtils.showMessage(OrgBasicInfoActivity.this, msg);
                        } else if (uploadModel.data == null) {
                            ToastUtils.showMessage(OrgBasicInfoActivity.this, getString(R.string
                                .upload_image_failed));
                            dialog.dismiss();
                        } else {
                            // id stays 0 if the profile never loaded; otherwise it is the current
                            // logo record's id.
                            int id = 0;
                            if (OrgBasicInfoActivity.this.data != null) {
                                id = OrgBasicInfoActivity.this.data.data.logo.id;
                            }
                            long storageId = uploadModel.data.storageId;
                            final String url = uploadModel.data.url;
                            // The upload only stores the file. uploadLogo then attaches its
                            // storageId to the organisation's logo record, and the new url is
                            // shown only after that call succeeds.
                            OrgManagerApi.uploadLogo(OrgBasicInfoActivity.this, id, storageId, new
                                AbsHttpResponse<BooleanResultModel>() {

                                    @Override
                                    public void onSuccess(@NonNull BooleanResultModel response, Object
                                        param) {
                                        dialog.dismiss();
                                        imageView.setImageUrl(url);
                                    }

                                    @Override
                                    public void onFailed(@NonNull HttpResponseError error, Object
                                        param) {
                                        ToastUtils.showMessage(OrgBasicInfoActivity.this, error.getReason());
                                        dialog.dismiss();
                                    }
                                });
                        }
                    }

                    @Override
                    public void onFailed(HttpResponseError error, Object param) {
                        dialog.dismiss();
                        ApiErrorUtils.showSimpleApiErrorMsg(OrgBasicInfoActivity.this, error);
                        // When the transfer itself fails, the error is shown and this screen
                        // closes.
                        OrgBasicInfoActivity.this.finish();
                    }
                });
        } else if (requestCode == 4) {
            // Reloads the profile after returning from the album, whatever the resultCode. A
            // failure leaves the old values on screen.
            OrgManagerApi.getBasicInfo(OrgBasicInfoActivity.this, new AbsHttpResponse<OrgManagerModel>() {
                @Override
                public void onSuccess(@NonNull OrgManagerModel manager, Object param) {
                  refreshData(manager);
                }

                @Override
                public void onFailed(@NonNull HttpResponseError error, Object param) {
                }
            });
        }
    }
}
