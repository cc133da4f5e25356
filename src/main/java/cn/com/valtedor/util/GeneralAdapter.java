/*
 * Backs a list with items of any type. Each row uses the given layout, and for each id in the to
 * array the found view is passed to the binder with the item and String.valueOf(item). Without a
 * binder, rows stay exactly as inflated.
 */
package cn.com.valtedor.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter that inflates one layout per item and hands each listed view, with the item, to
 * the ViewBinder.
 */
public class GeneralAdapter extends BaseAdapter {
	private List<?> mData;
	private int mResource;
	private int[] mTo;
	private ViewBinder mViewBinder;
	private LayoutInflater mInflater;

	public GeneralAdapter(Context context, List<?> data, int resource, int[] to) {
		mData = data;
		mResource = resource;
		mTo = to;
		mInflater = LayoutInflater.from(context);
	}

	public void setViewBinder(ViewBinder viewBinder) {
		mViewBinder = viewBinder;
	}

	/**
	 * Replaces the list; the caller notifies the change.
	 */
	public void set(List<?> data) {
		mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one, so the binder must set every view
		// state on each call, or values from an earlier item remain.
		View view = convertView != null ? convertView : mInflater.inflate(
				mResource, parent, false);
		Object item = mData.get(position);
		for (int id : mTo) {
			View v = view.findViewById(id);
			// Ids not found in the layout are skipped. The boolean that setViewValue returns is
			// not read.
			if (v != null && mViewBinder != null) {
				mViewBinder.setViewValue(v, item, String.valueOf(item));
			}
		}
		return view;
	}

	public interface ViewBinder {
		boolean setViewValue(View view, Object data, String textRepresentation);
	}
}
