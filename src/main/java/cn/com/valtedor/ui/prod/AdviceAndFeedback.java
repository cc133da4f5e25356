/*
 * Report form. The user types a reason and an email, which is prefilled from
 * StaticMethod.getEmailInfo when non-empty. On submit, commit checks the email against a pattern
 * and the reason for blankness, then starts an Nthread. Nthread calls ZolApi.sendComplain, stores
 * the email under "settings", and reports the outcome in a dialog. Because Nthread runs off the UI
 * thread, every dialog change it makes is posted through handler, which was created on the main
 * thread.
 */
package cn.com.valtedor.ui.prod;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.TextView;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.Log;
import cn.com.valtedor.util.StaticMethod;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

public class AdviceAndFeedback extends Activity implements View.OnClickListener {
	private EditText adviceEdit;
	private EditText emailEdit;
	/**
	 * Built during construction on the main thread, so every Runnable posted to it runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	private Context context;
	/**
	 * Shared by the show and close runnables; it is only read or written inside posted runnables,
	 * on the UI thread.
	 */
	private ProgressDialog pd = null;
	private String email;
	private String adviceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_feedback);
		Button[] buttons = StaticMethod.initHead(this, true, true, "举报",
				"返回", "提交");
		context = this;
		((TextView) findViewById(R.id.advice_title)).setText("举报原因:");
		adviceEdit = (EditText) findViewById(R.id.advice);
		emailEdit = (EditText) findViewById(R.id.email);
		String email = StaticMethod.getEmailInfo(this);
		if (!email.equals("")) {
			emailEdit.setText(email);
		}
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
	}

	public synchronized void onClick(View v) {
		// Both fields are refreshed on every click, including back.
		adviceText = adviceEdit.getText().toString();
		email = emailEdit.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.function:
			commit(adviceText, email);
			break;
		}
	}

	private void commit(String adviceText, String email) {
		String trimmedEmail = email.trim();
		String emailForm = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-\\.]+(\\.(com|cn|org|edu|hk|net))+$";
		if (Pattern.matches(emailForm, trimmedEmail)) {
			adviceText.trim();
			// 仅含有有效字符
			String oneLineAdvice = adviceText.replaceAll("\n", " ");
			if (!(oneLineAdvice.equals(null) || "".equals(oneLineAdvice.trim()))) {
				new Nthread(adviceText, trimmedEmail).start();

			} else {
				Dialog dlg = new android.app.AlertDialog.Builder(context)
						.setTitle(R.string.dialogtitl)
						.setMessage(R.string.nullmessage)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				dlg.show();
			}
		} else { // 邮箱格式不正确
			Dialog dlg = new android.app.AlertDialog.Builder(context)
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

	private void showProgressDialog() {
		// Posted to the UI thread because it is called from Nthread; it is skipped if a dialog is
		// already showing or the user has left the screen.
		handler.post(new Runnable() {

			public void run() {
				if ((pd == null || !pd.isShowing()) && !isFinishing()) {
					try {
						pd = ProgressDialog.show(context, null,
								getString(R.string.wait));
						// Cancelable, so the back key can dismiss the wait dialog while the
						// request is still running.
						pd.setCancelable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void closeProgressDialog() {
		// Reached a second time from the finally block in Nthread, so it runs on every exit path
		// of run.
		handler.post(new Runnable() {

			public void run() {
				if (pd != null) {
					try {
						pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private class Nthread extends Thread {
		private String adText;
		private String emailText;

		public Nthread(String adText, String emailText) {
			this.adText = adText;
			this.emailText = emailText;
		}

		public void run() {
			// Posted, not shown directly, so the dialog may appear after the work below has
			// started.
			showProgressDialog();
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getDeviceId();
			PackageManager pm = getPackageManager();
			PackageInfo info;
			try {
				info = pm.getPackageInfo(getPackageName(), 0);
				String versionName = info.versionName;
				// The email is saved to preferences only after this returns without throwing, so a
				// failed send leaves the stored email as it was.
				ZolApi.sendComplain(adText, emailText, context);
				StaticMethod.insertSharedPreferences(AdviceAndFeedback.this,
						"settings", "email", emailText);
				Log.i("TEST", emailText + " " + adText);
				closeProgressDialog();
				handler.post(new Runnable() {

					public void run() {
						// None shows once the user has left the screen.
						if (isFinishing())
							return;
						Dialog dlg = new android.app.AlertDialog.Builder(
								context)
								.setTitle(getString(R.string.send_ok))
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming success resets the reason box to five
												// blank lines and empties the email box.
												adviceEdit.setText("\n\n\n\n\n");
												emailEdit.setText(null);
											}
										}).create();
						dlg.show();
					}
				});

			} catch (IOException e) {// 提交反馈失败
				// Only an IOException shows the failure dialog; the other catches only print the
				// trace, and finally closes the wait dialog.
				closeProgressDialog();
				handler.post(new Runnable() {

					public void run() {
						if (isFinishing())
							return;
						Dialog dlg = new AlertDialog.Builder(context)
								.setMessage(getString(R.string.send_faild))
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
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
			} finally {
				closeProgressDialog();
			}
		}
	}

}
