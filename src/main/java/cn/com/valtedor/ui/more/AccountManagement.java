/*
 * Shows the signed-in username and lets the user open login, log out, or open registration.
 * onResume refreshes the account label each time the screen returns to the foreground, so a name
 * set during LoginUI appears when the user comes back. Logging out writes null to the username
 * preference and updates the label directly.
 */
package cn.com.valtedor.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.ui.personal.LoginUI;
import cn.com.valtedor.util.StaticMethod;

public class AccountManagement extends Activity implements View.OnClickListener{
	Button function;
	TextView account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_management);
		Button button[]=StaticMethod.initHead(this, true, true, "账户管理", "返回", "注册");
		button[0].setOnClickListener(this);
		function=button[1];
		function.setOnClickListener(this);
		account = (TextView) findViewById(R.id.account);
		account.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		String username = StaticMethod.getUsername(this);
		if(username!=null){
			account.setText(username);
		}else{
			account.setText("未登录");
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the account label opens a two-item list: item 0 opens LoginUI and item 1 logs
		// out.
		case R.id.account:
			new AlertDialog.Builder(this)
					.setTitle(null).setItems(
							new String[] { "登录", "注销" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									switch (item) {
									case 0:
										startActivity(new Intent(
												AccountManagement.this,
												LoginUI.class));
										break;
									case 1:
										StaticMethod
												.insertSharedPreferences(
														AccountManagement.this,
														"settings", "username",
														null);
										// The activity stays resumed while the dialog closes, so
										// onResume does not run again and the label has to be
										// reset here.
										account.setText("未登录");
										break;
									default:
										break;
									}
								}
							}).show();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.function://注册
			startActivity(new Intent(AccountManagement.this,Register.class));
			break;

		default:
			break;
		}
	}

}
