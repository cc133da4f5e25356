/*
 * Brand picker built on FilterListActi. onCreate reads the "id" extra and starts BrandListTask,
 * which fetches brands with ZolApi.getBrand into listValue off the UI thread.
 * mRetrieveTaskListener shows the progress bar during the fetch and, on TaskResult.OK, loadData
 * binds listValue through GeneralAdapter. Tapping a row stores its name in selecttext, returns the
 * Value as the "value" extra with RESULT_OK, and finishes. Rows whose name equals selecttext carry
 * a mark icon.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.GenericTask;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.TaskListener;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.TaskParams;
import cn.com.valtedor.util.TaskResult;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;

import org.apache.http.HttpException;

public class FilterBrandListActi extends FilterListActi implements View.OnClickListener {
	private static final String TITLE = "筛选品牌";
	ProgressBar progressBar;
	ListView listView;
	private int id;
	private static final String TAG = "FilterListActi";
	ArrayList<ZProductItem> list;

	ArrayList<Value> listValue;
	ImageView[] labelImgs = new ImageView[3];
	private TaskManager taskManager = new TaskManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras must not be null here; the id is sent to the task as "subcate".
		this.id = getIntent().getExtras().getInt("id");
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		progressBar = (ProgressBar) findViewById(R.id.prod_progressbar);
		updateData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A brand request still running is cancelled, so it does not call back into this screen.
		taskManager.cancelAll();
	}

	/**
	 * The task is added to taskManager before execute, so onDestroy's cancelAll can reach it.
	 */
	private void updateData() {
		GenericTask task = new BrandListTask();
		taskManager.addTask(task);
		task.setFeedback(null);
		task.setListener(mRetrieveTaskListener);
		task.execute(new TaskParams("subcate", id));
	}

	private void loadData() {
		// listValue stays null until a fetch succeeds, and nothing is bound while it is null.
		if (this.listValue != null) {
			GeneralAdapter adapter = new GeneralAdapter(this,
					this.listValue, R.layout.filterlist_item, new int[] {R.id.filterlist_item_name,R.id.filterlist_item_img}); 
			adapter.setViewBinder(new FilterListItemViewBinder());
			listView.setAdapter(adapter);
		}
	}

	class FilterListItemViewBinder implements GeneralAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			int id = view.getId();
			Value item = (Value) data;
            switch(id)
            {
            case R.id.filterlist_item_name:
            	((TextView)view).setText(item.getName());
            	break;
            case R.id.filterlist_item_img:
            	// The match is by name, so any two brands sharing a name are both marked.
            	if(item.getName().equals(selecttext)){
            		((ImageView)view).setImageResource(R.drawable.icon_mark);
            	}else{
            		((ImageView)view).setImageDrawable(null);
            	}
            	break;
            }
			// Returning true for every view tells the adapter the binding was done here.
			return true;
		}

	}

	public void onClick(View v) {
	}


	
	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Value value = (Value) parent.getItemAtPosition(position);
			// The redraw is immediately followed by finish, so the mark is set mainly for the
			// returned selection.
			selecttext = value.getName();
			GeneralAdapter adapter = (GeneralAdapter)parent.getAdapter();
			adapter.notifyDataSetChanged();
			Intent i = new Intent();
			i.putExtra("value", value);
			FilterBrandListActi.this.setResult(Activity.RESULT_OK,i);
			FilterBrandListActi.this.finish();
		}
	};

	private TaskListener mRetrieveTaskListener = new TaskListener() {
		public String getName() { 
			return null;
		}

		public void onPreExecute(GenericTask task) {
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			progressBar.setVisibility(View.GONE);
			Log.v(TAG, "onPostExecute" + result);
			// HttpException gives IO_ERROR and any other exception gives FAILED; both land in the
			// toast branch.
			if (result == TaskResult.OK) {
				loadData();
			} else {
				Toast.makeText(FilterBrandListActi.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
			isLoading = false;
		}
	};
	private boolean isLoading = false;

	private class BrandListTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Unboxes the Integer id put under "subcate" by updateData.
			int subcate = (Integer)params[0].get("subcate");
			try {
				// Written on the worker thread and read by loadData from onPostExecute, after the
				// task ends.
				listValue = ZolApi.getBrand(subcate, FilterBrandListActi.this);
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	@Override
	public String getFilterTitle() {
		return TITLE;
	}
}
