/*
 * Shows the settings screen as three lists filled from the setting_1, setting_2 and setting_3
 * string arrays. All three share one click handler, which tells them apart by list id and row
 * position. The first list opens the city and account screens, and the second opens the feedback
 * and about screens. The third list's first row clears the cache on a background thread, with a
 * toast before and after. Rows with no matching case do nothing.
 */
package cn.com.valtedor.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.ui.more.About;
import cn.com.valtedor.ui.more.AccountManagement;
import cn.com.valtedor.ui.more.CitySet;
import cn.com.valtedor.ui.more.Suggest;
import cn.com.valtedor.util.CustomActivityGroup;
import cn.com.valtedor.util.StaticMethod;

/**更多*/
public class More extends CustomActivityGroup implements AdapterView.OnItemClickListener{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);
		
		StaticMethod.initHead(this, false, false, getString(R.string.more), null, null);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.personal_item, R.id.item_text, getResources()
						.getStringArray(R.array.setting_1));
		ListView list = (ListView) findViewById(R.id.list1);
		list.setAdapter(adapter);

		list.setOnItemClickListener(this);
	
		ListView list2 = (ListView) findViewById(R.id.list2);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.personal_item, R.id.item_text, getResources()
						.getStringArray(R.array.setting_2));
		list2.setAdapter(adapter2);
		list2.setOnItemClickListener(this);
		
		ListView list3 = (ListView) findViewById(R.id.list3);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				R.layout.personal_item, R.id.item_text, getResources()
						.getStringArray(R.array.setting_3));
		list3.setAdapter(adapter3);
		list3.setOnItemClickListener(this);
	}

	/**
	 * parent.getId() is the id of the ListView that was tapped, so the same position means a
	 * different action in each list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.list1:
			switch (position) {
			// 切换城市
			case 0:
				startActivity(new Intent(this, CitySet.class));
				break;
			case 1:
				startActivity(new Intent(this, AccountManagement.class));
				break;
			}
			break;
			/**意见反馈，关于中关村二手*/
		case R.id.list2:
			switch (position) {
			case 0:
				startActivity(new Intent(this, Suggest.class));
				
				break;
			case 1:
				startActivity(new Intent(this,About.class));
				break;
			}
			break;
		case R.id.list3:
			switch (position) {
			case 0:
				Toast.makeText(this, "清除缓存", Toast.LENGTH_SHORT).show();
				// The first toast shows at once; the clearing runs off the main thread, and the
				// success toast appears only after delAllCache returns.
				new DelCache().execute();

				break;
			}
			break;
		default:
			break;

		}

	}
	/**
	 * As an inner class it reaches More.this, which it uses as the context for clearing and to
	 * show the final toast from onPostExecute on the main thread.
	 */
	class DelCache extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ZolApi.delAllCache(More.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Toast.makeText(More.this, "清除成功", Toast.LENGTH_LONG).show();
		}
	}

}
