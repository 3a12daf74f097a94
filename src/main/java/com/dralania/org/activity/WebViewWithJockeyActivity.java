/*
 * Hosts a web page in a WebView and connects it to native code through Jockey events and a
 * JavaScript interface named javaFunc. The launch and createIntent helpers put the URL, title,
 * HTML data, teacher id, share content and a hide-title flag into the intent, and onCreate reads
 * them back. Most page events pass straight to BaseAction.doAction; some are handled here, such as
 * the image upload, the coupon picker, titles and login. Results from those screens come back
 * through onActivityResult. Uploaded-image results are kept in mUploadedImages, where the page
 * reads them through javaFunc, and they survive an activity restart.
 */
package com.dralania.org.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baijiahulian.common.utils.AppUtils;
import com.baijiahulian.common.utils.DisplayUtils;
import com.baijiahulian.common.utils.FileUtils;
import com.baijiahulian.common.utils.JsonUtils;
import com.baijiahulian.common.utils.NetWorkUtils;
import com.baijiahulian.hermes.IMConstants;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.action.BaseAction;
import com.dralania.org.api.model.ShareContentModel;
import com.dralania.org.api.model.SubLoginModel;
import com.dralania.org.api.model.UserDetailModel;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.im.IMChatUtils;
import com.dralania.org.utils.ActivityJumper;
import com.dralania.org.utils.BJUrl;
import com.dralania.org.utils.ToastUtils;
import com.dralania.org.utils.VoiceUtils;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyHandler;
import com.jockeyjs.JockeyImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds Jockey messaging, cookie handling and upload results on top of WebViewActivity, whose
 * fields mUrl, mTitle, mWebView and mProgressbar are used throughout.
 */
public class WebViewWithJockeyActivity extends WebViewActivity {
    /**
     * Request codes that tell apart, in onActivityResult, a return from the student or group
     * picker and a return from the image upload screen.
     */
    private static final int CODE_SELECT_STUDENT_GROUP = 1001;
    private static final int CODE_UPLOAD_IMAGE = 1002;

