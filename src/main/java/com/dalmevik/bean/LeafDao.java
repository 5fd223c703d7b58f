/*
 * Node of the flattened course tree: every field is fixed at construction except the expanded
 * flag, which setExpanded changes as the node opens and closes.
 */
package com.dalmevik.bean;

/**
 * One node of the course tree: its leaf, its level (0 for top folders), its id, its parent's id (-1
 * at the top), whether a click expands it, and whether it is expanded now.
 */
public class LeafDao {
	private Leaf contentLeaf;
	/**
	 * TreeLeafAdapter multiplies this by 40 pixels for the row indent.
	 */
	private int level;
	private int id;
	private int parentId;
	/**
	 * Decides whether the row shows an arrow at all; isExpanded then picks its direction.
	 */
	private boolean hasChildren;
	private boolean isExpanded;

	public LeafDao(Leaf contentLeaf, int level, int id, int parentId, boolean hasChildren, boolean isExpanded) {
		this.contentLeaf = contentLeaf;
		this.level = level;
		this.id = id;
		this.parentId = parentId;
		this.hasChildren = hasChildren;
		this.isExpanded = isExpanded;
	}

	public Leaf getContentLeaf() {
		return contentLeaf;
	}

	public int getLevel() {
		return level;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
}
