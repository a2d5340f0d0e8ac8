// Stand-in (replacement) of the CRM server for tests and the start: check-ins (sign).
// sign_appadd, sign_appsave, signphoto_appPhotoSave (upload), signphoto_appPhotoDownload, sign_applist,
// sign_appstatisticslist, sign_appstatisticscount and customer_appsigncuslist (the customers to link,
// "nearby" ones by distance from the position sent), in the shapes SignAddActivity, SignListActivity,
// GetBitMap, SignStatisticsListActivity and CustomerListForSignActivity read. A check-in is a record
// of the module "sign" in Store: userID (the uid), signDate, its text, linked customers, place and
// photos (base64); a seeded one in crm-data.json gives its date as daysAgo and time instead.
package com.synorix.weldera.server;

import static com.synorix.weldera.server.ModuleActions.number;
import static com.synorix.weldera.server.ModuleActions.param;
import static com.synorix.weldera.server.ModuleActions.success;
import static com.synorix.weldera.server.ModuleActions.tenant;
import static com.synorix.weldera.server.ModuleActions.uid;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;
import com.synorix.weldera.server.CrmServer.Upload;
import com.synorix.weldera.server.ModuleActions.Invalid;

final class SignActions {

	/** the longest text of a check-in, in characters */
	static final int MAX_CONTENT = 999;
	/** photo bytes a tenant may keep; past it an upload answers mblNoSpace */
	static final long SPACE = 20L * 1024 * 1024;
	/** how far a customer may be to count as nearby, in metres */
	static final double NEARBY = 20000;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final double EARTH_RADIUS = 6371000d;

	private final Store store;
	private final ModuleActions modules;

	SignActions(Store store) {
		this.store = store;
		modules = new ModuleActions(store);
	}

	/** registered after ModuleActions, whose generic sign_applist this replaces */
	void register(CrmServer server) {
		server.lockedAction("sign_appadd", this::appadd);
		server.lockedAction("sign_appsave", this::appsave);
		server.lockedAction("signphoto_appPhotoSave", this::photoSave);
		server.lockedAction("signphoto_appPhotoDownload", this::photoDownload);
		server.lockedAction("sign_applist", this::applist);
		server.lockedAction("sign_appstatisticslist", this::statisticsList);
		server.lockedAction("sign_appstatisticscount", this::statisticsCount);
		server.lockedAction("customer_appsigncuslist", this::customers);
	}

	// ---- actions

	/** whether the user may link customers: customerPermission, a JSON boolean */
	private Reply appadd(Request request) throws JSONException {
		JSONArray allowed = request.account.getJSONArray("allowModulList");
		boolean customers = false;
		for (int i = 0; i < allowed.length(); i++) {
			customers |= allowed.getString(i).equals("customer");
		}
		return success("success", new JSONObject().put("customerPermission", customers));
	}

	/** a new check-in of the session's user, now: answers mblbacklist with its id, for the photos to follow */
	private Reply appsave(Request request) throws Exception {
		String content = param(request, "signContent").trim();
		if (content.isEmpty()) {
			throw new Invalid("签到内容不能为空");
		}
		if (content.codePointCount(0, content.length()) > MAX_CONTENT) {
			throw new Invalid("签到内容不能超过" + MAX_CONTENT + "个字");
		}
		String nums = param(request, "customerNameNums");
		String ids = param(request, "customerIDs");
		if (!nums.isEmpty() || !ids.isEmpty()) {
			String[] idList = ids.split(",");
			if (nums.split(",").length != idList.length) {
				throw new Invalid("关联客户不完整");
			}
			for (String id : idList) {
				if (find(tenant(request), "customer", id) == null) {
					throw new Invalid("关联的客户不存在");
				}
			}
		}
		for (String point : new String[] {"signXpoint", "signYpoint"}) {
			if (!param(request, point).isEmpty() && coordinate(param(request, point)) == null) {
				throw new Invalid("位置坐标不正确");
			}
		}
		JSONObject sign = new JSONObject();
		sign.put("id", store.newId("sign"));
		sign.put("userID", uid(request));
		sign.put("signDate", LocalDateTime.now().format(TIME));
		sign.put("signContent", content);
		for (String key : new String[] {"customerNames", "customerNameNums", "customerIDs", "signAddress", "signXpoint", "signYpoint"}) {
			sign.put(key, param(request, key));
		}
		sign.put("photos", new JSONArray());
		store.records(tenant(request), "sign").add(sign);
		return success("mblbacklist", new JSONObject().put("id", sign.getString("id")));
	}

