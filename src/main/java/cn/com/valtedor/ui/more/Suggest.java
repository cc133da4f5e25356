/*
 * Sends feedback text to ZolApi.doSuggest with a contact email, the device IMEI and the app's
 * version name. commit validates the email and the text on the UI thread, then starts Nthread,
 * which makes the network call and reports back through dialogs posted to handler. The submit
 * button is disabled before the thread starts and re-enabled from the thread's finally block.
 * After a successful send the email is saved under settings/email.
 */
package cn.com.valtedor.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

public class Suggest extends Activity implements View.OnClickListener{
	EditText adviceEdit;
	EditText emailEdit;
	Button commit;
	private Handler handler;//用来更改ui的handler
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler=new Handler();//创建handler
		this.setContentView(R.layout.advice_feedback);
		Button button[]=StaticMethod.initHead(this, true, true, "建议反馈", "返回", "提交");
		button[0].setOnClickListener(this);
		commit=button[1];
		commit.setOnClickListener(this);
		adviceEdit=(EditText) findViewById(R.id.advice);
		emailEdit=(EditText) findViewById(R.id.email);
		emailEdit.setText(StaticMethod.getEmailInfo(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.function:
			String advicetext=adviceEdit.getText().toString();
			String emailtext=emailEdit.getText().toString();
			commit(advicetext, emailtext, v);
			break;

		default:
			break;
		}
	}
	/**
	 * 提交
	 * @param adviceText
	 * @param email
	 * @param v
	 */
	private void commit(String adviceText,String email,View v) {
			String s = email.trim();
			String emailForm = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-\\.]+(\\.(com|cn|org|edu|hk|net))+$";
			if(Pattern.matches(emailForm, s)){
				adviceText.trim();
				// Text made only of line breaks and spaces counts as empty: "\n \n" becomes three
				// spaces, which trims to "" and shows the nullmessage dialog.
				String s2 = adviceText.replaceAll("\n", " ");
				if(s2.equals(null) || "".equals(s2.trim())){
					Dialog dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.dialogtitl)
					.setMessage(R.string.nullmessage)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
					}).create();
					dlg.show();
				}else{
					v.setClickable(false);
					// The original adviceText is sent with its line breaks; s2 is used only for
					// the emptiness check.
					new Nthread(adviceText, s, v).start();
				}

			}else{
				Dialog dlg = new AlertDialog.Builder(this)
				.setTitle(R.string.dialogtitl)
				.setMessage(R.string.emailerror)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
				dlg.show();
			}
	
	}
	/***
	 * 发送数据
	 */
	private class Nthread extends Thread{
		private String adText;
		private String emailText;
		private View v;
		public Nthread(String adText,String emailText,View v) {
			this.adText = adText;
			this.emailText = emailText;
			this.v = v;
		}
		@Override
		public void run() {
			// Runs off the UI thread, so dialogs are posted through handler, which was created on
			// the UI thread in onCreate; none shows once the user has left the screen.
			StaticMethod.showWait(Suggest.this, handler);
			TelephonyManager tm =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the phone-state permission; its value goes to the server as the
			// device identifier.
			String imei = tm.getDeviceId();
			PackageManager	pm = getPackageManager();
			PackageInfo info;
			try {
				info = pm.getPackageInfo(getPackageName(), 0);
				// versionName is read from this app's own package info.
				String vc = info.versionName;
				ZolApi.doSuggest(imei, emailText, vc, adText, Suggest.this);
				// The email is saved only after doSuggest returns without throwing.
				StaticMethod.insertSharedPreferences(Suggest.this, "settings", "email", emailText);
				Log.i("TEST", emailText+" "+adText);
				StaticMethod.closeWait(Suggest.this, handler);
				handler.post(new Runnable() {
					public void run() {
						if (isFinishing())
							return;
						Dialog dlg = new AlertDialog.Builder(Suggest.this)
						.setTitle(getString(R.string.send_ok))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();
						dlg.show();
					}
				});
			} catch (IOException e) {
				// Only an IOException shows the send_faild dialog; the other caught exceptions are
				// just logged, with no dialog.
				StaticMethod.closeWait(Suggest.this, handler);
				handler.post(new Runnable() {
					public void run() {
						if (isFinishing())
							return;
						Dialog dlg = new AlertDialog.Builder(Suggest.this)
						.setMessage(getString(R.string.send_faild))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).create();
						dlg.show();
					}
				});
				e.printStackTrace();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// finally runs on every path, so the wait indicator closes and the button is
				// re-enabled even after exceptions that are only logged.
				StaticMethod.closeWait(Suggest.this,handler);
				// Views change on the UI thread, so this goes through handler.
				handler.post(new Runnable() {
					public void run() {
						v.setClickable(true);
					}
				});
				
			}
		}
		
	}
}
