/*
 * Shows the photos of one album in a grid and returns the chosen ones to the caller. It reads
 * "max", "size" and "bucketId" from the extras, loads the album's images through AlbumHelper, and
 * gives them to ImageGridAdapter together with the handler and the limits. The adapter reports the
 * selected count through TextCallback, which relabels the upload button, and sends handler
 * messages for limit toasts. Tapping upload returns the adapter's tempList as "dataList".
 */
package com.dralania.org.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.baijiahulian.hermes.kit.utils.BJToast;
import com.dralania.org.R;
import com.dralania.org.activity.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class ImageGridActivity extends BaseActivity {

    protected static Bitmap bimap;
    List<ImageItem> dataList;
    GridView gridView;
    ImageGridAdapter adapter;
    AlbumHelper helper;
    Button bt;
    /**
     * Nine unless the caller's extras override it.
     */
    int max = 9;
    int size = 0;
    int once;
    String bucketId;

    /**
     * Message 0 shows the caller's limit and message 1 a fixed nine-photo limit; the adapter
     * receives this handler so it can send them.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                BJToast.makeToastAndShow(ImageGridActivity.this, "最多上传" + max + "张照片");
                break;
            case 1:
                BJToast.makeToastAndShow(ImageGridActivity.this, "每次最多上传9张照片");
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBack();
        setTitle("选择照片");

        helper = AlbumHelper.getHelper();
        // Must run before initData, which queries this helper.
        helper.init(getApplicationContext());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            max = bundle.getInt("max", max);
            size = bundle.getInt("size", 0);
            bucketId = bundle.getString("bucketId");
        }

        // Shows a count of 0 before anything is selected.
        settingRightTitle(0);

        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        dataList = helper.getAllImagesList(bucketId);
    }

    /**
     * 初始化view视图
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageGridAdapter(this, dataList, mHandler, size, max);
        gridView.setAdapter(adapter);
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            public void onListen(int count) {

                settingRightTitle(count);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selection is tracked by the adapter; a tap here only redraws the grid.
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();

        if (dataList != null) {
            dataList.clear();
        }
    }

    @Override
    public void onLeftButtonClick() {
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_image_grid;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left button and finishes without a result, so the caller never
        // sees RESULT_OK.
        onLeftButtonClick();
    }

    /**
     * For example, max 1 gives "上传", and max 5 with 2 chosen gives "上传(2/5)". A max of 9 or more,
     * or below 1, always shows "/9".
     */
    private void settingRightTitle(int count) {

        if (max == 1) {
            setRight("上传", mRightClickListener);
        } else if (max > 1 && max < 9) {
            setRight("上传" + "(" + String.valueOf(count) + "/" + String.valueOf(max) + ")", mRightClickListener);
        } else {
            setRight("上传" + "(" + String.valueOf(count) + "/9)", mRightClickListener);

        }
    }

    private View.OnClickListener mRightClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With nothing selected it only shows a toast and stays open.
            if (adapter.tempList.size() <= 0) {
                BJToast.makeToastAndShow(ImageGridActivity.this, "请先选择照片");

            } else {
                Intent intent = new Intent();

                // The cast works because ImageItem is Serializable; ImageDirActivity forwards this
                // extra under the same name.
                intent.putExtra("dataList", (Serializable) adapter.tempList);
                setResult(RESULT_OK, intent);

                // 关闭当前Activity
                finish();
            }

        }
    };
}
