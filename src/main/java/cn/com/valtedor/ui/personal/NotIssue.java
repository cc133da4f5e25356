/*
 * Shows the user's unpublished items as a list with an edit mode for ticking rows and deleting
 * them. Each resume calls load, which runs Init. Init reads StaticMethod.getNotReleased into row
 * maps on a worker thread, then swaps them into list under a new EditAdapter on the UI thread. The
 * function button flips vcheck and copies it into every row map. onItemClick either toggles a
 * row's "check" flag and its del_map entry, or opens IssuePage for that row. Rows are shown
 * newest-last-first, so every display position is turned into a data index as count - 1 -
 * position.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ui.issue.IssuePage;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotIssue extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected ListView listView;
	private Button del;
	private Handler handler;
	private Context context;
	private static final String TAG = "NotIssue";
	/**
	 * Edit-mode flag; Init also copies it into newly built rows, so a reload keeps the current
	 * mode.
	 */
	private boolean vcheck = false;
	private List<Map<String, Object>> list;
	protected int status = 1;
	/**
	 * Keys are data indices into list, not display positions; the values are always null and only
	 * the key set is used.
	 */
	private Map<Integer, Object> del_map = new HashMap<Integer, Object>();
	private EditAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleted);
		context = this;
		list = new ArrayList<Map<String, Object>>();
		Button[] buttons = StaticMethod.initHead(this, true, true, "未发布",
				getString(R.string.back), "编辑");
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		this.listView = (ListView) findViewById(R.id.delete_list);
		del = (Button) findViewById(R.id.del_btn);
		del.setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		this.listView.setFastScrollEnabled(true);
		this.handler = new Handler();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from IssuePage rebuilds the list from the cursor.
		load();
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_btn:
			long re;
			Set<Integer> set = del_map.keySet();
			Log.i(TAG, "set的长度" + set.size());
			// keySet never returns null, so only the size test decides between deleting and the
			// "nothing selected" toast.
			if (set != null && set.size() > 0) {
				try {
					re = StaticMethod.delNotReleased_row(context, set);
					Log.i(TAG, re + "");
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				list = new ArrayList<Map<String, Object>>();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				StaticMethod.closeWait(this, handler);
				// load builds fresh row maps with "check" false, matching the del_map.clear below.
				load();
			} else {
				Toast.makeText(context, "没有选中任何项", Toast.LENGTH_SHORT).show();
			}
			// Cleared in both branches, so each delete or empty attempt starts a new selection.
			del_map.clear();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.function:
			if (vcheck) {
				vcheck = false;
				((TextView) v).setText("编辑");
				this.del.setVisibility(View.GONE);
			} else {
				((TextView) v).setText("完成");
				this.del.setVisibility(View.VISIBLE);
				vcheck = true;
			}
			// getView reads "vcheck" from each row map rather than the field, so every map must be
			// updated before the redraw.
			for (Map<String, Object> map : this.list) {
				map.put("vcheck", vcheck);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	class EditAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mData;// adapter里面的数据
		private int mResource;

		public EditAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource) {
			mData = data;
			mInflater = LayoutInflater.from(context);
			mResource = resource;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(mResource, null);
			// 列表按倒序显示
			Map<String, ?> map = mData.get(getCount() - 1 - position);
			TextView name = (TextView) convertView
					.findViewById(R.id.productlist_item_name);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.item_checkbox);
			if (map.get("z_title") != null
					&& !"".equals(map.get("z_title"))) {
				name.setText(map.get("z_title").toString());
			} else {
				name.setText("未命名");
			}
			// Init always puts both "vcheck" and "check" as Booleans, so these unboxing casts have
			// values to read.
			if ((Boolean) map.get("vcheck")) {
				imageView.setVisibility(View.VISIBLE);
				if ((Boolean) map.get("check")) {
					imageView.setBackgroundResource(R.drawable.btn_check_on_holo_light);
				} else {
					imageView.setBackgroundResource(R.drawable.btn_check_off_disabled_holo_light);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem is given the data index, so this is the map drawn at this position; with 5 rows,
		// tapping position 1 reads index 3.
		Map<String, Object> map = (Map<String, Object>) parent.getAdapter()
				.getItem(
						parent.getAdapter().getCount() - 1
								- position);
		if (vcheck) {
			if ((Boolean) map.get("check")) {
				map.put("check", false);
				// Removed under the same data index that was added below, so ticking and unticking
				// a row leaves del_map as before.
				del_map.remove(parent.getAdapter().getCount() - 1
						- position);
			} else {
				map.put("check", true);
				del_map.put(
						parent.getAdapter().getCount() - 1
								- position, null);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			Intent intent = new Intent(this, IssuePage.class);
			intent.putExtra("not_falg", "not_falg");
			// IssuePage receives the data index of the tapped row, not its display position.
			intent.putExtra("row_id",
					parent.getAdapter().getCount() - 1 - position);
			startActivity(intent);
		}
	}

	private void load() {
		// The ListView travels to the task as params[0] so onPostExecute can attach the new
		// adapter.
		new Init().execute(this.listView);
	}

	class Init extends AsyncTask<Object, Void, Integer> {
		ListView listView;
		List<Map<String, Object>> rows;

		@Override
		protected Integer doInBackground(Object... params) {
			this.listView = (ListView) params[0];
			// Filled on the worker thread; it becomes the shown list in onPostExecute, on the UI
			// thread.
			rows = new ArrayList<Map<String, Object>>();
			try {
				ArrayList<ZProductItem> zProductlist = new ArrayList<ZProductItem>();
				ZProductItem item;

				// Only column 1 of each cursor row is read, as the title; every item is built with
				// 0 as its first argument.
				Cursor cursor = StaticMethod.getNotReleased(NotIssue.this);
				while (cursor.moveToNext()) {
					item = new ZProductItem(0, cursor.getString(1), null, null,
							null, null);
					zProductlist.add(item);

				}
				cursor.close();

				Map<String, Object> map;
				for (ZProductItem zf : zProductlist) {
					map = new HashMap<String, Object>();
					map.put("z_title", zf.getTitle());
					map.put("id", zf.getId());
					map.put("vcheck", vcheck);
					map.put("check", false);
					rows.add(map);
				}
				// 1 on success and 0 on any exception; onPostExecute acts only on a positive
				// result.
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The wait indicator is closed whether or not loading succeeded.
			StaticMethod.closeWait(NotIssue.this, handler);
			// On failure the old adapter and its list stay.
			if (result > 0) {
				list = rows;
				adapter = new EditAdapter(
						context, list,
						R.layout.notissuelist_item_edit);
				this.listView.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}

}
