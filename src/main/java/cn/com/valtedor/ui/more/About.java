/*
 * Shows the about page. The first view that initHead returns, the header button given the back
 * label, closes it.
 */
package cn.com.valtedor.ui.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.valtedor.R;
import cn.com.valtedor.util.StaticMethod;

/** 关于 */
public class About extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		StaticMethod.initHead(this, true, false, "关于", "返回", null)[0]
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only that button has this listener, so any click ends the screen.
		finish();
	}
}
