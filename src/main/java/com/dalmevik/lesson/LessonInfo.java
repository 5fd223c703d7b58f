/*
 * Record of one lesson, with url and file name; id is kept in the record, and no method here reads
 * it.
 */
package com.dalmevik.lesson;

/**
 * 我的课程中的一条记录, 由LessonManager存入数据库
 */
public class LessonInfo {
	private int id;
	private String url;
	private String fileName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
