/*
 * Shows the user's favourites grouped by sub-category and opens one group when it is tapped. Each
 * onResume starts an Init task, which fetches the groups for the name from
 * StaticMethod.getUsername off the UI thread and turns each group into a map of name, count and
 * subcate strings. On success the task binds these maps through a SimpleAdapter. onItemClick reads
 * the subcate value of the tapped row and passes it as the "subcate" extra to
 * AlreadyCcollectedReclassify.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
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
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.ZFavClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class AlreadyCcollected extends Activity implements  View.OnClickListener,
		AdapterView.OnItemClickListener {
	ListView listView;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_collected);
		// Only the first header button gets a listener, and onClick acts on it only when its id is
		// R.id.back.
		Button[] buttons=StaticMethod.initHead(this, true, false, "已收藏", getString(R.string.back),null);
		buttons[0].setOnClickListener(this);
		listView = (ListView) findViewById(R.id.ccollect_list);
		handler=new Handler();
	    listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate fetches the groups again each time the screen comes
		// back to the front, for example after returning from a group whose items were deleted.
		new Init().execute(listView);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
	
		default:
			break;
		}
	}
	/**
	 * Takes the ListView as its only parameter. The result is true when the fetch and conversion
	 * finished, and false when any exception was caught and logged; in that case the ListView
	 * keeps whatever adapter it had.
	 */
	class Init extends AsyncTask<Object, Void, Boolean>{
		ListView listView;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		@Override
		protected Boolean doInBackground(Object... params) {
			listView = (ListView) params[0];
			try {
				ArrayList<ZFavClass> zFavlist=ZolApi.getFavSubcate(StaticMethod.getUsername(AlreadyCcollected.this),AlreadyCcollected.this);
				for(ZFavClass zf:zFavlist){
					Map<String, String> map=new HashMap<String, String>();
					map.put("name", zf.getName());
					map.put("count", String.valueOf(zf.getCount()));
					map.put("subcate",zf.getZ_subcate());	
					list.add(map);
				}
				return true;
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			StaticMethod.closeWait(AlreadyCcollected.this, handler);
			if(result){
				// The keys name, count and subcate fill, in order, the three text views of the row
				// layout; subcate is also the value onItemClick reads back.
				SimpleAdapter adapter=new SimpleAdapter(AlreadyCcollected.this, list, R.layout.collected_item,
						new String[]{"name","count","subcate"}, new int[]{R.id.item_text,R.id.num_text,R.id.z_subcate_text});
				listView.setAdapter(adapter);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		SimpleAdapter adapter=(SimpleAdapter) adapterView.getAdapter();
		// getItem returns the same map built in Init, so the subcate string is read straight from
		// it.
		Map<String, String> map=(Map<String, String>) adapter.getItem(position);
		String subcate=map.get("subcate");
		Intent intent=new Intent(this,AlreadyCcollectedReclassify.class);
		intent.putExtra("subcate",subcate);
		startActivity(intent);
	}

}
