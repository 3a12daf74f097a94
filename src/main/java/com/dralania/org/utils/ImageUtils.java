/*
 * Builds resized image URLs by appending a fixed sizing suffix that contains the requested width
 * and height to the given URL, and returns null for a null URL.
 */
package com.dralania.org.utils;

public class ImageUtils {
    public static String handleImageUrl(String imgUrl, int width, int height) {
        String imageUrl = null;
        if (imgUrl != null) {
            StringBuffer sb = new StringBuffer(imgUrl);
            if (imgUrl.endsWith("jpg")) {
                imageUrl = sb.append("@1e_" + width + "w_" + height + "h_1c_0i_1o_60Q_1x.jpg").toString();
            } else if (imgUrl.endsWith("jpeg")) {
                imageUrl = sb.append("@1e_" + width + "w_" + height + "h_1c_0i_1o_60Q_1x.jpeg").toString();
            } else {
                imageUrl = sb.append("@1e_" + width + "w_" + height + "h_1c_0i_1o_60Q_1x.png").toString();
            }
        }
        return imageUrl;
    }

    public static String handleTeacherPhotoImageUrl(String imgUrl, int width, int height) {
        String imageUrl = null;
        if (imgUrl != null) {
            StringBuffer sb = new StringBuffer(imgUrl);
            if (imgUrl.endsWith("jpg")) {
                // Differs from handleImageUrl only in the 90Q part of the suffix.
                imageUrl = sb.append("@1e_" + width + "w_" + height + "h_1c_0i_1o_90Q_1x.jpg").toString();
            } else if (imgUrl.endsWith("jpeg")) {
                imageUrl = sb.append("@1e_" + width + "w_" + height + "h_1c_0i_1o_90Q_1x.jpeg").toString();
            } else {
                imageUrl = sb.append("@1e_" + width + "w_" + height + "h_1c_0i_1o_90Q_1x.png").toString();
            }
        }
        return imageUrl;
    }

    public static String handleArticleImageUrl(String imgUrl, int width, int height) {
        String imageUrl = null;
        if (imgUrl != null) {
            StringBuffer sb = new StringBuffer(imgUrl);
            // Always ends in jpg, whatever the input extension.
            imageUrl = sb.append("@1e_" + width + "w_" + height + "h_2x_70Q_0i_1e_1c_1wh_1pr.jpg").toString();
        }
        return imageUrl;
    }
}
