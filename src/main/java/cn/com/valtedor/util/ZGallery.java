/*
 * A Gallery subclass with only the attribute constructor, so it is built from layout XML.
 */
package cn.com.valtedor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The big-picture screen's gallery.
 */
public class ZGallery extends Gallery {

	public ZGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
