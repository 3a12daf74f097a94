/*
 * Shows one group file in one of three panels, chosen once when the screen opens: a local image
 * drawn with Fresco, a server preview page loaded into a WebView, or a panel saying the file
 * cannot be opened. onCreate reads the launch extras and then calls initView, registerListener and
 * initData in that order, because initData uses the views that initView finds. The image panel
 * wins only when the type is a listed image extension and the local file exists. Otherwise the
 * preview flag decides between the WebView and the cannot-open panel. Separately, the
 * open-by-other text hands the local file to another app through an ACTION_VIEW intent.
 */
package com.baijiahulian.hermes.kit.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baijiahulian.common.imagebrowser.NetworkImageView;
import com.baijiahulian.common.utils.StringUtils;
import com.baijiahulian.hermes.BJIMManager;
import com.baijiahulian.hermes.engine.models.PreviewGroupFileModel;
import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.widget.formedittext.widget.FormEditText;
import com.baijiahulian.hermes.utils.FileTypeUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Function:  用于群文件浏览/查看
 *
 */
public class GroupFileBrowserActivity extends BaseActivity {

    private static final String TAG = GroupFileBrowserActivity.class.getSimpleName();

    private static final String INTENT_BOOLEAN_SUPPORT_PREVIEW = "support_preview";
    private static final String INTENT_IN_FILE_PATH = "file_path";
    private static final String INTENT_IN_GROUP_ID = "group_id";
    private static final String INTENT_IN_FILE_ID = "file_id";
    private static final String INTENT_IN_FILE_TYPE = "file_type";
    private static final int MAX_LENGTH = 20;


    private boolean mSupportPreview = false;
    /**
     * Local path of the file, read from the launch extras. initData uses it to show an image and
     * onClick uses it to open the file elsewhere. It is null when the caller put no path in the
     * intent.
     */
    private String mLoaclFilePath;
    private String mLoaclFileType;
    private long mGroupId;
    private long mFileId;

    private FormEditText mEtContent;
    private TextView mTvOpenByOther;
    protected WebView mWebView;
    protected ProgressBar progressbar;
    /**
     * Preview address returned by the server. It is set only in the preview success callback.
     */
    protected String mUrl;

    private NetworkImageView mIvPic;

    /**
     * 启动当前Activity
     */
    public static void launch(Context context, boolean support_preview, int group_id, long file_id, String filePath, String fileType) {
        Intent i = createIntent(context, support_preview, group_id, file_id, filePath, fileType);
        context.startActivity(i);
    }

