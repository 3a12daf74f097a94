package com.dralania.org.utils.file;

import java.io.File;

/**
 * Name-keyed file cache; names are mapped to files by each implementation.
 */
public interface IDiscCacheAware {
    /**
     * 删除指定文件
     *
     * @param name 文件名称
     */
    public void deleteFile(String name);

    /**
     * 清除所有文件
     *
     */
    public void clear();

    /**
     * 复制文件
     *
     * @param oldFilePath 旧文件路径
     * @param newFile 新文件名称
     */
    public void copyFile(String oldFilePath, String newFile);

    /**
     * 获取文件
     *
     * @param name 文件名称
     * @return File
     */
    public File get(String name);

    /**
     * 存储文件
     *
     * @param name
     * @param file
     */
    public void put(String name, File file);

    /**
     * 写文件
     *
     * @param name
     * @param data
     * @return String ,文件路径
     */
    public String writeToFile(String name, byte[] data);

    /**
     * 写入字符串
     * @param name
     * @param value
     * @return
     */
    public String writeToFile(String name, String value);

}
