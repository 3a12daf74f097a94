/*
 * Screen for reordering, renaming and deleting an organisation's course categories. It first shows
 * a list cached on disk under a per-user key, then reloads the list from the server and rewrites
 * the cache. Deletes go to the server at once, and renames come back from
 * UpsertCourseCategoryActivity and are patched into the local row. Moves only reorder the
 * adapter's list; the new order is uploaded through sortCourseCategory when the complete button is
 * pressed. The isChanged and isMoved flags, shared by the activity and its adapter, decide whether
 * RESULT_OK is set and whether that upload happens.
 */
package com.dralania.org.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.cache.disk.DiskCache;
import com.baijiahulian.common.event.EventUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.dralania.common.api.AbsHttpResponse;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.api.model.ext.BooleanResultModel;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.common.app.views.abslistview.AbsListView;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.MainConfigApi;
import com.dralania.org.api.model.OrgCourseCategoryListModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.event.CourseCategoryChangedEvent;

/**
 *  编辑机构课程课程分类
 */
public class EditCourseCategoryActivity extends BaseActivity {
    private static final String TAG = EditCourseCategoryActivity.class.getSimpleName();

    /**
     * Request code for launching the rename screen; onActivityResult handles the returned name.
     */
    public static final int REQUEST_CODE_EDIT_CATEGORY = 10;

    /**
     * Loading dialog for the list request; loadCourseCategoryList shows it only when there is no
     * cached list on screen.
     */
    private LoadingDialog    mDialog   = LoadingDialog.getInstance();
    private AbsListView      mAbsList;
    private MyAdapter        mAdapter;
    private String           categoryName;
    /**
     * Row index of the renamed category, read from the "return_position" result extra.
     */
    private int              mEditPosition;
    /**
     * Set by a move, a rename or a successful delete; back and complete set RESULT_OK only when it
     * is true.
     */
    private boolean isChanged = false;
    /**
     * User key plus a fixed suffix, so each user's category list is cached separately.
     */
    private String           mCourseCategoryCacheKey;
    private String           cache;
    /**
     * Set only by moveUp and moveDown; only then does the complete button upload the new order,
     * since deletes are already saved on the server.
     */
    private boolean isMoved = false;

    @Override
    public String getTAG() {
        return TAG;
    }

    public static void launch(Context ctx) {
        Intent i = new Intent(ctx, EditCourseCategoryActivity.class);
        ctx.startActivity(i);
    }

