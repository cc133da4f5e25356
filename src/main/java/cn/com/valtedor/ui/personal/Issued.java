/*
 * Lists the signed-in user's items that getUserlist returns for status 0, page by page. The user
 * can open one, or in edit mode tick several and delete them with delProductItem. load() raises
 * page and runs an Init task; its background step builds row maps, and its main-thread step
 * appends them to list and sets or refreshes the EditAdapter. onScroll calls load() again at the
 * end of the list. The edit button writes vcheck into every row, item clicks then toggle each
 * row's check flag and its id key in del_map, and DelTask deletes those ids and schedules a reload
 * from page 1.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import cn.com.valtedor.ui.prod.ProductInfoActi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;

public class Issued extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "Issued";
	private Handler handler;
	/**
	 * Page total from the latest getUserlist answer, written in the Init background step; onScroll
	 * stops asking for pages once page reaches it.
	 */
	int pageCount;
	/**
	 * Latest state from onScrollStateChanged; no page is loaded while the finger is dragging the
	 * list.
	 */
	int scrollState;
	protected ListView listView;
	/**
	 * Edit mode flag, also copied into each row map so getView can read it per row.
	 */
	private boolean vcheck = false;
	private EditAdapter adapter;
	private Context context;
	/**
	 * Rows backing the adapter. Each map has title, id, location, pubdate, price, xinjiu, and the
	 * Boolean vcheck and check flags.
	 */
	private List<Map<String, Object>> list;
	private Button del;
	// 选中待删除项的id
	private Map<String, Object> del_map = new HashMap<String, Object>();

	/**
	 * Last page number requested: 0 before loading, raised in load(), lowered again when that page
	 * fails.
	 */
	private int page;
	// A page is loading; the scroll listener asks for no other meanwhile.
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleted);
		context = this;
		list = new ArrayList<Map<String, Object>>();
		Button[] buttons = StaticMethod.initHead(this, true, true, "已发布", getString(R.string.back), "编辑");
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		listView = (ListView) findViewById(R.id.delete_list);
		del = (Button) findViewById(R.id.del_btn);
		del.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(true);
		handler = new Handler();
		// The first load asks for page 1, and page 1 builds the adapter.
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
			// Every row gets the new flag so getView redraws all check boxes after the notify.
			for (Map<String, Object> map : list) {
				map.put("vcheck", vcheck);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.del_btn:
			// A live key view of del_map; it is cleared only after DelTask has gone through every
			// id.
			Set<String> set = del_map.keySet();
			if (set.size() > 0) {
				// The Init task of the reload that follows the deletes closes this dialog.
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
			// Each selected id is sent in its own request. A failure marks failed and the loop
			// goes on with the next id.
			for (String id : set) {
				Log.i(TAG, id);
				try {
					// An id string that does not parse as an int goes to the NumberFormatException
					// branch and does not set failed.
					String re = ZolApi.delProductItem(StaticMethod
							.getUsername(context), Integer.valueOf(id), context);
					Log.i(TAG, "==" + re);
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
			// del_map is cleared at once, but page is reset only inside the delayed reload, where
			// page 0 makes load() ask for page 1.
			del_map.clear();
			// The old adapter still holds the previous list until the page 1 reload builds a new
			// adapter over this one.
			list = new ArrayList<Map<String, Object>>();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The reload waits 1000 ms after the deletes, and starts on the main thread.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					page = 0;
					load();
				}
			}, 1000);
			super.onPostExecute(result);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Map<String, Object> map = (Map<String, Object>) parent
				.getAdapter().getItem(position);
		if (vcheck) {
			Log.i(TAG, map.get("id").toString() + map.get("title").toString());
			// The row's id string is the del_map key: a ticked row is unticked and its key
			// removed, and an unticked row is ticked and its key added.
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
		} else {
			 // Outside edit mode the item's detail screen opens with a one-element ids array, for
			 // example row id 42 gives ids {42}, together with index 0.
			 Intent intent = new Intent(this, ProductInfoActi.class);
			 int[] ids = new int[] { Integer.valueOf(map.get("id").toString())
			 };
			 intent.putExtra("ids", ids);
			 intent.putExtra("index ", 0);
			 startActivity(intent);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 15 plus 5 visible equals a total of 20, the bottom, so the next
		// page loads. When every row fits on screen, visible equals total and nothing loads.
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

	/**
	 * Passed with the page to every getUserlist call; the deleted-items screen passes 1 here.
	 */
	protected int status = 0;

	private void load() {
		loading = true;
		// The raised page is handed to the task, whose own page field then decides the page 1
		// branch.
		new Init().execute(listView, ++page);
	}

	class Init extends AsyncTask<Object, Void, Integer> {
		/**
		 * Set from the first parameter, the activity's listView.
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
				// total, stored straight into the shared pageCount.
				pageCount = ZolApi.getUserlist(StaticMethod
						.getUsername(Issued.this), status, page, zProductlist,
						Issued.this);
				Log.i(TAG, pageCount);
				for (ZProductItem zf : zProductlist) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", zf.getTitle());
					map.put("id", zf.getId());

					map.put("location", zf.getLocation());
					map.put("pubdate", zf.getPubdate());

					map.put("price", zf.getPrice());
					map.put("xinjiu", zf.getXinjiu());
					// Rows from later pages take the current edit mode, matching the rows already
					// shown.
					map.put("vcheck", vcheck);// 编辑模式
					map.put("check", false);
					rows.add(map);
				}
				return pageCount;
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
				// An exception text containing "character 0 of" counts as an empty answer. list is
				// replaced with a new empty list and 0 is returned, so a page 1 request then
				// builds the adapter over that empty list.
				if (e.toString().contains("character 0 of")) {
					Log.i(TAG, "没有数据了");
					list = new ArrayList<Map<String, Object>>();
					return 0;
				}
			}
			// A failed request returns -1.
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			StaticMethod.closeWait(Issued.this, handler);
			loading = false;
			// Appending happens on the main thread, where the adapter reads list.
			list.addAll(rows);
			// An empty page 1 (0) still sets an adapter, which clears the screen. A failed page is
			// asked for again at the next scroll to the end.
			if (result < 0) {
				// Example: page 4 fails, page drops back to 3, and the next scroll to the end
				// requests 4 again.
				Issued.this.page--;
				Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
			} else {
				// The task's own page field, not the activity's.
				if (page == 1) {
					adapter = new EditAdapter(Issued.this, list,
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
	 * Adapter over the given list; it only reads the row maps, and getItem returns the map itself
	 * to onItemClick.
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
		 * Views of one row, found once when the row is inflated and reused when the row is
		 * recycled.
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
			// The check box appears only in edit mode, and its image shows whether the row is
			// ticked.
			if ((Boolean) map.get("vcheck")) {
				tag.imageView.setVisibility(View.VISIBLE);
				if ((Boolean) map.get("check")) {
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
			// The position is used as the id; onItemClick reads the row through getItem instead.
			return position;
		}

	}

}
