/*
 * Rewrites an image URL before it is loaded by appending a size suffix built from the options'
 * image size; the URL comes back unchanged when the options, the size or the URL are missing, the
 * flag is off, or the URL already contains "@".
 */
package com.baijiahulian.common.image.utils;

import com.baijiahulian.common.image.CommonImageView;
import com.baijiahulian.common.image.ImageLoader;
import com.baijiahulian.common.image.ImageOptions;

public class BJAliyunImageUrlProcessor implements ImageLoader.IUrlProcessor {

    @Override
    public String filter(CommonImageView civ, String url, ImageOptions options) {
        if (options != null && options.isEnableAliyunImage() && options.getImageSize() != null && url != null && url.length() != 0) {
            // 已带处理参数的地址不再追加
            if (!url.contains("@")) {
                ImageOptions.ImageSize imageSize = options.getImageSize();

                // Height goes before width, and the fixed tokens are added as they are: height 200
                // and width 100 turn "a.jpg" into "a.jpg@200h_100w_0e_1l".
                StringBuffer buffer = new StringBuffer(url);
                buffer.append("@");
                buffer.append(imageSize.getHeight()).append("h");
                buffer.append("_");
                buffer.append(imageSize.getWidth()).append("w");
                buffer.append("_");
                buffer.append("0e");
                buffer.append("_");
                buffer.append("1l");

                url = buffer.toString();
            }
        }

        return url;
    }
}
