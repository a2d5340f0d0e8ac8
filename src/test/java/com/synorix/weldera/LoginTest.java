/*
 * Robolectric tests of the login and company-registration screens against the CrmServer from
 * AppRun.server(). typeAndLogin fills and submits the login form without waiting. login() waits
 * for the next screen and casts it to HomeActivity, and other test classes use it to get a
 * logged-in home screen. The checks cover the preferences and analytics profile set on success,
 * the error texts, the code the server last issued for a phone, and that no activity starts on
 * failure.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.android.app.register.RegisterActivity;
import com.synorix.weldera.android.app.register.UserAgreementActivity;
import com.synorix.weldera.server.CrmServer;
import com.umeng.analytics.MobclickAgent;
import com.weldera.android.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login and company registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Kept so the registration tests can read the code the server issued for a phone.
	 */
	private CrmServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		server = AppRun.server();
	}

	/** Types the account and password on the login screen as a user would and taps login. */
	static LoginActivity typeAndLogin(String name, String password) {
		LoginActivity login = AppRun.launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.textLoginName)).setText(name);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Logs in and returns the home screen it opens, with its grid built. */
	static HomeActivity login(String name, String password) throws Exception {
		// The server gets up to 10 000 ms to answer; the cast fails if the next screen is not
		// home.
		return (HomeActivity) AppRun.awaitNext(typeAndLogin(name, password), 10_000);
	}

	@Test
	public void loginLandsOnHome() throws Exception {
		LoginActivity login = typeAndLogin("demo", "demo1234");
		// the tap doesn't hold the UI thread while the server answers
		assertFalse(login.isFinishing());
		assertTrue(AppRun.awaitNext(login, 10_000) instanceof HomeActivity);
		assertTrue(login.isFinishing());
		assertFalse("".equals(SharedPrefUtil.getAppMarkID(ctx)));
		assertEquals("demo", SharedPrefUtil.getShareMsgByName(ctx, "installation_environment", "login_name"));
		assertEquals("演示用户", SharedPrefUtil.getShareMsgByName(ctx, "user_info", "name"));
		assertEquals("客户", SharedPrefUtil.getShareMsgByName(ctx, "modul_name", "customer"));
		// The analytics profile is signed in under the login name.
		assertEquals("demo", MobclickAgent.getProfile());
	}

	@Test
	public void wrongPasswordShowsServersMessage() throws Exception {
		LoginActivity login = typeAndLogin("demo", "wrong-pass");
		TextView error = (TextView) login.findViewById(R.id.errorMsg);
		// The message appears only after the server answers, so the test waits for the error to
		// become visible.
		AppRun.waitOnMain(() -> error.getVisibility() == View.VISIBLE, 10_000);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("账号或密码错误", error.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyAccountOrPasswordShowsOwnMessage() {
		// An empty password is rejected without a request: the message is already set and no
		// activity starts.
		LoginActivity login = typeAndLogin("demo", "");
		assertEquals("请输入账号和密码", ((TextView) login.findViewById(R.id.errorMsg)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerCompanyAccountLandsOnHome() throws Exception {
		LoginActivity login = AppRun.launch(LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		RegisterActivity reg = (RegisterActivity) AppRun.next(login);
		TextView error = (TextView) reg.findViewById(R.id.errorMsg);
		EditText phone = (EditText) reg.findViewById(R.id.registerPhone);

		// Ten digits fail the phone check before any request, so the server holds no code for that
		// number.
		phone.setText("1391234567");
		reg.findViewById(R.id.getvalicode).performClick();
		AppRun.waitOnMain(() -> error.getVisibility() == View.VISIBLE, 1_000);
		assertEquals("输入的手机号码格式不正确", error.getText().toString());
		assertNull(server.lastCode("1391234567"));

		phone.setText("13912345678");
		// Editing the phone hides the earlier error.
		assertEquals(View.INVISIBLE, error.getVisibility());
		TextView getCode = (TextView) reg.findViewById(R.id.getvalicode);
		reg.findViewById(R.id.getvalicode).performClick();
		// Once the code request goes through, the button turns into a countdown ending in s后重获.
		AppRun.waitOnMain(() -> getCode.getText().toString().endsWith("s后重获"), 10_000);

		((EditText) reg.findViewById(R.id.company)).setText("示例科技有限公司");
		((EditText) reg.findViewById(R.id.registerValidatecode)).setText(server.lastCode("13912345678"));
		((EditText) reg.findViewById(R.id.registerPassword).findViewById(R.id.passwordEt)).setText("secret123");
		// The code typed is the one the server last issued for this phone.
		reg.findViewById(R.id.registerBt).performClick();
		Activity home = AppRun.awaitNext(reg, 10_000);
		assertTrue(home instanceof HomeActivity);
		assertEquals("13912345678", SharedPrefUtil.getShareMsgByName(ctx, "installation_environment", "login_name"));
		assertEquals("示例科技有限公司", SharedPrefUtil.getShareMsgByName(ctx, "user_info", "company"));
	}

	@Test
	public void registrationChecksFieldsInOrderBeforeSending() throws Exception {
		RegisterActivity reg = AppRun.launch(RegisterActivity.class);
		TextView error = (TextView) reg.findViewById(R.id.errorMsg);
		reg.findViewById(R.id.registerBt).performClick();
		AppRun.waitOnMain(() -> true, 0);
		// With every field empty, the company check comes first.
		assertEquals("公司名称未填写", error.getText().toString());
		((EditText) reg.findViewById(R.id.company)).setText("示例科技有限公司");
		((EditText) reg.findViewById(R.id.registerPhone)).setText("13912345678");
		((EditText) reg.findViewById(R.id.registerValidatecode)).setText("12");
		reg.findViewById(R.id.registerBt).performClick();
		AppRun.waitOnMain(() -> true, 0);
		// The two-character code is rejected while the password is still empty, so the code is
		// checked before the password.
		assertEquals("验证码输入有误或已失效", error.getText().toString());
		((EditText) reg.findViewById(R.id.registerValidatecode)).setText("1234");
		((EditText) reg.findViewById(R.id.registerPassword).findViewById(R.id.passwordEt)).setText("short");
		reg.findViewById(R.id.registerBt).performClick();
		AppRun.waitOnMain(() -> true, 0);
		// A four-digit code passes, then "short" (5 characters) fails the 8 to 18 length rule;
		// none of the three attempts starts an activity.
		assertEquals("请输入8-18位密码", error.getText().toString());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void userAgreementOpensFromRegistration() throws Exception {
		RegisterActivity reg = AppRun.launch(RegisterActivity.class);
		reg.findViewById(R.id.userAgreement).performClick();
		Activity agreement = AppRun.next(reg);
		assertTrue(agreement instanceof UserAgreementActivity);
		assertEquals("示例平台用户协议", ((TextView) agreement.findViewById(R.id.title_name)).getText().toString());
		// The head-bar back control finishes the agreement screen.
		agreement.findViewById(R.id.headBc).performClick();
		assertTrue(agreement.isFinishing());
	}
}
