/*
 * Shows a modal dialog that lists warning entries in a RecyclerView. An entry whose content is
 * "qrcode" is drawn as a QR code image, and every other entry is drawn as styled text. Entries and
 * the QR code address come from the arguments set by newInstance, or from a server request made in
 * onCreateView when there are no arguments. onCreate restores the list and builds the layout
 * manager that both initData methods attach, so it must run first. The back key and outside
 * touches do not close the dialog. The confirm text calls dismiss, and a "no more remind" row
 * toggles a flag in shared preferences.
 */
package com.dralania.org.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.dralania.common.api.ApiErrorUtils;
import com.dralania.common.network.AsyncHttpInterface;
import com.dralania.common.network.HttpResponseError;
import com.dralania.common.network.IHttpResponse;
import com.dralania.org.App;
import com.dralania.org.R;
import com.dralania.org.api.HomePageWarningApi;
import com.dralania.org.api.model.HomePageWaringModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageWarningDialog extends DialogFragment {


    private View view;
    private ImageButton imbWarningCheck;  // 打钩
    private RelativeLayout rlNoMoreRemind; // 不再提醒
    private TextView tvWarningKnow; // 我知道了
    private RecyclerView ryWarningContent; // 提示内容
    /**
     * Built once in onCreate and attached by whichever initData path runs.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    private TextView tvWarningTitle; // 需要把关 的大字
    private TextView tvWarningFirstSection; // 下面还有加粗的一行提示

    private MyAdapter adapter;
    private DisplayImageOptions options;

    /**
     * Created on the first tap of the remind row, not when the fragment is made.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Filled from the arguments or from the server response before the adapter is set, because the
     * adapter reads it when binding the QR code row.
     */
    private String qrcodeUrl;
    private CommonImageView imgWeishiQRcode;

    /**
     * Starts as an empty list from the constructor. onCreate replaces it with the argument value,
     * which is null when that key is absent.
     */
    private List<HomePageWaringModel.WarningContentModel> list;

    /**
     * Also used as the name of the shared preferences file.
     */
    public static final String TAG = HomePageWarningDialog.class.getSimpleName();
    /**
     * Stores true after the user ticks the remind row and false after unticking it.
     */
    public static final String KEY_HOME_PAGE_WARNING = "home_page_warning_no_more_remind";



    /**
     * Fragments need a public no-argument constructor so the platform can re-create them.
     * Arguments therefore go through newInstance.
     */
    public HomePageWarningDialog(){
        list = new ArrayList<>();
    }


    /**
     * The list is cast to Serializable, so the caller must pass a serializable implementation such
     * as ArrayList, otherwise the cast throws ClassCastException. The two keys are read back in
     * onCreate.
     */
    public static HomePageWarningDialog newInstance(List<HomePageWaringModel.WarningContentModel> list,String qrCodeUrl){
        HomePageWarningDialog dialog = new HomePageWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("warningDialog",(Serializable)list);
        bundle.putString("qrcodeUrl",qrCodeUrl);
        dialog.setArguments(bundle);
        return dialog;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // If the key is missing this yields null, and initData(list) then attaches no adapter.
            list = (List<HomePageWaringModel.WarningContentModel>) getArguments().getSerializable("warningDialog");
            qrcodeUrl = getArguments().getString("qrcodeUrl");
        }
        mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // A window feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent so only the inflated layout's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setCanceledOnTouchOutside(false);

        // Returning true consumes the back key so it cannot cancel the dialog. Every other key
        // returns false and is handled normally.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });


        view = inflater.inflate(R.layout.fragment_dialog_home_page_warning, container);

        initView();

        // A null list leaves the RecyclerView with no adapter, so the dialog shows no entries. A
        // dialog made without arguments loads its entries from the server.
        if (getArguments() == null) {
            initData();
        } else {
            initData(list);
        }

        return view;

    }


    /**
     * Does nothing on a null list, leaving the RecyclerView empty.
     */
    private void initData(List<HomePageWaringModel.WarningContentModel> list) {
        if (list!=null){
            adapter = new MyAdapter(list);
            ryWarningContent.setLayoutManager(mLayoutManager);
            ryWarningContent.setAdapter(adapter);
        }
    }

    /**
     * Loads the entries and the QR code picture from the server instead of the arguments.
     */
    private void initData(){

        // Runs after the view exists. qrcodeUrl is assigned before the adapter is created so the
        // QR code row binds with the server's address.
        IHttpResponse<HomePageWaringModel> listener = new AsyncHttpInterface<HomePageWaringModel>() {
            @Override
            public void onSuccess(HomePageWaringModel resultModel, Object param) {
                // A response without an item list leaves the dialog empty and keeps the previous
                // qrcodeUrl.
                if (resultModel != null && resultModel.data.itemList != null){
                    qrcodeUrl = resultModel.data.qrcode;
                    adapter = new MyAdapter(resultModel.data.itemList);
                    ryWarningContent.setLayoutManager(mLayoutManager);
                    ryWarningContent.setAdapter(adapter);
                }
            }

            @Override
            public void onFailed(HttpResponseError error, Object param) {

                // On failure only an error message is shown, and the dialog stays open with no
                // entries.
                ApiErrorUtils.showSimpleApiErrorMsg(getContext(),error);
            }
        };

        // The request carries the current user's token taken from App.
        HomePageWarningApi.getWarningContent(getContext(),App.getInstance().getUserToken(),listener);

    }


    /**
     * Reads from the inflated view, so it must run after inflation in onCreateView.
     */
    private void initView() {

        tvWarningTitle = (TextView) view.findViewById(R.id.dialog_fragment_warning_title);
        tvWarningFirstSection = (TextView) view.findViewById(R.id.tv_warning_first_section);
        ryWarningContent = (RecyclerView) view.findViewById(R.id.dialog_fragment_cyview_waring_content);
        rlNoMoreRemind = (RelativeLayout) view.findViewById(R.id.rl_no_more_remind);
        imbWarningCheck = (ImageButton) view.findViewById(R.id.ib_check_no_more_remind);
        tvWarningKnow = (TextView) view.findViewById(R.id.dialog_fragment_home_page_confirm);
        // Turns off the RecyclerView's nested scrolling so it does not pass scroll events to an
        // enclosing scroll parent.
        ryWarningContent.setNestedScrollingEnabled(false);

        tvWarningKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rlNoMoreRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferences == null) {
                    sharedPreferences = getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
                }
                // The selected state is read before it flips. On the first tap it is unselected,
                // so true is written and the box becomes selected. The next tap writes false and
                // clears it. commit writes synchronously.
                if (!imbWarningCheck.isSelected()) {
                    sharedPreferences.edit().putBoolean(KEY_HOME_PAGE_WARNING, true).commit();
                } else {
                    sharedPreferences.edit().putBoolean(KEY_HOME_PAGE_WARNING,false).commit();
                }
                imbWarningCheck.setSelected(imbWarningCheck.isSelected()?false:true);
            }
        });
    }


    /**
     * Keeps its own reference to the list it is given and picks a row layout per entry from
     * getItemViewType.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<HomePageWaringModel.WarningContentModel> list;
        public MyAdapter(List<HomePageWaringModel.WarningContentModel> list){
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types are enum ordinals. The content ordinal gets the text row, and any other
            // value gets the QR code row.
            if (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal()){
                return new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_page_warning_content,parent,false));
            }
            return new QrcodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_page_warning_qrcode,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // A null entry binds nothing.
            if (list.get(position) == null) {
                return;
            }

            if(holder instanceof ContentViewHolder){


                // Entries with empty content are left unbound.
                if (!TextUtils.isEmpty(list.get(position).content)){

                    int color;
                    int textSize;
                    // Title entries use the title colour at 15 and others the content colour at
                    // 14. setTextSize(int) treats the number as scaled pixels (sp).
                    if (list.get(position).isTitle){
                        color = ContextCompat.getColor(getContext(),R.color.home_page_warning_title);
                        textSize = 15;
                    }else{
                        color = ContextCompat.getColor(getContext(),R.color.home_page_warning_content);
                        textSize = 14;
                    }

                    ((ContentViewHolder)holder).itemContent.setText(list.get(position).content);
                    ((ContentViewHolder)holder).itemContent.setTextSize(textSize);
                    ((ContentViewHolder)holder).itemContent.setTextColor(color);

                }


            }else if (holder instanceof QrcodeViewHolder){

                // Without an address the image is not loaded. Null display options are passed to
                // ImageLoader.
                if (!TextUtils.isEmpty(qrcodeUrl)){
                    ImageLoader.displayImage(qrcodeUrl,((QrcodeViewHolder)holder).imgQrCode,null);
                }

            }

        }

        @Override
        public int getItemViewType(int position) {

            // Content equal to "qrcode", case-sensitive, marks the QR code row. For example,
            // "qrcode" gives ordinal 0 and "Note" gives ordinal 1.
            return (list.get(position).content.equals("qrcode")?ITEM_TYPE.ITEM_TYPE_QRCODE.ordinal():ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            private TextView itemContent;
            public ContentViewHolder(View itemView) {
                super(itemView);
                itemContent = (TextView) itemView.findViewById(R.id.item_warning_content);
            }
        }

        public class QrcodeViewHolder extends RecyclerView.ViewHolder {
            private CommonImageView imgQrCode;
            public QrcodeViewHolder(View itemView) {
                super(itemView);
                imgQrCode = (CommonImageView) itemView.findViewById(R.id.img_warning_qrcode);
            }
        }

    }

    /**
     * The ordinals, QRCODE 0 and CONTENT 1, serve as the RecyclerView view type ids on both the
     * create and the type side.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_QRCODE,ITEM_TYPE_CONTENT
    }
}
