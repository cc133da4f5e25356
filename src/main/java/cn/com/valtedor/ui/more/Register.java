/*
 * Collects a username and a password entered twice, checks them locally, and submits them to
 * ZolApi.register on a background task. The submit button is disabled and a wait indicator shown
 * while AsyRegister runs. onPostExecute re-enables the button, toasts whatever message came back,
 * and closes the screen only when that message is exactly the success text.
 */
package cn.com.valtedor.ui.more;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.valtedor.R;
import cn.com.valtedor.ZolApi;
import cn.com.valtedor.util.StaticMethod;

import org.apache.http.HttpException;

public class Register extends Activity implements View.OnClickListener{
	private EditText userName;
	private EditText passWord;
	private EditText confirmPassWord;
	private Button function;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		handler=new Handler();
		userName=(EditText) findViewById(R.id.username_input);
		passWord=(EditText) findViewById(R.id.password_input);
		confirmPassWord=(EditText) findViewById(R.id.confirm_password_input);
		Button button[]=StaticMethod.initHead(this, true, true, "注册", "返回", "提交");
		button[0].setOnClickListener(this);
		function=button[1];
		function.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.function:
			String userName_s=userName.getText().toString();
			String passWord_s=passWord.getText().toString();
			String confirmPassWord_s=confirmPassWord.getText().toString();
			// When isFit returns false it has already shown a toast for the failing rule, so
			// nothing else happens here.
			if(isFit(userName_s,passWord_s,confirmPassWord_s)){// 已经满足注册需求
				// Disabling the button stops a second tap from starting a parallel registration
				// until onPostExecute re-enables it.
				v.setClickable(false);
				StaticMethod.showWait(this, handler);
				new AsyRegister().execute(userName_s,passWord_s,confirmPassWord_s);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 检查注册信息是否满足要求
	 * @param userName_s
	 * @param passwd_s
	 * @param confirmPassWord_s
	 */
	private boolean isFit(String userName_s,String passwd_s,String confirmPassWord_s){
		// Rules are checked in order and only the first failure is reported. An empty name with a
		// short password shows just the empty-name toast; password "abc" with a name present fails
		// the 4-character minimum.
		boolean flag=false;
		if(userName_s==null||"".equals(userName_s)){
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}else if(passwd_s==null||"".equals(passwd_s)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(passwd_s.length()<4){
			Toast.makeText(this, "密码长度不能小于4位", Toast.LENGTH_SHORT).show();
		}else if(!passwd_s.equals(confirmPassWord_s)){
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
		}else{
			flag=true;
		}
		return flag;
	}

	class AsyRegister extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String userName=params[0];
			String passWord=params[1];
			String confirmPassWord=params[2];
			String s=null;
			try {
				s = ZolApi.register(userName, passWord, confirmPassWord,Register.this);
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// s stays null on any exception, and onPostExecute then shows no toast.
			return s;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			function.setClickable(true);
			if(result!=null){
				Toast.makeText(Register.this, result, Toast.LENGTH_SHORT).show();
				if("注册成功".equals(result)){
					Register.this.finish();
				}
			}
			// The wait indicator closes on every outcome, including a null result.
			StaticMethod.closeWait(Register.this, handler);
		}
	}
}
