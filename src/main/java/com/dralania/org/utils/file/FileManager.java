/*
 * Provides one lazily created instance holding three disk caches, for images, data and videos,
 * each in its own subfolder under the storage cache path. Whether those caches are folder-backed
 * or no-op is decided from the external storage mount state when the instance is created. Creating
 * an instance also starts a background thread that deletes files older than the expiration time
 * from the three folders, in addition to the per-lookup expiry check that the folder cache applies
 * on each get.
 */
package com.dralania.org.utils.file;

import android.os.Environment;

import com.dralania.org.utils.StorageUtils;

import java.io.File;

public class FileManager {
    private BaseDiscCacheAware mImgDiscCacheAware;
    private BaseDiscCacheAware mDataDiscCacheAware;
    private BaseDiscCacheAware mVideoDiscCacheAware;
    private static FileManager mInstance  = null;
    private static final Object mLock     = new Object();
    public static final String  APPLICATION_CACHE_FOLDER = "/.education";
    public static final String  DATA_FOLDER = ".data/";
    public static final String  IMAGE_FOLDER = ".images/";
    public static final String  VIDEO_FOLDER = ".videos/";

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock keeps two racing threads from each building one.
     */
    public static FileManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    initFileManager();
                }
            }
        }
        return mInstance;
    }

    private static void initFileManager() {
        // 1、检查sdcard的挂载状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mInstance = new FileManager(true);
        } else {
            mInstance = new FileManager(false);
        }
    }

    /**
     * The caches are set up synchronously, but the expired-file sweep runs on a new thread, so
     * callers may still see old files until it finishes; any exception there is only printed.
     */
    public FileManager(boolean sdMount) {
        setSdMount(sdMount);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    clearCache();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setSdMount(boolean sdMount) {
        String cardPath = StorageUtils.getCachePath();
        String DIR = StorageUtils.getCachePath() + APPLICATION_CACHE_FOLDER + File.separator;
        // No-op caches are used only when storage is unmounted and no cache path is available;
        // either one alone yields folder-backed caches. With a cache path of /x, images go to
        // /x/.education/.images/.
        if (!sdMount && cardPath == null) {
            mImgDiscCacheAware = new NoneDiscCacheAware(DIR + IMAGE_FOLDER, new NullFilenameGenerator());
            mDataDiscCacheAware = new NoneDiscCacheAware(DIR + DATA_FOLDER, new NullFilenameGenerator());
            mVideoDiscCacheAware = new NoneDiscCacheAware(DIR + VIDEO_FOLDER, new NullFilenameGenerator());
        } else {
            mImgDiscCacheAware = new FolderDiscCacheAware(DIR + IMAGE_FOLDER, new MD5FilenameGenerator());
            // Data entries keep their given names as file names, while image and video names pass
            // through MD5FilenameGenerator.
            mDataDiscCacheAware = new FolderDiscCacheAware(DIR + DATA_FOLDER, new NullFilenameGenerator());
            mVideoDiscCacheAware = new FolderDiscCacheAware(DIR + VIDEO_FOLDER, new MD5FilenameGenerator());
        }
    }

    public BaseDiscCacheAware getImageDiscCacheAware() {
        return mImgDiscCacheAware;
    }

    public BaseDiscCacheAware getDataDiscCacheAware(){
        return mDataDiscCacheAware;
    }

    public BaseDiscCacheAware getVideoDiscCacheAware(){
        return mVideoDiscCacheAware;
    }

    private void clearCache() {
        File imageDir = new File(Environment.getExternalStorageDirectory().toString() + APPLICATION_CACHE_FOLDER + java.io.File.separator + IMAGE_FOLDER);
        File[] imageFile = imageDir.listFiles();
        // The null check in the loop condition skips folders that do not exist or cannot be
        // listed.
        for(int i = 0; imageFile != null && i < imageFile.length; i++) {
            long l = imageFile[i].lastModified();
            if((System.currentTimeMillis() - l) >= FolderDiscCacheAware.FILE_EXPIRATION_TIME)//5天有效期
                imageFile[i].delete();
        }

        File dataDir = new File(Environment.getExternalStorageDirectory().toString() + APPLICATION_CACHE_FOLDER + java.io.File.separator + DATA_FOLDER);
        File[] dataFile = dataDir.listFiles();
        for(int i = 0; dataFile != null && i < dataFile.length; i++) {
            long l = dataFile[i].lastModified();
            if((System.currentTimeMillis() - l) >= FolderDiscCacheAware.FILE_EXPIRATION_TIME) //5天有效期
                dataFile[i].delete();
        }

        File movieDir = new File(Environment.getExternalStorageDirectory().toString() + APPLICATION_CACHE_FOLDER + java.io.File.separator + VIDEO_FOLDER);
        File[] movieFile = movieDir.listFiles();
        for(int i = 0; movieFile != null && i < movieFile.length; i++) {
            long l = movieFile[i].lastModified();
            if((System.currentTimeMillis() - l) >= FolderDiscCacheAware.FILE_EXPIRATION_TIME) //5天有效期
                movieFile[i].delete();
        }
    }

}
