/*
 * Supplies shared image-loading options for user heads, group heads, big images and small images.
 * Each is built on first request and cached in a static map keyed by a private type constant.
 * Later calls for the same type return the cached object, so every caller shares one ImageOptions
 * instance per type.
 */
package com.dralania.org.utils;

import com.baijiahulian.common.image.ImageOptions;
import com.dralania.org.R;

import java.util.HashMap;
import java.util.Map;

public class ImageOptionsFactory {

    /**
     * Lives for the whole process and nothing removes entries, so at most four options objects are
     * ever stored, one per type constant.
     */
    private static final  Map<Integer, ImageOptions> map = new HashMap<>();

    private final static int TYPE_USER_HEAD = 1;
    private final static int TYPE_USER_BIG_IMAGE = 2;
    private final static int TYPE_USER_SMALL_IMAGE = 3;
    private final static int TYPE_GROUP_HEAD = 4;

    /**
     * 获取头像的默认配置
     * @return
     */
    public static ImageOptions getUserHeadOptions() {
        ImageOptions imageOptions;

        if(map.containsKey(TYPE_USER_HEAD)) {
            imageOptions = map.get(TYPE_USER_HEAD);
        } else {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            // Head options set the same placeholder for loading, failure and empty, so a missing
            // head image looks the same as a loading one.
            imageOptions = builder.setImageOnLoading(R.drawable.ic_default_user_head)
                    .setImageOnFail(R.drawable.ic_default_user_head)
                    .setImageOnEmpty(R.drawable.ic_default_user_head)
                    .build();

            map.put(TYPE_USER_HEAD, imageOptions);
        }

        return imageOptions;
    }

    /**
     * 获取大图的默认配置
     * @return
     */
    public static ImageOptions getBigImageOptions() {
        ImageOptions imageOptions;

        if(map.containsKey(TYPE_USER_BIG_IMAGE)) {
            imageOptions = map.get(TYPE_USER_BIG_IMAGE);
        } else {
            // Big and small options are built with the same settings but cached under separate
            // keys, so changing one type here leaves the other untouched.
            imageOptions = new ImageOptions.Builder()
                    .setImageOnLoading(R.drawable.ic_img_loading)
                    .setImageOnFail(R.drawable.ic_img_failure)
                    .build();

            map.put(TYPE_USER_BIG_IMAGE, imageOptions);
        }

        return imageOptions;
    }

    /**
     * 获取小图的默认配置
     * @return
     */
    public static ImageOptions getSmallImageOptions() {
        ImageOptions imageOptions;

        if(map.containsKey(TYPE_USER_SMALL_IMAGE)) {
            imageOptions = map.get(TYPE_USER_SMALL_IMAGE);
        } else {
            imageOptions = new ImageOptions.Builder()
                    .setImageOnLoading(R.drawable.ic_img_loading)
                    .setImageOnFail(R.drawable.ic_img_failure)
                    .build();

            map.put(TYPE_USER_SMALL_IMAGE, imageOptions);
        }

        return imageOptions;
    }

    public static ImageOptions getGroupHeadOptions() {
        ImageOptions imageOptions;

        if(map.containsKey(TYPE_GROUP_HEAD)) {
            imageOptions = map.get(TYPE_GROUP_HEAD);
        } else {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            // Follows the same three-state placeholder pattern as user heads, using the group head
            // drawable.
            imageOptions = builder.setImageOnLoading(R.drawable.ic_default_group_head)
                    .setImageOnFail(R.drawable.ic_default_group_head)
                    .setImageOnEmpty(R.drawable.ic_default_group_head)
                    .build();

            map.put(TYPE_GROUP_HEAD, imageOptions);
        }
        return imageOptions;
    }

}
