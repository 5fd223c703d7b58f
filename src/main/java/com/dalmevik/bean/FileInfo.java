/*
 * Describes a file entry: a name, path and size, flagged as a file.
 */
package com.dalmevik.bean;

public class FileInfo extends BaseInfo {

	public FileInfo(String name, String path,int fileSize) {
		super(name,path);
		this.fileSize = fileSize; 
		isFile =true;
	}
}
