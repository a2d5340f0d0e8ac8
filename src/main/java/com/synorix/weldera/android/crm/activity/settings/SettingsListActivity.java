/*
 * Hosts the settings menu, with rows for profile, page layout, update check, about and sign-out,
 * plus the shared bottom bar and the header back button. The update check runs CheckVersionTask on
 * a worker thread, which fetches update info from a URL resource, stores it in updateInfo and
 * posts a result code to handler. On success, handler compares the installed versionCode with the
 * server version and offers a download; the download thread saves the APK in the app's external
 * files folder and posts DOWNLOAD_SUCCESS, after which installApk opens the installer and the
 * screen finishes. Sign-out closes all activities, clears the stored app mark and opens the login
 * screen.
 */
package com.synorix.weldera.android.crm.activity.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.android.app.SysApplication;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.UpdateInfo;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AppConstant;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.weldera.android.DialogUtil;
import com.weldera.android.SharedPrefUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class SettingsListActivity extends BaseActivity implements View.OnClickListener {

	private ProgressDialog pd;
	private UpdateInfo updateInfo;//服务器最新版本信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*隐藏不需要的按钮*/
		this.function_button.setVisibility(View.GONE);
	}

	@Override
	protected Context getContext() {
		this.context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_list_settings);
	}

	@Override
	protected void findViewById() {

		// Each bar view is looked up inside its own include, to_bottom or to_hand, rather than
		// across the whole layout.
		this.in = (Button) findViewById(R.id.to_bottom).findViewById(R.id.in);// 入口按钮
		this.bottom_right = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_right);// 入口按钮
		this.bottom_left = (Button) findViewById(R.id.to_bottom).findViewById(
				R.id.bottom_left);// 入口按钮

		this.mainBody = (RelativeLayout) findViewById(R.id.main_body);
		this.back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.back); // 返回按钮
		this.function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);

		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		// The title text comes from in_map rather than a string resource.
		tv.setText(in_map.get("settings"));

	}
	
	//退出登录
	private void toBack(){

		// The steps run in this order: all activities tracked by SysApplication are closed,
		// appmark_id in "installation_environment" is reset to an empty string, the login screen
		// is started, and the analytics profile is signed off.
		Intent intent = new Intent(getContext(),LoginActivity.class);
		SysApplication.getInstance().exitAllActivity();
		
		Map<String,String> tempMap = new HashMap<String,String>();
		tempMap.put("appmark_id", "");
		SharedPrefUtil.saveShareMsg(SettingsListActivity.this,"installation_environment", tempMap);
		
		startActivity(intent);
		
		/*友盟统计*/
		MobclickAgent.onProfileSignOff();
		
	}
	
	//应用更新
	private void toUpdate(){
		
		// The check does blocking network I/O, so it runs on a new thread and reports back only
		// through handler.
		new Thread(new CheckVersionTask()).start();
	}
	
	//我的资料
	private void toMyInfo(){
		
		Intent intent = new Intent(this,UserInfoActivity.class);
		startActivity(intent);
	}
	
	//关于我们
	private void toWe(){
		
		Intent intent = new Intent(this,AboutusActivity.class);
		startActivity(intent);
	}
	
	//页面布局
	private void toPageLayout(){
		
		Intent intent = new Intent(this,PageLayoutActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bottom_left:
			this.toHomeActivity();
			break;
			
		case R.id.bottom_right:
			this.popupSearch = super.showSearch(this, v);
			break;
			
		case R.id.back:
			finish();
			break;
			
		case R.id.in:
			// The in button shows its pressed drawable while the quick-create dialog is open and
			// goes back to normal only when that dialog is cancelled.
			this.in.setBackgroundResource(R.drawable.bottom_in_);
			this.fastNewDialog = super.showFastNew(this);
			this.fastNewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SettingsListActivity.this.in.setBackgroundResource(R.drawable.bottom_in);
				}
			});
			break;
			
		case R.id.toMyInfo:
			this.toMyInfo();
			break;
			
		case R.id.toPageLayout:
			this.toPageLayout();
			break;
			
		case R.id.toUpdate:
			this.toUpdate();
			break;
			
		case R.id.toWe:
			this.toWe();
			break;
			
		case R.id.toBack:
			this.toBack();
			break;	

		default:
			break;
		}

	}
	
	/**
	 * iii lets resetCenterHeight run once, on the first window focus change, gained or lost, and
	 * never again.
	 */
	int iii = 0;
	int W = -1;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (iii == 0){
			iii++;
			super.resetCenterHeight(this.mainBody);
		}
	}


	@Override
	protected void setListener() {
		
		this.in.setOnClickListener(this);
		this.bottom_right.setOnClickListener(this);
		this.bottom_left.setOnClickListener(this);
		
		this.back.setOnClickListener(this);
		
		this.findViewById(R.id.toMyInfo).setOnClickListener(this);
		this.findViewById(R.id.toUpdate).setOnClickListener(this);
		this.findViewById(R.id.toWe).setOnClickListener(this);
		this.findViewById(R.id.toBack).setOnClickListener(this);
		this.findViewById(R.id.toPageLayout).setOnClickListener(this);
		
	}

	@Override
	protected void dealProcessLogic() {

	}

	@Override
	protected void defineView() {

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppConstant.PARSER_INFO_SUCCESS: // 获取更新信息成功
				// The installed integer versionCode is widened to float and compared with the
				// server's version string parsed as a float. Example: versionCode 12 and server
				// "13" gives 12.0 < 13.0, so the update dialog opens; server "12" or "11.5" shows
				// the up-to-date toast.
				Float oldVersion = (float) getAppVersionCode();//当前版本
				Float newVersion = Float.parseFloat(updateInfo.getVersion());//新版本
				if (newVersion > oldVersion){
					showUpdateAppDialog();
				}else {
					Toast.makeText(SettingsListActivity.this.context, "已是最新版本", Toast.LENGTH_SHORT).show();
				}

				break;
			case AppConstant.NET_FAILED: // 网络异常
				Toast.makeText(SettingsListActivity.this.context, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case AppConstant.DOWNLOAD_SUCCESS: // 下载apk成功
				// msg.obj carries the saved APK File set by the download thread; the activity
				// finishes right after handing it to the installer.
				File apkFile = (File) msg.obj;
				
				installApk(apkFile);
				finish();
				break;
			case AppConstant.DOWNLOAD_ERROR: // 下载apk失败
				Toast.makeText(SettingsListActivity.this.context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case AppConstant.PARSER_INFO_ERROR: // 解析失败
			case AppConstant.SERVER_ERROR: // 服务器响应错误
			case AppConstant.URL_ERROR: // 地址错误
				Toast.makeText(SettingsListActivity.this.context, "检查更新失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 获取当前版本
	 *
	 * @return
	 */
	private int getAppVersionCode() {
		// Stays 0 if the package lookup fails, in which case any positive server version counts as
		// newer.
		int versionCode = 0;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private class CheckVersionTask implements Runnable {
		public void run() {
			// 开始检查的时间
			long startTime = System.currentTimeMillis();
			// A pooled message: each path below sets what, and the finally block sends it whatever
			// happened.
			Message msg = Message.obtain();
			try {
				// 获取服务器的路径
				String path = getResources().getString(R.string.app_update_info_url);
				URL url = new URL(path);

				HttpURLConnection conn ;
				// Any protocol other than "http" is cast to HttpsURLConnection; both are then used
				// through the HttpURLConnection type.
				if (url.getProtocol().equals("http")) {
					conn = (HttpURLConnection) url.openConnection();
				} else {
					conn = (HttpsURLConnection) url.openConnection();
				}

				/*联网*/
				conn.setRequestMethod("GET");
				// Only the connect timeout is set; the 5000 ms limit covers opening the
				// connection, not reading the response.
				conn.setConnectTimeout(5000);

				int code = conn.getResponseCode();// 从服务器获得一个响应码
				// Only status 200 is parsed; any other code, a redirect included, is reported as
				// SERVER_ERROR.
				if (code == 200) { // OK/*200表示服务器返回正确的数据*/
					InputStream is = conn.getInputStream();// 返回服务器的数据
					// Written to the outer updateInfo field from this worker thread and read later
					// on the main thread by handler and showUpdateAppDialog.
					updateInfo = JsonParser.parserUpdateInfo(is);
					if (null == updateInfo) {
						// 解析失败
						msg.what = AppConstant.PARSER_INFO_ERROR;
					} else {
						msg.what = AppConstant.PARSER_INFO_SUCCESS;
					}
				} else {
					msg.what = AppConstant.SERVER_ERROR;
				}
			} catch (MalformedURLException e) {
				msg.what = AppConstant.URL_ERROR; /*地址错误*/
				e.printStackTrace();
			} catch (IOException e) {
				msg.what = AppConstant.NET_FAILED;
				e.printStackTrace();
			} finally {
				long endTime = System.currentTimeMillis();

				// 至少等待2秒再通知结果
				long deffTime = endTime - startTime;
				// Pads the total time to at least 2000 ms: a check that took 600 ms sleeps another
				// 1400 ms, while one that took 2500 ms does not sleep.
				if (deffTime < 2000) {
					try {
						Thread.sleep(2000 - deffTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 
	 * 提示更新版本
	 */
	private void showUpdateAppDialog() {
		// The positive button starts the download using updateInfo's description and apkUrl; the
		// negative listener does nothing.
		DialogUtil.showConfirmDialog(this, getString(R.string.update_caution),updateInfo.getDescription(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/*从服务器返回的数据中获取下载apk路径*/
						final String apkUrl = updateInfo.getApkUrl();
						// The progress dialog cannot be cancelled by the user; it is passed to
						// NetUtil.download and dismissed by the download thread, or by the info
						// dialog when storage is missing.
						pd = new ProgressDialog(SettingsListActivity.this);
						
						pd.setTitle(getString(R.string.update_operater));
						pd.setMessage(getString(R.string.downloading));
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {/*SD卡可用*/

							// the app's own folder, which other apps can't write to before the install
							final File apkFile = new File(getExternalFilesDir(null),
							NetUtil.getServerFileName(apkUrl));
							/*新启动线程去下载*/
							new Thread() {
								public void run() {
									// download gets the target path and the progress dialog; a
									// null return means failure and becomes DOWNLOAD_ERROR.
									File saveFile = NetUtil.download(updateInfo.getApkUrl(), apkFile.getAbsolutePath(), pd);
									Message msg = Message.obtain();
									if (null == saveFile) {
										msg.what = AppConstant.DOWNLOAD_ERROR;
									} else {
										msg.what = AppConstant.DOWNLOAD_SUCCESS;
										msg.obj = saveFile;
									}


									Map<String,String> tempmap = new HashMap<String,String>();
									// installation_is_first is reset to an empty string after the
									// download attempt, whether it succeeded or not.
									tempmap.put("installation_is_first", "");
									SharedPrefUtil.saveShareMsg(SettingsListActivity.this, "installation_environment", tempmap);


									handler.sendMessage(msg);
									pd.dismiss();
								}
							}.start();
						}else { //SD卡不可用
							// With external storage not mounted, no download thread starts; the
							// info dialog's button dismisses the progress dialog that is already
							// showing.
							DialogUtil.showInfoDialog(SettingsListActivity.this, getString(R.string.caution_str),
									getString(R.string.sdcard_unmounted),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											pd.dismiss();
											return;
										}
					});
				}
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
	}

	/**
	 * 安装APK
	 * 
	 * @param apkFile
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A file URI tagged with the package-archive MIME type sent as ACTION_VIEW, which the
		// system package installer handles.
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
