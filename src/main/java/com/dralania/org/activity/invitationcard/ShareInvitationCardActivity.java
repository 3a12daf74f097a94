/*
 * Shows a downloaded invitation card image and lets the user save it to the device's image media
 * store or share it to WeChat Moments, WeChat, Weibo or QQ through ShareSDK. On creation it sets
 * up the views, then asks the presenter to download the card from the intent's "url" extra while a
 * loading dialog is shown. The presenter reports back through onGetInvitationCardSuccess, which
 * stores the file in imgPath and displays it scaled to the card view's measured size. Sharing and
 * saving do nothing until imgPath is set. Share callbacks and the save thread report results by
 * posting messages to a main-thread Handler, which dismisses the dialog and shows a toast.
 */
package com.dralania.org.activity.invitationcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;
import com.dralania.org.dialog.CommonDialog;
import com.dralania.org.dialog.LoadingDialog;
import com.dralania.org.utils.BitmapUtils;
import com.dralania.org.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class ShareInvitationCardActivity extends BaseActivity implements View.OnClickListener, ShareInvitationCardContract.ShareInvitationCardView {

    /**
     * Downloaded card file; it is null until the download succeeds, and onClick and the save
     * action both check it before doing anything.
     */
    private File imgPath;
    private String imgUrl;
    private String imgId;
    /**
     * The card view's size, captured at its first pre-draw and used as decode bounds; both stay 0
     * until that pass runs.
     */
    private int mCardWidth;
    private int mCardHeight;
    private ImageView invitationCard;
    private ImageView sharePengYouQuan;
    private ImageView shareWeiXin;
    private ImageView shareWeiBo;
    private ImageView shareQQ;
    private ShareInvitationCardPresenter mPresenter;
    /**
     * The time share() was called, compared in the COMPLETE case to suppress the success toast for
     * results that arrive within a second.
     */
    private long mShareTime;

    /**
     * Message codes for handler: the first three come from CardShareListener, and CHANGE_UI comes
     * from the save thread after a successful media store insert.
     */
    public static final int COMPLETE = 1;
    public static final int ERROR = 2;
    public static final int CANCEL = 3;
    public static final int CHANGE_UI = 4;

    private Handler handler;

    /**
     * File name of the downloaded card inside the external files directory; see cacheDir.
     */
    public static final String INVITATINON_CARD_NAME = "invitationcard.png";

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A no-argument Handler binds to the creating thread's Looper, here the main thread, so
        // messages posted from share callbacks and the save thread run on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case COMPLETE:
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // A COMPLETE arriving 1000 ms or less after mShareTime, say 400 ms, closes
                        // the dialog without the "shared" toast; at 1500 ms the toast shows.
                        if ((System.currentTimeMillis() - mShareTime) > 1000) {
                            ToastUtils.showMessage(ShareInvitationCardActivity.this, "分享成功");
                        }
                        break;
                    case ERROR:
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showMessage(ShareInvitationCardActivity.this, "分享失败");
                        break;
                    case CANCEL:
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showMessage(ShareInvitationCardActivity.this, "取消分享");
                        break;
                    case CHANGE_UI:
                        ToastUtils.showMessage(ShareInvitationCardActivity.this, "保存成功");
                        break;
                }
            }
        };

        // Must run before initDate, because it creates the loadingDialog that initDate shows.
        findViewById();

        initDate();
    }

    protected void initDate() {

        Intent intent = this.getIntent();
        imgId = intent.getStringExtra("id");
        imgUrl = intent.getStringExtra("url");

        mPresenter = new ShareInvitationCardPresenter(this);
        // Starts the download; the result comes back through onGetInvitationCardSuccess or
        // showErrorMessage, and both dismiss the dialog shown next.
        mPresenter.getInvitationCard(this, imgUrl);

        loadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...");

    }

    protected void findViewById() {
        setBack();
        setTitle("分享邀请卡");

        invitationCard = (ImageView) this.findViewById(R.id.invitation_card);
        // The card fills the screen width and wraps its content height, with height capped at five
        // screen widths; for example, a 1080 px wide screen gives a 5400 px cap.
        int screenWidth = getScreenWidth(this);
        ViewGroup.LayoutParams lp = invitationCard.getLayoutParams();
        lp.width = screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        invitationCard.setLayoutParams(lp);
        invitationCard.setMaxWidth(screenWidth);
        invitationCard.setMaxHeight(screenWidth*5);

        sharePengYouQuan = (ImageView) findViewById(R.id.peng_you_quan);
        shareWeiXin = (ImageView) findViewById(R.id.wei_xin);
        shareWeiBo = (ImageView) findViewById(R.id.wei_bo);
        shareQQ = (ImageView) findViewById(R.id.qq);

        invitationCard.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the size is captured only once.
                invitationCard.getViewTreeObserver().removeOnPreDrawListener(this);
                mCardWidth = invitationCard.getWidth();
                mCardHeight = invitationCard.getHeight();
                return false;
            }
        });


        invitationCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonDialog dialog = new CommonDialog.Builder(ShareInvitationCardActivity.this)
                        .setDialogMode(CommonDialog.DialogMode.MODE_ITEMS)
                        .setButtons(new String[]{"保存"})
                        .setOnDialogButtonClick(new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public boolean onClick(View button, int buttonIndex, EditText editText) {
                                // Index 0 is the single "保存" item, and saving is skipped until the
                                // card has downloaded; decoding and the media store writes run on
                                // a new thread, and success is reported via CHANGE_UI.
                                if(buttonIndex==0 && imgPath != null){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Started only once the download has completed and
                                            // imgPath is set.
                                            boolean success = addBitmapToAlbum(ShareInvitationCardActivity.this, BitmapFactory.decodeFile(imgPath.getPath()));
                                            if (success) {
                                                Message msg = new Message();
                                                msg.what = CHANGE_UI;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }).start();
                                }
                                return false;
                            }
                        }).build();
                dialog.show(getSupportFragmentManager(),"sex_dialog");
                // Returning true consumes the long press, so no regular click follows it.
                return true;
            }
        });

        sharePengYouQuan.setOnClickListener(this);
        shareWeiXin.setOnClickListener(this);
        shareWeiBo.setOnClickListener(this);
        shareQQ.setOnClickListener(this);

        // Cancelable, so the user can dismiss the loading dialog while waiting.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.setCancelable(true);

    }

    @Override
    public void onLeftButtonClick(){
        super.onLeftButtonClick();
        finish();
    }

    /**
     * Inserts the bitmap through insertImage, which returns a content URI string or null; null
     * makes the method return false. On success it inserts a second image row whose DATA column
     * points at the downloaded file, tagged as PNG with the current time and orientation 0. That
     * insert's result is not checked, and true is returned.
     */
    private boolean addBitmapToAlbum(Context context, Bitmap b){
        String filepath = null;
        final String uriStr = MediaStore.Images.Media.insertImage(context.getContentResolver(), b, "", "");
        if (uriStr != null) {
            filepath = imgPath.getPath();
        }

        if (filepath == null) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/png");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, filepath);
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Taps before the download finishes are ignored.
        if (imgPath == null) {
            return;
        }
        // ShareSDK is initialised with the application instance before any platform is looked up.
        ShareSDK.initSDK(App.getInstance());
        Platform platform = null;
        Platform.ShareParams params = null;

        // The dialog is shown before sharing and is dismissed by handler on COMPLETE, ERROR or
        // CANCEL.
        loadingDialog.show(getSupportFragmentManager(), "loading", "请稍后...");

        // Each button maps to its platform and that platform's ShareParams subclass; every branch
        // then shares the local image file as an image-type share.
        if (view.equals(sharePengYouQuan)) {
            platform = ShareSDK.getPlatform(this, WechatMoments.NAME);
            params = new WechatMoments.ShareParams();
        } else if (view.equals(shareWeiXin)) {
            platform = ShareSDK.getPlatform(this, Wechat.NAME);
            params = new Wechat.ShareParams();
        } else if (view.equals(shareWeiBo)) {
            platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            params = new SinaWeibo.ShareParams();
        }else if (view.equals(shareQQ)) {
            platform = ShareSDK.getPlatform(this, QQ.NAME);
            params = new QQ.ShareParams();
        }
        params.setShareType(Platform.SHARE_IMAGE);
        params.setImagePath(imgPath.getPath());

        // A new listener for each share forwards the outcome to handler.
        platform.setPlatformActionListener(new CardShareListener());
        platform.share(params);
        // Recorded after share() returns, so the one-second check in COMPLETE measures from this
        // point.
        mShareTime = System.currentTimeMillis();
    }

    @Override
    public void onGetInvitationCardSuccess(File imgFile) {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        imgPath = imgFile;

        // Decodes through BitmapUtils using the card view's measured width and height as bounds.
        Bitmap bmp = BitmapUtils.decodeFile(imgPath.getPath(), mCardWidth, mCardHeight);
        invitationCard.setImageBitmap(bmp);
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        ToastUtils.showMessage(this, errorMsg);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_share_invitation_card;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fileIsExists()) {
            getCacheDir().delete();
        }
    }

    @Override
    public void setPresenter(ShareInvitationCardContract.ShareInvitationCardPresenter presenter) {

    }

    /**
     * Returns the default display's width in pixels, which is used to size the card view.
     */
    public int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return  display.getWidth();
    }

    @Override
    public File cacheDir() {
        // A fixed path, so every download targets the same file name; the presenter passes it to
        // the download call as the destination.
        String path = getExternalFilesDir(null) + "/" + INVITATINON_CARD_NAME;
        File mCacheFile = new File(path);
        return mCacheFile;
    }

    /**
     * Reports whether getCacheDir() exists; any exception thrown during the check yields false.
     */
    public boolean fileIsExists(){
        try{
            File f= getCacheDir();
            if(f.exists()){
                return true;
            }
        }
        catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * Forwards each ShareSDK outcome as a handler message, so the dialog and toast handling happen
     * on the main thread.
     */
    class CardShareListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Message msg = new Message();
            msg.what = COMPLETE;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Message msg = new Message();
            msg.what = ERROR;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Message msg = new Message();
            msg.what = CANCEL;
            handler.sendMessage(msg);
        }
    }

}