    /**
     * Starts the page with only URL, title and HTML data, so mTeacherId stays 0 and no share
     * content is set.
     */
    public static void launch(Context context, String url, String title, String data) {
        Intent i = new Intent(context, WebViewWithJockeyActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("htmldata", data);
        context.startActivity(i);
    }

    /**
     * Same as the plain launch, and also passes the hide-title flag, which onCreate reads under
     * INTENT_IN_BOOL_HIDE_TITLE.
     */
    public static void launch(Context context, String url, String title, String data, boolean hideTitle) {
        Intent i = new Intent(context, WebViewWithJockeyActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("htmldata", data);
        i.putExtra(INTENT_IN_BOOL_HIDE_TITLE, hideTitle);
        context.startActivity(i);
    }

    /**
     * Builds its intent with the teacher-id variant of createIntent and starts it from the given
     * context.
     */
    public static void launch(Context context, String url, long teacherId, ShareContentModel shareContent) {
        Intent i = createIntent(context, url, teacherId, shareContent);
        context.startActivity(i);
    }

    /**
     * The intent carries the same extras as launch, so callers can start it later themselves, for
     * example for a result.
     */
    public static Intent createIntent(Context context, String url, String title, String data) {
        Intent i = new Intent(context, WebViewWithJockeyActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("htmldata", data);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as an Application or Service context.
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    /**
     * The teacher id is later added to every toNewWindow payload when it is greater than 0. The
     * share content is put in only when non-null, so onCreate's hasExtra check leaves mShareInfo
     * null otherwise.
     */
    public static Intent createIntent(Context context, String url, long teacherId, ShareContentModel shareContent) {
        Intent i = new Intent(context, WebViewWithJockeyActivity.class);
        i.putExtra("url", url);
        i.putExtra(INTENT_LONG_IN_TEACHER_ID, teacherId);

        if (shareContent != null) {
            i.putExtra(INTENT_SERIAL_SHARE_CONTENT, shareContent);
        }
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    private static final String TAG = WebViewWithJockeyActivity.class.getSimpleName();

    /**
     * Intent extra keys shared by the launch helpers and onCreate; changing one without the other
     * silently drops the value.
     */
    private static final String INTENT_LONG_IN_TEACHER_ID = "teacherId";
    private static final String INTENT_IN_BOOL_HIDE_TITLE = "hide_title";
    private static final String INTENT_SERIAL_SHARE_CONTENT = "shareContent";
    /**
     * Query parameter read from the page URL; only the exact value "true" hides the title.
     */
    private static final String URI_PARAM_HIDE_TITLE = "hideTitle";

    /**
     * Default Jockey instance, configured on mWebView in onCreate; all page events are registered
     * on it in setJockeyEvents and removed in clearJockeyEvent.
     */
    protected Jockey jockey;

    /**
     * Teacher token copied from a UserDetailModel in openUrl; setToken writes it as the AUTH_TOKEN
     * cookie when it is non-empty and the app is logged in.
     */
    private String mTeacherToken;
    /**
     * Defaults to 0 when the intent has no teacher id, and 0 means no teacher_id is added to
     * toNewWindow payloads.
     */
    private long mTeacherId;
    /**
     * Share content from the intent or from setShareInfo; showShareList does nothing while it is
     * null.
     */
    protected ShareContentModel mShareInfo;
    private String mUploadCallback;
    /**
     * Path handed to the upload screen for the picked picture; each new uploadImage event deletes
     * the previous file before making a new path.
     */
    private String mTempPicPath;
    /**
     * Maps the page's key to a JSON string of an UploadImageResult; filled in onActivityResult,
     * read and removed by JsInterface, and saved across instance-state restore.
     */
    private HashMap<String, String> mUploadedImages = new HashMap<String, String>();
    private CookieManager cookieManager;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_webview_with_jockey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so the parent's setup has already run before these extras are
        // used.
        mTeacherId = getIntent().getLongExtra(INTENT_LONG_IN_TEACHER_ID, 0);
        if (getIntent().hasExtra(INTENT_SERIAL_SHARE_CONTENT)) {
            mShareInfo = (ShareContentModel) getIntent().getSerializableExtra(INTENT_SERIAL_SHARE_CONTENT);
        }
        // The intent flag is the starting value. The URL query can only turn hiding on, never back
        // off, so either source hiding the title is enough.
        boolean hideTitle = getIntent().getBooleanExtra(INTENT_IN_BOOL_HIDE_TITLE, false);
        // try get hide title from uri;
        try {
            // Any parse failure, including a null mUrl, is caught and logged, and the intent flag
            // stands.
            String hideTitleParam = Uri.parse(mUrl).getQueryParameter(URI_PARAM_HIDE_TITLE);
            if (!TextUtils.isEmpty(hideTitleParam) && hideTitleParam.equals("true")) {
                hideTitle = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "parse uri error, e:" + e.getLocalizedMessage());
        }
        if (mTitle != null) {
            if (hideTitle) {
                mTitle.setVisibility(View.GONE);
            } else {
                mTitle.setVisibility(View.VISIBLE);
            }
        }
        // When the caller set rightMapHelp, a help icon on the right opens a non-cancelable dialog
        // that explains visitor count and share figures.
        boolean rightMapHelp = getIntent().getBooleanExtra("rightMapHelp", false);
        if (rightMapHelp) {
            setRight(R.drawable.ic_help, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CommonDialog.Builder(WebViewWithJockeyActivity.this).setCancelable(false).setTitle("名词解释").setButtonss("我知道了").setMessage("访客数：独立访客的总数量，也就是访客人数；\n占比：该地域内访客数在全部访客中所占比例。").build().show(getSupportFragmentManager(), "");
                }
            });
        }

        // init jockey
        jockey = JockeyImpl.getDefault();
        // The Jockey WebViewClient is set here, after configure and before any event is
        // registered, so page loads pass through these overrides.
        jockey.configure(mWebView);
        // This client rewrites each followed link with checkWebUrlScreenWidth and shows or hides
        // the progress bar around each page load.
        jockey.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Log.v(TAG, "load resource:" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "origin url:" + url);
                Log.v(TAG, "current url:" + url);
                // The rewritten URL is stored in mCurrentUrl and passed on to Jockey's client
                // instead of the URL the page asked for.
                mCurrentUrl = checkWebUrlScreenWidth(url);
                return super.shouldOverrideUrlLoading(view, mCurrentUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mProgressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "received error code:" + errorCode + " des:" + description + " url:" + failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onLoadFinished runs only while mWebView is still set, so it is skipped if the
                // view has been cleared by the time the page finishes.
                if (mWebView != null) {
                    mProgressbar.setVisibility(View.GONE);
                    onLoadFinished();
                }
            }
        });

        // Exposes JsInterface to page scripts as window.javaFunc, which is how the page reads the
        // token and upload results.
        mWebView.addJavascriptInterface(new JsInterface(), "javaFunc");

        // Handlers are registered after the WebView and its client are configured, because several
        // of them send replies back to mWebView.
        setJockeyEvents();
        // Cookies must be accepted before setToken writes the auth cookies during loadUrl.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops any audio a toPlayAudio event started, then removes the Jockey handlers before the
        // parent tears the view down.
        VoiceUtils.stopPlaying();
        clearJockeyEvent();
        if (!TextUtils.isEmpty(mUrl)) {
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the upload results so a page that asks for them after the activity is recreated
        // still finds them.
        outState.putSerializable("mUploadedImages", mUploadedImages);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onRestoreInstanceState");
        if (savedInstanceState.containsKey("mUploadedImages")) {
            // If nothing was collected since recreation, the saved map is taken as is. Otherwise
            // saved entries are merged in and overwrite any current value with the same key.
            if (mUploadedImages == null || mUploadedImages.size() == 0) {
                mUploadedImages = (HashMap<String, String>) savedInstanceState.getSerializable("mUploadedImages");
            } else {
                // Expects the saved value to be a HashMap<String, String>; the unchecked cast
                // fails on anything else.
                HashMap<String, String> hm = (HashMap<String, String>) savedInstanceState.getSerializable("mUploadedImages");
                for (Map.Entry<String, String> entry : hm.entrySet()) {
                    mUploadedImages.put(entry.getKey(), entry.getValue());
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void setJockeyEvents() {
        // Generic route: the page names the action and gives a token and data map, and
        // BaseAction.doAction carries it out with this activity and the WebView. A missing key or
        // a wrong type becomes an exception, which is only logged.
        jockey.on("action", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                try {
                    String name = (String) payload.get("name");
                    String token = (String) payload.get("token");
                    Map<Object, Object> data = (Map<Object, Object>) payload.get("data");
                    Log.v(TAG, "JockeyEvents action, name:" + name + " token:" + token);
                    BaseAction.doAction(WebViewWithJockeyActivity.this, name, token, data, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "exception when do action, e:" + e.getLocalizedMessage());
                }
            }
        });

        // Reads name and token but only logs; nothing is dispatched for this event.
        jockey.on("callback", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                try {
                    String name = (String) payload.get("name");

                    String token = (String) payload.get("token");
                    Log.v(TAG, "JockeyEvents callback");
                } catch (Exception e) {
                    Log.e(TAG, "exception when do callback, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("toNewWindow", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                try {
                    // Adds the teacher id into the page's own payload map before it is passed on;
                    // for example, mTeacherId 42 adds teacher_id=42, and 0 adds nothing.
                    if (mTeacherId > 0) {
                        payload.put("teacher_id", mTeacherId);
                    }
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "toNewWindow", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "JockeyEvents toNewWindow exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("closeWindow", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents closeWindow");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "closeWindow", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey closeWindow exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        // Hides the title directly without going through BaseAction; showTitleBar is the public
        // way to bring it back.
        jockey.on("hideTitle", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents hideTitle");
                if (mTitle != null) {
                    mTitle.setVisibility(View.GONE);
                }
            }
        });

        jockey.on("getUserInfo", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents getUserInfo");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "getUserInfo", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey getUserInfo exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("getVersionInfo", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents getVersionInfo");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "getVersionInfo", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey getVersionInfo exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("getAuthToken", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents getAuthToken");
                try {
                    // The reply goes through mWebView, which must be used on the UI thread, so it
                    // is posted there. The page receives a setAuthToken event whose auth_token is
                    // the current user token.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("auth_token", App.getInstance().getUserToken());
                            jockey.send("setAuthToken", mWebView, data);
                        }
                    });
                    Log.v(TAG, "JockeyEvents getAuthToken");
                } catch (Exception e) {
                    Log.e(TAG, "jockey getAuthToken exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("setShareInfo", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents setShareInfo");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "setShareInfo", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey setShareInfo exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("doShare", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents doShare");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "doShare", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey doShare exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("newSetShare", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "newSetShare", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey newSetShare exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        // Returns the page's shortUrl to the calling screen as the coupon_url result extra, then
        // closes this page.
        jockey.on("sendCouponToIm", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                try {
                    String url = (String) payload.get("shortUrl");
                    Intent intent = new Intent();
                    intent.putExtra("coupon_url", url);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, "jockey newSetShare exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("toSendCouponPage", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents toSendCouponPage");
                // Without the IM permission the event is ignored silently. With it, the picker
                // opens with CODE_SELECT_STUDENT_GROUP so its result reaches onActivityResult.
                if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                    try {
                        BaseAction.doAction(WebViewWithJockeyActivity.this, "toSendCouponPage", "", payload, jockey, mWebView, CODE_SELECT_STUDENT_GROUP);
                    } catch (Exception e) {
                        Log.e(TAG, "jockey toSendCouponPage exception, e:" + e.getLocalizedMessage());
                    }
                }
            }
        });

        jockey.on("setPageTitle", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents setPageTitle");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "setPageTitle", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey setPageTitle exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("getCheckLogin", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents getCheckLogin");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "getCheckLogin", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey getCheckLogin exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("toChat", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents toChat");
                // Chat opens only when the user has the IM permission; otherwise the event is
                // dropped without any message.
                if (App.getInstance().hasAuth(SubLoginModel.UserAuth.AUTH_IM)) {
                    try {
                        BaseAction.doAction(WebViewWithJockeyActivity.this, "toChat", "", payload, jockey, mWebView);
                    } catch (Exception e) {
                        Log.e(TAG, "jockey toChat exception, e:" + e.getLocalizedMessage());
                    }
                }
            }
        });
        jockey.on("toViewImage", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents toViewImage");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "toViewImage", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey toViewImage exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("toMakePhoneCall", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                // 拨打电话按钮
                Log.v(TAG, "JockeyEvents toMakePhoneCall");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "toMakePhoneCall", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey toMakePhoneCall exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("toPlayAudio", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                // 播放录音
                Log.v(TAG, "JockeyEvents toPlayAudio");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "toPlayAudio", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey toPlayAudio exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("getLocation", new JockeyHandler() {
            protected void doPerform(Map<Object, Object> payload) {
                // 获取地理位置
                Log.v(TAG, "JockeyEvents getLocation");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "getLocation", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey getLocation exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("setTitleBar", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                // 设置标题栏显示
                Log.v(TAG, "JockeyEvents setTitleBar");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "setTitleBar", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey setTitleBar exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        jockey.on("goBack", new JockeyHandler() {
            public void doPerform(Map<Object, Object> payload) {
                // 点击返回
                Log.v(TAG, "JockeyEvents goBack");
                try {
                    BaseAction.doAction(WebViewWithJockeyActivity.this, "goBack", "", payload, jockey, mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "jockey goBack exception, e:" + e.getLocalizedMessage());
                }
            }
        });

        // == == == == == == == == order webview, not support now == == == == == == == ==
        jockey.on("OrderControlCancel", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("OrderChangePrice", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("OrderControlLesson", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("OrderControlComment", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("OrderAppeal", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("toMap", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("toClassCourseMoreList", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                notSupportJockey();
            }
        });
        jockey.on("uploadImage", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents uploadImage");
                try {
                    // The key comes back in the upload result as "param" and becomes the
                    // mUploadedImages key the page later looks up.
                    String key = (String) payload.get("key");
                    mUploadCallback = (String) payload.get("jockeyType");
                    Log.v(TAG, "uploadImage jockeyType:" + mUploadCallback);
                    // Only one temp picture is kept: the previous path's file is deleted before a
                    // new time-stamped path is made.
                    if (!TextUtils.isEmpty(mTempPicPath)) {
                        File f = new File(mTempPicPath);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // currentTimeMillis makes the name unique per request, for example
                    // temp_choose_file followed by the current millisecond count.
                    mTempPicPath = FileUtils.tryGetGoodDiskCacheDir(WebViewWithJockeyActivity.this) + File.separator + "temp_choose_file" + System.currentTimeMillis();
                    Intent i;
                    // The flag passed to UploadImageActivity is true when isSlaveDB is missing or
                    // its string form is exactly 1, and false for any other value.
                    if (payload.containsKey("isSlaveDB")) {
                        if (String.valueOf(payload.get("isSlaveDB")).equals("1")) {
                            i = UploadImageActivity.createIntent(WebViewWithJockeyActivity.this, mTempPicPath, true, key);
                        } else {
                            i = UploadImageActivity.createIntent(WebViewWithJockeyActivity.this, mTempPicPath, false, key);
                        }
                    } else {
                        i = UploadImageActivity.createIntent(WebViewWithJockeyActivity.this, mTempPicPath, true, key);
                    }
                    startActivityForResult(i, CODE_UPLOAD_IMAGE);
                } catch (Exception e) {
                    Log.e(TAG, "jockey uploadImage exception, e:" + e.getLocalizedMessage());
                }
            }
        });
        jockey.on("hermesDoctor", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
            }
        });

        // 提现完成
        jockey.on("finishCharge", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                Log.v(TAG, "JockeyEvents finishCharge");
                // Both keys must be present: calling toString on a missing value throws, and this
                // handler has no try block. Numbers are turned into strings before finishCharge.
                String signupPurchaseId = (payload.get("signupPurchaseId")).toString();
                String receivedMoney = (payload.get("receivedMoney")).toString();
                finishCharge(signupPurchaseId, receivedMoney);
            }
        });

        jockey.on("toCouponRule", new JockeyHandler() {
            @Override
            protected void doPerform(Map<Object, Object> payload) {
                // Puts a help icon on the right whose click opens the given rule URL in a new
                // instance of this activity with empty title and data.
                final String url = (String) payload.get("url");
                setRight(R.drawable.ic_help, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewWithJockeyActivity.launch(WebViewWithJockeyActivity.this, url, "", "");
                    }
                });

            }
        });
        // Passes the image id and URL to the invitation card screen; a missing or non-string value
        // is caught and logged.
        jockey.on("inviteCard", new JockeyHandler() {
            @Override
            public void doPerform(Map<Object, Object> payload) {
                try {
                    String imgId = (String) payload.get("imgId");
                    String imgUrl = (String) payload.get("imgUrl");
                    ActivityJumper.intoInvitationCard(WebViewWithJockeyActivity.this, imgId, imgUrl);
                } catch (Exception e) {
                    Log.e(TAG, "exception when do action, e:" + e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * 提现完成
     *
     * @param signupPurchaseId
     * @param receivedMoney    实际金额
     */
    protected void finishCharge(String signupPurchaseId, String receivedMoney) {
    }

    /**
     * Called from onDestroy so handlers that hold this activity and its WebView are taken off the
     * Jockey instance.
     */
    protected void clearJockeyEvent() {
        if (jockey != null) {
            jockey.off("action");
            jockey.off("callback");
            jockey.off("toCouponRule");
            jockey.off("toNewWindow");
            jockey.off("closeWindow");
            jockey.off("hideTitle");
            jockey.off("getUserInfo");
            jockey.off("getVersionInfo");
            jockey.off("getAuthToken");
            jockey.off("setShareInfo");
            jockey.off("setPageTitle");
            jockey.off("getCheckLogin");
            jockey.off("toChat");
            jockey.off("toViewImage");
            jockey.off("toMakePhoneCall");
            jockey.off("toPlayAudio");
            jockey.off("getLocation");
            jockey.off("setTitleBar");
            jockey.off("goBack");

            jockey.off("OrderControlCancel");
            jockey.off("OrderChangePrice");
            jockey.off("OrderControlLesson");
            jockey.off("OrderControlComment");
            jockey.off("OrderAppeal");
            jockey.off("toMap");
            jockey.off("toClassCourseMoreList");
            jockey.off("uploadImage");
            jockey.off("hermesDoctor");
            jockey.off("finishCharge");
            jockey.off("sendCouponToIm");
            jockey.off("newSetShare");
            jockey.off("inviteCard");
        }
    }


    /**
     * Shared by the order, map and course-list events, which are accepted but only show a
     * not-supported toast.
     */
    private void notSupportJockey() {
        ToastUtils.showDeadlineMessage(this, getString(R.string.wv_with_jockey_not_support_jockey));
    }

    /**
     * sw == screen width.
     *
     * @param url
     * @return
     */
    private String checkWebUrlScreenWidth(String url) {
        // Only http and https URLs are changed; any other scheme is returned untouched.
        if (url.startsWith("http")) {
            // sw is the width in density-independent pixels and pw the raw pixel width; for
            // example, 1080 px at density 3.0 gives sw=360 and pw=1080.
            int sw = (int) (DisplayUtils.getScreenWidthPixels(this) / DisplayUtils.getScreenDensity(this));
            int pw = DisplayUtils.getScreenWidthPixels(this);
            String net = null;
            // Only Wi-Fi and 3G are reported; any other network type leaves net null, and the net
            // parameter is left out.
            switch (NetWorkUtils.getNetType(this)) {
                case NetWorkUtils.NET_WIFI:
                    net = "wifi";
                    break;
                case NetWorkUtils.NET_3G:
                    net = "3G";
                    break;
                default:
                    break;
            }
            try {
                String params = "sw=" + sw + "&pw=" + pw;
                if (net != null) {
                    params = params + "&net=" + net;
                }
                BJUrl parsedUrl = BJUrl.parse(url);
                // When BJUrl cannot parse the URL, only sw is appended, not pw or net.
                if (parsedUrl == null) url += "?sw=" + sw;
                else if (parsedUrl.getParameters() == null || parsedUrl.getParameters().isEmpty())
                    url += "?" + params;
                else if (!parsedUrl.getParameters().containsKey("sw"))
                    url = url.replace("?", "?" + params + "&");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Called from the client's onPageFinished after the progress bar is hidden; subclasses can
     * override it to act once a page is loaded.
     */
    protected void onLoadFinished() {
        if (mShareInfo != null) {
            Log.v(TAG, "will show share button");
        }
    }

    @Override
    protected void loadUrl(String url) {
        // Loads with no user model, so openUrl clears mTeacherToken and setToken falls to the
        // user-token or empty-cookie branch.
        openUrl(null, url);
    }

    private void openUrl(UserDetailModel model, String url) {
        // Null model means no teacher token, and that turns off the AUTH_TOKEN branch in setToken.
        mTeacherToken = model == null ? null : model.data.teacher_auth_token;
        // Appends a suffix and the app version to the current user agent string, so the server can
        // tell requests from this app.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()
                + "-DralaNia-institution-" + AppUtils.getAppVersion(this));
        Log.v(TAG, "UA:" + mWebView.getSettings().getUserAgentString());
        // Cookies are written before loadUrl so the first request for the page already carries
        // them.
        setToken(url);

        Log.v(TAG, "agent:" + mWebView.getSettings().getUserAgentString());
        // The first load goes through the same screen-width rewrite as links followed later in
        // shouldOverrideUrlLoading.
        String u = checkWebUrlScreenWidth(url);
        mWebView.loadUrl(u);
    }

    private void setToken(String url) {
        if (!TextUtils.isEmpty(url)) {
            Log.v(TAG, "url:" + url);
            String rootUrl = null;
            try {
                // The host is used as a second cookie target so the cookie also covers that
                // domain, not just the exact URL.
                rootUrl = Uri.parse(url).getHost();
            } catch (Exception e) {
                // ignore
            }
            // A URL with no host falls back to a fixed domain for the second cookie.
            if (TextUtils.isEmpty(rootUrl)) {
                rootUrl = ".org-portal.example";
            }
            // Logged in with a teacher token: AUTH_TOKEN gets the teacher token, and
            // ORG_AUTH_TOKEN gets the user token or is set empty.
            if (App.getInstance().isLogin() && !TextUtils.isEmpty(mTeacherToken)) {

                cookieManager.setCookie(url, "AUTH_TOKEN=" + mTeacherToken);
                cookieManager.setCookie(rootUrl, "AUTH_TOKEN=" + mTeacherToken);
                if (!TextUtils.isEmpty(App.getInstance().getUserToken())) {
                    String token = App.getInstance().getUserToken();
                    cookieManager.setCookie(url, "ORG_AUTH_TOKEN=" + token);
                    cookieManager.setCookie(rootUrl, "ORG_AUTH_TOKEN=" + token);
                } else {
                    cookieManager.setCookie(url, "ORG_AUTH_TOKEN=");
                    cookieManager.setCookie(rootUrl, "ORG_AUTH_TOKEN=");
                }
                Log.v(TAG, "token cookies set");

            } else if (!TextUtils.isEmpty(App.getInstance().getUserToken())) {
                // No teacher token but a user token: ORG_AUTH_TOKEN is set and AUTH_TOKEN is
                // blanked, so a teacher token from an earlier page is not sent.
                cookieManager.setCookie(url, "ORG_AUTH_TOKEN=" + App.getInstance().getUserToken());
                cookieManager.setCookie(rootUrl, "ORG_AUTH_TOKEN=" + App.getInstance().getUserToken());
                cookieManager.setCookie(url, "AUTH_TOKEN=");
                cookieManager.setCookie(rootUrl, "AUTH_TOKEN=");
                Log.v(TAG, "token cookies set");
            } else {
                // No tokens at all: both cookies are blanked on the URL and on the host, clearing
                // any values left from an earlier login.
                cookieManager.setCookie(url, "AUTH_TOKEN=");
                cookieManager.setCookie(url, "ORG_AUTH_TOKEN=");
                cookieManager.setCookie(rootUrl, "AUTH_TOKEN=");
                cookieManager.setCookie(rootUrl, "ORG_AUTH_TOKEN=");
            }
        } else {
            Log.e(TAG, "url is null ?!");
        }

    }

    /**
     * Called by the share actions; this only stores the model, and showShareList reads it later.
     */
    public void setShareInfo(ShareContentModel model) {
        mShareInfo = model;
    }

    public void showTitleBar() {
        if (mTitle != null) {
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        if (mTitle != null) {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the share screen only when share content exists; otherwise the call does nothing.
     */
    public void showShareList() {
        if (mShareInfo != null) {
            ShareActivity.launch(WebViewWithJockeyActivity.this, mShareInfo);
        }
    }

    /**
     * Clears every cookie in the app's WebView cookie store, not only the auth cookies set here,
     * and any failure is logged.
     */
    public void tryRemoveCookie() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cookieManager.removeAllCookie();
                } catch (Exception e) {
                    Log.e(TAG, "catch exception when remove cookie, e:" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Each message is sent in its own try block, so if one fails the rest are still sent.
     */
    public void tryRemoveInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    jockey.send("removeUserInfo", mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "catch exception when jockey remove userInfo, e:" + e.getLocalizedMessage());
                }
                try {
                    jockey.send("removeAuthToken", mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "catch exception when jockey remove AuthToken, e:" + e.getLocalizedMessage());
                }
                try {
                    jockey.send("removeVersionInfo", mWebView);
                } catch (Exception e) {
                    Log.e(TAG, "catch exception when jockey remove VersionInfo, e:" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Tells the page to drop user info, clears cookies, then reloads so the page loads again
     * without the old auth state.
     */
    @Override
    protected void userLogout() {
        // 发送jockey 的用户登出消息
        tryRemoveInfo();
        tryRemoveCookie();
        mWebView.reload();
    }

    /**
     * Same cleanup as userLogout but without reloading the page.
     */
    @Override
    protected void userBeLogout() {
        tryRemoveCookie();
        tryRemoveInfo();
    }

    /**
     * 选择学生或者上传图片返回来 根据requestCode 判断情况操作
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult");
        // Cancelled or failed returns are ignored; data is read only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_SELECT_STUDENT_GROUP:
                    // The picker returns ids as a long array under im_names, and type, which
                    // defaults to 1 when absent.
                    final long[] names = data.getLongArrayExtra("im_names");
                    // Type 1 sends one message to each student; any other value sends to groups.
                    final int type = data.getIntExtra("type", 1);//1表示发给个人，2表示发给群组
                    final LoadingDialog dialog = LoadingDialog.getInstance();
                    dialog.show(getSupportFragmentManager(), TAG + "_sending", getString(R.string.create_coupon_sending));
                    // Success or failure both dismiss the loading dialog, show a toast and close
                    // this page; progress updates are ignored.
                    IMChatUtils.IMultiMsgCallBack callBack = new IMChatUtils.IMultiMsgCallBack() {
                        @Override
                        public void onSuccess() {
                            dialog.dismiss();
                            ToastUtils.showMessage(WebViewWithJockeyActivity.this, getString(R.string.create_coupon_send_success));
                            finish();
                        }

                        @Override
                        public void onError() {
                            dialog.dismiss();
                            ToastUtils.showMessage(WebViewWithJockeyActivity.this, getString(R.string.create_coupon_send_failed));
                            finish();
                        }

                        @Override
                        public void onProgress(int i) {

                        }
                    };

                    // The message text sent is mUrl, the address this page was opened with.
                    if (type == 1) {
                        IMChatUtils.sendMultiTextMessageToOne(names, IMConstants.IMMessageUserRole.STUDENT, mUrl, callBack);
                    } else {
                        IMChatUtils.sendMultiTextMessageToGroup(names, mUrl, callBack);
                    }
                    break;
                case CODE_UPLOAD_IMAGE:
                    // Storage id defaults to 0 when the upload screen gives none.
                    long id = data.getLongExtra("id", 0);
                    String url = data.getStringExtra("url");
                    String key = data.getStringExtra("param");
                    UploadImageResult result = new UploadImageResult();
                    result.url = url;
                    result.storageId = id;

                    String res = JsonUtils.toString(result);
                    // A null key is stored under the empty string, so the page must ask for "" to
                    // read it.
                    if (key == null) {
                        key = "";
                    }
                    // A second upload with the same key replaces the first result.
                    mUploadedImages.put(key, res);
                    break;
                default:
                    break;
            }
        }
    }

    public class JsInterface {

        @JavascriptInterface
        public String getAuthToken(String key) {
            Log.v(TAG, "getAuthToken key:" + key);
            return App.getInstance().getUserToken();
        }

        @JavascriptInterface
        public String getUploadedImage(String key) {
            Log.v(TAG, "getUploadedImage key:" + key);
            // Returns the stored JSON string, or null when no upload has finished for that key
            // yet.
            return mUploadedImages.get(key);
        }

        @JavascriptInterface
        public void removeUploadedImage(String key) {
            Log.v(TAG, "removeUploadedImage key:" + key);
            mUploadedImages.remove(key);
        }
    }

    /**
     * Serialized by JsonUtils into the string the page gets back from getUploadedImage.
     */
    public static class UploadImageResult {
        public long storageId;
        public String url;
    }
}
