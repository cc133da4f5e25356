/*
 * Shows each CityEntity in a city_set_item row with the city name. The item_image is visible only
 * on the row whose city id matches the city saved in the "settings" preferences, as read by
 * StaticMethod.getCityEntity. getView inflates a new row on every call, ignores convertView, and
 * reads the preferences again for each row.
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
import cn.com.valtedor.entity.CityEntity;

import java.util.List;

public class SetAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<CityEntity> cityArr;
	Context context;

	public SetAdapter(Context context, List<CityEntity> cityArr) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cityArr = cityArr;
	}

	public int getCount() {
		return cityArr.size();
	}

	public Object getItem(int position) {
		return cityArr.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so it does not identify the city.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.city_set_item, null);
		CityEntity cityEntity = cityArr.get(position);
		TextView itemText = (TextView) view.findViewById(R.id.item_text);
		ImageView itemImage = (ImageView) view.findViewById(R.id.item_image);
		itemText.setText(cityEntity.getCityName());
		// With no city saved the stored id defaults to 0, so a city with id 0 gets the mark.
		if (StaticMethod.getCityEntity(context).getCityId() == cityEntity
				.getCityId())
			itemImage.setVisibility(View.VISIBLE);
		else
			itemImage.setVisibility(View.INVISIBLE);
		return view;
	}
}
