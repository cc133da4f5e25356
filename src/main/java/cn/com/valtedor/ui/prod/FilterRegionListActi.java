/*
 * Loads the regions of the user's current city from the server and returns the region the user
 * picks. onCreate takes the city id from StaticMethod.getCityEntity, not from the intent, and then
 * updateData starts a RegionListTask. Its background step calls ZolApi.get2City and stores the
 * group list in listValue. The task listener shows the progress bar while the task runs, binds
 * listValue on OK, and otherwise shows a load-failure toast. Tapping a row sets selecttext,
 * returns the Value as "value" with RESULT_OK and finishes.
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
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.entity.CityEntity;
import cn.com.valtedor.util.GeneralAdapter;
import cn.com.valtedor.util.GenericTask;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.TaskListener;
import cn.com.valtedor.util.TaskManager;
import cn.com.valtedor.util.TaskParams;
import cn.com.valtedor.util.TaskResult;
import cn.com.valtedor.util.model.CityRigion;
import cn.com.valtedor.util.model.Value;
import cn.com.valtedor.util.model.ZProductItem;

import java.util.ArrayList;

import org.apache.http.HttpException;

public class FilterRegionListActi extends FilterListActi implements View.OnClickListener{

	private static final String TAG = "FilterListActi";
	private static final String TITLE = "筛选地区" ;
	CityRigion cityrigion;
	private int id; 
	ProgressBar progressBar;
    ArrayList<ZProductItem> list ;
	ArrayList<Value> listValue;
	ListView listView;
	TaskManager taskManager = new TaskManager();
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		CityEntity ce = StaticMethod.getCityEntity(this);
		id = ce.getCityId() ;
		
		listView = (ListView) findViewById(R.id.cla_list);
		listView.setOnItemClickListener(listListener);
		progressBar = (ProgressBar) findViewById(R.id.prod_progressbar);
		
		updateData();
    }
	
	public void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
		
	}
	View.OnClickListener titleListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	} ;
	
	AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?>  parent, View v, int position, long id) {
			Value value = (Value)parent.getItemAtPosition(position);
	    	selecttext = value.getName();
			GeneralAdapter ga = (GeneralAdapter)parent.getAdapter();
			ga.notifyDataSetChanged();
			// 供筛选结果返回使用
			Intent result = new Intent() ;
			result.putExtra("value", value) ;
			setResult(RESULT_OK, result) ;
			finish() ;
		}
	};
	
	private void updateData() {
		GenericTask mRetrieveTask = new RegionListTask();
		// No feedback object is attached, so progress is shown only through the listener's
		// onPreExecute and onPostExecute.
		mRetrieveTask.setFeedback(null);
		mRetrieveTask.setListener(mRetrieveTaskListener);
		// The city id is passed under the key "subcate", which _doInBackground reads back and
		// unboxes.
		mRetrieveTask.execute(new TaskParams("subcate",id));
	}
	private void loadData(ArrayList<Value> listValu) {
		if (listValu != null) {
			GeneralAdapter ga = new GeneralAdapter(this, listValu,
					R.layout.filterlist_item, new int[] {
							 R.id.filterlist_item_name,
							 R.id.filterlist_item_img});
			ga.setViewBinder(new FilterListItemViewBinder());
			listView.setAdapter(ga);
		}
	}
	/**
	 * 绑定视图
	 */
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
				// Rows are matched by name, so every region whose name equals selecttext gets the
				// mark; a null selecttext marks none.
				if(item.getName().equals(selecttext))
					((ImageView) view).setImageResource(R.drawable.icon_mark);
				else
					((ImageView) view).setImageDrawable(null);
				break;
			}
			return true;
		}
	}
	private class RegionListTask extends GenericTask {
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			int subcate = (Integer) (params[0].get("subcate"));
			try {
				// Writes cityrigion and listValue from the background step. onPostExecute reads
				// listValue only after this method has returned.
				cityrigion = ZolApi.get2City(subcate, FilterRegionListActi.this);
				listValue = cityrigion.getGroupList() ;
			} catch (HttpException e) {
				return TaskResult.IO_ERROR;
			} catch (Exception e) {
				return TaskResult.FAILED ;
			}
			return TaskResult.OK;
		}
	}
	/**
	 * True from onPreExecute until the result has been handled in onPostExecute.
	 */
	private boolean isLoading = false;
	private TaskListener mRetrieveTaskListener = new TaskListener() {
		public String getName() {
			return null;
		}

		public void onPreExecute(GenericTask task) {
			isLoading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

		public void onPostExecute(GenericTask task, TaskResult result) {
			// Hidden for every result before the code chooses between binding the list and showing
			// the toast.
			progressBar.setVisibility(View.GONE);
			Log.v(TAG, "onPostExecute" + result);
			if (result == TaskResult.OK) {
				// loadData skips a null list, so an OK result whose group list is null leaves the
				// list empty and shows no toast.
				loadData(listValue);
			} else {
				Toast.makeText(FilterRegionListActi.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
			isLoading = false;
		}
	};
	
	@Override
	public void onClick(View v) {
	}
	@Override
	public String getFilterTitle() {
		return TITLE;
	}
}
