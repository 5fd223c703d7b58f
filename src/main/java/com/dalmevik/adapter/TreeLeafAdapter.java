/*
 * List adapter for the course tree: rows come only from elements, the nodes on screen now, while
 * elementsData is handed back to callers who change elements on clicks and then refresh. Each row
 * is indented 40 pixels per level and shows a down or right arrow only for nodes that have
 * children.
 */
package com.dalmevik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevik.R;
import com.dalmevik.bean.LeafDao;

import java.util.List;

/**
 * 课程树: elements为显示中的节点, elementsData为全部节点; 名称按层级缩进, 可展开的节点显示展开或收起标记
 */
public class TreeLeafAdapter extends BaseAdapter {
	private List<LeafDao> elements;
	/**
	 * Returned through getElementsData; this class never reads it.
	 */
	private List<LeafDao> elementsData;
	private LayoutInflater inflater;

	public TreeLeafAdapter(List<LeafDao> elements, List<LeafDao> elementsData, LayoutInflater inflater) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
	}

	public List<LeafDao> getElements() {
		return elements;
	}

	public List<LeafDao> getElementsData() {
		return elementsData;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so a node's id changes when rows are inserted or removed above
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every field below is set on each call and a recycled row keeps
		// nothing from its former node.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_constact_group, parent, false);
		}
		LeafDao element = elements.get(position);
		ImageView indicator = convertView.findViewById(R.id.group_indicator);
		TextView name = convertView.findViewById(R.id.group_name);
		// Level 0 has no indent and level 2 gets 80 pixels on the left; the other sides are reset
		// to 0.
		convertView.setPadding(40 * element.getLevel(), 0, 0, 0);
		name.setText(element.getContentLeaf().getInfo().getName());
		if (element.isHasChildren()) {
			indicator.setVisibility(View.VISIBLE);
			indicator.setImageResource(element.isExpanded() ? R.drawable.qb_down : R.drawable.qb_right);
		} else {
			// INVISIBLE, not GONE, keeps the arrow's space, so names at the same level line up.
			indicator.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