    /**
     * group_id is declared int and stored as an int extra, and onCreate reads it back with
     * getIntExtra. If the two types ever differ, for example a long stored here, the read falls
     * back to 0.
     */
    public static Intent createIntent(Context context, boolean support_preview, int group_id, long file_id,
            String filePath, String fileType) {
        Intent i = new Intent(context, GroupFileBrowserActivity.class);
        i.putExtra(INTENT_BOOLEAN_SUPPORT_PREVIEW, support_preview);
        i.putExtra(INTENT_IN_GROUP_ID, group_id);
        i.putExtra(INTENT_IN_FILE_ID, file_id);
        i.putExtra(INTENT_IN_FILE_PATH, filePath);
        i.putExtra(INTENT_IN_FILE_TYPE, fileType);
        return i;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_file_browser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.activity_group_file_browser_title));
        mSupportPreview = getIntent().getBooleanExtra(INTENT_BOOLEAN_SUPPORT_PREVIEW, false);
        // The int extra is widened into the long field; it is 0 when the extra is absent.
        mGroupId = getIntent().getIntExtra(INTENT_IN_GROUP_ID, 0);
        mFileId = getIntent().getLongExtra(INTENT_IN_FILE_ID, 0);
        mLoaclFilePath = getIntent().getStringExtra(INTENT_IN_FILE_PATH);
        mLoaclFileType = getIntent().getStringExtra(INTENT_IN_FILE_TYPE);
        initView();
        registerListener();
        initData();
    }

    private void initView() {
        mTvOpenByOther = (TextView) findViewById(R.id.activity_group_file_browser_open_by_other_tv);

        mWebView = (WebView) findViewById(R.id.webview_wv);

        mIvPic = (NetworkImageView) findViewById(R.id.activity_group_file_browser_image_iv);

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // JavaScript, DOM storage and script-opened windows are enabled for the server-rendered
        // preview page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        // A wide viewport plus overview mode lays the page out at full width and then zooms it out
        // to fit the screen, with pinch zoom and built-in zoom controls available.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        progressbar = (ProgressBar) findViewById(R.id.webview_progressbar);

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar never goes past 90. A real progress of 100 is shown as 90, and the
                // capped value is also what is passed on to super.
                if (newProgress > 90) {
                    newProgress = 90;
                }
                progressbar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Loading the link in this same view and returning true keeps every navigation
                // inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void registerListener() {
        mTvOpenByOther.setOnClickListener(this);
    }

    private void initData() {

        // The match is exact and case-sensitive, so "JPG" or "gif" skip the image panel. A missing
        // file also falls through to the preview-or-cannot-open choice below.
        if (!StringUtils.isEmpty(mLoaclFileType)
                && ((mLoaclFileType.equals("jpg")
                     || mLoaclFileType.equals("jpeg")
                     || mLoaclFileType.equals("png")
                     || mLoaclFileType.equals("jif")))) {
            File file = new File(mLoaclFilePath);
            if (file.exists()) {
                findViewById(R.id.activity_group_file_browser_image_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_group_file_browser_can_open_ll).setVisibility(View.GONE);
                findViewById(R.id.activity_group_file_browser_cannot_open_ll).setVisibility(View.GONE);

                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

                // The image is decoded down to fit ResizeOptions of 720 by 720 instead of at full
                // size.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                        .setResizeOptions(new ResizeOptions(720, 720))
                        .build();
                controller.setImageRequest(request);
                // Passing the old controller lets Fresco reuse it for the new request.
                controller.setOldController(mIvPic.getController());
                mIvPic.setController(controller.build());
                // Returning here keeps the code below from switching the panels away from the
                // image.
                return;
            }
        }

        if (mSupportPreview) {
            findViewById(R.id.activity_group_file_browser_image_ll).setVisibility(View.GONE);
            findViewById(R.id.activity_group_file_browser_can_open_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_group_file_browser_cannot_open_ll).setVisibility(View.GONE);

            // The request is asynchronous. The can-open panel is visible at once, and the WebView
            // loads only after the success callback supplies the URL. The failure callback takes
            // no action.
            BJIMManager.getInstance().previewGroupFiles(mGroupId, mFileId, new BJIMManager.PreviewGroupFileListener() {
                @Override
                public void OnPreviewGroupFileSucc(PreviewGroupFileModel model) {
                    mUrl = model.data.url;
                    mWebView.loadUrl(mUrl);
                }

                @Override
                public void OnPreviewGroupFileFail(int error_Code, String error_msg) {

                }
            });

        }
        else {
            findViewById(R.id.activity_group_file_browser_image_ll).setVisibility(View.GONE);
            findViewById(R.id.activity_group_file_browser_can_open_ll).setVisibility(View.GONE);
            findViewById(R.id.activity_group_file_browser_cannot_open_ll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The tap acts only on the open-by-other view, and only when a local path was supplied.
        if (view.getId() == mTvOpenByOther.getId()
                && !StringUtils.isEmpty(mLoaclFilePath)) {
            openFile(new File(mLoaclFilePath));
        }
    }

    @Override
    public void onPause() {
        // WebView.onPause and onResume exist only from API 11 (HONEYCOMB), hence the version
        // checks here and in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        super.onDestroy();
    }

    /**
     * The MIME type from FileTypeUtils lets the system pick a matching viewer. Any exception, such
     * as no app handling that type, is swallowed, so the tap then does nothing.
     */
    private void openFile(File file) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = FileTypeUtils.getMIMEType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
