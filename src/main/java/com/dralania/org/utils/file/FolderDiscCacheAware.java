/*
 * Stores cache entries as files in one folder, naming each file by passing its key through the
 * filename generator. Each lookup goes through get, which deletes a file untouched for five days
 * and otherwise resets its modification time, so expiry slides forward on each access. Strings are
 * written as generator-encoded bytes and decoded again on read, while byte arrays are stored as
 * given. Read and write failures are logged and reported as a null result rather than thrown.
 */
package com.dralania.org.utils.file;

import com.dralania.org.utils.DLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FolderDiscCacheAware extends BaseDiscCacheAware {
    /**
     * Five days in milliseconds: 5 × 24 × 60 × 60 × 1000 = 432,000,000.
     */
    public static final long FILE_EXPIRATION_TIME = 5 * 24L * 60L * 60L * 1000L;

    public FolderDiscCacheAware(String cacheDir, FilenameGenerator filenameGendertor) {
        super(cacheDir, filenameGendertor);
    }

    @Override
    public String writeToFile(String name, String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        // getBytes here and new String in readAsStr both use the platform default charset, so text
        // round-trips only when that default is the same.
        return writeToFile(name, mFilenameGenerator.encode(value.getBytes()));
    }

    /**
     * 写文件
     *
     * @param name
     * @param data
     * @return String ,文件路径
     */
    @Override
    public String writeToFile(String name, byte[] data) {
        File f = null;
        InputStream is = null;
        OutputStream os = null;
        String filepath = null;
        try {
            // get may delete an expired file first; FileOutputStream then creates or truncates it,
            // and the explicit timestamp restarts its five-day window.
            f = get(name);
            DLog.d("writeFile :" + f.getAbsolutePath() );
            is = new ByteArrayInputStream(data);
            os = new FileOutputStream(f);
            IOUtils.writeToStream(os, is);
            f.setLastModified(System.currentTimeMillis());//设置文件修改时间
            filepath = f.getAbsolutePath();
        } catch (FileNotFoundException e) {
            DLog.e("error:" + e , e);
        } catch (IOException e) {
            DLog.e("error:" + e , e);
        } finally {
            IOUtils.closeSilently(os);
            IOUtils.closeSilently(is);
        }
        return filepath;
    }

    /**
     * 拷贝文件
     *
     * @param oldFilePath
     * @param newFile
     */
    @Override
    public void copyFile(String oldFilePath, String newFile) {
        InputStream is = null;
        OutputStream os = null;
        try {
            File oldFile = new File(oldFilePath);
            // Only the destination name goes through the generator; the source path is opened
            // exactly as given.
            File newFiles = new File(mCacheDir, mFilenameGenerator.generator(newFile));
            is = new FileInputStream(oldFile);
            os = new FileOutputStream(newFiles);
            IOUtils.writeToStream(os, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeSilently(os);
            IOUtils.closeSilently(is);
        }
    }

    /**
     * 读取字节数组
     *
     * @param name
     * @return byte[]
     */
    @Override
    public byte[] readAsBytes(String name) {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        byte[] bytes = null;
        try {
            File f = get(name);
            // An expired file has already been deleted by get, so expired and absent entries both
            // return null.
            if (f.exists()) {
                is = new FileInputStream(f);
                os = new ByteArrayOutputStream();
                IOUtils.writeToStream(os, is);
                bytes = os.toByteArray();
            }
        } catch (FileNotFoundException e) {
            DLog.e("error:" + e.getMessage(), e);
        } catch (IOException e) {
            DLog.e("error:" + e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(os);
            IOUtils.closeSilently(is);
        }
        return bytes;
    }

    @Override
    public String readAsStr(String name) {
        byte[] byte_ = readAsBytes(name);
        return byte_ == null ? null : new String(mFilenameGenerator.decode(byte_));
    }

    @Override
    public File get(String name) {
        File file =  new File(mCacheDir, mFilenameGenerator.generator(name));
        if (file != null) {
            // A missing file reports a lastModified of 0, so it falls into the delete branch,
            // which then does nothing; the returned File may not exist.
            long l = file.lastModified();
            if((System.currentTimeMillis() - l) >= FILE_EXPIRATION_TIME)//5天有效期
                file.delete();
            else{
                file.setLastModified(System.currentTimeMillis());
            }
        }
        return file;
    }

    @Override
    public void put(String name, File file) {
    }

    @Override
    public void deleteFile(String name) {
        // Unlike get, this skips the expiry check and deletes whatever file the name maps to.
        File file = new File(mCacheDir, mFilenameGenerator.generator(name));
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
