/*
 * Hosts the recommended-student screen, which first shows the pending-recommendation fragment and
 * later swaps the list fragment into the same container once the pending list is reported empty.
 * The pending fragment's callback decides the switch. An empty list after accept or refuse slides
 * the list in with an animation. An empty list on the first fetch swaps it in without one. Every
 * fragment change goes through a chain of replaceFragment overloads that fill in defaults and end
 * in one transaction builder, and a help icon in the title bar opens the help documentation
 * screen.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralania.org.R;
import com.dralania.org.api.model.RecommendStudentModel;
import com.dralania.org.fragment.NewRecommendListStudentFragment;
import com.dralania.org.fragment.RecommendStudentPendingFragment;

import java.util.List;

public class RecommendStudentInfoActivity extends BaseActivity {

    private RelativeLayout mBaseLayout;
    private NewRecommendListStudentFragment mRecommendStudentListFragment;
    private RecommendStudentPendingFragment mRecommendStudentPendingFragment;

    public static void launch(Context context) {
        Intent i = new Intent(context, RecommendStudentInfoActivity.class);
        context.startActivity(i);
    }

    /**
     * Builds the intent without starting it; when the context is not an Activity, such as an
     * application or service context, FLAG_ACTIVITY_NEW_TASK is added because Android requires a
     * new task to start an activity from outside an activity.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, RecommendStudentInfoActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recommend_student_info;
    }

    /**
     * Exposes the root layout looked up in onCreate; it is null until onCreate has run.
     */
    public RelativeLayout getBaseLayout() {
        return mBaseLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.recommend_student);
        setBack();

        setRight(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendStudentHelpDocumentationActivity.launch(RecommendStudentInfoActivity.this);
            }
        });

        mBaseLayout = (RelativeLayout) findViewById(R.id.base_layout);

        // Each callback switches only when the remaining list is null or empty; a non-empty list
        // leaves the pending fragment in place.
        mRecommendStudentPendingFragment = RecommendStudentPendingFragment.newInstance(new RecommendStudentPendingFragment
                .RecommendActionListener() {
            @Override
            public void onAccept(RecommendStudentModel model, List<RecommendStudentModel> list) {
                if (list == null || list.isEmpty()) {
                    gotoRecommendStudentList(true);
                }
            }

            @Override
            public void onRefuse(RecommendStudentModel model, List<RecommendStudentModel> list) {
                if (list == null || list.isEmpty()) {
                    gotoRecommendStudentList(true);
                }
            }


            @Override
            public void onGet(List<RecommendStudentModel> list) {
                // An empty result on fetch means nothing was pending to begin with, so the list
                // replaces the pending fragment without an animation.
                if (list == null || list.isEmpty()) {
                    gotoRecommendStudentList(false);
                }
            }
        });

        // The pending fragment is shown first and is not added to the back stack.
        replaceFragment(R.id.recommend_student_info_container_layout, mRecommendStudentPendingFragment, R.anim
                .in_left_to_right, R.anim.out_right_to_left);
    }

    private void gotoRecommendStudentList(boolean isNeedAnimation) {
        // The list fragment is created lazily and then reused, so later empty-list callbacks
        // replace with the same instance instead of building a new one.
        if (mRecommendStudentListFragment == null) {
            mRecommendStudentListFragment = NewRecommendListStudentFragment.newIstance();
        }
        if (isNeedAnimation) {
            replaceFragment(R.id.recommend_student_info_container_layout, mRecommendStudentListFragment, R
                    .anim.in_right_to_left, R.anim.out_right_to_left);
        } else {
            replaceFragment(R.id.recommend_student_info_container_layout, mRecommendStudentListFragment);
        }
    }


    /**
     * Overload chain: each shorter form fills a default (null tag, no back stack, animation ids 0)
     * and forwards until the seven-argument version builds the transaction.
     */
    protected void replaceFragment(int id, Fragment target) {
        replaceFragment(id, target, null);
    }

    protected void replaceFragment(int id, Fragment target, String tag) {
        replaceFragment(id, target, tag, false);
    }

    protected void replaceFragment(int id, Fragment target, boolean back) {
        replaceFragment(id, target, null, back);
    }

    protected void replaceFragment(int id, Fragment target, int in, int out) {
        replaceFragment(id, target, false, in, out);
    }

    protected void replaceFragment(int id, Fragment target, boolean back, int in, int out) {
        replaceFragment(id, target, null, back, in, out);
    }

    protected void replaceFragment(int id, Fragment target, String tag, boolean back) {
        replaceFragment(id, target, tag, back, 0, 0);
    }

    protected void replaceFragment(int id, Fragment target, String tag, boolean back, int in, int out) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Animations apply only when both ids are non-zero, so the 0, 0 passed by the tag/back
        // overloads means no animation.
        if (in != 0 && out != 0) {
            transaction.setCustomAnimations(in, out);
        }
        if (tag == null) {
            transaction.replace(id, target);
        } else {
            transaction.replace(id, target, tag);
        }
        if (back) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, such as when a callback arrives while the screen is in the background, at the
        // cost that the change may not survive a state restore.
        transaction.commitAllowingStateLoss();
    }
}
