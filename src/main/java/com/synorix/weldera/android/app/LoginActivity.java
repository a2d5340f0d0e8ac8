/*
 * Shows a login form, posts the entered credentials to the server and, on success, stores the
 * returned user profile and app mark in shared preferences before opening the home screen. onClick
 * detaches the login button's listener to block repeated taps, then runs validateLogin on a worker
 * thread. validateLogin calls ThreadPost, which runs the post on a further thread and blocks until
 * it returns. The resultjson field carries the server reply between validateLogin, saveMarkID and
 * the UI callback in onClick. The register link opens the registration screen.
 */
package com.synorix.weldera.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.register.RegisterActivity;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.weldera.android.DialogUtil;
import com.weldera.android.ModulUtil;
import com.weldera.android.ReadConf;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Button btnLogin;
	private EditText loginUserName;
	private EditText loginPassword;	
	private TextView errorMsgTv;
	private String errorMsg;
	private String usernameStr;
	private String passwordStr;
	/**
	 * Read from preferences in validateLogin, replaced by the server's value in saveMarkID, and
	 * sent as clientAppmarkID by both login and logout.
	 */
	private String appMarkID;
	private TextView registerTv;
	/**
	 * Holds the full server reply, narrowed to the userinfo object after a successful login, or a
	 * one-key error object when the server replied with nothing.
	 */
	private JSONObject resultjson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		loginUserName = (EditText) findViewById(R.id.textLoginName);
		loginPassword = (EditText) findViewById(R.id.textPassword);
		errorMsgTv = (TextView) findViewById(R.id.errorMsg);
		registerTv = (TextView) findViewById(R.id.register);
		// Prefills the name that saveMarkID stored after an earlier successful login.
		initUserName();

		btnLogin.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this); // 此句代码为activity统一管理，无需考虑

	}

	@Override
	public void onClick(View v) {
		// Later taps are ignored until some path reattaches the listener, so every exit that does
		// not leave the screen must reattach it, or the button stays dead until onResume.
		btnLogin.setOnClickListener(null);
		// The network check also runs for the register link, so without a connection that link
		// does nothing but show the dialog.
		if (!NetUtil.hasNetwork(this)) {
			DialogUtil.showDialog(this, getString(R.string.net_error));
			btnLogin.setOnClickListener(this);
			return;
		}
		usernameStr = loginUserName.getText().toString();
		passwordStr = loginPassword.getText().toString();
		Intent intent;
		switch (v.getId()) {

		case R.id.btnLogin:
			if (TextUtils.isEmpty(usernameStr) || TextUtils.isEmpty(passwordStr)) {
				errorMsgTv.setText("请输入账号和密码");
				errorMsgTv.setVisibility(View.VISIBLE);
				btnLogin.setOnClickListener(this);
				break;
			}
			// validateLogin waits for the server, so it runs on a worker thread; its result is
			// shown, and the listener reattached, back on the UI thread.
			final Runnable reattach = new Runnable() {
				@Override
				public void run() {
					btnLogin.setOnClickListener(LoginActivity.this);
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {
						final boolean flag = validateLogin();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (flag) {
									errorMsgTv.setVisibility(View.INVISIBLE);
									Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
									startActivity(intent);
									finish();
								} else {
									try {
										// On an "mblinput" reply the message comes from the
										// server; on an empty reply it is the server_error string
										// set in validateLogin.
										if(resultjson!=null){
											errorMsg = resultjson.getString("errorMsg_for_app");
											errorMsgTv.setText(errorMsg);
											errorMsgTv.setVisibility(View.VISIBLE);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									reattach.run();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
						runOnUiThread(reattach);
					} catch (ExecutionException e) {
						e.printStackTrace();
						runOnUiThread(reattach);
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(reattach);
					}
				}
			}.start();
			break;

		case R.id.register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);			
			break;
		}
		// Runs for both the login button and the register link, using whatever resultjson holds at
		// this moment.
		try {
			if(resultjson!=null){
				ModulUtil.saveModul(resultjson,this);		        
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			btnLogin.setOnClickListener(this);
		}
	}

	private boolean validateLogin() throws InterruptedException,
			ExecutionException, JSONException {
		String url = "login.yk";
		appMarkID = SharedPrefUtil.getShareMsgByName(LoginActivity.this,
				"installation_environment", "appmark_id");
		boolean flag = false;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("loginUserName", usernameStr);
		map.put("loginPassword", passwordStr);
		map.put("isMobile", "1");
		// The mark is sent only after a previous login has stored one, so the first login from an
		// install omits it.
		if(appMarkID!=null && !"".equals(appMarkID)){
			map.put("clientAppmarkID", appMarkID);
		}
		String serverStr = ThreadPost(url, map);
		// A null reply fails the null test and an empty reply fails the first test, so both reach
		// the error branch.
		if (!"".equals(serverStr) && serverStr !=null) {
			resultjson = new JSONObject(serverStr);
			String resultData = resultjson.getString("resultData_for_app");
			// Only the exact value "mblinput" counts as a failed login; any other value is treated
			// as success. A missing key throws JSONException, which the worker in onClick catches,
			// reattaching the button without showing a message.
			if("mblinput".equals(resultData)){
				flag = false;
			}else flag = true;
			// The mark is saved only for a successful login whose reply carries a non-null mark.
			if(flag && !resultjson.isNull("resultappmark_for_app")){
				saveMarkID(); // 保存appmarkID至共享文件
			}
			if(flag && !resultjson.isNull("modul_is_update")
					&& "1".equals(resultjson.getString("modul_is_update"))){
				ModulUtil.saveModul(resultjson,this);
			}
			if(flag){
				Map<String,String> userMap = new LinkedHashMap<String,String>();
				// From here on, resultjson holds only the userinfo object. The saveModul call at the
				// end of onClick runs before this answer arrives, so it gets the last attempt's.
				resultjson = new JSONObject(new JSONArray(resultjson.getString("data_for_app")).get(0).toString());
				resultjson = new JSONObject(resultjson.getString("userinfo"));
				// Each getString throws JSONException if its key is absent, which stops the method
				// before user_info is saved.
				userMap.put("userName", resultjson.getString("userName"));
				userMap.put("name", resultjson.getString("name"));
				userMap.put("alias", resultjson.getString("alias"));  
				userMap.put("uid", resultjson.getString("uid"));  
				userMap.put("postCode", resultjson.getString("postCode"));  //工号
				userMap.put("position", resultjson.getString("position"));  //职级    
				userMap.put("phone", resultjson.getString("phone"));  
				userMap.put("address", resultjson.getString("address"));    
				userMap.put("email", resultjson.getString("email"));  
				userMap.put("roleName", resultjson.getString("roleName"));  //角色  	        
				userMap.put("company", resultjson.getString("company")); //工作单位
				userMap.put("postName", resultjson.getString("postName"));  //职务
				// The LinkedHashMap hands the fields to saveShareMsg in the order they were put.
				SharedPrefUtil.saveShareMsg(LoginActivity.this, "user_info", userMap);
				//友盟统计
				MobclickAgent.onProfileSignIn(resultjson.getString("userName"));
			}		
		} else{
	        // Builds a one-key object, so the UI callback in onClick can read errorMsg_for_app the
	        // same way it does for a server reply.
	        Map<String,String> serverError = new HashMap<String,String>(); 
	        serverError.put("errorMsg_for_app", getString(R.string.server_error)); 
	        resultjson = new JSONObject(serverError.toString());
		}
		return flag;
	}
	
	/**
	 * Stores the mark together with the login name under installation_environment. validateLogin
	 * and logout later read the mark back, and initUserName reads the name.
	 */
	private boolean saveMarkID() throws JSONException{
		appMarkID = resultjson.getString("resultappmark_for_app");
		Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("appmark_id", appMarkID);
		tempMap.put("login_name", usernameStr);
		return SharedPrefUtil.saveShareMsg(LoginActivity.this ,
							"installation_environment", tempMap);        		
	}
	
	/**
	 * Returns quietly without a connection; otherwise it posts only the current mark, if there is
	 * one, and ignores the reply.
	 */
	private void logout() throws InterruptedException, ExecutionException {
		if (!NetUtil.hasNetwork(this)) {			
			return;
		}
		String url = "logout.yk";
		Map<String, Object> map = new HashMap<String, Object>();
		if (appMarkID != null && !"".equals(appMarkID)) {
			map.put("clientAppmarkID", appMarkID);
		}
		ThreadPost(url, map);
	}

	/**
	 * Starts a new thread for the post and blocks the caller in task.get until it finishes. Errors
	 * thrown by Client.post reach the caller wrapped in ExecutionException. The base URL is loaded
	 * on first use when it is not yet set.
	 */
	private String ThreadPost(final String url, final Map<String, Object> map)
			throws InterruptedException, ExecutionException {
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (ReadConf.getBaseUrl() == null) {
					ReadConf.init(LoginActivity.this);
				}
				return Client.post(url, map);
			}
		});
		new Thread(task).start();		
		return task.get();
	}

	private void initUserName() {
		String share_userName = SharedPrefUtil.getShareMsgByName(LoginActivity.this, 
															"installation_environment", "login_name");
		// Nothing is prefilled when the stored name is empty.
		if(!"".equals(share_userName)){
			loginUserName.setText(share_userName);
		}		
	}
	
    protected ProgressDialog progressDialog;

	/**
	 * Creates the dialog only once, while the activity is not finishing, and reuses it on later
	 * calls.
	 */
	protected void showProgressDialog(String msg) {
		if(!isFinishing() && progressDialog == null){
			progressDialog = new ProgressDialog(this);   
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(msg + "..." );
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onRestart() {		
		super.onRestart();
		// Reattaches the listener when the user comes back, for example from the register screen,
		// after onClick had detached it.
		btnLogin.setOnClickListener(this);
	}

	@Override
	protected void onResume() {		
		super.onResume();
		btnLogin.setOnClickListener(this);
	}

}
