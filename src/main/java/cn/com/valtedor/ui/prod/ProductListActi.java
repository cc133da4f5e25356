/*
 * Shows a paged list of products for one category, or for a filter search when a filter string is
 * passed in, sortable by three labels that each toggle between descending and ascending. onCreate
 * reads the extras, wires the views and calls updateData. updateData starts a ProductListTask,
 * which fills the shared list and pageCount in the background. Its listener then installs a
 * GeneralAdapter wrapped in PLoadAdapter, which fetches later pages into the same list as the user
 * scrolls. The fields page, pageCount, mInfo, list and intentIds are shared by the task, the
 * adapter and the click handlers.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.entity.CityEntity;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.GenericTask;
import cn.com.valtedor.util.LoadAdapter;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.TaskListener;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.TaskParams;
import cn.com.valtedor.util.TaskResult;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpException;

/**
 * 分类页面，同时可以根据筛选条件进行搜索
 */
public class ProductListActi extends Activity implements View.OnClickListener {
	// 依次对应三个排序条件生成排序参数
	private static HashMap<Integer, String> paramStringMap = new HashMap<Integer, String>();
	static {
		// Keys are label indices 0–2; getParamString appends "asc" or "desc" to the prefix, so
		// index 2 while descending gives "price-desc".
		paramStringMap.put(0, "pubdate-");
		paramStringMap.put(1, "xinjiu-");
		paramStringMap.put(2, "price-");
	}

	private static final String ASC = "asc";
	private static final String DESC = "desc";
	private static final String TAG = "ProductListActi";

	/**
	 * Filled by StaticMethod.initHead; only element 0 gets a listener, and that listener finishes
	 * the activity.
	 */
	Button[] titleButtons;
	// 定义三个用来排序的标签
	View[] labels = new View[3];
	// 当前排序方式是不是按照降序
	boolean[] isDown = { true, true, true };
	// 标签是否以亮色显示，当前排序标签以暗色显示
	boolean[] isLight = new boolean[] { false, true, true };
	/**
	 * changeLabelState swaps each image between the down and up arrows when its already-selected
	 * label is clicked again.
	 */
	ImageView[] labelImgs = new ImageView[3];
	ListView listView;
	ProgressBar progressBar;
	/**
	 * A new list is created on each ProductListTask run, and PLoadAdapter passes that same list
	 * into later page requests; the adapter and intentIds are both built from it.
	 */
	ArrayList<ZProductItem> list;
	/**
	 * Holds product ids in list order, rebuilt after every load, so a row position indexes
	 * straight into it.
	 */
	private int[] intentIds;

	// 当前一级分类的id
	private int subcate;
	private String title;

	// 当前城市id
	private int cityId;
	// 当前页数
	private int page = 1;
	// 数据总页数
	private int pageCount = 1;

	/**
	 * Kept so updateData can check whether the previous task is still running.
	 */
	ProductListTask task;
	TaskManager taskManager = new TaskManager();
	/**
	 * Set in onPreExecute and cleared in onPostExecute; onClick ignores label clicks while it is
	 * true.
	 */
	private boolean isLoading = false;
	// 从筛选结果进入
	private boolean isFilterSearch = false;
	// 传过来的筛选参数信息
	private String paramInfo;
	// 当前排序方式
	private String mInfo;

	/**
	 * Toast text for a failed first load; onCreate replaces it when a filter string is present.
	 */
	private String errorString = "暂无数据";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		subcate = b.getInt("id");
		title = b.getString("title");
		paramInfo = b.getString("paraminfo");
		// A non-null paraminfo switches every request to the filter variant of
		// ZolApi.getProductList, which takes mInfo and paramInfo instead of category and city.
		if (paramInfo != null) {
			isFilterSearch = true;
			errorString = "没有筛选到结果";
		}

		// The city id is only used by non-filter requests.
		CityEntity ce = StaticMethod.getCityEntity(this);
		cityId = ce.getCityId();

