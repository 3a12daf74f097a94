/*
 * Stand-in for ShareSDK's Platform (not served by Maven Central). None of the share targets
 * (WeChat, Weibo, QQ, SMS and mail through ShareSDK) can be reached here, so share() reports an
 * error for the platform to its listener, on the main thread, as ShareSDK does when a client is
 * missing.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(Context context, String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /**
     * The params are never read, so nothing a caller sets changes the outcome. With no listener
     * set, the call has no effect at all, unlike ShareSDK, which still shares.
     */
    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(Platform.this, ACTION_SHARE,
                            new IllegalStateException(mName + " 客户端不可用"));
                }
            }
        });
    }

    /** The content of one share; each platform's ShareParams extends it. */
    public static class ShareParams {
        /**
         * Filled by the setters but never read back.
         */
        private final HashMap<String, Object> mParams = new HashMap<String, Object>();

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            mParams.put("titleUrl", titleUrl);
        }

        public void setSite(String site) {
            mParams.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            mParams.put("siteUrl", siteUrl);
        }

        public void setImageUrl(String imageUrl) {
            mParams.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            mParams.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            mParams.put("url", url);
        }

        public void setAddress(String address) {
            mParams.put("address", address);
        }

        public void setShareType(int shareType) {
            mParams.put("shareType", shareType);
        }
    }
}
