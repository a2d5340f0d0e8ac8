/*
 * Splash screen that decides where the app goes on launch. On create it loads configuration, shows
 * the version name, and compares the stored first-install marker with the current version code. An
 * empty or different marker sends the user to InstallinfoActivity; a match starts CheckVersionTask
 * on a worker thread. That task posts one result code to handler, which retries network failures,
 * offers an update download and install when the server version is higher, or calls loadLoginUI.
 * loadLoginUI uses the stored app mark ID to open LoginActivity or, after a home request,
 * HomeActivity; initType, cleared by any key press or the home key, stops that routing.
 */
package com.synorix.weldera.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.UpdateInfo;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AppConstant;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.weldera.android.DialogUtil;
import com.weldera.android.ReadConf;
import com.weldera.android.SharedPrefUtil;
import com.weldera.android.net.Client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class IndexActivity extends Activity {

	private static final String TAG = "IndexActivity";
	/**
	 * Filled by CheckVersionTask on its worker thread before it posts PARSER_INFO_SUCCESS, then
	 * read on the UI thread by the handler and the update dialog.
	 */
	private UpdateInfo updateInfo;
	/**
	 * Download progress dialog, created in the confirm click and handed to NetUtil.download; the
	 * download thread dismisses it after posting its result.
	 */
	private ProgressDialog pd;
	private TextView tvVersion;
	/**
	 * True until any key press or the home key clears it; while false, loadLoginUI only finishes
	 * the screen without opening login or home.
	 */
	private Boolean initType = true;
	/**
	 * Count of NET_FAILED retries already started; with the check in the handler, values 0 to 4
	 * each start one more attempt, so at most five retries come before the error dialog.
	 */
	private int postindex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listens for the close-system-dialogs broadcast so a home-key press can be detected by
		// mHomeKeyEventReceiver.
		this.registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// A configuration read failure is only shown in a dialog; the flow below continues either
		// way.
		try {
			ReadConf.init(IndexActivity.this);
		} catch (IOException e) {
			e.printStackTrace();
			DialogUtil.showDialog(IndexActivity.this, e.getMessage());
		}

		setContentView(R.layout.activity_index);

		tvVersion = (TextView) findViewById(R.id.tv_version_name);
		tvVersion.setText("version:" + getAppVersionName());

		// The marker holds the version code saved when the intro is finished in
		// InstallinfoActivity, and the update download sets it back to empty; an empty value is
		// treated as an intro never seen.
		String installIsFirst = SharedPrefUtil.getShareMsgByName(
				IndexActivity.this, "installation_environment",
				"installation_is_first");
		if ("".equals(installIsFirst)) {
			Intent intent = new Intent(IndexActivity.this,
					InstallinfoActivity.class);
			startActivity(intent);
			finish();
		} else {
			// Example: marker "12" with version code 13 differs, so the intro is shown again; only
			// an exact string match with the current code starts the update check.
			if (!installIsFirst
					.equals(new StringBuilder(String
							.valueOf(getAppVersionCode())).toString())) {
				Intent intent = new Intent(IndexActivity.this,
						InstallinfoActivity.class);
				startActivity(intent);
				finish();
			} else
				new Thread(new CheckVersionTask()).start();
		}

	}

	/**
	 * Created on the UI thread, so result codes posted from worker threads are handled here, where
	 * dialogs and activity starts can be made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppConstant.NET_FAILED:// 网络异常，重试
				// Each retry is a new CheckVersionTask, which again takes at least two seconds
				// before reporting.
				if (postindex < 5) {
					new Thread(new CheckVersionTask()).start();
					postindex++;
				} else {
					DialogUtil.showInfoDialog(IndexActivity.this,
							getString(R.string.caution_str),
							getString(R.string.net_error),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									System.exit(0);
								}
							});
					// Once retries are used up, the layout's progress bar is hidden behind the
					// error dialog.
					ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
					pb.setVisibility(View.GONE);
				}
				break;
			case AppConstant.PARSER_INFO_SUCCESS:// 显示升级对话框
				// Versions are compared as floats: a server version "14" against code 13 gives
				// 14.0 > 13.0 and offers the update; an equal or lower one goes straight on to
				// login.
				Float oldVersion = ((float) getAppVersionCode());
				Float newVersion = Float.parseFloat(updateInfo.getVersion());
				if (newVersion > oldVersion)
					showUpdateAppDialog();
				else
					loadLoginUI();
				break;
			case AppConstant.DOWNLOAD_SUCCESS:// 下载完APK
				// The download thread puts the saved file in msg.obj only together with
				// DOWNLOAD_SUCCESS.
				File apkFile = (File) msg.obj;
				installApk(apkFile);
				finish();
				break;
			case AppConstant.DOWNLOAD_ERROR:// 下载APK失败
				System.exit(0);
				break;
			// A missing network is not retried; the dialog's button closes this screen.
			case AppConstant.NET_NOT:// 无网络连接
				DialogUtil.showInfoDialog(IndexActivity.this,
						getString(R.string.caution_str),
						getString(R.string.net_error),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				break;
			// Unreadable update info, a non-200 reply and a bad URL all skip the update and
			// continue to login.
			case AppConstant.PARSER_INFO_ERROR:// 无法解析升级信息
				loadLoginUI();
				break;
			case AppConstant.SERVER_ERROR:// 网络成功但获取服务端数据失败
				loadLoginUI();
				break;
			case AppConstant.URL_ERROR:// 服务器地址配置错误
				loadLoginUI();
				break;
			}
		}
	};

	/**
	 * Requests the update-info URL with GET, parses the body into updateInfo, and posts its
	 * Message to handler from the finally block. No network gives NET_NOT, a non-200 code
	 * SERVER_ERROR, a MalformedURLException URL_ERROR and any other IOException NET_FAILED, which
	 * the handler retries.
	 */
	private class CheckVersionTask implements Runnable {
		public void run() {
			SharedPreferences sp = getSharedPreferences("versionConfig",
					MODE_PRIVATE);
			sp.getBoolean("update", true);
			long startTime = System.currentTimeMillis();
			Message msg = Message.obtain();
			try {

				if (NetUtil.hasNetwork(IndexActivity.this)) {
					URL url = new URL(getString(R.string.app_update_info_url));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// The scheme is the text before the first colon, so a URL beginning "https:"
					// yields "https" and gets a TLS socket factory; any other scheme skips this
					// block.
					String pt = getString(R.string.app_update_info_url).split(":")[0];
					if("https".equals(pt)){
						SSLContext sslcontext = SSLContext.getInstance("TLS");
						// 使用系统默认的证书校验
						sslcontext.init(null, null, null);
						
						((HttpsURLConnection) conn).setSSLSocketFactory(sslcontext.getSocketFactory());
					}
					
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream is = conn.getInputStream();
						updateInfo = JsonParser.parserUpdateInfo(is);
						if (updateInfo == null)
							msg.what = AppConstant.PARSER_INFO_ERROR;
						else{
							msg.what = AppConstant.PARSER_INFO_SUCCESS;
						}
					} else {
						msg.what = AppConstant.SERVER_ERROR;
					}
				} else {
					msg.what = AppConstant.NET_NOT;
				}
			} catch (MalformedURLException e) {
				msg.what = AppConstant.URL_ERROR;
				e.printStackTrace();
			} catch (IOException e) {
				msg.what = AppConstant.NET_FAILED;
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} finally {
				// Pads the check to at least two seconds so the splash stays up; a reply in 700 ms
				// sleeps 1300 ms more before the message is sent.
				long deffTime = System.currentTimeMillis() - startTime;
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
	 * Asks the user to update. Confirming shows a non-cancelable progress dialog and, when
	 * external storage is mounted, downloads the APK into the app's external files folder on a new
	 * thread; unmounted storage leads to a dialog that exits the process. Declining also exits
	 * rather than continuing to login.
	 */
	private void showUpdateAppDialog() {
		DialogUtil.showConfirmDialog(
				IndexActivity.this, getString(R.string.update_caution),
				updateInfo.getDescription(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateInfo.getApkUrl();
						pd = new ProgressDialog(IndexActivity.this);
						pd.setTitle(getString(R.string.update_operater));
						pd.setMessage(getString(R.string.downloading));
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// the app's own folder, which other apps can't write to before the install
							final File apkFile = new File(
									getExternalFilesDir(null),
									"weldera.apk");
							new Thread() {
								public void run() {
									// NetUtil.download gets pd to show progress on, and a null
									// return is read as a failed download.
									File saveFile = NetUtil.download(
											updateInfo.getApkUrl(),
											apkFile.getAbsolutePath(), pd);
									Message msg = Message.obtain();
									if (saveFile == null)
										msg.what = AppConstant.DOWNLOAD_ERROR;
									else {
										msg.what = AppConstant.DOWNLOAD_SUCCESS;
										msg.obj = saveFile;
									}

									// Empties the first-install marker whatever the download
									// outcome, so the next launch routes through
									// InstallinfoActivity again.
									Map<String, String> tempmap = new HashMap<String, String>();
									tempmap.put("installation_is_first",
											"");
									SharedPrefUtil.saveShareMsg(
											IndexActivity.this,
											"installation_environment",
											tempmap);

									handler.sendMessage(msg);
									pd.dismiss();
								}
							}.start();

						} else {
							DialogUtil.showInfoDialog(IndexActivity.this,
									getString(R.string.caution_str),
									getString(R.string.sdcard_unmounted),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											System.exit(0);
										}
									});
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				});
	}

	/**
	 * Hands the downloaded file to the system package installer through a view intent with a file
	 * URI; the handler finishes this screen right after.
	 */
	private void installApk(File apkFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Routes after the version check. With initType false it only finishes. With no stored app
	 * mark ID it opens LoginActivity and finishes. Otherwise it posts the ID to the home module
	 * and, on the UI thread, picks LoginActivity for an "mbllogin" or "linebusy" result (writing
	 * an empty appmark_id) or HomeActivity for any other result; that branch finishes from the
	 * posted runnable, so the early return keeps the final finish from running first.
	 */
	private void loadLoginUI() {
		if (initType) {
			if (SharedPrefUtil.getAppMarkID(IndexActivity.this) == null
					|| "".equals(SharedPrefUtil.getAppMarkID(IndexActivity.this))) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				final Intent intent = new Intent();
				final Map<String, Object> map = new HashMap<String, Object>();
				map.put("clientAppmarkID",
						SharedPrefUtil.getAppMarkID(IndexActivity.this));
				// The home request waits on the network, so it runs on a worker thread; its answer
				// is acted on, and the screen finished, back on the UI thread.
				new Thread() {
					@Override
					public void run() {
						String answer = null;
						try {
							// ThreadPost blocks this worker until its own request thread
							// completes, so answer is the reply, or null after any exception.
							answer = ThreadPost(getString(R.string.home_modul), map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String serverStr = answer;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// A null or non-JSON answer, or one without
									// resultData_for_app, throws here and is handled by the catch
									// below.
									JSONObject jsonobj = new JSONObject(serverStr);
									String appresult = jsonobj.getString("resultData_for_app");
									if (appresult != null
											&& ("mbllogin".equals(appresult) || "linebusy"
													.equals(appresult))) {
										String toaststr = getString(R.string.login_missing);
										if ("linebusy".equals(appresult))
											toaststr = getString(R.string.line_busi);
										intent.setClass(IndexActivity.this, LoginActivity.class);
										Toast.makeText(IndexActivity.this,toaststr,
												Toast.LENGTH_LONG).show();
										Map<String, String> tempMap = new HashMap<String, String>();
										tempMap.put("appmark_id", "");
										SharedPrefUtil.saveShareMsg(IndexActivity.this, "installation_environment", tempMap);
									} else{
										intent.setClass(IndexActivity.this, HomeActivity.class);
									}
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									// No answer, or one that can't be read: the login screen,
									// where the user can try again, instead of closing the app
									// without a word.
									intent.setClass(IndexActivity.this, LoginActivity.class);
									Toast.makeText(IndexActivity.this, getString(R.string.server_error),
											Toast.LENGTH_LONG).show();
									startActivity(intent);
								}
								finish();
							}
						});
					}
				}.start();
				return;
			}

		}
		finish();
	}

	/**
	 * Returns the empty string when the package lookup fails, so the label reads just "version:".
	 */
	private String getAppVersionName() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			// getPackageName()表示获取当前apk包的包名，后面参数表示也是一个系统给定的标记，
			// 此处表示获取基本信息即可，没有其他特殊需求。
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			// 获取版本名称
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns 0 when the lookup fails; the result is compared with the stored marker and the
	 * server version.
	 */
	private int getAppVersionCode() {
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		try {
			// getPackageName()表示获取当前apk包的包名，后面参数表示也是一个系统给定的标记，
			// 此处表示获取基本信息即可，没有其他特殊需求。
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			// 获取版本号
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Any key press, not only back, clears initType and closes the screen; returning false leaves
	 * the event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		initType = false;
		finish();
		return false;
	}
	
	/**
	 * Runs Client.post on a new thread inside a FutureTask and waits on get, so the caller blocks
	 * until the post returns; an exception inside call reaches the caller as ExecutionException.
	 * The base URL is loaded from configuration first when ReadConf has none.
	 */
	private String ThreadPost(final String url , final Map<String, Object> map) throws InterruptedException, ExecutionException{
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			
			@Override
			public String call() throws Exception {
				if(ReadConf.getBaseUrl() == null )
					ReadConf.init(IndexActivity.this);
				return  Client.post(url, map);
			}
		});
		
		Thread thread = new Thread(task);
		thread.start();
		return task.get();
	}
	/**
	 * The system sends close-system-dialogs with a "reason" extra; only the "homekey" reason
	 * clears initType, so a later loadLoginUI just finishes.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {  
        String SYSTEM_REASON = "reason";  
        String SYSTEM_HOME_KEY = "homekey";  
       
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                String reason = intent.getStringExtra(SYSTEM_REASON);  
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY))  
                    initType = false;
            }  
        }  
    };  
}
