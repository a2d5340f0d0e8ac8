/*
 * Runs the phone-number registration screen, where the user requests a verification code and then
 * submits a company name, phone number, code and password. A button click runs local validators
 * that store a numeric code in the shared errorMsg field. On failure that code is posted to the
 * handler. On success a progress dialog is shown and a background Runnable posts to a tenant
 * endpoint. Both Runnables reply through the same handler, whose cases share the validators'
 * codes, so one switch shows every error text, starts the resend countdown, or stores the login
 * data and opens the home screen.
 */
package com.synorix.weldera.android.app.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.app.SysApplication;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.synorix.weldera.android.crm.view.YikePasswordEdittext;
import com.weldera.android.DialogUtil;
import com.weldera.android.ModulUtil;
import com.weldera.android.ReadConf;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{
	private ImageView headBc;
	private TextView useragreement;
	/**
	 * Its label, clickability and colours are rewritten by TimeCount during the resend countdown
	 * and restored when the countdown ends.
	 */
	private Button getvalicodeBt;//获取验证码按钮
	private Button registerBt;//注册按钮
	/**
	 * Single error line shared by all fields; the text watchers and handler case 5 compare its
	 * current text to decide whether to hide it.
	 */
	private TextView errorMsgTv;//错误消息提示
	private EditText registerPhoneTv;//电话号码
	private EditText registerValidatecode;//验证码
	private EditText registerPassword;//密码
	private EditText company;//公司
	/**
	 * Last failure code written by a validator and copied into the handler message by onClick. Its
	 * values 1, 3, 4, 7 and 8 match the handler's cases.
	 */
	private int errorMsg;
	/**
	 * Created lazily by showProgressDialog and reused. The handler dismisses it on every message,
	 * so each background task's reply closes it.
	 */
	protected ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		LinearLayout headFunction = (LinearLayout)this.findViewById(R.id.function_button);
		headFunction.removeAllViews();
		TextView headName = (TextView)this.findViewById(R.id.title_name);
		headName.setText("注册");
		headBc = (ImageView)this.findViewById(R.id.headBc);
		useragreement = (TextView)this.findViewById(R.id.userAgreement);
		getvalicodeBt = (Button)this.findViewById(R.id.getvalicode);
		registerBt = (Button)this.findViewById(R.id.registerBt);
		errorMsgTv = (TextView)this.findViewById(R.id.errorMsg);
		registerPhoneTv = (EditText)this.findViewById(R.id.registerPhone);//电话号码
		registerValidatecode = (EditText)this.findViewById(R.id.registerValidatecode);//验证码
		company = (EditText)this.findViewById(R.id.company);//公司
		// The password input is wrapped in a custom view; its inner EditText is what gets
		// validated, watched and sent.
		YikePasswordEdittext yikePasswordEdittext = (YikePasswordEdittext)this.findViewById(R.id.registerPassword); //密码
		registerPassword = yikePasswordEdittext.passwordEt;
		headBc.setOnClickListener(this);
		//注册 用户协议
		useragreement.setOnClickListener(this);
		//注册 获取验证码
		getvalicodeBt.setOnClickListener(this);
		//注册 点击注册
		registerBt.setOnClickListener(this);
		// Added to the application-wide activity list, which handler case 6 clears through
		// exitAllActivity after a successful registration.
		SysApplication.getInstance().addActivity(this);
		bindEtChange();
		// These are the same colours TimeCount.onFinish restores, so the button starts in its
		// enabled look.
		getvalicodeBt.setBackgroundColor(Color.rgb(50,208,183));
		getvalicodeBt.setTextColor(Color.rgb(234, 251, 250));
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headBc:
			this.finish();
			break;
		case R.id.getvalicode://点击获取验证码
			boolean phoneFlag = validatePhone();
			if(!phoneFlag){
				Message msg = new Message();
				msg.what = errorMsg;
				handler.sendMessage(msg);
			}else{
				showProgressDialog("加载中");
				// The request runs off the UI thread; its outcome arrives only as a handler
				// message.
				new Thread(new getValidateCodeTask()).start();
				
			}
			break;
		case R.id.registerBt://点击注册按钮
			// Checks run in the order company, phone, code, password, and the first failure stops
			// the chain. For example, an empty company with a bad phone shows only code 8.
			boolean companyf = validateCompany();
			if(!companyf){
				Message msg = new Message();
				msg.what = errorMsg;
				handler.sendMessage(msg);
			}else{
			boolean phonef = validatePhone();
				if(!phonef){
					Message msg = new Message();
					msg.what = errorMsg;
					handler.sendMessage(msg);
				}else{
					boolean codef = validateCode();
					if(!codef){
						Message msg = new Message();
						msg.what = errorMsg;
						handler.sendMessage(msg);
					}else{
						boolean passf = validatePassword();
						if(!passf){
							Message msg = new Message();
							msg.what = errorMsg;
							handler.sendMessage(msg);
						}else{
							showProgressDialog("加载中");
							new Thread(new registTask()).start();
						}
					}
				}
			}
			break;
		case R.id.userAgreement://点击用户协议
			Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Validates the trimmed company name. Empty gives code 8, while more than 30 characters or
	 * text flagged by isEmoStr gives code 7. For example, "   " trims to "" and yields 8.
	 */
	private boolean validateCompany(){
		boolean flag = true;
		String value = company.getText().toString().trim();
		if(!"".equals(value)){
			if(value.length() > 30){
				flag = false;
				errorMsg = 7;
			}else {
				if(isEmoStr(value)){
					flag = false;
					errorMsg = 7;
				}
			}
		}else{
			flag = false;
			errorMsg = 8;
		}
		return flag;
	}
	
	/**
	 * String.matches must cover the whole string, so this accepts exactly 11 digits. A 10-digit
	 * number fails with code 1.
	 */
	private boolean validatePhone(){
		String value = registerPhoneTv.getText().toString();
		return validateEt(value,"([0-9]{11})",1);
	}
	
	/**
	 * Accepts exactly four digits; anything else sets code 3.
	 */
	private boolean validateCode(){
		String value = registerValidatecode.getText().toString();
		return validateEt(value,"([0-9]{4})",3);
	}
	
	/**
	 * Unlike the company name, the password is not trimmed. A length from 8 to 18 inclusive passes
	 * unless isEmoStr flags it. Every failure uses code 4, so one message covers empty, short,
	 * long and flagged input.
	 */
	private boolean validatePassword(){
		boolean flag = true;
		String value = registerPassword.getText().toString();
		if(!"".equals(value)){
			if(value.length() < 8 || value.length() > 18){
				flag = false;
				errorMsg = 4;
			}
			else{
				if(isEmoStr(value)){
					flag = false;
					errorMsg = 4;
				}
			}
		}else{
			flag = false;
			errorMsg = 4;
		}
		return flag;
	}
	
	/**
	 * Empty input and a regex mismatch both set the caller's code, so the caller cannot tell them
	 * apart.
	 */
	private boolean validateEt(String value,String reg,int errorMsgResult){
		boolean flag = true;
		if(!"".equals(value)){
			if(!value.matches(reg)){
				flag = false;
				errorMsg = errorMsgResult;
			}
		}else{
			flag = false;
			errorMsg = errorMsgResult;
		}
		return flag;
	}
	
	
	/**
	 * Asks the server to send a code to the entered phone. Without a network it sends -1. The
	 * server's resultData_for_app value is mapped to code 2, 3 or 5, and any exception, including
	 * a parse failure or a missing key, becomes -101. The finally block means one message is sent
	 * per run, which closes the progress dialog.
	 */
	private class getValidateCodeTask implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			if(NetUtil.hasNetwork(RegisterActivity.this)){
				try{
					// Configuration is loaded on demand before the first request from this screen.
					if(ReadConf.getBaseUrl() == null){
						ReadConf.init(RegisterActivity.this);
					}
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("account",registerPhoneTv.getText().toString());
					String obj = Client.post("tenant_sendcode.yk", map);
					JSONObject resultjson = new JSONObject(obj.toString());
					String appresult = resultjson.getString("resultData_for_app");
					if("registerPhoneExist".equals(appresult)){
						msg.what = 2;
					}
					else if("registerValidatecodeError".equals(appresult)){
						msg.what = 3;
					}
					else if("registerGetvalidatecodeSuccess".equals(appresult)){
						msg.what = 5;
					}
					// The raw response travels with the message for any case that needs it.
					msg.obj = obj;
				}catch (Exception e) {
					msg.what=-101;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}else{
				msg.what=-1;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	/**
	 * Same flow as getValidateCodeTask, sending the account, code, password and trimmed company.
	 * registerSuccess maps to 6, whose message carries the raw response for dologin.
	 */
	private class registTask implements Runnable{

		@Override
		public void run() {
			Message msg = new Message();
			if(NetUtil.hasNetwork(RegisterActivity.this)){
				try{
					if(ReadConf.getBaseUrl() == null){
						ReadConf.init(RegisterActivity.this);
					}
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("account",registerPhoneTv.getText().toString());
					map.put("verifycode",registerValidatecode.getText().toString());
					map.put("password",registerPassword.getText().toString());
					map.put("company",company.getText().toString().trim());
					String obj = Client.post("tenant_register.yk", map);
					JSONObject resultjson = new JSONObject(obj.toString());
					String appresult = resultjson.getString("resultData_for_app");
					if("registerSuccess".equals(appresult)){
						msg.what = 6;
					}
					else if("registerPhoneExist".equals(appresult)){
						msg.what = 2;
					}
					else if("registerCodeUnusable".equals(appresult)){
						msg.what = 3;
					}
					msg.obj = obj;
				}catch (Exception e) {
					msg.what=-101;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}else{
				msg.what=-1;
				handler.sendMessage(msg);
			}
		}
		
	}
	
	
	/**
	 * Created during activity construction without a looper argument, so it is bound to the
	 * constructing thread's looper, and handleMessage can update views.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including local validation failures where no dialog may exist;
			// closeProgressDialog handles null.
			closeProgressDialog();
			super.handleMessage(msg);
			switch(msg.what){
			case -101:
				Toast.makeText(RegisterActivity.this,getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				break;
			case -1:
				//弹出提示框
				DialogUtil.showInfoDialog(RegisterActivity.this,getString(R.string.caution_str), getString(R.string.net_error),
						new DialogInterface.OnClickListener() {
		
							public void onClick(DialogInterface dialog, int which) {	
							}
		
						});
				break;
			case 1:
				errorMsgTv.setText("输入的手机号码格式不正确");
				errorMsgTv.setVisibility(View.VISIBLE);
				break;
			case 2:
				errorMsgTv.setText("输入的账号已经存在");
				errorMsgTv.setVisibility(View.VISIBLE);
				break;
			case 3:
				errorMsgTv.setText("验证码输入有误或已失效");
				errorMsgTv.setVisibility(View.VISIBLE);
				break;
			case 4:
				errorMsgTv.setText("请输入8-18位密码");
				errorMsgTv.setVisibility(View.VISIBLE);
				break;
			// Code 5 hides only the phone-related errors and then starts a countdown of 59000 ms
			// that ticks every 1000 ms.
			case 5:
				if("输入的手机号码格式不正确".equals(errorMsgTv.getText()) ||
						"输入的账号已经存在".equals(errorMsgTv.getText())){
					errorMsgTv.setVisibility(View.INVISIBLE);
				}
				TimeCount time = new TimeCount(59000, 1000);
				time.start();
				break;
			// Saves the login data first, then closes every registered activity, this one
			// included, before opening HomeActivity.
			case 6:
				errorMsgTv.setVisibility(View.INVISIBLE);
				dologin(msg.obj.toString());
				SysApplication.getInstance().exitAllActivity();
				Intent intent = new Intent(RegisterActivity.this, HomeActivity.class);
				startActivity(intent);
				break;
			case 7:
				errorMsgTv.setText("请输入30位以内公司名称");
				errorMsgTv.setVisibility(View.VISIBLE);
				break;
			case 8:
				errorMsgTv.setText("公司名称未填写");
				errorMsgTv.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	//保存登陆用户信息
	private void dologin(String resultStr){
		// Stores resultappmark_for_app with the entered phone under installation_environment, then
		// passes the whole response to ModulUtil. It takes the first element of data_for_app and
		// its userinfo object, and copies twelve fields in insertion order into user_info. A
		// missing key throws a JSONException that is only printed, and anything saved before it
		// stays saved.
		try {
			JSONObject resultjson = new JSONObject(resultStr);
			String appMarkID = resultjson.getString("resultappmark_for_app");
			Map<String, String> tempMap = new HashMap<String,String>();
			//获取appmarkid保存
			tempMap.put("appmark_id", appMarkID);
			tempMap.put("login_name", registerPhoneTv.getText().toString());
			SharedPrefUtil.saveShareMsg(RegisterActivity.this, "installation_environment", tempMap);
			
			//获取模块
			ModulUtil.saveModul(resultjson, RegisterActivity.this);
			
			Map<String, String> userMap = new LinkedHashMap<String,String>();
			//获取userinfo
			JSONArray js =new JSONArray(resultjson.getString("data_for_app"));
			JSONObject resultjson1 = new JSONObject(js.get(0).toString());
			JSONObject resultjson2 = new JSONObject(resultjson1.getString("userinfo"));
			userMap.put("userName", resultjson2.getString("userName"));
			userMap.put("name", resultjson2.getString("name"));
			userMap.put("alias", resultjson2.getString("alias"));
			userMap.put("uid", resultjson2.getString("uid"));
			userMap.put("postCode", resultjson2.getString("postCode"));
			userMap.put("position", resultjson2.getString("position"));
			userMap.put("phone", resultjson2.getString("phone"));
			userMap.put("address", resultjson2.getString("address"));
			userMap.put("email", resultjson2.getString("email"));
			userMap.put("roleName", resultjson2.getString("roleName"));
			userMap.put("company", resultjson2.getString("company"));
			userMap.put("postName", resultjson2.getString("postName"));
			SharedPrefUtil.saveShareMsg(RegisterActivity.this, "user_info", userMap);
						
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Drives the resend button. onTick disables and greys it and shows the remaining seconds, and
	 * onFinish restores the label, clickability and colours.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getvalicodeBt.setText("获取验证码");
			getvalicodeBt.setClickable(true);
			getvalicodeBt.setBackgroundColor(Color.rgb(50,208,183));
			getvalicodeBt.setTextColor(Color.rgb(234, 251, 250));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getvalicodeBt.setClickable(false);
			// Integer division drops the fraction; for example, 42500 ms remaining shows "42s后重获".
			getvalicodeBt.setText(millisUntilFinished / 1000+ "s后重获");
			getvalicodeBt.setBackgroundColor(Color.rgb(210, 210, 210));
			getvalicodeBt.setTextColor(Color.rgb(150, 150, 150));
		}
	}
	
	/**
	 * Each watcher hides the error line only if its text belongs to that field, so typing in the
	 * phone field leaves a password error visible. Only visibility changes; the text stays in
	 * place.
	 */
	private void bindEtChange(){
		registerPhoneTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("输入的手机号码格式不正确".equals(errorMsgTv.getText().toString()) ||
						"输入的账号已经存在".equals(errorMsgTv.getText().toString())){
					errorMsgTv.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		registerValidatecode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("验证码输入有误或已失效".equals(errorMsgTv.getText().toString())){
					errorMsgTv.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		registerPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("请输入8-18位密码".equals(errorMsgTv.getText().toString())){
					errorMsgTv.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		company.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if("请输入30位以内公司名称".equals(errorMsgTv.getText().toString()) ||
						"公司名称未填写".equals(errorMsgTv.getText().toString())){
					errorMsgTv.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * The dialog is created once, and not at all while the activity is finishing. In that case it
	 * returns null and shows nothing; otherwise the same instance is reused with a new title and
	 * the message plus "...".
	 */
	protected Dialog showProgressDialog(String msg) {
		if (!isFinishing() && progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		if (progressDialog == null) {
			return null;
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(msg + "...");
		progressDialog.show();
		return progressDialog;
	}
	protected void closeProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	

	/**
	 * Delegates to JsonParser; company and password validation both use it as their rejection
	 * check.
	 */
	protected boolean isEmoStr(String str){
		return  JsonParser.isEmoStr(str);
	}
}
