/*
 * Shows a list of IM users whose contents depend on the "followType" argument. The list is rebuilt
 * by loadFollowList on every resume and on a list refresh. Only type 5 loads users, from the IM
 * manager's blacklist; types 1 and 4 only set an empty-list text, so they always show the empty
 * state. Rows show the avatar and the remark name if present, else the name. Tapping a row opens
 * an IM chat as a teacher or a student.
 */
package com.dralania.org.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.IMConstants;
import com.baijiahulian.hermes.dao.User;
import com.dralania.common.app.views.abslistview.AbsListDataAdapter;
import com.dralania.org.R;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatActivity;
import com.dralania.org.utils.ImageOptionsFactory;

import java.util.List;

public class FollowsFragment extends BaseListDataFragment {
    private Activity mActivity;
    private static final String TAG = FollowsFragment.class.getSimpleName();
    private Bundle mBundle;
    private LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
    private int followType;
    private int followPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mBundle = this.getArguments();
        // The fragment needs arguments, or mBundle is null and this line throws. Missing keys read
        // as 0.
        followType = mBundle.getInt("followType");
        followPosition = mBundle.getInt("followPosition");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, so it shows the IM manager's current blacklist
        // whenever the fragment returns to the front.
        loadFollowList();
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Pull-to-refresh is turned off here, though onListRefresh still reloads if it is called.
        return false;
    }

    @Override
    protected AbsListDataAdapter getAdapter(Context context) {
        return new MyAdapter(getActivity());
    }

    /**
     * Intentionally empty; the data is loaded in onResume instead.
     */
    @Override
    protected void loadFirstPage() {

    }

    @Override
    public void onListRefresh() {
        loadFollowList();
    }

    private void loadFollowList() {
        // The adapter is cleared first, so repeated resumes do not add the same users again.
        mAdapter.clear();
        List<User> users = null;
        if (followType == 1) {
            mRecyclerListView.setEmptyText("没有关注");
        } else if (followType == 2) {
        } else if (followType == 4) {
            mRecyclerListView.setEmptyText("没有新粉丝");
        } else if (followType == 5) {
            mRecyclerListView.setEmptyText("没有黑名单");
            users = BJIMManager.getInstance().getBlackList();
        }
        // A null or empty list signals no data, which shows the empty text chosen above.
        if (users == null || users.size() == 0) {
            mAdapter.noDataChanged();
        } else {
            mAdapter.addAll(users.toArray());
        }

    }

    /**
     * Maps the three known roles to Chinese labels and any other role to an empty string. role
     * must be non-null, since equals is called on it.
     */
    private String getUserRole(IMConstants.IMMessageUserRole role) {
        if (role.equals(IMConstants.IMMessageUserRole.TEACHER)) {
            return "老师";
        } else if (role.equals(IMConstants.IMMessageUserRole.STUDENT)) {
            return "学生";
        } else if (role.equals(IMConstants.IMMessageUserRole.INSTITUTION)) {
            return "机构";
        } else {
            return "";
        }
    }

    private class MyAdapter extends AbsListDataAdapter implements View.OnClickListener {
        private ImageOptions options = ImageOptionsFactory.getSmallImageOptions();

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setData(ViewHolder viewHolder, int position, Object data) {
            // Every item must be a User, as loadFollowList only adds users.
            final User user = (User) data;
            FollowsViewHolder vh = (FollowsViewHolder) viewHolder;
            ImageLoader.displayImage(user.getAvatar(), vh.avatar, options);
            if (StringUtils.isEmpty(user.getRemark_name())) {
                vh.name.setText(user.getName());
            } else {
                vh.name.setText(user.getRemark_name());
            }
            // Only type 5 shows the role label and hides the time and status views. Other types
            // keep whatever the layout defines for them.
            switch (followType) {
                case 5:
                    vh.content.setText(getUserRole(user.getRole()));
                    vh.time.setVisibility(View.GONE);
                    vh.status.setVisibility(View.GONE);
                default:
                    break;
            }
            // The user is stored as the row's tag, so the single shared onClick can tell which row
            // was tapped.
            vh.itemView.setTag(user);
            vh.itemView.setOnClickListener(this);
            vh.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        @Override
        protected ViewHolder getItemViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_follows_list, viewGroup, false);
            return new FollowsViewHolder(view);
        }

        @Override
        public void onClick(View view) {
            User user = (User) view.getTag();
            // Only teachers open the chat with the TEACHER role. Every other role, including
            // institutions, opens it as STUDENT.
            if (user.getRole().equals(IMConstants.IMMessageUserRole.TEACHER)) {
                IMChatActivity.launch(mContext, user.getUser_id(), IMConstants.IMMessageUserRole.TEACHER, user.getName());
            } else {
                IMChatActivity.launch(mContext, user.getUser_id(), IMConstants.IMMessageUserRole.STUDENT, user.getName());
            }
        }
    }

    private class FollowsViewHolder extends AbsListDataAdapter.ViewHolder {
        public CommonImageView avatar;
        public TextView name;
        public TextView content;
        public TextView time;
        public ImageView status;

        public FollowsViewHolder(View itemView) {
            super(itemView);
            avatar = (CommonImageView) itemView.findViewById(R.id.item_follow_img_avatar);
            name = (TextView) itemView.findViewById(R.id.item_follow_txt_name);
            time = (TextView) itemView.findViewById(R.id.item_follow_txt_time);
            content = (TextView) itemView.findViewById(R.id.item_follow_txt_content);
            status = (ImageView) itemView.findViewById(R.id.item_follow_img_status);
        }
    }
}
