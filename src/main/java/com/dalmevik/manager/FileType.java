/*
 * Sorts files by the text after the last dot, lower-cased, against fixed lists: several extensions
 * each for video and audio, and only pdf for documents.
 */
package com.dalmevik.manager;

import java.util.Arrays;
import java.util.List;

/**
 * 按扩展名判断文件类型; 文档只有PDF(由PdfViewActivity打开)
 */
public class FileType {
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "flv", "mkv", "mov", "wmv", "rmvb");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "wma", "aac", "m4a", "ogg", "amr");

	private static String extension(String fileName) {
		// With no dot, lastIndexOf gives -1 and the whole name is taken, so "MP4" counts as video;
		// "lesson.PDF" gives "pdf"; a null name throws.
		return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
	}

	public static boolean isDocumentFileType(String fileName) {
		return extension(fileName).equals("pdf");
	}

	public static boolean isVideoFileType(String fileName) {
		return VIDEO.contains(extension(fileName));
	}

	public static boolean isAudioFileType(String fileName) {
		return AUDIO.contains(extension(fileName));
	}
}
