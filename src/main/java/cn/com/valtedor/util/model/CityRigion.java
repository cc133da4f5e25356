/*
 * Holds the two-level place list for location selection: an ordered list of top-level entries and
 * a map from an integer id to that entry's child list.
 */
package cn.com.valtedor.util.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 地点选择中需要显示的数据模型
 *
 */
public class CityRigion {
	private ArrayList<Value> groupList;
	private LinkedHashMap<Integer, ArrayList<Value>> childMap;
	public CityRigion(ArrayList<Value> groupList, LinkedHashMap<Integer, ArrayList<Value>> childMap) {
		this.groupList = groupList;
		this.childMap = childMap;
	}
	
	public ArrayList<Value> getGroupList(){
		return groupList;
	}
	
	public ArrayList<Value> get3CityList(int id){
		return childMap.get(id);
	}
	
	public LinkedHashMap<Integer, ArrayList<Value>> getChildList(){
		return childMap;
	}
}
