/*
 * A plain ListView subclass; the two-argument constructor lets layouts inflate it from XML.
 */
package com.dalmevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角列表, 背景由布局给出
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
