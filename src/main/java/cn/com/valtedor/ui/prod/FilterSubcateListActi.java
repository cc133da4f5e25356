/*
 * Shows the category list handed over by the filter screen and returns the tapped entry. The list
 * comes from the "list" extra and is bound straight to an adapter. A tap stores the name in
 * selecttext, returns the Value under "value" with RESULT_OK and finishes.
 */
package cn.com.valtedor.ui.prod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;

public class FilterSubcateListActi extends FilterListActi implements
		View.OnClickListener {
	private static final String TITLE = "筛选类别";
	ProgressBar progressBar;
	ArrayList<ZProductItem> list;
	ListView listView;
	ArrayList<Value> listValue;
	private static final String TAG = "FilterListActi";
	boolean[] isDown = { true, true, true };
	boolean[] isLight = { false, true, true };
	ImageView[] labelImgs = new ImageView[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "list" extra, loadData does nothing and the list stays empty.
		listValue = (ArrayList<Value>) getIntent().getExtras()
				.getSerializable("list");
		// The cla_list view must exist once super.onCreate returns, because this class sets no
		// layout of its own before looking it up.
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		loadData(listValue);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Value value = (Value) parent.getItemAtPosition(position);
			// Setting selecttext before the refresh moves the check mark to the tapped row; the
			// caller then treats a negative id as no category.
			selecttext = value.getName();
			GeneralAdapter adapter = (GeneralAdapter) parent.getAdapter();
			adapter.notifyDataSetChanged();
			Intent i = new Intent();
			i.putExtra("value", value);
			FilterSubcateListActi.this.setResult(RESULT_OK, i);
			finish();
		}
	};
	private boolean isLoading = false;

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
				// Rows match by name, so every entry with the selected name shows the mark.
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
