/*
 * Lists the subcategories of a category whose id and title come from the launching intent, and
 * leads from there to product lists, keyword search and a filter screen. onCreate sets up the
 * header, search box and list, then updateContent runs SubcateTask, which fetches the
 * subcategories into listValue. On success the listener binds them through SubcateViewBinder.
 * listValue is also handed to the filter screen, so that screen receives whatever the last load
 * stored.
 */
package cn.com.valtedor.ui.prod;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.CustomActivityGroup;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.GenericTask;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.TaskListener;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.TaskParams;
import cn.com.valtedor.util.TaskResult;
import cn.com.valtedor.util.model.Value;

import java.util.ArrayList;

import org.apache.http.HttpException;

public class SubcateActi extends CustomActivityGroup implements View.OnClickListener {
	private static final String TAG = "SubcateActi";
	EditText searchEdit;
	/**
	 * Category id from the intent, used both for the fetch and for the filter screen.
	 */
	int id;
	ListView listView;
	ArrayList<Value> listValue;
	private SubcateTask subcateTask;
	private Button[] titleButtons;
	  ProgressBar progressBar;
	  private TaskManager taskManager = new TaskManager();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		id = b.getInt("id");
		String title = b.getString("title");
		setContentView(R.layout.classify_layout);
		// The header gets a back button and a filter button; both route to onClick, which tells
		// them apart by view id.
		titleButtons = StaticMethod.initHead(this, true, true, title, "返回","筛选");
		titleButtons[0].setOnClickListener(this);
		titleButtons[1].setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.searchedit);
		searchEdit.setOnEditorActionListener(editListener);
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(itemLis);
		 progressBar = (ProgressBar) findViewById(R.id.prod_progressbar);
		 updateContent();
	}
	
	   @Override
	public void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

	private void updateContent(){
		   // Skip if a load is already in progress
		   if(subcateTask != null && subcateTask.getStatus() == AsyncTask.Status.RUNNING){
				return ;
			}
			subcateTask = new SubcateTask();
			subcateTask.setFeedback(null);
			subcateTask.setListener(mRetrieveTaskListener);
			// The category id is stored under the "id" key and unboxed back to int in
			// _doInBackground.
			TaskParams tp = new TaskParams("id",id);
			subcateTask.execute(new TaskParams[]{tp});
			taskManager.addTask(subcateTask);
}

	/**
	 * Starts a search from the edit box after stripping spaces and percent signs, so "a b%"
	 * searches for "ab" and " % " starts nothing. With a key event only ACTION_DOWN triggers the
	 * search, so one key press does not launch two searches. With a null event, as editor actions
	 * may send, it searches directly. It returns true in every case, consuming the action.
	 */
	TextView.OnEditorActionListener editListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.v(TAG, actionId + "");
			if(event != null){
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					String text = v.getText().toString();
					text = text.replaceAll(" ", "");
					text = text.replaceAll("%", "");
					if(text != null && !text.equals("")){
						Intent intent = new Intent(SubcateActi.this, SearchListActi.class);
						intent.putExtra("keyword", text);
						startActivity(intent);
					}
				}
			}else{
				String text = v.getText().toString();
				text = text.replaceAll(" ", "");
				text = text.replaceAll("%", "");
				if(text != null && !text.equals("")){
					Intent intent = new Intent(SubcateActi.this, SearchListActi.class);
					intent.putExtra("keyword", text);
					startActivity(intent);
				}
			}
			
			return true;
		}
	};
	AdapterView.OnItemClickListener itemLis = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped row's Value supplies both the subcategory id and the title passed to
			// ProductListActi.
			Value v = (Value) parent.getItemAtPosition(position);
			int subcate = v.getId();
			Intent i = new Intent(SubcateActi.this, ProductListActi.class);
			i.putExtra("id", subcate);
			i.putExtra("title", v.getName());
			SubcateActi.this.startActivity(i);
		}

	};
	private TaskListener mRetrieveTaskListener = new TaskListener() {

		public String getName() {
			return null;
		}

		public void onPreExecute(GenericTask task) {
			progressBar.setVisibility(View.VISIBLE);
		}

		
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The spinner hides for every result; on failure no adapter is set, so the list stays
			// as it was.
			progressBar.setVisibility(View.GONE);
			Log.v(TAG, "onPostExecute" + result);
			if (result == TaskResult.OK) {
				GeneralAdapter adapter = new GeneralAdapter(SubcateActi.this, listValue,
						R.layout.subcate_item, new int[] {
								R.id.item_name  });
				adapter.setViewBinder(new SubcateViewBinder());
				listView.setAdapter(adapter);
			}
		}

	
	};
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.back:
			back();
			break;
		case R.id.function:
			Intent i = new Intent(this, FilterSearchActi.class);
			i.putExtra("id", id);
			// Passes the loaded subcategories so the filter screen works from the same list.
			i.putExtra("list", listValue);
			startActivity(i);
			break;

		default:
			break;
		}
	}
	/**
	 * Fetches the subcategories for the given id into listValue. HttpException maps to IO_ERROR
	 * and any other exception to FAILED, and only OK leads to the list being bound.
	 */
	private class SubcateTask extends GenericTask {
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			int mid = (Integer) params[0].get("id");
			try {
				listValue = ZolApi.getSubcate(mid,SubcateActi.this);
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			} catch (Exception e2){
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	/**
	 * Writes each Value's name into item_name, the only field the row binds, and returns true for
	 * every view.
	 */
	class SubcateViewBinder implements GeneralAdapter.ViewBinder {


		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			 int viewId = view.getId();
			 Value value = (Value) data;
			 switch (viewId) {
			 case R.id.item_name:
					((TextView) view).setText(value.getName());
					break;
			 default:
				 break;
			 }
			 return true;
		}
	}
}
