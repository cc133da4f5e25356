/*
 * Base screen for picking one filter value from a list. onCreate shows the product list layout,
 * builds a header whose first button closes the screen, and hides the three sort labels. It also
 * copies the "selecttext" extra into selecttext, which subclasses use to mark the current choice.
 * Each subclass supplies the header title through getFilterTitle.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.com.valtedor.R;
import cn.com.valtedor.util.StaticMethod;
import cn.com.valtedor.util.model.Value;

public abstract class FilterListActi extends Activity {

	protected String selecttext ;
	protected Button[] titleButtons ;
	protected Value intentValue = new Value(-1, "") ;
	protected View labels[] = new View[3] ;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist_layout);
		titleButtons = StaticMethod.initHead(this, true , false, getFilterTitle(), "返回", null);
		titleButtons[0].setOnClickListener(titleListener);
		
		labels[0] = findViewById(R.id.pubdate_label);
		labels[1] = findViewById(R.id.xinjiu_label);
		labels[2] = findViewById(R.id.price_label);
		
		labels[0].setVisibility(View.GONE);
		labels[1].setVisibility(View.GONE);
		labels[2].setVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras() ;
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		selecttext = extras.getString("selecttext");
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so keys other than Back are consumed and do nothing.
		return true;
	}
	View.OnClickListener titleListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	} ;
	public abstract String getFilterTitle() ;
}
