/*
 * Collects static helpers that open the app's screens by building explicit Intents, attaching the
 * extras the target screen reads, and starting them from the given context. The image browser and
 * scanner paths first check a runtime permission; when it is missing they request it and launch
 * only on a granted result. The two create methods at the end return the same kind of Intent
 * without starting it. Extra keys are plain strings, so the receiving screen must read the exact
 * key and type written here.
 */
package com.dralania.org.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baijiahulian.common.permission.AppPermissions;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.AccountManagerActivity;
import com.dralania.org.activity.CallbackStudentActivity;
import com.dralania.org.activity.CaptureActivity;
import com.dralania.org.activity.CourseStudentActivity;
import com.dralania.org.activity.ScanLoginActivity;
import com.dralania.org.activity.authentication.AuthenticationActivity;
import com.dralania.org.activity.authentication.AuthenticationResultActivity;
import com.dralania.org.activity.evaluate.EvaluateListActivity;
import com.dralania.org.activity.evaluate.ReplyEvaluateActivity;
import com.dralania.org.activity.im.AutoReplySettingActivity;
import com.dralania.org.activity.im.QuickReplySettingActivity;
import com.dralania.org.activity.invitationcard.ShareInvitationCardActivity;
import com.dralania.org.activity.order.OrderDetailActivity;
import com.dralania.org.activity.order.OrderManagerActivity;
import com.dralania.org.activity.orgmanager.BitmapToPhotoAlbumUtils;
import com.dralania.org.activity.photo.ImageBrowserActivity;
import com.dralania.org.activity.photo.ImageItem;
import com.dralania.org.activity.register.CreateOrgActivity;
import com.dralania.org.api.model.AuthenticationInfo;
import com.dralania.org.api.model.CourseModel;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Activity 统一跳转类
 */
public class ActivityJumper {

    //进入注册机构Activity
    public static void intoCreateOrg(Context context) {
        Intent intent = new Intent(context, CreateOrgActivity.class);
        context.startActivity(intent);
    }

    //进入资质认证Activity
    public static void intoAuthenticationOrg(Context context, final AuthenticationInfo authenticationInfo) {
        // A null argument is replaced by a fresh AuthenticationInfo whose data is also filled in,
        // so the target screen always receives a non-null object with non-null data under the obj
        // key.
        AuthenticationInfo obj = authenticationInfo;
        if (authenticationInfo == null) {
            obj = new AuthenticationInfo();
            obj.data = new AuthenticationInfo.Result();
        }
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra("obj", obj);
        context.startActivity(intent);
    }

    //进入资质认证状态页面
    public static void intoAuthenticationResult(Context context, boolean isQueryState, boolean isFromManager) {
        Intent intent = new Intent(context, AuthenticationResultActivity.class);
        intent.putExtra("is_query_state", isQueryState);
        intent.putExtra("is_from_manager", isFromManager);
        context.startActivity(intent);
    }

    //进入点评列表页面
    public static void intoEvaluateManager(Context context) {
        Intent intent = new Intent(context, EvaluateListActivity.class);
        context.startActivity(intent);
    }

    //进入回复点评页面
    public static void intoReplyEvaluate(Context context, int evaluateId, int requestCode) {
        Intent intent = new Intent(context, ReplyEvaluateActivity.class);
        intent.putExtra("comment_id", evaluateId);
        // A requestCode of 0 means no result is wanted and a plain start is used. Any other value
        // casts the context to Activity, so callers must then pass an Activity or a
        // ClassCastException is thrown.
        if (requestCode != 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    //进入账号管理页面
    public static void intoAccountManager(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }

    //进入图片预览页面
    public static void intoImageBrowser(final Activity activity, final ArrayList<ImageItem> data, final int position) {
        // When the read permission is already held, the browser opens at once. Otherwise
        // permission is asked through BitmapToPhotoAlbumUtils, and the same Intent is built and
        // started only from its success callback.
        if(AppPermissions.newPermissions(activity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = ImageBrowserActivity.launchIntent(activity, data, position);
            activity.startActivity(intent);
        } else {
            BitmapToPhotoAlbumUtils.getPermission(activity, new BitmapToPhotoAlbumUtils.OnGetReadExternalPermissionListener() {
                @Override
                public void onSucces() {
                    Intent intent = ImageBrowserActivity.launchIntent(activity, data, position);
                    activity.startActivity(intent);
                }

                @Override
                public void onFailed() {
                    ToastUtils.showMessage(App.applicationContext, "无法访问sd卡");
                }
            });
        }
    }

    //打开扫一扫
    public static void intoCapture(final Activity activity) {

        if(AppPermissions.newPermissions(activity).isGranted(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivity(intent);
        } else {
            // The request result arrives asynchronously through the RxJava subscription; true
            // starts the scanner, and false only shows a toast, so nothing opens on denial.
            AppPermissions.newPermissions(activity).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if(aBoolean) {
                        Intent intent = new Intent(activity, CaptureActivity.class);
                        activity.startActivity(intent);
                    }else {
                        ToastUtils.showMessage(App.applicationContext, "无启动相机权限");
                    }
                 }
            });
        }
    }

    //进入扫码登录页面
    public static void intoScanLogin(Context context) {
        Intent intent = new Intent(context, ScanLoginActivity.class);
        context.startActivity(intent);
        // The enter animation can only be overridden on an Activity, and it must follow
        // startActivity directly to apply to this transition. Other contexts start the screen with
        // the default animation.
        if (Build.VERSION.SDK_INT >= 5 && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.in_to_top,  0);
        }
    }

    //进入自动回复设置页面
    public static void intoAutoReplySetting(Context context) {
        Intent intent = new Intent(context, AutoReplySettingActivity.class);
        context.startActivity(intent);
    }

    //进入快捷回复设置页面
    public static void intoQuickReplySetting(Context context) {
        Intent intent = new Intent(context, QuickReplySettingActivity.class);
        context.startActivity(intent);
    }

    //跳转回访学生页面
    public static void intoCallbackStudent(Context context, String key) {
        Intent intent = new Intent(context, CallbackStudentActivity.class);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    //跳转课程学生管理页面
    public static void intoCourseStudent(Context context, CourseModel course) {
        Intent intent = new Intent(context, CourseStudentActivity.class);
        // The course is attached whole under course_model, so CourseModel must be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("course_model", course);
        context.startActivity(intent);
    }

    //进入订单管理页面
    public static void intoOrderManager(Context context) {
        Intent intent = new Intent(context, OrderManagerActivity.class);
        context.startActivity(intent);
    }

    //进入订单详情页
    public static void intoOrderDetail(Context context, long orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // orderId is stored as a long, so the receiving screen must read it with a long getter or
        // it gets the default value.
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    //进入邀请卡页面
    public static void intoInvitationCard(Context context, String id, String url) {
        Intent intent = new Intent(context, ShareInvitationCardActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Uses the same two extra keys as intoAuthenticationResult but returns the Intent unstarted,
     * leaving the caller to decide how and when to launch it.
     */
    public static Intent createIntentAuthentication(Context context, boolean isQueryState, boolean isFromManager) {
        Intent intent = new Intent(context, AuthenticationResultActivity.class);
        intent.putExtra("is_query_state", isQueryState);
        intent.putExtra("is_from_manager", isFromManager);
        return intent;
    }

    /**
     * Returns an unstarted Intent for the same screen intoEvaluateManager opens, with no extras.
     */
    public static Intent createIntentEvaluateList(Context context) {
        Intent intent = new Intent(context, EvaluateListActivity.class);
        return intent;
    }
}
