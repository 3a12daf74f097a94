/*
 * Shows and edits the receipt images and the remark attached to one sign-up purchase. On creation
 * the activity takes the purchase id from the launching intent, loads the stored images and remark
 * through EnrollApi, and fills a grid through BillAdapter. The adapter ends the grid with an "add"
 * cell while fewer than six images are present; tapping that cell starts UploadImageActivity,
 * whose result comes back through onActivityResult and is appended to the adapter. Deleting
 * removes an image from the grid at once and calls the server only for images that carry an id.
 * Saving sends the comma-joined storage ids with the remark and closes the screen on success.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.imagebrowser.BJPicturesBrowserActivity;
import com.baijiahulian.common.utils.FileUtils;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.EnrollApi;
import com.dralania.org.api.model.OrgEnrollBillModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.utils.ImageOptionsFactory;
import com.dralania.org.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EnrollBillActivity extends BaseActivity {

    public static final String TAG = EnrollBillActivity.class.getSimpleName();

    /**
     * Request code shared by the adapter's startActivityForResult call and onActivityResult; both
     * read this non-final static field, so a new value changes both sides together.
     */
    public static int CODE_UPLOAD_IMAGE = 1002;

    private EditText mRemark;
    private GridView mGridView;
    private BillAdapter mAdapter;

    /**
     * Keeps the list from the last server load; the list actually edited and saved is the
     * adapter's own copy.
     */
    private List<OrgEnrollBillModel.EnrollBillModel> mList;
    /**
     * Purchase id from the launch extras, used by both the load and the save requests.
     */
    private String mSignUpPurchaseId;

    /**
     * The extra key written here must match the key read back in init.
     */
    public static void launch(Context context, String signUpPurchaseId) {
        Intent i = new Intent(context, EnrollBillActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_IN_STRING_PURCHASE_ID_KEY", signUpPurchaseId);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_enroll_bill;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepts successful results for the upload request; the result intent is expected to
        // carry a long "id" (0 when absent) and a "url". The new item gets no server id, so
        // deleting it later skips the server call.
        if (resultCode == RESULT_OK && requestCode == CODE_UPLOAD_IMAGE) {
            long id = data.getLongExtra("id", 0);
            String url = data.getStringExtra("url");
            OrgEnrollBillModel.EnrollBillModel o = new OrgEnrollBillModel.EnrollBillModel();
            o.storageId = id;
            o.url = url;
            mAdapter.addData(o);
            // Needed so the grid asks getCount again and the "add" cell moves one position right,
            // or vanishes once the sixth image arrives.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        initTitle();
        mRemark = (EditText) findViewById(R.id.enroll_bill_remark);
        mGridView = (GridView) findViewById(R.id.enroll_bill_gridview);
        mAdapter = new BillAdapter(this);
        mGridView.setAdapter(mAdapter);

        // When extras are present but hold no purchase id, the screen is closed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mSignUpPurchaseId = bundle.getString("INTENT_IN_STRING_PURCHASE_ID_KEY", null);
            if (mSignUpPurchaseId == null) {
                finish();
            }
        }
        getPayBill();
    }

    private void initTitle() {
        setTitle(getString(R.string.enroll_bill));
        setBack();
        // The right title action is the Save button.
        setRight(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayBill();
            }
        });
    }

    private void getPayBill() {
        IHttpResponse<OrgEnrollBillModel> listener = new AsyncHttpInterface<OrgEnrollBillModel>() {

            @Override
            public void onSuccess(OrgEnrollBillModel orgEnrollBillModel, Object param) {
                refreshModel(orgEnrollBillModel);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(EnrollBillActivity.this, error);
            }
        };
        // The response is handed to refreshModel; failures only show the API error message.
        EnrollApi.getEnrollBill(this, App.getInstance().getUserToken(), mSignUpPurchaseId, listener);
    }


    /**
     * Joins the storage ids of all adapter items in grid order, with commas between them; for
     * example, ids 11, 12 and 13 give "11,12,13". The remark is sent as typed, even when empty.
     */
    private void setPayBill() {
        String remark = mRemark.getText().toString();
        StringBuilder sb = new StringBuilder();
        List<OrgEnrollBillModel.EnrollBillModel> list = mAdapter.getAllData();
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof OrgEnrollBillModel.EnrollBillModel) {
                OrgEnrollBillModel.EnrollBillModel model = (OrgEnrollBillModel.EnrollBillModel) o;
                sb.append(model.storageId);
            }
            if (i != list.size() - 1) {
                sb.append(",");
            }
        }

        // if list is empty set a 0 value
        if (TextUtils.isEmpty(sb)) {
            sb.append(0);
        }

        IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
            @Override
            public void onSuccess(BooleanResultModel baseResultModel, Object param) {
                ToastUtils.showMessage(EnrollBillActivity.this, getString(R.string.enroll_bill_save_success));
                // Closes the screen only after the server confirms the save; on failure the user
                // stays on the screen with the edits kept.
                finish();
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                ApiErrorUtils.showSimpleApiErrorMsg(EnrollBillActivity.this, error);
            }
        };
        EnrollApi.setEnrollBill(this, App.getInstance().getUserToken(), mSignUpPurchaseId, sb.toString(), remark, listener);
    }

    /**
     * A null model or null data leaves the screen unchanged. The remark is set before the list
     * check, so a response without images still fills it. An empty list leaves the adapter as it
     * was, including any images added in this session.
     */
    private void refreshModel(OrgEnrollBillModel model) {
        if (model == null || model.data == null) {
            return;
        }
        mRemark.setText(model.data.remark);
        if (model.data.list == null || model.data.list.size() == 0) {
            return;
        }
        // Clearing first keeps a second load from appending duplicates.
        mAdapter.clearAllData();
        mList = model.data.list;
        mAdapter.addAllData(mList);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Grid positions 0 to size-1 show images; position size is the "add" cell, shown only while
     * size is below MAX_COUNT. The adapter is also the click listener for both image and delete
     * views and tells them apart by view id.
     */
    public static class BillAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        /**
         * Set only when the context is an EnrollBillActivity; the upload request and the delete
         * dialog both go through this reference.
         */
        private EnrollBillActivity mActivity;
        private List<OrgEnrollBillModel.EnrollBillModel> mList;
        public static final int MAX_COUNT = 6;

        public BillAdapter(Context context) {
            mContext = context;
            if (mContext instanceof EnrollBillActivity) {
                mActivity = (EnrollBillActivity) context;
            }
            mList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            int count = mList.size();
            // Worked values: 0 images give 1 cell (add only), 5 give 6 (five images plus add), 6
            // give 6 with no add cell.
            return count < MAX_COUNT ? count + 1 : MAX_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // A null result marks the trailing "add" cell, and getView and onClick both test for
            // it.
            return position < mList.size() ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void addData(OrgEnrollBillModel.EnrollBillModel o) {
            mList.add(o);
        }

        public void addAllData(List<OrgEnrollBillModel.EnrollBillModel> list) {
            mList.addAll(list);
        }

        public void clearAllData() {
            mList.clear();
        }

        public List<OrgEnrollBillModel.EnrollBillModel> getAllData() {
            return mList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Views are recycled, so each branch below resets every listener, tag and visibility a
            // recycled view may still carry.
            BillViewHolder2 holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_enroll_bill, parent, false);
                holder = new BillViewHolder2();
                holder.imageView = (CommonImageView) convertView.findViewById(R.id.enroll_bill_iv);
                holder.imageViewDel = (ImageView) convertView.findViewById(R.id.enroll_bill_iv_del);
                convertView.setTag(holder);
            } else {
                holder = (BillViewHolder2) convertView.getTag();
            }

            if (getItem(position) == null) {
                // The add cell hides the delete icon and drops its listener so a recycled image
                // cell cannot trigger a delete here.
                holder.imageViewDel.setVisibility(View.GONE);
                holder.imageViewDel.setOnClickListener(null);
                holder.imageView.setOnClickListener(this);
                // The tag stores the grid position that onClick reads back.
                holder.imageView.setTag(position);
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image_add));
            } else {
                holder.imageViewDel.setVisibility(View.VISIBLE);
                holder.imageViewDel.setOnClickListener(this);
                holder.imageViewDel.setTag(position);
                // The loading placeholder stays until ImageLoader replaces it with the image at
                // model.url.
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_img_loading));
                holder.imageView.setOnClickListener(this);
                holder.imageView.setTag(position);
                Object o = getItem(position);
                if (o instanceof OrgEnrollBillModel.EnrollBillModel) {
                    OrgEnrollBillModel.EnrollBillModel model = (OrgEnrollBillModel.EnrollBillModel) o;
                    ImageLoader.displayImage(model.url, holder.imageView, ImageOptionsFactory.getSmallImageOptions());
                }
            }
            return convertView;
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.enroll_bill_iv: {
                    // Position stored as the view's tag in getView.
                    final int position = (int) v.getTag();
                    if (getItem(position) == null) {
                        // The current time in milliseconds makes the temporary file name differ on
                        // each tap; the file lives under the disk cache directory picked by
                        // FileUtils.
                        String mTempPicPath = FileUtils.tryGetGoodDiskCacheDir(mContext) + File.separator + "temp_choose_file" + System.currentTimeMillis();
                        Intent intent = UploadImageActivity.createIntent(mContext, mTempPicPath, false, false);
                        // Started through the activity, so the result arrives in
                        // EnrollBillActivity.onActivityResult, not in the adapter.
                        mActivity.startActivityForResult(intent, CODE_UPLOAD_IMAGE);
                    } else {
                        // The browser reads mList live through this data source and opens at the
                        // tapped image.
                        BJPicturesBrowserActivity.startBrowser(mContext, new BJPicturesBrowserActivity.BJPicturesDataSource() {
                            @Override
                            public int getCount() {
                                return mList.size();
                            }

                            @Override
                            public String getItemImageUrl(int i) {
                                return mList.get(i).url;
                            }
                        }, position);
                    }
                    break;
                }
                case R.id.enroll_bill_iv_del: {
                    // Asks for confirmation first; button index 1 of the cancel_or_confirm array
                    // is taken as confirm.
                    new CommonDialog.Builder(mActivity)
                            .setCancelable(true)
                            .setTitle(mContext.getString(R.string.hint))
                            .setMessage(mContext.getString(R.string.enroll_bill_delete_hint))
                            .setButtons(mContext.getResources().getStringArray(R.array.cancel_or_confirm))
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, int buttonIndex, EditText editText) {
                                    if (buttonIndex == 1) {
                                        // The position is read from the tag when the user
                                        // confirms, not when the dialog opened.
                                        int position = (int) v.getTag();
                                        try {
                                            // The item is removed locally and the grid refreshed
                                            // before any network call; the server delete runs only
                                            // when the item has a non-empty id. Any exception from
                                            // the removal, such as a stale position, is caught and
                                            // printed.
                                            OrgEnrollBillModel.EnrollBillModel model = mList.remove(position);
                                            notifyDataSetChanged();
                                            if (!TextUtils.isEmpty(model.id)) {
                                                deletePayBill(model.id);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return false;
                                }
                            }).build().show(mActivity.getSupportFragmentManager(), TAG);

                    break;
                }
                default:
                    break;
            }
        }

        /**
         * The success callback does nothing; a failure only shows the error, and the image stays
         * removed from the grid.
         */
        private void deletePayBill(String id) {
            IHttpResponse<BooleanResultModel> listener = new AsyncHttpInterface<BooleanResultModel>() {
                @Override
                public void onSuccess(BooleanResultModel booleanResultModel, Object param) {
                }

                @Override
                public void onFailed(HttpResponseError error, Object param) {
                    ApiErrorUtils.showSimpleApiErrorMsg(mContext, error);
                }
            };
            EnrollApi.deleteEnrollBill(mContext, App.getInstance().getUserToken(), id, listener);
        }
    }

    /**
     * Holds the two views of one grid cell so getView avoids repeated findViewById calls on
     * recycled cells.
     */
    public static class BillViewHolder2 {
        public CommonImageView imageView;
        public ImageView imageViewDel;
    }

}
