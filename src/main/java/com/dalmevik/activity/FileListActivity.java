/*
 * Shows the shared source list from ApplicationData in a CornerListView through a ListAdapter, and
 * handles no events of its own. onCreate calls initViews before it builds the adapter. This order
 * matters: the adapter must receive the list taken from ApplicationData, not the empty list the
 * field starts with.
 */
package com.dalmevik.activity;

import android.net.Uri;
import android.os.Bundle;

import com.dalmevik.BaseActivity;
import com.dalmevik.R;
import com.dalmevik.adapter.ListAdapter;
import com.dalmevik.bean.ApplicationData;
import com.dalmevik.bean.LeafDao;
import com.dalmevik.view.CornerListView;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends BaseActivity{

	private static final String TAG = "FileListActivity";

	public static final Uri CONTENT_URI = Uri
			.parse("content://downloads/my_downloads");
	private ListAdapter adapter = null;
	private CornerListView cornerListView;

	private List<LeafDao> listData = new ArrayList<LeafDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		cornerListView = this.findViewById(R.id.lv_files);

		initViews();

		adapter = new ListAdapter(this,listData);
		cornerListView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {
		listData = ApplicationData.getInstance().getListData();

	}

	@Override
	protected void initEvents() {

	}

}
