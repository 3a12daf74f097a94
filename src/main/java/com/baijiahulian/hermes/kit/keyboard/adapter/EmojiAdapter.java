/*
 * Supplies the cells of one emoji grid page, turning each EmojiModel into a fixed-height item
 * whose text is the model's name and whose icon is a mipmap picked by the file name in its url.
 * Null entries are padding cells: their text is cleared and nothing else is bound. Clicks on real
 * cells go to the IView given to setOnItemListener, and setHeight must be called first or new
 * cells are 0 px tall.
 */
package com.baijiahulian.hermes.kit.keyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.hermes.kit.R;
import com.baijiahulian.hermes.kit.keyboard.model.EmojiModel;
import com.baijiahulian.hermes.kit.keyboard.view.I.IView;

import java.util.List;

public class EmojiAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List< EmojiModel > data;
    /**
     * Pixel height given to each newly inflated cell; stays 0 until setHeight is called.
     */
    private int mItemHeight = 0;

    public EmojiAdapter(Context context, List< EmojiModel > list) {
        super();
        mContext = context;
        inflater = LayoutInflater.from( context );
        data = list;
    }

    public int getCount() {

        return data.size();
    }

    public Object getItem(int position) {

        return data.get( position );
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate( R.layout.hermes_item_emoji, null );
            // AbsListView.LayoutParams are used because a grid is the parent, and the height is
            // read from mItemHeight only at inflate time.
            convertView.setLayoutParams( new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight ) );
            viewHolder.iv_face = (ImageView) convertView.findViewById( R.id.item_iv_face );

            viewHolder.tv_exp = (TextView) convertView.findViewById( R.id.tv_exp );
            viewHolder.rl_parent = (RelativeLayout) convertView.findViewById( R.id.rl_parent );
            convertView.setTag( viewHolder );
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final EmojiModel emojiModel = data.get( position );
        // empty grid cells are filled with null entries
        viewHolder.tv_exp.setText( emojiModel != null ? emojiModel.name : null );
        if (emojiModel != null) {

            viewHolder.rl_parent.setBackgroundResource( R.drawable.hermes_iv_face );
            // Images are loaded only while a listener is set, so setOnItemListener must be called
            // before the grid first draws its cells.
            if (mOnItemListener != null && emojiModel.url != null) {
                // For example a url ending in "face/smile.png" yields "smile"; the url needs a dot
                // after its last slash, otherwise substring gets bad bounds and throws.
                String url = emojiModel.url;

                // the file name without extension is used as the mipmap resource name
                url = url.substring( url.lastIndexOf( "/" ) + 1, url.lastIndexOf( "." ) );

                // getIdentifier returns 0 when no mipmap of that name exists in the app package.
                int avatarResId = mContext.getResources().getIdentifier( url,
                        "mipmap", mContext.getPackageName() );
                viewHolder.iv_face.setImageResource( avatarResId );
            }
            // The listener is attached on every bind, so a recycled view reports the model now at
            // this position, not the one it was first built for.
            convertView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnItemListener != null)
                        mOnItemListener.onEmojiItemClick( emojiModel );
                }
            } );

        }

        return convertView;
    }

    /**
     * Stores the cell height and makes the grid rebind its cells.
     */
    public void setHeight(int height, int margin) {

        mItemHeight = height;
        notifyDataSetChanged();
    }

    public void setOnItemListener(IView onItemListener) {
        this.mOnItemListener = onItemListener;
    }

    /**
     * Receives cell clicks and also gates image loading in getView.
     */
    IView mOnItemListener;

    /**
     * Cached in the view's tag so recycled cells skip the findViewById lookups.
     */
    class ViewHolder {

        public ImageView iv_face;
        public RelativeLayout rl_parent;

        public TextView tv_exp;

    }
}
