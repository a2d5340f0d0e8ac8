// Stand-in (replacement) of the CRM server for tests and the start: the account actions.
// login.yk, tenant_sendcode.yk, tenant_register.yk and home_modul.yk, in the reply shapes the app's
// LoginActivity, RegisterActivity, IndexActivity and HomeActivity read.
package com.synorix.weldera.server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;

final class AccountActions {

	/** the app always adds these to the home page itself; sent by the server they break its saved order */
	private static final List<String> APP_OWN_MODULES = Arrays.asList("settings", "approval", "statistics", "sign");

	private final Store store;

	AccountActions(Store store) {
		this.store = store;
	}

	void register(CrmServer server) {
		server.action("login", this::login);
		server.action("tenant_sendcode", this::sendCode);
		server.action("tenant_register", this::registerTenant);
		server.action("home_modul", server.withSession(this::homeModul));
	}

	private Reply login(Request request) throws JSONException {
		JSONObject account = store.checkLogin(request.param("loginUserName"), request.param("loginPassword"));
		if (account == null) {
			return Reply.json(CrmServer.envelope("mblinput").put(CrmServer.ERROR, "账号或密码错误"));
		}
		return Reply.json(loggedIn("success", account));
	}

	private Reply sendCode(Request request) throws JSONException {
		String phone = request.param("account");
		String status;
		synchronized (store) {
			if (phone == null || !phone.matches("[0-9]{11}")) {
				status = "registerValidatecodeError";
			} else if (store.account(phone) != null) {
				status = "registerPhoneExist";
			} else {
				// The SMS is a device's job: the code goes to the log.
				System.out.println("CrmServer: registration code for " + phone + ": " + store.newCode(phone));
				status = "registerGetvalidatecodeSuccess";
			}
		}
		return Reply.json(CrmServer.envelope(status));
	}

	private Reply registerTenant(Request request) throws JSONException {
		String phone = request.param("account");
		String code = request.param("verifycode");
		String password = request.param("password");
		String company = request.param("company") == null ? "" : request.param("company").trim();
		synchronized (store) {
			if (store.account(phone) != null) {
				return Reply.json(CrmServer.envelope("registerPhoneExist"));
			}
			if (code == null || phone == null || !code.equals(store.lastCode(phone))) {
				return Reply.json(CrmServer.envelope("registerCodeUnusable"));
			}
			if (company.isEmpty() || company.length() > 30) {
				return Reply.json(CrmServer.envelope("registerError").put(CrmServer.ERROR, "公司名称须为1至30个字符"));
			}
			if (password == null || password.length() < 8 || password.length() > 18) {
				return Reply.json(CrmServer.envelope("registerError").put(CrmServer.ERROR, "密码须为8至18个字符"));
			}
			store.useCode(phone);
			return Reply.json(loggedIn("registerSuccess", store.createTenant(phone, password, company)));
		}
	}

	private Reply homeModul(Request request) throws JSONException {
		JSONArray allowed = new JSONArray();
		JSONArray permitted = request.account.getJSONArray("allowModulList");
		for (int i = 0; i < permitted.length(); i++) {
			if (!APP_OWN_MODULES.contains(permitted.getString(i))) {
				allowed.put(permitted.getString(i));
			}
		}
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("allowModulList", allowed));
		data.put(new JSONObject().put("allowAddModulList", request.account.getJSONArray("allowAddModulList")));
		data.put(moduleNames(request.account));
		JSONObject reply = CrmServer.envelope("success");
		reply.put(CrmServer.MODUL_IS_UPDATE, "1");
		reply.put(CrmServer.DATA, data);
		return Reply.json(reply);
	}

	/** the reply of a login or registration: a new session, the user info and the module names */
	private JSONObject loggedIn(String status, JSONObject account) throws JSONException {
		JSONObject stored = account.getJSONObject("userinfo");
		JSONObject userinfo = new JSONObject();
		for (String key : Store.USERINFO_KEYS) {
			userinfo.put(key, stored.optString(key, ""));
		}
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("userinfo", userinfo));
		data.put(moduleNames(account));
		JSONObject reply = CrmServer.envelope(status);
		reply.put(CrmServer.APPMARK, store.openSession(account));
		reply.put(CrmServer.MODUL_IS_UPDATE, "1");
		reply.put(CrmServer.DATA, data);
		return reply;
	}

	/** {"modul_name":[{moduleKey: displayName, …}], "userName": the user's name} */
	private JSONObject moduleNames(JSONObject account) throws JSONException {
		JSONObject names = new JSONObject();
		names.put("modul_name", new JSONArray().put(store.moduleNames()));
		names.put("userName", account.getJSONObject("userinfo").optString("name", ""));
		return names;
	}
}
