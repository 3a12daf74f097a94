/*
 * Names the thumbnail folder under the app cache directory. getCacheDir creates the folder on
 * demand, and clearCache deletes it with its files and also empties BitmapLoader's memory cache.
 */
package com.baijiahulian.common.filebrowser;

import android.content.Context;

import java.io.File;

/**
 * 文件浏览的缩略图缓存（应用缓存目录下的 filebrowser_thumbs）
 */
public class CacheManager {

    private File mCacheDir;

    public CacheManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), "filebrowser_thumbs");
    }

    public File getCacheDir() {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        return mCacheDir;
    }

    /** 删除缓存 */
    public void clearCache() {
        FileUtils.delete(mCacheDir.getAbsolutePath());
        BitmapLoader.clear();
    }
}
