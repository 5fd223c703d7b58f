/*
 * Holds a course tree entry's name and path, fixed at construction, plus an isFree flag, which is
 * the only field that can change afterwards.
 */
package com.dalmevik.bean;

/**
 * Name and backslash-separated path of a course tree entry; FileInfo and FolderInfo set isFile.
 */
public class BaseInfo {
	protected String name;
	protected String path;
	/**
	 * fileSize and isFile are never assigned in this class, so they stay 0 and false unless a
	 * subclass sets them.
	 */
	protected int fileSize;
	protected boolean isFile;
	protected boolean isFree;

	public BaseInfo(String name, String path) {
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setIsFree(boolean isFree) {
		this.isFree = isFree;
	}
}
