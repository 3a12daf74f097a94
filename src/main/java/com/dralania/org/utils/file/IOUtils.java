/*
 * Small stream helpers: copying one stream into another in 1024-byte chunks, reading a whole file
 * into memory, and closing resources without throwing.
 */
package com.dralania.org.utils.file;

import com.dralania.org.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    /**
     * 关闭Closeable对象
     *
     * @param closeable Closeable对象
     */
    public static void closeSilently(Closeable closeable) {
        // Close failures are logged and dropped so they cannot mask an exception from the main
        // work in a finally block.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DLog.e("error:" + e, e);
            }
        }
    }

    /**
     * 写入到流
     *
     * @param os
     * @param is
     * @throws IOException
     */
    public static void writeToStream(OutputStream os, InputStream is) throws IOException {
        byte[] buf = new byte[1024];
        int size = -1;
        // read returns -1 at end of stream, which ends the loop; neither stream is closed here, so
        // callers close both.
        while ((size = is.read(buf)) > 0) {
            os.write(buf, 0, size);
            os.flush();
        }
        os.flush();
    }

    /**
     * 读取文件
     *
     * @param f
     * @return
     */
    public static byte[] readFile(File f) {
        InputStream is = null;
        ByteArrayOutputStream os = null;
        // Stays null if the file cannot be opened or read, so callers get null rather than an
        // exception.
        byte[] bytes = null;
        try {
            is = new FileInputStream(f);
            os = new ByteArrayOutputStream();
            IOUtils.writeToStream(os, is);
            bytes = os.toByteArray();
        } catch (FileNotFoundException e) {
            DLog.e("error:" + e, e);
        } catch (IOException e) {
            DLog.e("error:" + e, e);
        } finally {
            IOUtils.closeSilently(os);
            IOUtils.closeSilently(is);
        }
        return bytes;
    }
}
