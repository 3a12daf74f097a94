/*
 * Stores downloaded images in a disk LRU cache capped at 20 MB and keyed by the MD5 of each URL,
 * and decodes them back as bitmaps shrunk toward the screen size. A lazily created singleton opens
 * the cache once, in its constructor, in the directory FileManager supplies. add streams bytes
 * into value 0 of a new entry and commits it. get reads the snapshot's file and decodes it through
 * getImage, which measures the image first and then picks a power-of-two sample size with
 * calculateInSampleSize. If opening the cache throws, the error is only printed and mDiskCache
 * stays null.
 */
package com.dralania.org.activity.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dralania.org.App;
import com.dralania.org.utils.MD5;
import com.dralania.org.utils.disklrucache.DiskLruCache;
import com.dralania.org.utils.file.FileManager;
import com.dralania.org.views.recommend.DipPixUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageBrowserManager {

    public static final int MAX_DISK_IMAGE_SIZE = 20 * 1024 * 1024; // 缓存动态最大20M

    private static ImageBrowserManager mInstance;
    /**
     * Captured once at construction and used as the decode limits in get, so a later rotation does
     * not change them.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    private static final Object mLock = new Object();

    // size limit 20M
    private DiskLruCache mDiskCache;

    private ImageBrowserManager() {
        mScreenWidth = DipPixUtil.getWindowDiaplay(App.getInstance()).getWidth();
        mScreenHeight = DipPixUtil.getWindowDiaplay(App.getInstance()).getHeight();

        try {
            // Version 1 and one value per entry, which is why every method here reads or writes
            // index 0.
            mDiskCache = DiskLruCache.open(FileManager.getInstance().getImageDiscCacheAware().getDir(), 1, 1,
                    MAX_DISK_IMAGE_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static ImageBrowserManager getInstance() {
        // Locking on a static object keeps two threads from both seeing null and building two
        // instances.
        synchronized (mLock) {
            if (mInstance == null) {
                mInstance = new ImageBrowserManager();
            }
        }
        return mInstance;
    }

    /**
     * Entries are keyed by the URL's MD5 rather than the raw URL, so the same URL always maps to
     * the same entry.
     */
    public String getImageKey(String url) {
        return MD5.getMD5(url);
    }

    public void remove(String url) {
        try {
            mDiskCache.remove(getImageKey(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void add(String url, InputStream is) {
        DiskLruCache.Editor editor = null;
        try {
            editor = mDiskCache.edit(getImageKey(url));
            OutputStream outputStream = editor.newOutputStream(0);

            saveStreamToStream(is, outputStream);

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Aborting releases the edit so a half-written entry is not kept.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 打开该url对应条目的编辑器并返回其脏文件，失败时返回null。
     */
    public File getDirtyFile(String url) {
        DiskLruCache.Editor editor = null;
        File dirtyFile;
        try {
            editor = mDiskCache.edit(getImageKey(url));
            dirtyFile = editor.getDirtyFile(0);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Any failure yields null, so callers must check the result before using the file.
            dirtyFile = null;
        }
        return dirtyFile;
    }

    public Bitmap get(String url) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            DiskLruCache.Snapshot snapshot = mDiskCache.get(getImageKey(url));

            // 当SnapShot为null的时候缓存有可能被清理了。所以一定要判断存在
            if (snapshot != null) {
                File file = snapshot.getFile(0);

                // Decodes straight from the cached file's path rather than through a stream from
                // the snapshot.
                bmp = getImage(file.getAbsolutePath(), mScreenWidth, mScreenHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bmp;
    }

    /**
     * Copies byte by byte through 8 KB buffers, then flushes. Closing the buffered wrappers also
     * closes both streams passed in, so callers must not reuse them. IOExceptions are printed, not
     * thrown.
     */
    public void saveStreamToStream(InputStream is, OutputStream os) {

        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {

            in = new BufferedInputStream(is, 8 * 1024);
            out = new BufferedOutputStream(os, 8 * 1024);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getImage(String srcPath, int limit_width, int limit_height) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode returns no pixels and only fills outWidth
        // and outHeight for the sample-size calculation.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        newOpts.inSampleSize = calculateInSampleSize(newOpts, limit_width, limit_height);
        newOpts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * Doubles the sample size until half the image, divided by it, fits both limits. For example,
     * a 4000x3000 image against 1080x1920 gives halves of 2000x1500. At 1, 2000 exceeds 1080, so
     * it becomes 2. Then 1000 and 750 both fit, so 2 is returned and the image decodes at
     * 2000x1500. An image already within the limits keeps 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options op, int reqWidth, int reqHeight) {
        final int width = op.outWidth;
        final int height = op.outHeight;
        int in = 1;
        if (width > reqWidth || height > reqHeight) {
            int halfWidth = width / 2;
            int halfHeight = height / 2;
            while ((halfWidth / in) > reqWidth || (halfHeight / in) > reqHeight) {
                in *= 2;
            }
        }
        return in;
    }

}
