/*
 * Describes a folder entry: a name and path, flagged as not a file.
 */
package com.dalmevik.bean;

public class FolderInfo extends BaseInfo {

	public FolderInfo(String name,String path) {
		super(name,path);
		isFile =false;
	}
}
