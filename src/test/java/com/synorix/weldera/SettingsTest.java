/*
 * Walks the settings area after logging in as the sales user: the my-info rows, page-layout
 * choices kept in shared preferences, the update check and APK download (from settings and from
 * the splash screen), the about-us links, and logging out. The @Before step takes the server from
 * AppRun.server() and reports external storage as mounted, which the download depends on. Screens
 * are followed with AppRun.next, and started intents, toasts and dialogs are read through
 * Robolectric shadows.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.app.IndexActivity;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.android.crm.activity.settings.AboutusActivity;
import com.synorix.weldera.android.crm.activity.settings.PageLayoutActivity;
import com.synorix.weldera.android.crm.activity.settings.SettingsListActivity;
import com.synorix.weldera.android.crm.activity.settings.UserInfoActivity;
import com.synorix.weldera.android.crm.view.DragGridView;
import com.synorix.weldera.server.CrmServer;
import com.umeng.analytics.MobclickAgent;
import com.weldera.android.SharedPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: my info, page layout, update, about us, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private CrmServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Reset before each test, so each test configures the server it uses.
		server = AppRun.server();
		// the device has its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** logs in as sales and taps the settings tile of the home grid */
	private static SettingsListActivity openSettings() throws Exception {
		HomeActivity home = LoginTest.login("sales", "sales1234");
		// The grid is looked up inside the view whose id is 1 in the home screen.
		DragGridView grid = (DragGridView) home.findViewById(1).findViewById(R.id.body_gridview);
		// The loop does not break: it clicks every tile labelled 设置. The screen opened is then
		// cast, which throws if it is not SettingsListActivity.
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.body_item_text);
			if ("设置".equals(label.getText().toString())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		return (SettingsListActivity) AppRun.next(home);
	}

	/** installer intent the activity starts once the download is done */
	private static File awaitInstaller(Activity a) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		// Each getNextStartedActivity call removes one started intent, so the poll keeps the first
		// non-null one.
		AppRun.waitOnMain(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null, 10_000);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		// The file is taken from the path of the intent's data URI.
		File apk = new File(started[0].getData().getPath());
		// in the app's own folder, not in shared storage that any app can write to
		assertEquals(a.getExternalFilesDir(null), apk.getParentFile());
		return apk;
	}

	@Test
	public void settingsTileOpensSettingsAndMyInfoShowsTheLoginsData() throws Exception {
		SettingsListActivity settings = openSettings();
		assertEquals("设置", ((TextView) settings.findViewById(R.id.title_name)).getText().toString());
		settings.findViewById(R.id.toMyInfo).performClick();
		Activity info = AppRun.next(settings);
		assertTrue(info instanceof UserInfoActivity);
		ViewGroup body = (ViewGroup) info.findViewById(R.id.main_body);
		List<String> rows = new ArrayList<String>();
		// Children 1 to 10 of the body are read, skipping child 0. Each row's visible texts are
		// joined with "=", giving label=value.
		for (int i = 1; i <= 10; i++) {
			rows.add(String.join("=", AppRun.visibleTexts(body.getChildAt(i))));
		}
		assertEquals(Arrays.asList("姓名=销售员", "别名=sales", "注册邮箱=sales", "收信邮箱=sales@example.com", "职务=P1",
				"公司=演示公司", "手机=13800000001", "邮编=E002", "地址=示例路2号", "职位=销售代表"), rows);
	}

	@Test
	public void pageLayoutChoiceIsKeptAndIsWhatTheListsRead() throws Exception {
		SettingsListActivity settings = openSettings();
		settings.findViewById(R.id.toPageLayout).performClick();
		Activity page = AppRun.next(settings);
		assertTrue(page instanceof PageLayoutActivity);
		assertEquals("日程", ((TextView) page.findViewById(R.id.text_activity)).getText().toString());
		assertEquals("销售机会", ((TextView) page.findViewById(R.id.text_business)).getText().toString());
		// Choice a is selected for the schedule row when nothing has been chosen yet.
		assertTrue(((RadioButton) page.findViewById(R.id.activity_rg_a)).isChecked());

		page.findViewById(R.id.image_activity_detailed).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		ImageView image = (ImageView) preview.findViewById(R.id.page_imagview);
		// The preview dialog must show the drawable created from this exact resource id.
		assertEquals(R.drawable.pagelayout_activity_detailed, shadowOf(image.getDrawable()).getCreatedFromResId());
		preview.dismiss();

		// The activity row is set by its button and the business row by its radio; both store "2".
		page.findViewById(R.id.activity_button_b).performClick();
		page.findViewById(R.id.business_rg_b).performClick();
		assertTrue(((RadioButton) page.findViewById(R.id.activity_rg_b)).isChecked());
		assertFalse(((RadioButton) page.findViewById(R.id.activity_rg_a)).isChecked());
		// ActivityListActivity and BusinessListActivity send these as "pattern"
		assertEquals("2", SharedPrefUtil.getShareMsgByName(ctx, "pagelayout_info", "activityInfo"));
		assertEquals("2", SharedPrefUtil.getShareMsgByName(ctx, "pagelayout_info", "businessInfo"));

		// A fresh launch reads the stored choice back. Switching the business row to a then
		// changes only businessInfo, so the two keys are kept separately.
		Activity again = AppRun.launch(PageLayoutActivity.class);
		assertTrue(((RadioButton) again.findViewById(R.id.activity_rg_b)).isChecked());
		again.findViewById(R.id.business_button_a).performClick();
		assertEquals("1", SharedPrefUtil.getShareMsgByName(ctx, "pagelayout_info", "businessInfo"));
		assertEquals("2", SharedPrefUtil.getShareMsgByName(ctx, "pagelayout_info", "activityInfo"));
	}

	@Test
	public void checkForUpdateFromSettingsDownloadsTheNewerVersion() throws Exception {
		SettingsListActivity settings = openSettings();
		settings.findViewById(R.id.toUpdate).performClick();
		// With no newer version on the server, the check ends in a toast and offers nothing.
		AppRun.waitOnMain(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10_000);

		// The last dialog is remembered so the wait below can tell when a new offer dialog
		// appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The server now offers version 2, and its notes become the offer's message.
		server.setUpdateVersion("2", "新增了页面布局");
		settings.findViewById(R.id.toUpdate).performClick();
		AppRun.waitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10_000);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增了页面布局", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitOnMain(() -> true, 0);
		// After the offer is accepted, the latest dialog is the progress dialog of the download.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();

		File apk = awaitInstaller(settings);
		assertEquals("weldera.apk", apk.getName());
		assertTrue(apk.length() > 0);
		// Max and progress both equal the file length, so progress counts bytes and ends complete.
		assertEquals(apk.length(), progress.getMax());
		assertEquals(apk.length(), progress.getProgress());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void updateFromSplashDownloadsAndHandsTheApkToTheInstaller() throws Exception {
		// The first-install flag is stored as "1" before launch, so the test can see the upgrade
		// reset it.
		SharedPrefUtil.saveShareMsg(ctx, "installation_environment",
				Collections.singletonMap("installation_is_first", "1"));
		server.setUpdateVersion("2", "修复了一些问题");
		// The splash screen checks the version itself and shows the offer with no settings screen
		// involved.
		IndexActivity index = AppRun.launch(IndexActivity.class);
		AppRun.waitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = awaitInstaller(index);
		assertEquals("weldera.apk", apk.getName());
		assertTrue(apk.length() > 0);
		// the guide shows again after the upgrade
		assertEquals("", SharedPrefUtil.getShareMsgByName(ctx, "installation_environment", "installation_is_first"));
	}

	@Test
	public void aboutUsShowsVersionAndContactLinks() throws Exception {
		SettingsListActivity settings = openSettings();
		settings.findViewById(R.id.toWe).performClick();
		Activity about = AppRun.next(settings);
		assertTrue(about instanceof AboutusActivity);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.itemStoreText1)).getText().toString());

		// The phone text carries a URLSpan; its first span is clicked directly, as a tap on the
		// link would be.
		TextView phone = (TextView) about.findViewById(R.id.itemStoreText3);
		((Spanned) phone.getText()).getSpans(0, phone.length(), URLSpan.class)[0].onClick(phone);
		assertEquals("tel:4008001234", shadowOf(about).getNextStartedActivity().getDataString());

		// The mail link ends in the activity_error_email toast and starts no activity.
		TextView mail = (TextView) about.findViewById(R.id.itemStoreText4);
		((Spanned) mail.getText()).getSpans(0, mail.length(), URLSpan.class)[0].onClick(mail);
		assertEquals(ctx.getString(R.string.activity_error_email), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void logOutGoesBackToLoginAndClearsTheSession() throws Exception {
		SettingsListActivity settings = openSettings();
		// The analytics profile holds the login name while signed in. Logging out clears it to
		// null and empties the stored app mark ID.
		assertEquals("sales", MobclickAgent.getProfile());
		settings.findViewById(R.id.toBack).performClick();
		assertTrue(AppRun.next(settings) instanceof LoginActivity);
		assertTrue(settings.isFinishing());
		assertEquals("", SharedPrefUtil.getAppMarkID(ctx));
		assertNull(MobclickAgent.getProfile());
	}
}