	/** a photo (the part "file") of one of the user's own check-ins (signID) */
	private Reply photoSave(Request request) throws Exception {
		JSONObject sign = find(tenant(request), "sign", param(request, "signID"));
		if (sign == null || !sign.optString("userID").equals(uid(request))) {
			throw new Invalid("签到不存在");
		}
		Upload file = request.files.get("file");
		if (file == null || file.bytes.length == 0) {
			throw new Invalid("没有收到图片");
		}
		long used = 0;
		for (JSONObject any : store.records(tenant(request), "sign")) {
			JSONArray photos = any.optJSONArray("photos");
			for (int i = 0; photos != null && i < photos.length(); i++) {
				used += Base64.getDecoder().decode(photos.getString(i)).length;
			}
		}
		if (used + file.bytes.length > SPACE) {
			return CrmServer.empty("mblNoSpace");
		}
		sign.getJSONArray("photos").put(Base64.getEncoder().encodeToString(file.bytes));
		return success("success", new JSONObject().put("photosize", sign.getJSONArray("photos").length()));
	}

	/** photo postnum (from 0) of check-in signID: its bytes, typed "photo" as the app wants, else mblNoPhoto */
	private Reply photoDownload(Request request) throws Exception {
		JSONObject sign = find(tenant(request), "sign", param(request, "signID"));
		JSONArray photos = sign == null ? new JSONArray() : sign.optJSONArray("photos");
		int index = number(request, "postnum");
		if (photos == null || index < 0 || index >= photos.length()) {
			return CrmServer.empty("mblNoPhoto");
		}
		return new Reply(200, "photo", Base64.getDecoder().decode(photos.getString(index)));
	}

