/*
 * Shows product search results for a keyword from the launching intent, one page at a time.
 * onCreate calls updateData, which runs ProductListTask to fetch the first page into list, store
 * the total page count in pageCount and rebuild intentIds. On success the listener wraps a
 * GeneralAdapter over list in a PLoadAdapter, which fetches further pages into the same list as
 * the user scrolls. The list, page, pageCount and intentIds fields are shared by the task, the
 * adapter and the item click handler, so every fetch rebuilds intentIds to keep it aligned with
 * list.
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

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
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

import org.apache.http.HttpException;

public class SearchListActi extends Activity implements View.OnClickListener {
	private static final String TAG = "ProductListActi";
	/**
	 * Most recent search task; updateData checks its status so only one runs at a time.
	 */
	ProductListTask task;
	ListView listView;
	private String keyWord;
	ArrayList<ZProductItem> list;
	private static final String TITLE = "搜索";
	Button[] titleButtons;
	/**
	 * Product ids in the same order as list; the item click handler passes the whole array plus
	 * the tapped position to the detail screen.
	 */
	private int[] intentIds ;
	View[] labels = new View[3];
	boolean[] isDown = {true,true,true};
	boolean[] isLight = {false,true,true};
	ImageView[] labelImgs = new ImageView[3];
	 /**
	  * Last page fetched, starting at 1; appendCachedData increments it before each further fetch.
	  */
	 private int page =1;
	/**
	 * Total pages reported by the first fetch; cacheInBackground compares page+1 against it.
	 */
	private int pageCount = 1;

	ProgressBar progressBar;
	TextView searchinfoView;
	TaskManager taskManager = new TaskManager(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a "keyword" string extra.
		keyWord = this.getIntent().getExtras().getString("keyword");
		setContentView(R.layout.productlist_layout);
		titleButtons = StaticMethod.initHead(this, true, false, TITLE, "返回",null);
		titleButtons[0].setOnClickListener(titleListener);
		
		labels[0] = findViewById(R.id.pubdate_label);
		labels[1] = findViewById(R.id.xinjiu_label);
		labels[2] = findViewById(R.id.price_label);
		// The three sort labels of the shared list layout are hidden and the search summary line
		// is shown instead.
		labels[0].setVisibility(View.GONE);
		labels[1].setVisibility(View.GONE);
		labels[2].setVisibility(View.GONE);
		searchinfoView = (TextView) findViewById(R.id.searchinfo);
		searchinfoView.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		
		progressBar = (ProgressBar) findViewById(R.id.prod_progressbar);
		updateData(keyWord);
	}
	
	 View.OnClickListener titleListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			SearchListActi.this.finish();
		}
		 
	 };

	@Override
	public void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

	private void updateData(String mkeyWord){
		// Skip if a search is already in progress
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			return ;
		}
		task = new ProductListTask();
		task.setFeedback(null);
		task.setListener(mRetrieveTaskListener);
		// The keyword reaches the background task under the "keyword" key, which _doInBackground
		// reads back.
		TaskParams tp = new TaskParams("keyword",mkeyWord);
		task.execute(new TaskParams[]{tp});
		taskManager.addTask(task);

	}
	@Override
	public void onClick(View v) {
	}

	/**
	 * Builds a fresh array sized to mlist, so an empty list yields an empty array.
	 */
	private void instanceIntetnIds(ArrayList<ZProductItem> mlist){
		int len = mlist.size();
		intentIds = new int[len];
		for (int i = 0; i < len; i++) {
			intentIds[i] = mlist.get(i).getId();
		}
		
	}
	private TaskListener mRetrieveTaskListener = new TaskListener() {

		public String getName() {
			return null;
		}

		public void onPreExecute(GenericTask task) {
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

		
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The progress bar hides for every result; any result other than OK leaves the list
			// unchanged and shows the no-results message.
			progressBar.setVisibility(View.GONE);
			Log.v(TAG, "onPostExecute" + result);
			if (result == TaskResult.OK) {
				GeneralAdapter adapter = new GeneralAdapter(SearchListActi.this, list, R.layout.productlist_item, new int[] {
						R.id.productlist_item_name, R.id.productlist_item_addresslabel,
						R.id.productlist_item_xjlabel, R.id.productlist_item_pubdatelabel,
						R.id.productlist_item_pricelabel });
				adapter.setViewBinder(new ProductItemViewBinder());
				// PLoadAdapter adds the load-more row; its constructor decides from page and
				// pageCount whether more pages can be appended.
				listView.setAdapter(new PLoadAdapter(adapter));
				
				String subKeyWord;
				// Long keywords are shortened for the summary: a 25-character keyword becomes its
				// first 18 characters plus "...", while one of exactly 20 characters is shown
				// whole.
				if(keyWord.length() > 20){
					subKeyWord = keyWord.substring(0, 18)+"...";
				}else{
					subKeyWord = keyWord;
				}
				searchinfoView.setText("\""+subKeyWord+"\"搜索到"+pageCount+"页结果");
			}else{
				searchinfoView.setText("没有"+"搜索到结果");
			}
			isLoading = false;
		}

	
	};
	
	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(SearchListActi.this,ProductInfoActi.class);
			// position indexes into intentIds, which relies on the rows following list order.
			i.putExtra("ids", intentIds);
			i.putExtra("index", position);
			startActivity(i);
		}
	     
	}; 
	
	private boolean isLoading = false;
	  /**
	   * Appends further result pages through the LoadAdapter hooks: a pending row with a spinner,
	   * a fetch of the next page, and an error row when that fetch fails. For pageCount 3, the
	   * next-page check passes for pages 2 and 3 and fails once page+1 is 4.
	   */
	  class PLoadAdapter extends LoadAdapter{

		    
		    public PLoadAdapter(ListAdapter wrapped) {
		      super(wrapped);
		      // No further pages to load
		      if(pageCount == 1 || pageCount == page){
		      // Clearing keepOnAppending turns off further appending, for example when the first
		      // fetch reported pageCount 1.
		      keepOnAppending.set(false);
		      }
		    }
		    
		    
		    @Override
		    protected View getPendingView(ViewGroup parent, int position) {
		      // Reuses the item layout as the pending row by hiding the five data fields and
		      // showing the small progress text and bar; rebindPendingView reverses exactly these
		      // changes.
		      View row = getLayoutInflater().inflate(R.layout.productlist_item, null);

		      View child =  row.findViewById(R.id.productlist_item_name);
		      child.setVisibility(View.GONE);
		      child =  row.findViewById(R.id.productlist_item_addresslabel);
		      child.setVisibility(View.GONE);
		      child =  row.findViewById(R.id.productlist_item_xjlabel);
		      child.setVisibility(View.GONE);
		      child =  row.findViewById(R.id.productlist_item_pubdatelabel);
		      child.setVisibility(View.GONE);
		      child =  row.findViewById(R.id.productlist_item_pricelabel);
		      child.setVisibility(View.GONE);
		      
		      child =  row.findViewById(R.id.progress_small_text);
		      child.setEnabled(false);
		      child.setVisibility(View.VISIBLE);
		      
		      child =  row.findViewById(R.id.progress_small_bar);
		      child.setEnabled(false);
		      child.setVisibility(View.VISIBLE);
		      
		      return(row);
		    }

		    
		    @Override
		    protected void rebindPendingView(int position, View row) {
		    	  View child = row.findViewById(R.id.productlist_item_name);
			      child.setVisibility(View.VISIBLE);
			      child =  row.findViewById(R.id.productlist_item_addresslabel);
			      child.setVisibility(View.VISIBLE);
			      child =  row.findViewById(R.id.productlist_item_xjlabel);
			      child.setVisibility(View.VISIBLE);
			      child =  row.findViewById(R.id.productlist_item_pubdatelabel);
			      child.setVisibility(View.VISIBLE);
			      child =  row.findViewById(R.id.productlist_item_pricelabel);
			      child.setVisibility(View.VISIBLE);
			      
			      row.findViewById(R.id.progress_small_text).setVisibility(View.GONE);
			      row.findViewById(R.id.progress_small_bar).setVisibility(View.GONE);
			      listView.setSelection(position);
		    }

		    @Override
		    protected boolean cacheInBackground() {
		            // Only reports whether another page exists; the fetch itself happens in
		            // appendCachedData.
		            if ((page + 1) <= pageCount) {
		              return true;
		            }
		      
		      return(false);
		    }

		    /**
		     * Set when a page fetch throws and never cleared, so addNewCursor keeps returning
		     * false for this adapter afterwards.
		     */
		    private boolean isDataError = false;
		    @SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
		    protected void appendCachedData() {
		    	page++;
		    	GeneralAdapter ga = (GeneralAdapter)getWrappedAdapter();
		    	
				try {
					// The fetch receives the shared list for the new page; the adapter is then
					// given that list again, and intentIds is rebuilt so clicks match the rows.
					ZolApi.getSearchProductList(keyWord, page, list, SearchListActi.this);
					 ga.set(list);
					 instanceIntetnIds(list);
				} catch (HttpException e) {
					isDataError = true;
				} catch (Exception e2){
					isDataError = true;
					
				}
		    }
		    @Override
		    protected boolean addNewCursor(){
		    	if(isDataError){
		    		return false;
		    	}else{
		    		return true;
		    	}
		    }
		    
		    @Override
		    protected void netErrorRebindPendingView(int position, View convertView){
		    	 
		    	 // The failed pending row hides its spinner and shows an error message in its text
		    	 // view.
		    	 convertView.findViewById(R.id.progress_small_bar).setVisibility(View.GONE);
		    	 TextView tv = (TextView) convertView.findViewById(R.id.progress_small_text);
		    	 tv.setText("暂时无法获得数据!");
		    }
		   
		  }
	
	/**
	 * Fills each row field from a ZProductItem by view id and prefixes the price with a currency
	 * sign; true is returned for every view, including ids the switch does not handle.
	 */
	class ProductItemViewBinder implements GeneralAdapter.ViewBinder {


		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			 int id = view.getId();
			  ZProductItem item = (ZProductItem) data;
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
					((TextView) view).setText("￥"+item.getPrice());
					break;
				default:
					break;
				}
			 
			 
			return true;
		}
  }
	
	/**
	 * Fetches the first page: it replaces list with a new empty list, stores the page count the
	 * API returns, and rebuilds intentIds. HttpException maps to IO_ERROR and any other exception
	 * to FAILED, and both lead to the no-results message.
	 */
	private class ProductListTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			String keyWord = (String) params[0].get("keyword");
			try {
				list = new ArrayList<ZProductItem>();
				pageCount = ZolApi.getSearchProductList(keyWord, page, list, SearchListActi.this);
				instanceIntetnIds(list);
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			} catch (Exception e2) {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

}
