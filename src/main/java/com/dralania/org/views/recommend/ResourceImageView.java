/*
 * Loads an image from a URI or URL string, asking the image library for a size-limited thumbnail
 * when both thumbnail dimensions from XML attributes are positive. The XML constructor reads a
 * default drawable, shape, thumbnail width and height and corner radius; the code-only constructor
 * leaves thumbnail limits off, so images load as plain ImageResource objects. A null URI or empty
 * URL clears the image.
 */
package com.dralania.org.views.recommend;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dralania.org.R;

import me.add1.resource.ImageResource;
import me.add1.widget.AsyncImageView;

/**
 * 显示资源图片
 * 如果有缩略图则显示比例为width:height的缩略图
 */
public class ResourceImageView extends AsyncImageView {

    int mThumbnailWidth = 0;

    int mThumbnailHeight = 0;

    /**
     * 默认裁减缩略图
     */
    boolean isCorp = true;

    /**
     * True only when both thumbnail dimensions are positive; selects the builder path when
     * loading.
     */
    boolean mIsValidate = false;

    public ResourceImageView(Context context) {
        super(context);
    }

    public ResourceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their index within R.styleable.ResourceImageView: 0 width, 1
        // height, 2 default drawable, 3 shape, 4 radius.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResourceImageView);
        int defId = typedArray.getResourceId(2, 0);
        int shape = typedArray.getInt(3, 0);
        // Absent values give 0, and match_parent or wrap_content give negative values, so in all
        // these cases thumbnail limits stay off.
        mThumbnailWidth = typedArray.getLayoutDimension(0, 0);
        mThumbnailHeight = typedArray.getLayoutDimension(1, 0);
        mRadius = typedArray.getLayoutDimension(4, 0);

        setShape(Shape.valueOf(shape));

        mIsValidate = (mThumbnailWidth > 0 && mThumbnailHeight > 0);

        // The radius is applied only when positive.
        if (mRadius > 0) {
            setRadius(mRadius);
        }

        if (defId != 0) {
            setDefaultDrawable(getResources().getDrawable(defId));
        }

        // Recycled after the last attribute read.
        typedArray.recycle();
    }

    public void setImageUri(Uri uri) {

        if (uri == null) {
            this.setResource(null);
            return;
        }

        ImageResource res;
        if (mIsValidate) {
            ImageResource.Builder builder = new ImageResource.Builder();
            builder.uri(uri)
                .limitHeight(mThumbnailHeight)
                .limitWidth(mThumbnailWidth)
                .supportThumb(true) // 显示缩略图
                .supportCorp(isCorp); // 裁减
            res = builder.build();
        } else {
            res = new ImageResource(uri);
        }

        setResource(res);
    }

    public void setImageUrl(String url) {

        // Catches both null and the empty string.
        if (TextUtils.isEmpty(url)) {
            this.setResource(null);
            return;
        }

        ImageResource res;
        if (mIsValidate) {
            ImageResource.Builder builder = new ImageResource.Builder();
            builder.uri(Uri.parse(url))
                .limitHeight(mThumbnailHeight)
                .limitWidth(mThumbnailWidth)
                .supportThumb(true) // 显示缩略图
                .supportCorp(isCorp); // 裁减

            res = builder.build();
        } else {
            // The plain path passes the string itself, while the thumbnail path parses it into a
            // Uri first.
            res = new ImageResource(url);
        }

        setResource(res);
    }
}
