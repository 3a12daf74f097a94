/*
 * Builds a display file name that adds a numeric suffix when the same name needs a distinct
 * variant.
 */
package com.baijiahulian.common.filebrowser;

import java.io.File;

/**
 * 
 *	文件名对象   fileName（index）    文件名称（位置）
 * 
 */

public class FileName {
	/** 点 */
	private static final String POINT = ".";
	/** 文件名称 */
	private String name = null;
	/** 文件表示  0表示首次创建 */
	private int index = 0;
	/** 文件 */
	private File file = null;	
	/**
	 * @return index
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * @param index 要设置的 index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * @param name 要设置的 name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * 
	 * @return 取fileName
	 */
	public String getName() {
		// Index 0 returns the name unchanged. Otherwise the suffix goes before the last dot:
		// "a.b.txt" with index 2 gives "a.b(2).txt", and "readme" with index 1 gives "readme(1)".
		// When the only dot is the first character, as in ".nomedia", the current milliseconds and
		// an underscore are prefixed instead.
		String fileName ;
		if (index == 0) {
			fileName = name;
		}else {
			if (name.indexOf(POINT) == -1) {
				fileName = name + "(" + index + ")";
			}else {
				if (name.lastIndexOf(POINT) != 0) {
					String str1 = name.substring(0, name.lastIndexOf(POINT));
					String str2 = name.substring(name.lastIndexOf(POINT));
					fileName = str1 + "(" + index + ")" + str2;
				}else {
					fileName = System.currentTimeMillis() + "_" + name;
				}
			}
		}
		return fileName;
	}
}
