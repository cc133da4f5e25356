/*
 * Signs the user in. The login button checks that both fields pass StaticMethod.verify, then runs
 * Plogin with the user name, password and context. Plogin first fetches the user's avatar URL and
 * saves it under "useravatar" in the "settings" preferences, then runs the inherited Login work.
 * accomplish saves a non-null result as "username" and closes the screen.
 */
package cn.com.valtedor.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.Login;
import cn.com.valtedor.util.StaticMethod;

import org.apache.http.HttpException;

public class LoginUI extends Activity implements View.OnClickListener {
	private static final String TAG = "LoginUI";
	private EditText userNameText;
	private EditText passWordText;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginui);
		context = this;
		// 头部布局
		Button[] btns = StaticMethod.initHead(LoginUI.this, true, false, "登录",
				"取消", null);
		Button back = btns[0];
		back.setBackgroundResource(R.drawable.button_navigation_xml);
		// Padding values are in pixels, 15 on the left and right.
		back.setPadding(15, 0, 15, 0);
		back.setOnClickListener(this);

		// 登录
		findViewById(R.id.loginbutton).setOnClickListener(this);

		userNameText = (EditText) findViewById(R.id.username_input);
		passWordText = (EditText) findViewById(R.id.password_input);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.loginbutton:
			// The button stays unclickable until validation fails or accomplish runs, so repeated
			// taps start no second login meanwhile.
			v.setClickable(false);
			String userName = userNameText.getText().toString();
			String passWord = passWordText.getText().toString();
			Log.i(TAG,userName);
			if (!StaticMethod.verify(userName) || !StaticMethod.verify(passWord)) {
				Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT)
						.show();
				v.setClickable(true);
				break;
			}
			new Plogin(v).execute(userName, passWord,context);
			break;
		default:
			break;
		}

	}

	private class Plogin extends Login {
		View view;

		public Plogin(View view) {
			this.view = view;
		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// A failed avatar request is only logged and the login below still runs; the
				// avatar is stored before the login result is known.
				String userImageUrl = ZolApi.getUserInfo((String) params[0],
						LoginUI.this.context).getAvatar();
				StaticMethod.insertSharedPreferences(LoginUI.this.context,
						"settings", "useravatar", userImageUrl);		
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The parameters are passed on unchanged: user name, password and context.
			return super.doInBackground(params);
		}

		@Override
		public void accomplish(String result) {
			view.setClickable(true);
			if (result != null) {
				Toast.makeText(LoginUI.this, "登录成功", Toast.LENGTH_SHORT).show();

				// The result string, not the typed name, is what gets stored as the user name.
				StaticMethod.insertSharedPreferences(LoginUI.this.context,
						"settings", "username", result);
				LoginUI.this.finish();
			} else {
				Toast.makeText(LoginUI.this, "登录失败，请检查用户名密码",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
