/*
 * Offers a fixed list of condition grades and returns the tapped one to the filter screen. The
 * options are a static list shared by every instance and handed straight to the adapter. A tap
 * records the name in selecttext, returns the Value under "value" with RESULT_OK and finishes.
 * onDestroy cancels the tasks of the TaskManager created in the constructor.
 */
package cn.com.valtedor.ui.prod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;

public class FilterXjListActi extends FilterListActi implements View.OnClickListener {
	private static final String TITLE = "筛选新旧";
	TaskManager taskManager;
	private int id;
	ArrayList<ZProductItem> list;
	ListView listView;
	ArrayList<Value> listValue;
	private static final String TAG = "FilterListActi";
	boolean[] isDown = { true, true, true };
	boolean[] isLight = { false, true, true };
	ImageView[] labelImgs = new ImageView[3];

	/**
	 * The id -1 entry makes the caller clear its condition parameter, while picking id 9 leads the
	 * caller to "&z_xinjiu=9" in either layout.
	 */
	private static ArrayList<Value> xjListValue = new ArrayList<Value>();
	static {
		xjListValue.add(new Value(-1, "全部"));
		xjListValue.add(new Value(10, "全新"));
		xjListValue.add(new Value(9, "九成新"));
		xjListValue.add(new Value(8, "八成新"));
		xjListValue.add(new Value(7, "七成新"));
		xjListValue.add(new Value(6, "六成新"));
	}

	public FilterXjListActi() {
		super();
		// Created in the constructor, so it already exists when any lifecycle callback runs.
		taskManager = new TaskManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Category id sent by the filter screen, which is -1 while no category is set.
		id = getIntent().getExtras().getInt("id");
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		updateData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whatever the TaskManager still holds once the screen goes away.
		taskManager.cancelAll();
	}

	private void updateData() {
		loadData(xjListValue);
	}

	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Value value = (Value) parent.getItemAtPosition(position);
			// Setting selecttext before notifying moves the check mark to the tapped grade before
			// the screen closes.
			selecttext = value.getName();
			GeneralAdapter adapter = (GeneralAdapter) parent.getAdapter();
			adapter.notifyDataSetChanged();
			Intent i = new Intent();
			i.putExtra("value", value);
			FilterXjListActi.this.setResult(RESULT_OK, i);
			finish();
		}
	};

	/**
	 * A null list leaves the adapter unset; here it is always the static option list.
	 */
	private void loadData(ArrayList<Value> listValu) {
		if (listValu != null) {
			GeneralAdapter adapter = new GeneralAdapter(this, listValu,
					R.layout.filterlist_item, new int[] {
							R.id.filterlist_item_name, R.id.filterlist_item_img });
			adapter.setViewBinder(new FilterListItemViewBinder());
			listView.setAdapter(adapter);
		}
	}

	class FilterListItemViewBinder implements GeneralAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			int id = view.getId();
			Value item = (Value) data;

			switch (id) {
			case R.id.filterlist_item_name:
				((TextView) view).setText(item.getName());
				break;
			case R.id.filterlist_item_img:
				// Rows match by name, so the mark follows the grade picked last.
				if (item.getName().equals(selecttext))
					((ImageView) view).setImageResource(R.drawable.icon_mark);
				else
					((ImageView) view).setImageDrawable(null);
				break;
			}
			return true;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public String getFilterTitle() {
		return TITLE;
	}
}
