/*
 * Picker offering a fixed choice between two supply types with no network request. onCreate binds
 * the static gqListValue through GeneralAdapter synchronously. Tapping a row stores its name in
 * selecttext, returns the Value as the "value" extra with RESULT_OK, and finishes. The row whose
 * name equals selecttext shows the mark icon.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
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

public class FilterGqListActi extends FilterListActi implements View.OnClickListener {
	private static final String TITLE = "筛选供应";
	private int id;
	private static final String TAG = "FilterListActi";
	ArrayList<ZProductItem> list;

	ArrayList<Value> listValue;
	boolean[] isDown = new boolean[] { true, true, true };
	boolean[] isLight = new boolean[] { false, true, true };
	ImageView[] labelImgs = new ImageView[3];
	/**
	 * Static, so every instance binds this same two-item list, with ids 0 and 1.
	 */
	private static ArrayList<Value> gqListValue = new ArrayList<Value>();
	static {
		gqListValue.add(new Value(0,"出售"));
		gqListValue.add(new Value(1,"求购"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.id = getIntent().getExtras().getInt("id");
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		updateData();
	}
	ListView listView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

	TaskManager taskManager = new TaskManager();

	private void updateData() {
		// Unlike the brand picker, the list is bound at once and nothing is fetched.
		loadData(gqListValue);
	}

	private void loadData(ArrayList<Value> listValu) {
		if (listValu != null) {
			GeneralAdapter adapter = new GeneralAdapter(this, listValu,
					R.layout.filterlist_item, new int[] {
							R.id.filterlist_item_name,
							R.id.filterlist_item_img });
			adapter.setViewBinder(new FilterListItemViewBinder());
			listView.setAdapter(adapter);
		}
	}

	class FilterListItemViewBinder implements GeneralAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			int id = view.getId();
			Value item = (Value) data;
			switch (id) {
			case R.id.filterlist_item_name:
				((TextView) view).setText(item.getName());
				break;
			case R.id.filterlist_item_img:
				// The mark follows name equality with selecttext, so the previous choice is shown
				// when this screen opens.
				if (item.getName().equals(selecttext)) {
					((ImageView) view).setImageResource(R.drawable.icon_mark);
				} else {
					((ImageView) view).setImageDrawable(null);
				}
				break;
			}
			return true;
		}
	}

	public void onClick(View v) {
	}

	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Value value = (Value) parent.getItemAtPosition(position);
			// Set before finish so the chosen name is what the selection shows.
			selecttext = value.getName();
			GeneralAdapter adapter = (GeneralAdapter) parent.getAdapter();
			adapter.notifyDataSetChanged();
			Intent i = new Intent();
			i.putExtra("value", value);
			FilterGqListActi.this.setResult(Activity.RESULT_OK, i);
			FilterGqListActi.this.finish();
		}
	};

	@Override
	public String getFilterTitle() {
		return TITLE;
	}
}
