// Stand-in (replacement) of the CRM server for tests and the start: its in-memory state.
// Loads crm-data.json (beside this class) and keeps accounts, login sessions, registration codes,
// the update version and the module records of each tenant; reset() goes back to the data file.
package com.synorix.weldera.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	/** the keys of an account's user info, all sent as strings */
	static final String[] USERINFO_KEYS = {"userName", "name", "alias", "uid", "postCode", "position",
			"phone", "address", "email", "roleName", "company", "postName"};

	private final SecureRandom random = new SecureRandom();
	private final String dataText;

	/** the parsed data file: modules, newTenant, update (accounts are copied out) */
	private JSONObject data;
	/** login name → account object as in the data file (loginName, password, userinfo, allow lists) */
	private final Map<String, JSONObject> accounts = new HashMap<>();
	/** session token (clientAppmarkID) → login name */
	private final Map<String, String> sessions = new HashMap<>();
	/** phone → last registration code sent */
	private final Map<String, String> codes = new HashMap<>();
	private String updateVersion;
	private String updateDescription;
	/** tenant → module → records; the data file's records belong to its seedTenant */
	private final Map<String, Map<String, List<JSONObject>>> records = new HashMap<>();
	/** module → the last record id given */
	private final Map<String, Long> lastIds = new HashMap<>();

	Store() {
		try (InputStream in = Store.class.getResourceAsStream("crm-data.json")) {
			if (in == null) {
				throw new IllegalStateException("crm-data.json not on the class path");
			}
			dataText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		reset();
	}

	synchronized void reset() {
		try {
			data = new JSONObject(dataText);
			accounts.clear();
			sessions.clear();
			codes.clear();
			JSONArray seeded = data.getJSONArray("accounts");
			for (int i = 0; i < seeded.length(); i++) {
				JSONObject account = seeded.getJSONObject(i);
				accounts.put(account.getString("loginName"), account);
			}
			records.clear();
			lastIds.clear();
			JSONObject modules = data.getJSONObject("modules");
			for (String module : moduleKeys()) {
				seed(module, modules.getJSONObject(module).optJSONArray("records"));
			}
			// records kept under no module (the businesses' product lines)
			JSONObject other = data.getJSONObject("records");
			for (Iterator<String> it = other.keys(); it.hasNext();) {
				String key = it.next();
				seed(key, other.getJSONArray(key));
			}
			JSONObject update = data.getJSONObject("update");
			updateVersion = update.getString("version");
			updateDescription = update.getString("description");
		} catch (JSONException e) {
			throw new IllegalStateException("bad crm-data.json", e);
		}
	}

	// ---- update info

	synchronized void setUpdate(String version, String description) {
		updateVersion = version;
		updateDescription = description;
	}

	synchronized String updateVersion() {
		return updateVersion;
	}

	synchronized String updateDescription() {
		return updateDescription;
	}

	// ---- accounts and sessions

	synchronized JSONObject account(String loginName) {
		return loginName == null ? null : accounts.get(loginName);
	}

	/** the account if name and password match, else null */
	synchronized JSONObject checkLogin(String loginName, String password) {
		JSONObject account = account(loginName);
		if (account == null || !account.optString("password").equals(password)) {
			return null;
		}
		return account;
	}

	/** a new session for the account; returns its token */
	synchronized String openSession(JSONObject account) {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		sessions.put(token.toString(), account.optString("loginName"));
		return token.toString();
	}

	/** the account of a session token, or null if unknown */
	synchronized JSONObject session(String token) {
		return token == null ? null : account(sessions.get(token));
	}

	synchronized void dropSessions() {
		sessions.clear();
	}

	// ---- registration

	/** makes, keeps and returns a new 4-digit code for the phone */
	synchronized String newCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		return code;
	}

	synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** the code sent to the phone is used up */
	synchronized void useCode(String phone) {
		codes.remove(phone);
	}

	/** creates a tenant admin account from the data file's newTenant defaults; login name = phone */
	synchronized JSONObject createTenant(String phone, String password, String company) throws JSONException {
		JSONObject defaults = data.getJSONObject("newTenant");
		JSONObject userinfo = new JSONObject(defaults.getJSONObject("userinfo").toString());
		userinfo.put("userName", phone);
		userinfo.put("phone", phone);
		userinfo.put("company", company);
		userinfo.put("uid", String.valueOf(nextUid()));
		JSONObject account = new JSONObject();
		account.put("loginName", phone);
		// a new tenant of its own, with no records yet
		account.put("tenant", phone);
		account.put("password", password);
		account.put("userinfo", userinfo);
		account.put("allowModulList", new JSONArray(defaults.getJSONArray("allowModulList").toString()));
		account.put("allowAddModulList", new JSONArray(defaults.getJSONArray("allowAddModulList").toString()));
		accounts.put(phone, account);
		return account;
	}

	private int nextUid() {
		int max = 0;
		for (JSONObject account : accounts.values()) {
			max = Math.max(max, Integer.parseInt(account.optJSONObject("userinfo").optString("uid", "0")));
		}
		return max + 1;
	}

	/** the data file's records of a module go to its seedTenant; new ids follow the highest */
	private void seed(String module, JSONArray list) throws JSONException {
		long last = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			records(data.getString("seedTenant"), module).add(list.getJSONObject(i));
			last = Math.max(last, Long.parseLong(list.getJSONObject(i).getString("id")));
		}
		lastIds.put(module, last);
	}

	// ---- modules

	/** {moduleKey: displayName, …} of every module in the data file */
	synchronized JSONObject moduleNames() throws JSONException {
		JSONObject modules = data.getJSONObject("modules");
		JSONObject names = new JSONObject();
		for (Iterator<String> it = modules.keys(); it.hasNext();) {
			String key = it.next();
			names.put(key, modules.getJSONObject(key).getString("name"));
		}
		return names;
	}

	/** the module keys of the data file, in its order */
	synchronized List<String> moduleKeys() {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = data.optJSONObject("modules").keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	/** a module's description in the data file, null if there is no such module */
	synchronized JSONObject module(String key) {
		return data.optJSONObject("modules").optJSONObject(key);
	}

	/** the tenant's records of the module (the live list) */
	synchronized List<JSONObject> records(String tenant, String module) {
		return records.computeIfAbsent(tenant, t -> new HashMap<>()).computeIfAbsent(module, m -> new ArrayList<>());
	}

	/** a new record id of the module, unique over all tenants */
	synchronized String newId(String module) {
		long id = lastIds.getOrDefault(module, 0L) + 1;
		lastIds.put(module, id);
		return String.valueOf(id);
	}

	/** the accounts of the tenant, by uid */
	synchronized List<JSONObject> users(String tenant) {
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject account : accounts.values()) {
			if (account.optString("tenant").equals(tenant)) {
				users.add(account);
			}
		}
		users.sort((a, b) -> Integer.compare(Integer.parseInt(a.optJSONObject("userinfo").optString("uid", "0")),
				Integer.parseInt(b.optJSONObject("userinfo").optString("uid", "0"))));
		return users;
	}
}
