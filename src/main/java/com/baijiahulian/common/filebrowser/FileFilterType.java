package com.baijiahulian.common.filebrowser;

/**
 *
 *	文件过滤
 */

public enum FileFilterType {
	/** 图片文件 */
	image,
	/** Application */
	application,
	/** 音频文件 */
	audio,
	/** 视频文件 */
	video,
	/** Document */
	doc
}
