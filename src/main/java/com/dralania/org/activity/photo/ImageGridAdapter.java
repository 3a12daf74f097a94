/*
 * Backs the photo picker grid. Each cell loads its picture through a per-adapter BitmapCache and
 * shows a check mark that follows the item's isSelected flag. A tap toggles that flag and keeps
 * tempList in step; if a limit would be passed, it instead sends message 0 or 1 to the caller's
 * Handler and changes nothing. After each change, textcallback hears the new count. The ImageItem
 * objects come from the caller's list, so their flags persist across getView calls.
 */
package com.dralania.org.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralania.org.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album with a check mark each; a tap picks or drops a picture within the
 * limits: at most max pictures with the size ones already held, at most nine at a time.
 */
public class ImageGridAdapter extends BaseAdapter {

    /** Pictures that one upload takes at most. */
    private static final int ONCE_MAX = 9;

    private final Context mContext;
    private final List<ImageItem> dataList;
    private final Handler mHandler;
    /**
     * size counts pictures already held elsewhere; max caps size plus the new picks.
     */
    private final int size;
    private final int max;
    private final BitmapCache cache = new BitmapCache();
    private TextCallback textcallback;

    /** The pictures picked, in the order they were tapped. */
    public List<ImageItem> tempList = new ArrayList<ImageItem>();

    public interface TextCallback {
        void onListen(int count);
    }

    public ImageGridAdapter(Context context, List<ImageItem> list, Handler handler, int size, int max) {
        this.mContext = context;
        this.dataList = list == null ? new ArrayList<ImageItem>() : list;
        this.mHandler = handler;
        this.size = size;
        this.max = max;
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // A recycled cell shows another picture by now: its tag tells which one.
            if (imageView != null && bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image_grid_iv);
        final ImageView selectedView = (ImageView) convertView.findViewById(R.id.item_image_grid_selected_iv);
        final ImageItem item = dataList.get(position);

        // The tag must be set before displayBmp, because a cached bitmap reaches the callback at
        // once and the callback compares against this tag.
        imageView.setTag(item.imagePath);
        cache.displayBmp(imageView, item.thumbnailPath, item.imagePath, callback);
        selectedView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);

        // Set anew on every bind, so the listener captures this position's item and check mark
        // view rather than those of a recycled cell.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping a pick is always allowed. Adding checks the total limit before the
                // per-upload one. With size 5 and max 10, a tap is refused with message 0 once
                // tempList holds 5, since 5 + 5 >= 10.
                if (item.isSelected) {
                    item.isSelected = false;
                    tempList.remove(item);
                } else if (tempList.size() + size >= max) {
                    mHandler.sendEmptyMessage(0);
                    return;
                } else if (tempList.size() >= ONCE_MAX) {
                    mHandler.sendEmptyMessage(1);
                    return;
                } else {
                    item.isSelected = true;
                    tempList.add(item);
                }
                selectedView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                if (textcallback != null) {
                    textcallback.onListen(tempList.size());
                }
            }
        });
        return convertView;
    }
}
