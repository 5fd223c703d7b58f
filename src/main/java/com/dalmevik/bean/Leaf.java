/*
 * Immutable pair of an entry's info and an int type code, read through getInfo.
 */
package com.dalmevik.bean;

/**
 * Wraps a tree entry's info with its type code.
 */
public class Leaf {
	private BaseInfo info;
	private int type;

	public Leaf(BaseInfo info, int type) {
		this.info = info;
		this.type = type;
	}

	public BaseInfo getInfo() {
		return info;
	}
}
