/*
 * Lists the second-level categories under the parent id passed in the "issueid" extra and opens
 * the issue form for the tapped one. onCreate reads the title and parent id, wires the header and
 * list, and starts InitUI. InitUI fetches the subcategories with ZolApi.getSubcate in the
 * background and turns each one into a map of id and name. onPostExecute binds the names to the
 * list, and a failed fetch leaves the list empty. A tap goes to IssuePage with the chosen
 * subcategory id and the parent id when StaticMethod.getUsername returns non-null; otherwise it
 * goes to LoginUI.
 */
package cn.com.valtedor.ui.issue;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.ui.personal.LoginUI;
import cn.com.valtedor.util.CustomActivityGroup;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 类说明		：分类2级选择
 */
public class IssueReclassification extends CustomActivityGroup {
	protected static final String TAG = "IssueReclassification";
	
	
	//父索引id
	Integer issueid;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.issue_reclassification);
		Intent intent = getIntent();
		//标题
		String title = intent.getStringExtra("title");
		// A missing extra gives 0, which is then sent to getSubcate as the parent id.
		issueid = intent.getIntExtra("issueid", 0);//默认为0
		Button[] btns = StaticMethod.initHead(this, true, false, title, "选择分类", null);
		btns[0].setOnClickListener(onClickListener);
		
		ListView listView = (ListView) findViewById(R.id.issue_reclassification_list);
		listView.setOnItemClickListener(onItemClickListener);
		// The array order must match the casts in doInBackground: parent id, then context, then
		// the target ListView.
		Object[] objects = {issueid,IssueReclassification.this,listView};
		new InitUI().execute(objects);
	}
	
	
	//初始化数据
	class InitUI extends AsyncTask<Object, Void, ArrayList<Map<String, Object>>> {
		
		Context context;
		ListView targetList;
		@Override
		protected ArrayList<Map<String, Object>> doInBackground(Object... params) {
			// The wait shown here is closed in onPostExecute, which runs after success and after
			// failure alike; both calls get the handler that was created with the activity.
			StaticMethod.showWait(IssueReclassification.this, handler);
			Integer id = (Integer) params[0];
			context = (Context) params[1];
			targetList = (ListView) params[2];
			ArrayList<Map<String, Object>> listResult = new ArrayList<Map<String, Object>>();// 返回结果
			
			try {
				ArrayList<Value> list = ZolApi.getSubcate(id, context);
				for(Value v : list) {
					Map<String, Object> map = new HashMap<String, Object>();
					// This key is read back in onItemClick to get the chosen subcategory; only
					// "name" is bound to a view.
					map.put("IssueReclassification_id", v.getId());
					map.put("name", v.getName());
					listResult.add(map);
				}
				return listResult;
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Any exception from the fetch or the mapping ends here with null, so onPostExecute
			// closes the wait but sets no adapter.
			return null;
		}
		@Override
		protected void onPostExecute(
				ArrayList<Map<String, Object>> result) {
			StaticMethod.closeWait(IssueReclassification.this, handler);
			if(result != null) {
				SimpleAdapter adapter = new SimpleAdapter(context,
						result, R.layout.subcate_item, new String[] { "name" },
						new int[] { R.id.item_name });
				targetList.setAdapter(adapter);
			}
			
			super.onPostExecute(result);
		}
	}
	
	
	
	//listView子项的点击事件
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {  
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A non-null username is the login check; without one, the tap opens the login screen
			// and the choice is not carried over.
			if(StaticMethod.getUsername(IssueReclassification.this) != null) {
				Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				Intent intent = new Intent(IssueReclassification.this,IssuePage.class);
				Log.i(TAG, map.get("IssueReclassification_id").toString());
				// The subcategory id is sent as a String built with toString, while the parent id
				// goes in as the Integer read in onCreate.
				intent.putExtra("IssueReclassification_id", map.get("IssueReclassification_id").toString());
				intent.putExtra("issueid", issueid);
				Log.i(TAG, map.get("IssueReclassification_id").toString());
				startActivity(intent);
			} else {
				startActivity(new Intent(IssueReclassification.this, LoginUI.class));
			}
		}
	};
	
	//按钮的单击事件
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.back:
				back();
				break;
			}
		}
	};
}
