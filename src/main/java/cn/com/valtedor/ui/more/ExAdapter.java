/*
 * Feeds an expandable list with group names from a string array and, for each group, a row of city
 * entities from a two-dimensional array. groups[i] heads children[i]. A child row shows its mark
 * only when its id matches the city id saved in the settings.
 */
package cn.com.valtedor.ui.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.entity.CityidNameEntity;
import cn.com.valtedor.util.StaticMethod;

/**
 * Provinces and their cities for CitySet; the chosen city carries the check mark.
 */
public class ExAdapter extends BaseExpandableListAdapter {
	private String[] groups;
	/**
	 * Needs an entry children[g] for every g below groups.length, because getChildrenCount reads
	 * children[g].length.
	 */
	private CityidNameEntity[][] children;
	private Context context;
	private LayoutInflater inflater;

	public ExAdapter(String[] groups, CityidNameEntity[][] children, Context context) {
		this.groups = groups;
		this.children = children;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getGroupCount() {
		return groups.length;
	}

	public int getChildrenCount(int groupPosition) {
		return children[groupPosition].length;
	}

	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children[groupPosition][childPosition];
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not used. The group row and the
		// child row share one layout.
		View view = inflater.inflate(R.layout.item, parent, false);
		TextView name = (TextView) view.findViewById(R.id.bbs_item_name);
		name.setTextColor(0xFF333333);
		name.setText(groups[groupPosition]);
		// Group headers hide the image, so only city rows can show the check mark.
		view.findViewById(R.id.item_image).setVisibility(View.INVISIBLE);
		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityidNameEntity city = children[groupPosition][childPosition];
		View view = inflater.inflate(R.layout.item, parent, false);
		TextView name = (TextView) view.findViewById(R.id.bbs_item_name);
		name.setTextColor(0xff777777);
		name.setText(city.getName());
		ImageView mark = (ImageView) view.findViewById(R.id.item_image);
		// The saved id is an int and the entity's id is a String, so the int is turned into text
		// first. For example, 342 becomes "342", which matches "342" but not "0342". The settings
		// are read again for each child row drawn.
		boolean chosen = String.valueOf(StaticMethod.getCityEntity(context).getCityId())
				.equals(city.getId());
		mark.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	/**
	 * Children are selectable, so taps on city rows reach the list's child click listener.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