		setContentView(R.layout.productlist_layout);
		titleButtons = StaticMethod.initHead(this, true, false, title, "返回",
				null);
		titleButtons[0].setOnClickListener(titleListener);

		labels[0] = findViewById(R.id.pubdate_label);
		labels[1] = findViewById(R.id.xinjiu_label);
		labels[2] = findViewById(R.id.price_label);
		labels[0].setOnClickListener(this);
		labels[1].setOnClickListener(this);
		labels[2].setOnClickListener(this);

		labelImgs[0] = (ImageView) findViewById(R.id.pubdate_img);
		labelImgs[1] = (ImageView) findViewById(R.id.xinjiu_img);
		labelImgs[2] = (ImageView) findViewById(R.id.price_img);

		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		progressBar = (ProgressBar) findViewById(R.id.prod_progressbar);

		// The first load sorts by label 0, which matches isLight (only label 0 starts dark) and
		// isDown (descending), so the request uses "pubdate-desc".
		updateData(getParamString(0));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the tasks registered in updateData so that none reports results after the
		// activity is gone.
		taskManager.cancelAll();
	}

	private void updateData(String info) {
		// A request made while the previous task is still RUNNING is dropped, not queued.
		if (task == null
				|| task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new ProductListTask();
			task.setFeedback(null);
			task.setListener(mRetrieveTaskListener);
			TaskParams tp = new TaskParams("id", subcate);
			tp.put("info", info);
			// 更新数据时候都从第一页开始
			page = 1;
			task.execute(new TaskParams[] { tp });
			taskManager.addTask(task);
		}
	}

	/**
	 * 点击排序按钮的事件处理器
	 */
	@Override
	public void onClick(View v) {
		// Stops the sort state from changing while a load is in flight.
		if (isLoading) {
			return;
		}
		int id = v.getId();
		int index = -1;
		switch (id) {
		case R.id.pubdate_label:
			index = 0;
			break;
		case R.id.xinjiu_label:
			index = 1;
			break;
		case R.id.price_label:
			index = 2;
			break;
		}
		// changeLabelState runs first because a repeated click flips isDown; clicking the dark
		// price label while descending makes the request "price-asc".
		changeLabelState(index);
		updateData(getParamString(index));
	}

	/*
	 * 改变排序label的样式
	 */
	private void changeLabelState(int index) {

		// Clicking a light label makes it the only dark one and keeps its current direction;
		// clicking the dark one toggles its direction and arrow instead.
		if (isLight[index]) {
			for (int i = 0; i < 3; i++) {
				labels[i].setBackgroundResource(R.drawable.bg_light);
			}
			labels[index].setBackgroundResource(R.drawable.bg_dark);
			for (int i = 0; i < 3; i++) {
				isLight[i] = true;
			}
			isLight[index] = false;
		} else {
			isDown[index] = isDown[index] ? false : true;
			if (isDown[index]) {
				labelImgs[index].setImageResource(R.drawable.arrow_down);
			} else {
				labelImgs[index].setImageResource(R.drawable.arrow_up);
			}
		}

	}

	/*
	 * 排序参数
	 */
	private String getParamString(int index) {
		String info = paramStringMap.get(index);
		info += isDown[index] ? DESC : ASC;
		// Filter requests and later pages read mInfo rather than the task parameter, so it must
		// hold the last string built.
		mInfo = info;
		return info;
	}

	private void instanceIntetnIds(ArrayList<ZProductItem> mlist) {
		int len = mlist.size();
		intentIds = new int[len];
		for (int i = 0; i < len; i++) {
			intentIds[i] = mlist.get(i).getId();
		}
	}

	private View.OnClickListener titleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ProductListActi.this.finish();
		}
	};

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent i = new Intent(ProductListActi.this,
					ProductInfoActi.class);
			// Passes the whole id array and the tapped position rather than a single id.
			i.putExtra("ids", intentIds);
			i.putExtra("index", position);
			startActivity(i);
		}
	};

	/**
	 * 点击排序按钮之后根据不同的排序参数/一级分类id刷新列表
	 */
	private class ProductListTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The "id" parameter carries subcate, put there by updateData.
			int mid = (Integer) params[0].get("id");
			String info = (String) params[0].get("info");
			try {
				list = new ArrayList<ZProductItem>();
				// 如果来自于筛选结果
				if (isFilterSearch) {
					// The filter path uses mInfo, set by getParamString on the UI thread just
					// before execute, instead of the info parameter.
					pageCount = ZolApi.getProductList(mInfo, paramInfo, page,
							list, ProductListActi.this);

				} else {
					pageCount = ZolApi.getProductList(info, page, mid, cityId,
							list, ProductListActi.this);
				}
				// Ids are rebuilt from the list that was just fetched, so row positions stay in
				// step with intentIds.
				instanceIntetnIds(list);
			} catch (HttpException e) {
				// HttpException maps to IO_ERROR and any other exception to FAILED; onPostExecute
				// shows the same toast for both.
				return TaskResult.IO_ERROR;
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener mRetrieveTaskListener = new TaskListener() {

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void onPreExecute(GenericTask task) {
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			progressBar.setVisibility(View.GONE);
			Log.v(TAG, "onPostExecute" + result);
			// On success a fresh adapter is built over list, binding five row views through
			// ProductItemViewBinder.
			if (result == TaskResult.OK) {
				// 设置列表适配器
				GeneralAdapter adapter = new GeneralAdapter(
						ProductListActi.this, list,
						R.layout.productlist_item, new int[] {
								R.id.productlist_item_name,
								R.id.productlist_item_addresslabel,
								R.id.productlist_item_xjlabel,
								R.id.productlist_item_pubdatelabel,
								R.id.productlist_item_pricelabel });
				adapter.setViewBinder(new ProductItemViewBinder());
				// PLoadAdapter reads pageCount and page in its constructor, so it must be created
				// after the task has set them.
				listView.setAdapter(new PLoadAdapter(adapter));

			} else {
				Toast.makeText(ProductListActi.this, errorString, Toast.LENGTH_SHORT)
						.show();
			}
			// Cleared on both outcomes so the sort labels respond again.
			isLoading = false;
		}
	};

	/**
	 * 加载更多内容的适配器
	 */
	class PLoadAdapter extends LoadAdapter {
		/**
		 * Set by appendCachedData on failure and read by addNewCursor to choose between the data
		 * row and the error view.
		 */
		private boolean isDataError = false;

		public PLoadAdapter(ListAdapter wrapped) {
			super(wrapped);
			// With a single page, or when the first load already reached the last page, appending
			// is turned off at once; with pageCount 3 and page 1 it stays on.
			if (pageCount == 1 || pageCount == page) {
				keepOnAppending.set(false);
			}
		}

		/**
		 * 给出更新loading图示视图
		 */
		@Override
		protected View getPendingView(ViewGroup parent, int cursorPosition) {
			// The pending row reuses the item layout, hiding its five fields and showing the small
			// progress text and bar.
			View row = getLayoutInflater().inflate(R.layout.productlist_item,
					null);
			View ch = row.findViewById(R.id.productlist_item_name);
			ch.setVisibility(View.GONE);
			ch = row.findViewById(R.id.productlist_item_addresslabel);
			ch.setVisibility(View.GONE);
			ch = row.findViewById(R.id.productlist_item_xjlabel);
			ch.setVisibility(View.GONE);
			ch = row.findViewById(R.id.productlist_item_pubdatelabel);
			ch.setVisibility(View.GONE);
			ch = row.findViewById(R.id.productlist_item_pricelabel);
			ch.setVisibility(View.GONE);

			ch = row.findViewById(R.id.progress_small_text);
			ch.setEnabled(false);
			ch.setVisibility(View.VISIBLE);
			ch = row.findViewById(R.id.progress_small_bar);
			ch.setEnabled(false);
			ch.setVisibility(View.VISIBLE);
			return (row);
		}

		/**
		 * 获取loading图示又恢复为新数据的条目
		 */
		@Override
		protected void rebindPendingView(int cursorPosition, View convertView) {
			View ch = convertView.findViewById(R.id.productlist_item_name);
			ch.setVisibility(View.VISIBLE);
			ch = convertView.findViewById(R.id.productlist_item_addresslabel);
			ch.setVisibility(View.VISIBLE);
			ch = convertView.findViewById(R.id.productlist_item_xjlabel);
			ch.setVisibility(View.VISIBLE);
			ch = convertView.findViewById(R.id.productlist_item_pubdatelabel);
			ch.setVisibility(View.VISIBLE);
			ch = convertView.findViewById(R.id.productlist_item_pricelabel);
			ch.setVisibility(View.VISIBLE);
			ch = convertView.findViewById(R.id.progress_small_text);
			ch.setVisibility(View.GONE);
			ch = convertView.findViewById(R.id.progress_small_bar);
			ch.setVisibility(View.GONE);
			// Moves the list so that the row just filled in is selected.
			listView.setSelection(cursorPosition);
		}

		/**
		 * 检测是否还有下一页
		 */
		@Override
		protected boolean cacheInBackground() {
			// Compares the next page with the total; page 2 of 3 gives true, page 3 of 3 gives
			// false.
			return page + 1 <= pageCount;
		}

		/**
		 * 得到下一页并加到列表中
		 */
		@Override
		protected void appendCachedData() {
			// The page counter advances before the request and goes back when the request fails,
			// so a retry after an error asks for the same page.
			isDataError = false;
			// Advances before the request because both API calls read page.
			++page;
			GeneralAdapter enclosedAdapter = (GeneralAdapter) getWrappedAdapter();
			try {
				if (isFilterSearch) {
					// The return value is not stored, so pageCount keeps the value from the first
					// load.
					ZolApi.getProductList(mInfo, paramInfo, page, list,
							ProductListActi.this);
				} else {
					// The non-filter path also reads mInfo and subcate from the fields, not from
					// task parameters.
					ZolApi.getProductList(mInfo, page, subcate, cityId, list,
							ProductListActi.this);
				}
				enclosedAdapter.set(list);
				// The id array is rebuilt so that taps on newly added rows resolve to the right
				// product.
				instanceIntetnIds(list);
			} catch (HttpException e) {
				isDataError = true;
				--page;
			} catch (Exception e) {
				isDataError = true;
				--page;
			}

		}

		/**
		 * 决定继续返回更新视图还是返回更新列表数据
		 */
		@Override
		protected boolean addNewCursor() {
			// Returns false after a failed page, so the error path is taken instead of showing the
			// data row.
			return (!isDataError);
		}

		/**
		 * 继续对更新视图进行错误信息处理
		 */
		@Override
		protected void netErrorRebindPendingView(int cursorPosition,
				View convertView) {
			// Hides the spinner and shows a message in place of the pending row.
			convertView.findViewById(R.id.progress_small_bar).setVisibility(
					View.GONE);
			((TextView) convertView.findViewById(R.id.progress_small_text))
					.setText("暂时无法获得数据!");
		}
	}

	/**
	 * 设置列表条目的内容
	 */
	class ProductItemViewBinder implements GeneralAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object childData,
				String textRepresentation) {

			int id = view.getId();
			// childData is cast to ZProductItem; each case sets one TextView from one getter.
			ZProductItem item = (ZProductItem) childData;
			switch (id) {
			case R.id.productlist_item_name:
				((TextView) view).setText(item.getTitle());
				break;
			case R.id.productlist_item_addresslabel:
				((TextView) view).setText(item.getLocation());
				break;
			case R.id.productlist_item_xjlabel:
				((TextView) view).setText(item.getXinjiu());
				break;
			case R.id.productlist_item_pubdatelabel:
				((TextView) view).setText(item.getPubdate());
				break;
			case R.id.productlist_item_pricelabel:
				((TextView) view).setText("￥" + item.getPrice());
				break;
			}
			// Returns true for every view, including ids outside the five cases, which are left
			// unset.
			return true;
		}
	}
}
