/*
 * Launch tests for the splash screen IndexActivity. Before each test the scripted CrmServer is set
 * up. A test then marks the guide seen or logs in, launches IndexActivity and follows the activity
 * it starts next with AppRun.next or awaitNext. Server hooks such as setUpdateVersion, delay,
 * breakAction and dropSessions decide what the splash is answered. The assertions check the screen
 * reached, the dialog or toast shown, and what stays in shared preferences. The guide flag is the
 * key installation_is_first in the installation_environment preferences, which ties guideSeen to
 * the first-launch test.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.app.IndexActivity;
import com.synorix.weldera.android.app.InstallinfoActivity;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.server.CrmServer;
import com.weldera.android.SharedPrefUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch: splash, guide, update check, stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private CrmServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = AppRun.server();
	}

	/**
	 * Writes the same flag the guide stores from its last page (checked in the first test), so a
	 * launch skips the guide.
	 */
	private void guideSeen() {
		SharedPrefUtil.saveShareMsg(ctx, "installation_environment",
				Collections.singletonMap("installation_is_first", "1"));
	}

	@Test
	public void firstLaunchShowsVersionThenGuideThenLogin() throws Exception {
		IndexActivity index = AppRun.launch(IndexActivity.class);
		assertEquals("version:1.0", ((TextView) index.findViewById(R.id.tv_version_name)).getText().toString());
		Activity guide = AppRun.next(index);
		assertTrue(guide instanceof InstallinfoActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.installinfoViewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// false jumps straight to the last of the four pages without a scroll animation; idling
		// the main looper lets that page be laid out before infocLl is clicked.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.infocLl).performClick();
		assertEquals("1", SharedPrefUtil.getShareMsgByName(ctx, "installation_environment", "installation_is_first"));
		Activity index2 = AppRun.next(guide);
		assertTrue(AppRun.awaitNext(index2, 10_000) instanceof LoginActivity);
	}

	@Test
	public void newerVersionOnServerShowsUpdateDialog() throws Exception {
		guideSeen();
		// The splash shows version 1.0, so a server version of 2 counts as newer, and the notes
		// passed here become the dialog's message.
		server.setUpdateVersion("2", "修复了一些问题");
		AppRun.launch(IndexActivity.class);
		AppRun.waitOnMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10_000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了一些问题", shadowOf(d).getMessage().toString());
		assertEquals(ctx.getString(R.string.update_caution), shadowOf(d).getTitle().toString());
	}

	@Test
	public void storedSessionGoesStraightHome() throws Exception {
		guideSeen();
		LoginTest.login("demo", "demo1234");
		// Counts the home_modul requests login already made, so the wait below only passes once
		// this launch sends its own.
		int asked = Collections.frequency(server.actions(), "home_modul");
		server.delay("home_modul", 1000);
		IndexActivity index = AppRun.launch(IndexActivity.class);
		// a slow home answer doesn't hold the UI thread: the splash is still up once it is asked
		AppRun.waitOnMain(() -> Collections.frequency(server.actions(), "home_modul") > asked, 10_000);
		assertFalse(index.isFinishing());
		assertTrue(AppRun.awaitNext(index, 10_000) instanceof HomeActivity);
	}

	@Test
	public void homeRequestThatFailsGoesToLoginWithAMessage() throws Exception {
		guideSeen();
		LoginTest.login("demo", "demo1234");
		server.breakAction("home_modul");
		IndexActivity index = AppRun.launch(IndexActivity.class);
		assertTrue(AppRun.awaitNext(index, 10_000) instanceof LoginActivity);
		assertEquals(ctx.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionServerNoLongerKnowsGoesBackToLogin() throws Exception {
		guideSeen();
		LoginTest.login("demo", "demo1234");
		// Once the server no longer knows the session, the stored mark id is expected to be
		// cleared to an empty string.
		server.dropSessions();
		IndexActivity index = AppRun.launch(IndexActivity.class);
		assertTrue(AppRun.awaitNext(index, 10_000) instanceof LoginActivity);
		assertEquals(ctx.getString(R.string.login_missing), ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPrefUtil.getAppMarkID(ctx));
	}
}
