/*
 * Lets the user pick a district under the current city from a two-level expandable list and
 * returns the chosen group and child. onCreate starts Init with the list view. Init fetches a
 * CityRigion for the city id from StaticMethod.getCityEntity, stores its group list and child map
 * in fields, and converts them into groupData and childData for a SimpleExpandableListAdapter.
 * onPostExecute binds the adapter only when both lists were built. A child tap finds the two
 * Values in groupList and childMap by position, puts both in the result under
 * ISSUE_SEAT_RESULT_CODE and finishes.
 */
package cn.com.valtedor.ui.issue;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import cn.com.valtedor.Constants;
import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.CityRigion;
import cn.com.valtedor.util.model.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class IssueSeat extends Activity {
	private static final String TAG = "IssueSeat";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.issue_seat);
		ExpandableListView areaListView = (ExpandableListView) findViewById(R.id.issuearea_expandlist);
		areaListView.setOnChildClickListener(childListener);

		new Init().execute(areaListView);
	}
    
	private class Init extends AsyncTask<Object, Void, CityRigion>{
		
		//显示地点的ExpandList,一级
		ExpandableListView areaListView;
		
		@Override
		protected CityRigion doInBackground(Object... params) {
			areaListView = (ExpandableListView) params[0];
			CityRigion cityRigion =null;
			// The city id comes from the city entity StaticMethod.getCityEntity returns for this
			// activity and is used as the parent for the district lookup.
			Integer id = StaticMethod.getCityEntity(IssueSeat.this).getCityId();
			Log.i(TAG, "id:" + id);
			try {
				cityRigion = ZolApi.get2City(id, IssueSeat.this);
				// These activity fields are written from the background thread and read later by
				// onPostExecute and by childListener.
				groupList = cityRigion.getGroupList();
				childMap = cityRigion.getChildList();
				// Both lists follow the order of getGroupList, so index i in groupData, childData
				// and groupList all refer to the same group; onChildClick depends on this when it
				// maps positions back to Values.
				groupData = getGroupData(cityRigion);
				childData = getChildData(cityRigion);
				Log.i(TAG, "长度:" + cityRigion.getGroupList().size());
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// When get2City throws, null is returned and the data fields keep their earlier
			// values, which are null on first load, so no adapter is set.
			return cityRigion;
		}
		
		@Override
		protected void onPostExecute(CityRigion result) {
			
			// Both checks are needed because an exception between the two assignments would leave
			// groupData set while childData is still null.
			if(groupData != null && childData != null) {
				SimpleExpandableListAdapter ada = new SimpleExpandableListAdapter(
						IssueSeat.this, 
						groupData, // groupData 一级菜单组的数据
						android.R.layout.simple_expandable_list_item_1,
						new String[] { NAME }, // groupData的元素对应的key
						new int[] { android.R.id.text1 }, // 组的数据对应的组件ID
						childData,// childData二级菜单内容
						android.R.layout.simple_expandable_list_item_2,
						new String[] { NAME }, 
						new int[] { android.R.id.text1 });
				areaListView.setAdapter(ada);
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 类说明		：BaseExpandableListAdapter扩展类
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Building this adapter overwrites the activity's groupList and childMap fields, the same
		 * fields childListener reads.
		 */
		MyExpandableListAdapter(CityRigion cityRigion) {
			groupList = cityRigion.getGroupList();
			childMap = cityRigion.getChildList();
		}
		/**
		 * Returns the whole child list of the group; getChildView then picks the entry at
		 * childPosition from it.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return childMap.get(groupList.get(groupPosition).getId());
		}
		
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		public int getChildrenCount(int groupPosition) {
			// Counts children by looking up the group's id in childMap, so a group without an
			// entry in the map makes this lookup return null.
			return childMap.get(groupList.get(groupPosition).getId()).size();
		}
		
		
		//获取视图
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);
			// Each call builds a new row instead of reusing convertView: full width, 64 px tall,
			// text centred vertically and indented 36 px.
			TextView textView = new TextView(IssueSeat.this);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(36, 0, 0, 0);
			return textView;
		}
		
		// 下面的东西都是获取对应位置时显示的文字 子视图
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(((ArrayList<Value>) getChild(groupPosition,
					childPosition)).get(childPosition).getName());
			return textView;
		}
		
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}
		
		public int getGroupCount() {
			return groupList.size();
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			textView.setText(((Value) getGroup(groupPosition)).getName());
			return textView;
		}
		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		public boolean hasStableIds() {
			return true;
		}
		
	}
	
	//一级菜单
	List<Map<String, Object>> groupData;
	//二级菜单
	List<List<Map<String, String>>> childData;
	
	/**
	 * NAME is the key for both group and child maps and for the adapter's from-arrays; ID is
	 * stored only in group maps.
	 */
	private final static String NAME = "name";
	private final static String ID = "id";
	
	/**
	 * Builds one map per group, in group order, holding its name and id.
	 */
	private List<Map<String, Object>> getGroupData(CityRigion cityRigion) {
		ArrayList<Value> gList = cityRigion.getGroupList();
		List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();
		int length = gList.size();
		for (int i = 0; i < length; i++) {
			Map<String, Object> curGroupMap = new HashMap<String, Object>();
			curGroupMap.put(NAME, gList.get(i).getName());
			curGroupMap.put(ID, gList.get(i).getId());
			Log.i(TAG, gList.get(i).getId());
			groupData.add(curGroupMap);
		}
		return groupData;
	}
	/** ************** 二级菜单 ***************** */
	// 二级菜单
	
	private List<List<Map<String, String>>> getChildData(CityRigion cityRigion) {
		// Builds one inner list per group in group order; each child map holds only the name.
		HashMap<Integer, ArrayList<Value>> childMap = cityRigion.getChildList();
		List<List<Map<String, String>>> childData  = new ArrayList<List<Map<String, String>>>();
		
		for(Value v : cityRigion.getGroupList())  {
			
			List<Map<String, String>> c2Data = new ArrayList<Map<String, String>>();
			
			ArrayList<Value> vList = childMap.get(v.getId()); 
			if(vList != null) {
				for(Value v1 : vList) {
					Map<String, String> curChildMap = new HashMap<String, String>();
					curChildMap.put(NAME, v1.getName());
					c2Data.add(curChildMap);
				}
				childData.add(c2Data);
			} else {
				// A group with no entry in the child map still gets an empty list, so later groups
				// keep their positions.
				childData.add(new ArrayList<Map<String,String>>());
			}
			
		}
		
		return childData;
	}
	
	
	
	// 子目录监听
	// 点击二级目录回调此函数
	private ArrayList<Value> groupList;
	private LinkedHashMap<Integer,ArrayList<Value>> childMap;
	ExpandableListView.OnChildClickListener childListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Log.i(TAG, groupPosition+ "   " +childPosition);
			Value groupValue = groupList.get(groupPosition);
			// A child click can only happen under a group that has rows, and those rows were built
			// from this same map lookup, so the list found here matches the rows shown.
			Value childValue = childMap.get(groupList.get(groupPosition).getId()).get(childPosition);
			Log.i(TAG, groupValue.getName() + childValue.getName());

			Intent data = new Intent();
			// Value objects are stored as extras, so Value must be Serializable or Parcelable for
			// these putExtra calls to compile.
			data.putExtra("groupValue", groupValue);
			data.putExtra("childValue", childValue);
			setResult(Constants.ISSUE_SEAT_RESULT_CODE, data);
			finish();
			return false;
		}
	};
	
}
