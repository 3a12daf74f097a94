package com.baijiahulian.common.filebrowser;

/**
 *
 * 	 文件类型
 * 
 */

public enum FileType {
	/** 文件夹 */
	floder,
	/** 图片文件 */
	image,
	/** Application */
	application,
	/** 音频文件 */
	audio,
	/** 视频文件 */
	video,
	/** Document文档*/
	doc,
	/** Txt文档*/
	txt,
	/** Ppt文档*/
	ppt,
	/** Xls文档*/
	xls,
	/** Pdf文档*/
	pdf,
	/** 其他*/
	other
}
