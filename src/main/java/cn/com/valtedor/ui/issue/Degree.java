/*
 * Shows a list of item-condition options built from two parallel resource arrays and returns the
 * tapped one to the calling screen. onCreate sets up the header, builds one DegreeEntity per name
 * paired with the id at the same index, and attaches the adapter and the tap listener. A tap puts
 * the option's name and id into the result under DEGREE_RESULT_CODE, then closes the screen 400 ms
 * later through the shared handler.
 */
package cn.com.valtedor.ui.issue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.valtedor.Constants;
import cn.com.valtedor.R;
import cn.com.valtedor.entity.CityEntity;
import cn.com.valtedor.entity.DegreeEntity;
import cn.com.valtedor.util.DegreeAdapter;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 物品新旧的程度的选择
 *
 */
public class Degree extends Activity {
	protected static final String TAG = "Degree";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.degree);
		Button[] btns = StaticMethod.initHead(this, true, false, "新旧程度", getString(R.string.back), null);
		btns[0].setOnClickListener(onClickListener);
		
		//加载listView
		ListView degree_list = (ListView) findViewById(R.id.degree_list);
		String[] degreeNameArr = getResources().getStringArray(R.array.degree);
		int[] degreeIdArr = getResources().getIntArray(R.array.degree_id);
		List<DegreeEntity> listArr = new ArrayList<DegreeEntity>();
		// Names and ids are paired by position, so entry i takes the i-th string and the i-th
		// integer; the id array needs at least as many entries as the name array, or the loop
		// throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < degreeNameArr.length; i++) {
			listArr.add(new DegreeEntity(degreeNameArr[i], degreeIdArr[i], -1));
		}
		DegreeAdapter adapter = new DegreeAdapter(this, listArr);
		degree_list.setAdapter(adapter);
		degree_list.setOnItemClickListener(onItemClickListener);
	}
	
	
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			// Only the back button's id is handled here; clicks from any other view fall through
			// and do nothing.
			case R.id.back:
				finish();//返回
				break;
			}
		}
	};

	
	//用于延迟关闭页面
	Handler handler = new Handler();
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {  
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DegreeAdapter adapter = (DegreeAdapter)parent.getAdapter(); //得到该Adapter
			adapter.notifyDataSetChanged(); //通知该Adapter ,数据发生了改变
			CityEntity degree  = (CityEntity)parent.getAdapter().getItem(position);
			Intent intent = new Intent();
			intent.putExtra("degree_name",degree.getCityName()); //新旧程度名字
			intent.putExtra("degree_id",degree.getCityId());
			Log.i(TAG, degree.getCityId());
			// The result is set before the delayed finish, so it is already in place when the
			// screen closes; the 400 ms pause keeps the list on screen briefly after the tap.
			setResult(Constants.DEGREE_RESULT_CODE, intent);
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			},400);
		}
	};  
	
}
