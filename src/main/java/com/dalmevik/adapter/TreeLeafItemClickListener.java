/*
 * Handles taps on a tree of LeafDao rows held by a TreeLeafAdapter. Rows are read from
 * getElements, which is edited in place and then redrawn. Children are looked up in
 * getElementsData by matching parentId to the tapped item's id. A node flagged as having children
 * toggles: collapsing removes the deeper rows below it, and expanding inserts its direct children
 * after it. Any other node hands its children to ApplicationData and opens FileListActivity.
 */
package com.dalmevik.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalmevik.R;
import com.dalmevik.activity.FileListActivity;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.bean.LeafDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 叶子项的点击监听器.
 * 如果点击的项有子项那么就相应的展开或者收缩, 否则把它的子项交给ApplicationData并打开文件列表
 *
 */
public class TreeLeafItemClickListener implements AdapterView.OnItemClickListener {

    private TreeLeafAdapter leafAdapter;

    public TreeLeafItemClickListener(TreeLeafAdapter leafAdapter) {
        this.leafAdapter = leafAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {

        LeafDao element = (LeafDao) leafAdapter.getItem(position);
        List<LeafDao> elements = leafAdapter.getElements();
        List<LeafDao> elementsData = leafAdapter.getElementsData();
        ArrayList<LeafDao> childElements = new ArrayList<LeafDao>();
        if (!element.isHasChildren()) {
        	childElements.clear();
        	for(LeafDao e:elementsData){
        		if (e.getParentId()==element.getId()){
        			childElements.add(e);
        		}	
        	}
			// Only a non-empty child list replaces ApplicationData's list data. If none is found,
			// the previous list stays and the file list still opens.
			if(childElements.size()>0)
				ApplicationData.getInstance().setListData(childElements);
        	openFileList(view);
        }
        else if (element.isExpanded()) {
            element.setExpanded(false);
            ArrayList<LeafDao> elementsToDel = new ArrayList<LeafDao>();
            // Removes the following rows that are deeper than the tapped one, stopping at the
            // first row of equal or lesser level. Example: a level 0 row at position 2, followed
            // by levels 1, 2, 1, 0 at positions 3 to 6, removes rows 3 to 5.
            for (int i = position + 1; i < elements.size(); i++) {
                if (element.getLevel() < elements.get(i).getLevel()) {
                    elementsToDel.add(elements.get(i));
                } else {
                    break;
                }
            }
            elements.removeAll(elementsToDel);
            leafAdapter.notifyDataSetChanged();
        } else {
            element.setExpanded(true);
            int i=1;
            for(LeafDao e:elementsData){
        		if (e.getParentId()==element.getId()){
        			// Children are inserted collapsed, in elementsData order, so their own
        			// children stay hidden until tapped.
        			e.setExpanded(false);
            		elements.add(position + i,e);
            		i++;
        		}	
        	}
            leafAdapter.notifyDataSetChanged();
        }
    }

    private void openFileList(View view) {
		// The cast requires the view's context to be an Activity; the transition swaps in the
		// slide animations.
		Intent intent = new Intent(view.getContext(), FileListActivity.class);
		view.getContext().startActivity(intent);
		((Activity) view.getContext()).overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
}