    /**
     * Lets a caller start this screen with startActivityForResult and get RESULT_OK back when
     * something changed.
     */
    public static Intent createIntent(Context ctx) {
        Intent i = new Intent(ctx, EditCourseCategoryActivity.class);
        return i;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main_config_edit_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.main_config_eidt_category_title);
        setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressEvent();
            }
        });
        // The complete button finishes at once unless rows were moved; then it waits for the sort
        // request, finishes only on success and stays open with an error message on failure.
        setRight(getString(R.string.main_config_eidt_category_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChanged) {
                    EditCourseCategoryActivity.this.setResult(RESULT_OK);
                    EventUtils.postEvent(new CourseCategoryChangedEvent());
                    if (isMoved) {
                        // This local dialog hides the field of the same name and is used only for
                        // the sort request.
                        final LoadingDialog mDialog = LoadingDialog.getInstance();
                        mDialog.show(getSupportFragmentManager(), TAG);
                        // getGroupIds lists the category ids in on-screen order, and that order is
                        // what gets uploaded.
                        MainConfigApi.sortCourseCategory(EditCourseCategoryActivity.this, App.getInstance().getUserToken(), mAdapter.getGroupIds(), new AbsHttpResponse<BooleanResultModel>() {

                            @Override
                            public void onSuccess(@NonNull BooleanResultModel o , Object param) {
                                mDialog.dismiss();
                                EventUtils.postEvent(new CourseCategoryChangedEvent());
                                finish();
                            }

                            @Override
                            public void onFailed(@NonNull HttpResponseError error, Object param) {
                                mDialog.dismiss();
                                ApiErrorUtils.showSimpleApiErrorMsg(EditCourseCategoryActivity.this, error);
                            }
                        });
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        mCourseCategoryCacheKey = App.getInstance().getUserKey() + "org_course_category_list";
        cache = DiskCache.getString(mCourseCategoryCacheKey);

        mAbsList = (AbsListView) findViewById(R.id.abs_list_lv);
        mAbsList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyAdapter(this);

        // A cached list is shown first, then a reload without a dialog refreshes it. If the cache
        // fails to parse, it is deleted and a reload with a dialog starts, and the silent reload
        // below still runs, so two requests go out.
        if (!TextUtils.isEmpty(cache)) {
            try {
                OrgCourseCategoryListModel model = JsonUtils.parseString(cache, OrgCourseCategoryListModel.class);
                refreshCourseCategoryListView(model);
            } catch (Exception e) {
                Log.e(TAG, "parse recommend teacher error, e:" + e.getLocalizedMessage());
                DiskCache.delete(mCourseCategoryCacheKey);
                loadCourseCategoryList(true);
            }
            //重新请求，刷新缓存中的内容
            loadCourseCategoryList(false);
        } else {
            loadCourseCategoryList(true);
        }
        // The adapter is attached after any cached rows were added.
        mAbsList.setAdapter(mAdapter);
    }

    /**
     * Replaces every row with the model's list.
     */
    private void refreshCourseCategoryListView(OrgCourseCategoryListModel model) {
        mAdapter.clearData();
        mAdapter.addAll(model.data.list);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The name is changed in place from the result extras, with no server reload; any
        // RESULT_OK sets isChanged.
        if (resultCode == RESULT_OK) {
            categoryName = data.getStringExtra("categoryName");
            mEditPosition = data.getIntExtra("return_position", -1);
            OrgCourseCategoryListModel.Data d = (OrgCourseCategoryListModel.Data) mAdapter.getData(mEditPosition);
            d.name = categoryName;//把分类名给修改一下，不需要重新请求服务器
            mAdapter.notifyDataSetChanged();
            isChanged = true;
        }
    }

    /**
     * Pass true when nothing is shown yet, so the user sees a loading dialog. On success the model
     * is cached as JSON and the list is rebuilt; on failure the adapter is told there is no data.
     */
    private void loadCourseCategoryList(boolean showDialog) {
        if (showDialog) mDialog.show(getSupportFragmentManager(), TAG);

        IHttpResponse<OrgCourseCategoryListModel> listener = new AsyncHttpInterface<OrgCourseCategoryListModel>() {
            @Override
            public void onSuccess(OrgCourseCategoryListModel model, Object param) {
                mDialog.dismiss();
                DiskCache.put(mCourseCategoryCacheKey, JsonUtils.toString(model));
                refreshCourseCategoryListView(model);
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {
                mDialog.dismiss();
                mAdapter.noDataChanged();
                ApiErrorUtils.showSimpleApiErrorMsg(EditCourseCategoryActivity.this, error);
            }
        };
        MainConfigApi.getAllCategory(this, App.getInstance().getUserToken(), listener);
    }

    @Override
    public void onBackPressed() {
        backPressEvent();
    }

    /**
     * Back only reports the result; moves that were not uploaded through the complete button are
     * not sent to the server.
     */
    private void backPressEvent(){
        if (isChanged) EditCourseCategoryActivity.this.setResult(RESULT_OK);
        finish();
    }
    /**
     * Holds the views of one category row: its name and its delete, edit, up and down buttons.
     */
    public class OrderViewHolder extends AbsListDataAdapter.ViewHolder {

        public ImageView ivDelete, ivEdit, ivMoveDown, ivMoveUp;
        public TextView tvName;
        public ViewGroup vgName;

        public OrderViewHolder(View itemView) {
            super(itemView);
            ivDelete = (ImageView) itemView.findViewById(R.id.main_config_edit_category_iv_delete);
            ivEdit = (ImageView) itemView.findViewById(R.id.main_config_edit_category_iv_edit);
            tvName = (TextView) itemView.findViewById(R.id.main_config_edit_category_tv_category_name);
            ivMoveUp = (ImageView) itemView.findViewById(R.id.main_config_edit_category_iv_up);
            ivMoveDown = (ImageView) itemView.findViewById(R.id.main_config_edit_category_iv_down);
            vgName = (ViewGroup) itemView.findViewById(R.id.main_config_edit_category_ll_category_name);
        }
    }

    /**
     * Binds category rows and handles every row button through one listener that switches on the
     * view id; row positions travel as view tags.
     */
    public class MyAdapter extends AbsListDataAdapter implements View.OnClickListener {



        /**
         * Loading dialog shown while a delete request runs.
         */
        private LoadingDialog mDialog = LoadingDialog.getInstance();


        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected AbsListDataAdapter.ViewHolder getItemViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(EditCourseCategoryActivity.this).inflate(R.layout.item_main_config_edit_category, viewGroup, false);
            return new OrderViewHolder(view);
        }

        @Override
        protected void setData(AbsListDataAdapter.ViewHolder viewHolder, int position, Object data) {
            OrderViewHolder vh = (OrderViewHolder) viewHolder;
            OrgCourseCategoryListModel.Data d = (OrgCourseCategoryListModel.Data) data;
            //数据设置到tag上，方便取出来
            vh.tvName.setTag(R.id.main_config_edit_category_tv_category_name, position);
            vh.vgName.setTag(R.id.main_config_edit_category_ll_category_name,position);

            vh.tvName.setText(String.valueOf(d.name));

            //第一个不能向上移动，禁用向上移动按钮
            if (position == 0) {
                vh.ivMoveUp.setEnabled(false);
            } else {
                vh.ivMoveUp.setEnabled(true);
                // The up and down buttons use the plain tag, which onClick reads with getTag().
                vh.ivMoveUp.setTag(position);
                vh.ivMoveUp.setOnClickListener(this);
            }

            //最后一个不能向下移动，禁用向下移动按钮
            if (position == getItemCount() - 1) {
                vh.ivMoveDown.setEnabled(false);
            } else {
                vh.ivMoveDown.setEnabled(true);
                vh.ivMoveDown.setTag(position);
                vh.ivMoveDown.setOnClickListener(this);
            }

            // Delete and edit use keyed tags. The edit button also carries the current name, which
            // is passed on to the rename screen.
            vh.ivDelete.setTag(R.id.main_config_edit_category_iv_delete, position);
            vh.ivDelete.setOnClickListener(this);


            vh.ivEdit.setTag(R.id.main_config_edit_category_iv_edit,position);
            // Stores the category name under the name view's id, separate from the position tag.
            vh.ivEdit.setTag(R.id.main_config_edit_category_tv_category_name,d.name);
            vh.ivEdit.setOnClickListener(this);

        }

        /**
         * Swaps the row with the one above it. For example, moveUp(2) on [A,B,C] removes C,
         * leaving [A,B], and inserts it at 1, giving [A,C,B]; the full refresh rebinds every row
         * so the position tags match again.
         */
        private void moveUp(int position) {
            if (position == 0) return;

            Object obj = mData.remove(position);
            mData.add(position - 1, obj);
            notifyDataSetChanged();
            isMoved = true ;
        }


        /**
         * For example, moveDown(0) on [A,B,C] removes A, leaving [B,C], and inserts it at 1,
         * giving [B,A,C].
         */
        private void moveDown(int position) {
            if (position == getItemCount() - 1) return;
            Object obj = mData.remove(position);
            mData.add(position + 1, obj);
            notifyDataSetChanged();
            isMoved = true ;
        }

        /**
         * Rows with ids 7, 3 and 9 in that order give {7,3,9}.
         */
        private long[] getGroupIds() {
            long[] groupIds = new long[mData.size()];

            for (int i = 0; i < mData.size(); i++) {
                OrgCourseCategoryListModel.Data d = (OrgCourseCategoryListModel.Data) mData.get(i);
                groupIds[i] = d.id;
            }
            return groupIds;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.main_config_edit_category_iv_up:
                    // Position stored by setData when this row was last bound.
                    int upIndex = (int) v.getTag();
                    moveUp(upIndex);
                    isChanged = true;
                    break;

                case R.id.main_config_edit_category_iv_down:
                    int downIndex = (int) v.getTag();
                    moveDown(downIndex);
                    isChanged = true;
                    break;
                case R.id.main_config_edit_category_iv_delete://删除
                    // The clicked view is kept so the position is read only when the user
                    // confirms.
                    final View mView = v;
                    final CommonDialog delDialog = new CommonDialog.Builder(EditCourseCategoryActivity.this)
                            .setDialogMode(CommonDialog.DialogMode.MODE_TEXT_MESSAGE)
                            .setTitle(getString(R.string.edit_ccurse_category_delete))
                            .setMessage(getString(R.string.edit_course_category_is_sure_delete))
                            .setButtons(getResources().getStringArray(R.array.cancel_or_confirm))
                            .setCancelable(true)
                            .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public boolean onClick(View button, final int buttonIndex, EditText editText) {
                                    // Index 1 is the second entry of the cancel_or_confirm button
                                    // array; any other button sends no request.
                                    if (buttonIndex == 1) {
                                        final int position = (int) mView.getTag(R.id.main_config_edit_category_iv_delete);
                                        OrgCourseCategoryListModel.Data d = (OrgCourseCategoryListModel.Data) mData.get(position);
                                        // The id is taken before the request; the row at the
                                        // captured position is removed only after the server
                                        // reports success.
                                        final long groupId = d.id;
                                        mDialog.show(getSupportFragmentManager(), TAG + "_del");
                                        MainConfigApi.delCourseCategory(mContext, App.getInstance().getUserToken(), groupId, new AbsHttpResponse<BooleanResultModel>() {
                                            @Override
                                            public void onSuccess(@NonNull BooleanResultModel orgCourseListModel, Object param) {
                                                mDialog.dismiss();
                                                mData.remove(position);
                                                isChanged = true;
                                                notifyDataSetChanged();
                                                EventUtils.postEvent(new CourseCategoryChangedEvent());

                                            }

                                            @Override
                                            public void onFailed(@NonNull HttpResponseError error, Object param) {
                                                mDialog.dismiss();
                                                ApiErrorUtils.showSimpleApiErrorMsg(EditCourseCategoryActivity.this, error);
                                            }
                                        });
                                    }
                                    return false;
                                }
                            }).build();
                    delDialog.show(getSupportFragmentManager(), TAG);
                    break;

                case R.id.main_config_edit_category_iv_edit://编辑分类
                    // The rename screen gets mode 2, the category id, the row index and the
                    // current name; onActivityResult finds the row again through the
                    // "return_position" extra.
                    int index = (int) v.getTag(R.id.main_config_edit_category_iv_edit);
                    String categoryName = (String) v.getTag(R.id.main_config_edit_category_tv_category_name);
                    OrgCourseCategoryListModel.Data d  = (OrgCourseCategoryListModel.Data) mData.get(index);
                    long mGroupId = d.id;
                    Intent editCategory = UpsertCourseCategoryActivity.createIntent(EditCourseCategoryActivity.this, 2,mGroupId,index, categoryName);
                    startActivityForResult(editCategory, REQUEST_CODE_EDIT_CATEGORY);
                    break;
            }
        }
    }
}
