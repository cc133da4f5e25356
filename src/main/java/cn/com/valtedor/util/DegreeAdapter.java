/*
 * Adapts a list of DegreeEntity to rows of city_set_item, each showing the entity's city name and
 * a check image. The adapter keeps the caller's list, not a copy, and uses positions as item ids,
 * so later changes to that list appear after notifyDataSetChanged.
 */
package cn.com.valtedor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.entity.DegreeEntity;

import java.util.List;

public class DegreeAdapter extends BaseAdapter {
	Context context ;
	LayoutInflater inflater;
	List<DegreeEntity> cityArr;
	
	public DegreeAdapter(Context c , List<DegreeEntity> arr){
		context = c;
		inflater = LayoutInflater.from(c);
		cityArr = arr;
	}


	@Override
	public int getCount() {
		return cityArr.size();
	}

	@Override
	public Object getItem(int position) {
		return cityArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DegreeEntity cityEntity = cityArr.get(position);
		// A new row is inflated on every call and convertView is never reused.
		convertView = inflater.inflate(R.layout.city_set_item, null);
	    TextView itemText = (TextView)convertView.findViewById(R.id.item_text);
	    ImageView itemImage=(ImageView)convertView.findViewById(R.id.item_image);
	    String cityName = cityEntity.getCityName();
	    itemText.setText(cityName);
	    // The check mark shows only on the row whose position equals the entity's checkedPosition.
	    if(cityEntity.checkedPosition==position){
	    	itemImage.setVisibility(View.VISIBLE);
	    }else{
	    	itemImage.setVisibility(View.INVISIBLE);
	    }
		return convertView;
	}

}
