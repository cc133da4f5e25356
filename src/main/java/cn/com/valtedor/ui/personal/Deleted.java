/*
 * Lists the signed-in user's items that getUserlist returns for status 1, one page at a time, and
 * lets the user tick rows and delete them. load() raises page and starts an Init task. Its
 * background step builds row maps, and its main-thread step appends them to list and either builds
 * or refreshes the EditAdapter. onScroll calls load() again when the last row is in view. The edit
 * button flips vcheck and copies it into every row map; item clicks then toggle a row's check flag
 * and its id in del_map, and DelTask deletes those ids and restarts loading from page 1.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;

public class Deleted extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "Deleted";
	private Handler handler;
	/**
	 * Number of the last page asked for. It is 0 before the first load, raised by load(), and
	 * stepped back when a page fails.
	 */
	private int page;
	// A page is loading; the scroll listener asks for no other meanwhile.
	private boolean loading;
	/**
	 * Page total from the last getUserlist answer. The Init background step writes it, and
	 * onScroll reads it to stop asking once the last page is in.
	 */
	int pageCount;
	/**
	 * Last state reported to onScrollStateChanged. onScroll loads nothing while it equals
	 * SCROLL_STATE_TOUCH_SCROLL, so pages load only when idle or flinging.
	 */
	int scrollState;
	protected ListView listView;
	/**
	 * Edit mode flag. Init copies it into each new row, so rows fetched while editing also show
	 * their check box.
	 */
	private boolean vcheck = false;
	private EditAdapter adapter;
	private Context context;
	/**
	 * Rows shown by the adapter. Each is a map holding title, id, location, pubdate, price, xinjiu
	 * and the Boolean vcheck and check flags that getView reads.
	 */
	private List<Map<String, Object>> list;
	private Button del;
	// 选中待删除项的id
	private Map<String, Object> del_map = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleted);
		context = this;
		list = new ArrayList<Map<String, Object>>();
		// Both header buttons returned by initHead report to onClick below.
		Button[] buttons = StaticMethod.initHead(this, true, true, "已删除", getString(R.string.back), "编辑");
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		listView = (ListView) findViewById(R.id.delete_list);
		del = (Button) findViewById(R.id.del_btn);
		del.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);
		handler = new Handler();
		// The first load asks for page 1, which is the call that creates the adapter.
		load();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.function:
			if (vcheck) {
				vcheck = false;
				((TextView) v).setText("编辑");
				del.setVisibility(View.GONE);
			} else {
				((TextView) v).setText("完成");
				del.setVisibility(View.VISIBLE);
				vcheck = true;
			}
			// Each row carries its own copy of the flag, so after the notify below getView shows
			// or hides every check box.
			for (Map<String, Object> map : list) {
				map.put("vcheck", vcheck);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.del_btn:
			// A live view of del_map's keys. DelTask iterates it, and del_map is cleared only in
			// its onPostExecute, after all deletes have run.
			Set<String> set = del_map.keySet();
			if (set.size() > 0) {
				// The wait dialog is closed by the Init task of the reload that DelTask starts
				// when it ends.
				StaticMethod.showWait(this, handler);
				new DelTask().execute(set);
				
			} else {
				Toast.makeText(context, "没有选中任何项", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
	}

	class DelTask extends AsyncTask<Object, Void, Void> {
		boolean failed;

		@Override
		protected Void doInBackground(Object... params) {
			@SuppressWarnings("unchecked")
			Set<String> set = (Set<String>) params[0];
			// Each id is deleted with its own request; a failing id is logged and skipped, so the
			// rest are still tried, and the user is told once that some failed.
			for (String id : set) {
				Log.i(TAG, id);
				try {
					// The id string is parsed back into an int. An id that does not parse lands in
					// the NumberFormatException branch, which logs it without setting failed.
					String re = ZolApi.delHistoryProductItem(StaticMethod
							.getUsername(context), Integer.valueOf(id), context);
					Log.i(TAG, re);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
					failed = true;
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (failed) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			}
			// Reset before reloading. Page 0 makes load() ask for page 1, and page 1 builds a new
			// adapter over the new list; until then the old adapter keeps the previous list.
			del_map.clear();
			page = 0;
			list = new ArrayList<Map<String, Object>>();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
			}

			load();
			super.onPostExecute(result);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The clicked map is the same object held in list, so changing its check flag shows after
		// the notify.
		Map<String, Object> map = (Map<String, Object>) parent
				.getAdapter().getItem(position);
		// Outside edit mode a click does nothing on this screen.
		if (vcheck) {
			Log
					.i(TAG, map.get("id").toString() + map.get("title").toString());
			// id值作为键值，有则删除，无则保存
			if ((Boolean) map.get("check")) {
				map.put("check", false);
				del_map.remove(map.get("id").toString());
			} else {
				map.put("check", true);
				del_map.put(map.get("id").toString(), null);
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.i(TAG, "底部   页数：" + pageCount);
		// Example: with 20 rows, first visible 12 and 8 visible gives 12 + 8 = 20, the end, so the
		// next page loads. With all 20 rows on screen, visible equals total and nothing loads.
		if (!loading && page < pageCount && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (visibleItemCount == totalItemCount) {
				// 可见项 = 总条目，即数据内容不能填充整个列表
				System.out.println("11");
			} else if (firstVisibleItem == 0) {
				// 没有滚动，即第一个可见项是第一个显示项
				System.out.println("btn_head");
			} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// 滚动到底部。第一个可见的项加上可见项等于总条目
				System.out.println("btn_foot");
				load();
			} else {
				// 不是以上三种情况
				System.out.println("other view");
			}
		}
	}

	protected int status = 1;

	private void load() {
		// page is increased before the task starts; scrolls fired while a load is running ask for
		// no page.
		loading = true;
		// The raised page goes to the task as its own page field, so the result is judged by the
		// page it asked for.
		new Init().execute(listView, ++page);
	}

	class Init extends AsyncTask<Object, Void, Integer> {
		/**
		 * Set from the first parameter, which is the activity's listView.
		 */
		ListView listView;
		// The page this task loads, and its rows, which join the shown list on the main thread.
		int page;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		@Override
		protected Integer doInBackground(Object... params) {
			listView = (ListView) params[0];

			page = (Integer) params[1];
			try {
				ArrayList<ZProductItem> zProductlist = new ArrayList<ZProductItem>();
				// getUserlist fills zProductlist with this page's items and returns the page
				// total, which goes straight into the shared pageCount.
				pageCount = ZolApi.getUserlist(StaticMethod
						.getUsername(Deleted.this), status, page, zProductlist,
						Deleted.this);
				Log.i(TAG,pageCount);
				for (ZProductItem zf : zProductlist) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", zf.getTitle());
					map.put("id", zf.getId());

					map.put("location", zf.getLocation());
					map.put("pubdate", zf.getPubdate());

					map.put("price", zf.getPrice());
					map.put("xinjiu", zf.getXinjiu());
					// Copies the edit mode as it is now, so rows from a later page match the rows
					// already shown.
					map.put("vcheck", vcheck);// 编辑模式
					map.put("check", false);// 是否选中
					rows.add(map);
				}
				return pageCount;
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				// An empty answer, as for a user with no deleted listings, is an empty result.
				if (e.toString().contains("character 0 of")) {
					return 0;
				}
			}
			// A failed request returns -1.
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closes the wait dialog that the delete path opens; this runs after every page load,
			// failed or not.
			StaticMethod.closeWait(Deleted.this, handler);
			loading = false;
			// Rows are appended here on the main thread, where the adapter reads list.
			list.addAll(rows);
			// An empty page 1 (0) sets an adapter that clears the screen; only page 1 builds the
			// adapter, later pages add rows to the same list and just notify. A failed page is
			// asked for again at the next scroll to the end.
			if (result < 0) {
				// Example: page 3 fails, page goes back to 2, and the next scroll to the end asks
				// for 3 again.
				Deleted.this.page--;
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			} else {
				// This is the task's page field, not the activity's.
				if (page == 1) {
					adapter = new EditAdapter(Deleted.this, list,
							R.layout.productlist_item_edit);
					listView.setAdapter(adapter);
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Adapter over the list it is given. It reads the row maps but never changes them, and getItem
	 * hands the map itself to onItemClick.
	 */
	class EditAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mData;
		private int mResource;

		public EditAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource) {
			mData = data;
			mInflater = LayoutInflater.from(context);
			mResource = resource;
		}

		/**
		 * Holds a row's views, found once per inflated row, so recycled rows skip the findViewById
		 * calls.
		 */
		class Tag {
			TextView name;
			TextView pricelabel;
			TextView pubdatelabel;
			TextView xjlabel;
			TextView addresslabel;
			ImageView imageView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tag tag;
			Map<String, ?> map = mData.get(position);
			if (convertView == null) {
				tag = new Tag();
				convertView = mInflater.inflate(mResource, null);

				tag.name = (TextView) convertView
						.findViewById(R.id.productlist_item_name);
				tag.addresslabel = (TextView) convertView
						.findViewById(R.id.productlist_item_addresslabel);
				tag.xjlabel = (TextView) convertView
						.findViewById(R.id.productlist_item_xjlabel);
				tag.pubdatelabel = (TextView) convertView
						.findViewById(R.id.productlist_item_pubdatelabel);
				tag.pricelabel = (TextView) convertView
						.findViewById(R.id.productlist_item_pricelabel);
				tag.imageView = (ImageView) convertView
						.findViewById(R.id.item_checkbox);
				convertView.setTag(tag);
			} else {
				tag = (Tag) convertView.getTag();
			}

			tag.name.setText(map.get("title").toString());
			tag.addresslabel.setText(map.get("location").toString());
			tag.xjlabel.setText(map.get("xinjiu").toString());
			tag.pubdatelabel.setText(map.get("pubdate").toString());
			tag.pricelabel.setText(map.get("price").toString());
			// The check box shows only in edit mode, and its image tells whether the row is
			// ticked.
			if ((Boolean) map.get("vcheck")) {// 是否为编辑模式
				tag.imageView.setVisibility(View.VISIBLE);
				if ((Boolean) map.get("check")) {// 编辑模式中是否点击了
					tag.imageView
							.setBackgroundResource(R.drawable.btn_check_on_holo_light);
				} else {
					tag.imageView
							.setBackgroundResource(R.drawable.btn_check_off_disabled_holo_light);
				}
			} else {
				tag.imageView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the click handler reads the map through getItem
			// and not through this id.
			return position;
		}

	}

}
