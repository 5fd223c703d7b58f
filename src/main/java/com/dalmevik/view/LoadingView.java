/*
 * Inflates common_loading_view into itself when built from a layout, so placing it in XML shows
 * the loading content; AsyncTaskBase switches its visibility.
 */
package com.dalmevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalmevik.R;

/**
 * 加载中的提示视图
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_loading_view, this);
	}
}