	/** one user's check-ins of a day (signDate, "" today; userID, "" the session's user), newest first, paged */
	private Reply applist(Request request) throws Exception {
		String today = LocalDate.now().format(DAY);
		String day = param(request, "signDate").isEmpty() ? today : day(param(request, "signDate"));
		String user = param(request, "userID").isEmpty() ? uid(request) : param(request, "userID");
		List<JSONObject> found = signs(tenant(request), user, day, day);
		JSONArray rows = new JSONArray();
		int from = number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			rows.put(row(found.get(i)));
		}
		JSONObject data = new JSONObject().put("today", today).put("count", found.size()).put("mbllist", rows)
				.put("userlist", users(request));
		return success("success", data);
	}

	/** every user's check-ins from startsignDate to endsignDate ("" today), user by user */
	private Reply statisticsList(Request request) throws Exception {
		String[] range = range(request);
		JSONArray list = new JSONArray();
		for (JSONObject user : store.users(tenant(request))) {
			JSONObject info = user.getJSONObject("userinfo");
			JSONArray rows = new JSONArray();
			for (JSONObject sign : signs(tenant(request), info.getString("uid"), range[0], range[1])) {
				rows.put(row(sign));
			}
			list.put(new JSONObject().put("userID", info.getString("uid")).put("userName", info.optString("name")).put("list", rows));
		}
		JSONObject data = new JSONObject().put("today", LocalDate.now().format(DAY)).put("mbllist", list).put("userlist", users(request));
		return success("success", data);
	}

	/** every user's number of photos in the range; the session's user is named "我自己", as the app marks it */
	private Reply statisticsCount(Request request) throws Exception {
		String[] range = range(request);
		JSONArray counts = new JSONArray();
		for (JSONObject user : store.users(tenant(request))) {
			JSONObject info = user.getJSONObject("userinfo");
			int photos = 0;
			for (JSONObject sign : signs(tenant(request), info.getString("uid"), range[0], range[1])) {
				photos += sign.optJSONArray("photos") == null ? 0 : sign.getJSONArray("photos").length();
			}
			String name = info.getString("uid").equals(uid(request)) ? "我自己" : info.optString("name");
			counts.put(new JSONObject().put("userName", name).put("count", photos));
		}
		JSONObject data = new JSONObject().put("today", LocalDate.now().format(DAY)).put("mblcountlist", counts);
		return success("success", data);
	}

	/**
	 * The customers to link: the view filterVal of the customer module, or "nearby" (the default when
	 * a position is sent): those within NEARBY of currentYpoint (latitude) and currentXpoint
	 * (longitude), nearest first. paramstr narrows by name; paged from hasLoadNum.
	 */
	private Reply customers(Request request) throws Exception {
		JSONArray views = store.module("customer").optJSONArray("views");
		if (views == null || views.length() == 0) {
			return CrmServer.empty("noView");
		}
		Double lng = coordinate(param(request, "currentXpoint"));
		Double lat = coordinate(param(request, "currentYpoint"));
		String filterVal = param(request, "filterVal");
		String status = "success";
		List<JSONObject> found;
		if (filterVal.equals("nearby") || (filterVal.isEmpty() && lat != null && lng != null)) {
			found = new ArrayList<>();
			for (JSONObject customer : modules.search("customer", request, null)) {
				if (lat != null && lng != null && metres(customer, lat, lng) <= NEARBY) {
					found.add(customer);
				}
			}
			found.sort(Comparator.comparingDouble(customer -> metres(customer, lat, lng)));
		} else {
			JSONObject view = views.getJSONObject(0);
			boolean chosen = filterVal.isEmpty();
			for (int i = 0; i < views.length(); i++) {
				if (views.getJSONObject(i).getString("id").equals(filterVal)) {
					view = views.getJSONObject(i);
					chosen = true;
				}
			}
			status = chosen ? status : "hasDeleted";
			found = modules.search("customer", request, view.optJSONObject("filter"));
		}
		JSONArray viewlist = new JSONArray();
		for (int i = 0; i < views.length(); i++) {
			viewlist.put(new JSONObject().put("id", views.getJSONObject(i).getString("id")).put("title", views.getJSONObject(i).getString("title")));
		}
		JSONArray rows = new JSONArray();
		int from = number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			rows.put(new JSONObject().put("id", found.get(i).getString("id")).put("name", found.get(i).optString("name")));
		}
		JSONObject data = new JSONObject().put("viewlist", viewlist).put("mbllist", rows).put("count", found.size());
		return success(status, data);
	}

	// ---- helpers

	/** the user's check-ins dated from first to last (days, inclusive), newest first */
	private List<JSONObject> signs(String tenant, String user, String first, String last) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject sign : store.records(tenant, "sign")) {
			String day = date(sign).substring(0, 10);
			if (sign.optString("userID").equals(user) && day.compareTo(first) >= 0 && day.compareTo(last) <= 0) {
				found.add(sign);
			}
		}
		found.sort((a, b) -> date(b).compareTo(date(a)));
		return found;
	}

	/** "yyyy-MM-dd HH:mm:ss": stored, or daysAgo and time of a seeded check-in */
	private static String date(JSONObject sign) {
		if (sign.has("signDate")) {
			return sign.optString("signDate");
		}
		return LocalDate.now().minusDays(sign.optInt("daysAgo")).format(DAY) + " " + sign.optString("time", "09:00:00");
	}

	/** a check-in as the lists show it */
	private static JSONObject row(JSONObject sign) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("id", sign.getString("id"));
		row.put("photosize", String.valueOf(sign.optJSONArray("photos") == null ? 0 : sign.getJSONArray("photos").length()));
		row.put("signDate", date(sign));
		for (String key : new String[] {"signContent", "customerNames", "customerNameNums", "customerIDs", "signAddress", "signXpoint", "signYpoint"}) {
			row.put(key, sign.optString(key));
		}
		return row;
	}

	/** [startsignDate, endsignDate], each "" meaning today */
	private static String[] range(Request request) throws Invalid {
		String today = LocalDate.now().format(DAY);
		String start = param(request, "startsignDate").isEmpty() ? today : day(param(request, "startsignDate"));
		String end = param(request, "endsignDate").isEmpty() ? today : day(param(request, "endsignDate"));
		return new String[] {start, end};
	}

	private static String day(String text) throws Invalid {
		try {
			return LocalDate.parse(text, DAY).format(DAY);
		} catch (DateTimeParseException e) {
			throw new Invalid("日期格式不正确");
		}
	}

	/** the tenant's users [{id: uid, name}] */
	private JSONArray users(Request request) throws JSONException {
		JSONArray users = new JSONArray();
		for (JSONObject user : store.users(tenant(request))) {
			JSONObject info = user.getJSONObject("userinfo");
			users.put(new JSONObject().put("id", info.getString("uid")).put("name", info.optString("name")));
		}
		return users;
	}

	private JSONObject find(String tenant, String module, String id) {
		for (JSONObject record : store.records(tenant, module)) {
			if (record.optString("id").equals(id)) {
				return record;
			}
		}
		return null;
	}

	/** a number of degrees, or null */
	private static Double coordinate(String text) {
		try {
			double value = Double.parseDouble(text.trim());
			return Double.isNaN(value) || Double.isInfinite(value) ? null : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** how far the record's place (xpoint, ypoint) is from the point, in metres; infinite without a place */
	private static double metres(JSONObject record, double lat, double lng) {
		Double x = coordinate(record.optString("xpoint"));
		Double y = coordinate(record.optString("ypoint"));
		return x == null || y == null ? Double.POSITIVE_INFINITY : distance(lat, lng, y, x);
	}

	/** great-circle distance in metres (haversine) */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(h)));
	}
}
