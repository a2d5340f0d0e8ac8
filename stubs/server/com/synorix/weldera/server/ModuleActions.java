// Stand-in (replacement) of the CRM server for tests and the start: the module engine.
// Serves every module of crm-data.json from its description there (columns and their groups, views,
// sub-modules, linked child records): <m>_applist, _add, _edit, _save, _update, _delete, _appview,
// _quksearch, the column-filter choices (the module's filterAction) and home_quksearch (the users).
// Records are kept per tenant by Store; every value of a record is a string, lists aside.
package com.synorix.weldera.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;

final class ModuleActions {

	/** rows per page of lists and searches */
	static final int PAGE = 10;
	/** column types the filter screen can show (SecondColumnActivity) */
	private static final String FILTER_TYPES = ",2,3,4,5,6,9,12,19,";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm[:ss]").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** a module operation: the module key, the request */
	interface Operation {
		Reply handle(String module, Request request) throws Exception;
	}

	/** a failed check: its message goes to the app as errorMsg_for_app */
	static class Invalid extends Exception {
		Invalid(String message) {
			super(message);
		}
	}

	/** the record looked up by id isn't there: a view action answers mblnone (CrmServer.lockedAction) */
	static final class Gone extends Invalid {
		Gone(String message) {
			super(message);
		}
	}

	private final Store store;

	ModuleActions(Store store) {
		this.store = store;
	}

	void register(CrmServer server) throws JSONException {
		for (String module : store.moduleKeys()) {
			JSONObject description = store.module(module);
			action(server, module + "_applist", module, this::applist);
			action(server, module + "_add", module, this::add);
			action(server, module + "_edit", module, this::edit);
			action(server, module + "_save", module, this::save);
			action(server, module + "_update", module, this::save);
			action(server, module + "_delete", module, this::delete);
			action(server, module + "_appview", module, this::appview);
			action(server, module + "_quksearch", module, this::quksearch);
			if (description.has("filterAction")) {
				action(server, description.getString("filterAction"), module, this::filterColumns);
			}
			// further search actions over part of the module's records: action name → plain filter
			JSONObject searches = description.optJSONObject("quksearch");
			if (searches != null) {
				for (Iterator<String> it = searches.keys(); it.hasNext();) {
					String name = it.next();
					JSONObject filter = searches.getJSONObject(name);
					action(server, name, module, (m, request) -> quksearch(m, request, filter));
				}
			}
		}
		action(server, "home_quksearch", null, this::users);
	}

	private void action(CrmServer server, String name, String module, Operation operation) {
		server.lockedAction(name, request -> operation.handle(module, request));
	}

	// ---- actions

	private Reply applist(String module, Request request) throws Exception {
		JSONArray views = store.module(module).optJSONArray("views");
		if (views == null || views.length() == 0) {
			return CrmServer.empty("noView");
		}
		String status = "success";
		JSONObject view = views.getJSONObject(0);
		String filterVal = param(request, "filterVal");
		if (!filterVal.isEmpty()) {
			JSONObject chosen = null;
			for (int i = 0; i < views.length(); i++) {
				if (views.getJSONObject(i).getString("id").equals(filterVal)) {
					chosen = views.getJSONObject(i);
				}
			}
			if (chosen == null) {
				status = "hasDeleted";
			} else {
				view = chosen;
			}
		}
		JSONArray secondColumn;
		try {
			secondColumn = secondColumn(request);
		} catch (JSONException e) {
			throw new Invalid("secondColumn格式不正确");
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject record : search(module, request, view.optJSONObject("filter"))) {
			if (matchesColumns(module, tenant(request), record, secondColumn)) {
				found.add(record);
			}
		}
		JSONArray viewlist = new JSONArray();
		for (int i = 0; i < views.length(); i++) {
			viewlist.put(new JSONObject().put("id", views.getJSONObject(i).getString("id")).put("title", views.getJSONObject(i).getString("title")));
		}
		JSONObject rowKeys = store.module(module).optJSONObject("rowKeys");
		if (rowKeys == null) {
			rowKeys = new JSONObject().put("id", "id").put("name", "name");
		}
		JSONArray rows = new JSONArray();
		int from = number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + PAGE; i++) {
			JSONObject record = current(request, module, found.get(i));
			JSONObject row = new JSONObject();
			for (Iterator<String> it = rowKeys.keys(); it.hasNext();) {
				String key = it.next();
				Object value = record.opt(rowKeys.getString(key));
				row.put(key, value == null ? "" : value);
			}
			rows.put(row);
		}
		JSONObject data = new JSONObject().put("viewlist", viewlist).put("mbllist", rows).put("count", found.size());
		return Reply.json(CrmServer.envelope(status).put(CrmServer.DATA, new JSONArray().put(data)));
	}

	private Reply add(String module, Request request) throws Exception {
		return success(new JSONArray().put(new JSONObject().put("resultlist", resultlist(module))));
	}

	private Reply edit(String module, Request request) throws Exception {
		JSONObject record = current(request, module, find(module, request, param(request, "id")));
		JSONObject data = new JSONObject().put("resultlist", resultlist(module)).put("jsonvalue", record);
		JSONArray children = children(module);
		for (int i = 0; i < children.length(); i++) {
			JSONObject child = children.getJSONObject(i);
			JSONArray list = new JSONArray();
			for (JSONObject linked : linked(request, child, record.getString("id"))) {
				list.put(current(request, child.getString("module"), linked));
			}
			data.put(child.getString("param"), list);
		}
		return success(new JSONArray().put(data));
	}

	/** _save (no id) and _update (id): checks every value first, then stores the record and its children */
	private Reply save(String module, Request request) throws Exception {
		String tenant = tenant(request);
		boolean update = request.action.endsWith("_update");
		JSONObject stored = update ? find(module, request, param(request, "id")) : null;
		JSONObject record = update ? new JSONObject(stored.toString()) : newRecord(module, request);
		fill(tenant, store.module(module).optJSONArray("columns"), request.params, record, !update);
		if (!update && record.optString("ownerID").isEmpty()) {
			// a new record whose owner was left empty is its creator's
			record.put("ownerID", request.account.getJSONObject("userinfo").getString("uid"));
		}
		for (String key : new String[] {"modulType", "parentID"}) {
			if (!param(request, key).isEmpty()) {
				record.put(key, param(request, key));
			}
		}
		// children sent with the record (customer: linkmanlist): checked before anything is stored
		JSONArray children = children(module);
		List<List<JSONObject>> keep = new ArrayList<>();
		for (int i = 0; i < children.length(); i++) {
			JSONObject child = children.getJSONObject(i);
			keep.add(request.params.containsKey(child.getString("param")) ? childRecords(request, child, record) : null);
		}
		if (!update) {
			record.put("id", store.newId(module));
			store.records(tenant, module).add(record);
		} else {
			store.records(tenant, module).set(store.records(tenant, module).indexOf(stored), record);
		}
		for (int i = 0; i < children.length(); i++) {
			if (keep.get(i) != null) {
				storeChildren(request, children.getJSONObject(i), record, keep.get(i));
			}
		}
		return success(new JSONArray().put(new JSONObject().put("id", record.getString("id"))));
	}

	private Reply delete(String module, Request request) throws Exception {
		JSONObject record = find(module, request, param(request, "id"));
		store.records(tenant(request), module).remove(record);
		JSONArray children = children(module);
		for (int i = 0; i < children.length(); i++) {
			JSONObject child = children.getJSONObject(i);
			store.records(tenant(request), child.getString("module")).removeAll(linked(request, child, record.getString("id")));
		}
		return success(new JSONArray());
	}

	private Reply appview(String module, Request request) throws Exception {
		JSONObject description = store.module(module);
		JSONObject record = current(request, module, find(module, request, param(request, "id")));
		JSONArray rows = new JSONArray();
		for (JSONObject column : ownColumns(module)) {
			if (!column.optBoolean("inView", true)) {
				continue;
			}
			String name = column.getString("columnName");
			String type = column.getString("columnType");
			boolean address = type.equals("19");
			JSONObject row = new JSONObject();
			row.put("columnName", name);
			row.put("lable", column.getString("columnText"));
			row.put("value", shown(column, record));
			row.put("fieldType", type);
			row.put("istel", type.equals("11") ? "1" : "0");
			row.put("isescape", "1");
			row.put("foreignID", type.equals("4") ? record.optString(name) : "");
			row.put("foreignModul", type.equals("4") ? modulOf(new JSONArray(columns(module)), column, record) : "");
			row.put("xpoint", address ? record.optString("xpoint") : "");
			row.put("ypoint", address ? record.optString("ypoint") : "");
			rows.put(row);
		}
		JSONObject data = new JSONObject().put("mblviewlist", rows);
		JSONArray children = children(module);
		for (int i = 0; i < children.length(); i++) {
			JSONObject child = children.getJSONObject(i);
			JSONArray keys = child.getJSONArray("viewKeys");
			JSONArray list = new JSONArray();
			for (JSONObject linked : linked(request, child, record.getString("id"))) {
				JSONObject row = new JSONObject();
				for (int k = 0; k < keys.length(); k++) {
					row.put(keys.getString(k), linked.optString(keys.getString(k)));
				}
				list.put(row);
			}
			data.put(child.getString("param"), list);
		}
		data.put("sonmodullist", description.optJSONArray("sonmodullist") == null ? new JSONArray() : description.getJSONArray("sonmodullist"));
		return success(new JSONArray().put(data));
	}

	private Reply quksearch(String module, Request request) throws Exception {
		return quksearch(module, request, null);
	}

	/** the related-record chooser: the rows in both shapes the app reads (mbllist/count and resultlist/totalpage) */
	private Reply quksearch(String module, Request request, JSONObject filter) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject record : search(module, request, filter)) {
			record = current(request, module, record);
			String title = title(record);
			String company = record.optString("company", record.optString("customerName"));
			rows.add(chooserRow(record.getString("id"), title, company, phone(module, record)));
		}
		return chooser(request, rows);
	}

	/** home_quksearch: the users of the session's tenant */
	private Reply users(String module, Request request) throws Exception {
		String keyword = param(request, "paramstr").trim().toLowerCase();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject user : store.users(tenant(request))) {
			JSONObject info = user.getJSONObject("userinfo");
			if (info.optString("name").toLowerCase().contains(keyword)) {
				rows.add(chooserRow(info.getString("uid"), info.optString("name"), info.optString("company"), info.optString("phone")));
			}
		}
		return chooser(request, rows);
	}

	/** the filter screen's columns: each with its choices, the first choice (index 0) meaning none */
	private Reply filterColumns(String module, Request request) throws Exception {
		JSONArray columnlist = new JSONArray();
		for (JSONObject column : ownColumns(module)) {
			if (!FILTER_TYPES.contains("," + column.getString("columnType") + ",")) {
				continue;
			}
			JSONObject value = new JSONObject().put("columnName", column.getString("columnName"))
					.put("columnType", column.getString("columnType")).put("columnText", column.getString("columnText"));
			columnlist.put(new JSONObject().put("value", value.toString()).put("columnvalue", choices(tenant(request), column).toString()));
		}
		return success(new JSONArray().put(new JSONObject().put("columnlist", columnlist)));
	}

	// ---- forms and records

	/** resultlist: every group of the module, children's groups with the child module's columns */
	private JSONObject form(String module) throws JSONException {
		JSONObject description = store.module(module);
		JSONArray groups = description.optJSONArray("groups") == null ? new JSONArray() : description.getJSONArray("groups");
		JSONObject resultlist = new JSONObject();
		for (int g = 0; g < groups.length(); g++) {
			String group = groups.getString(g);
			List<JSONObject> columns = new ArrayList<>();
			JSONObject child = child(module, group);
			if (child != null) {
				columns = childColumns(child);
			} else {
				for (JSONObject column : columns(module)) {
					if (column.getString("group").equals(group)) {
						columns.add(column);
					}
				}
			}
			JSONArray descriptors = new JSONArray();
			for (JSONObject column : columns) {
				JSONObject value = new JSONObject(column.toString());
				value.remove("group");
				descriptors.put(new JSONObject().put("value", value));
			}
			resultlist.put(group, descriptors);
		}
		return resultlist;
	}

	/** the form of _add and _edit: the groups as an object, or their columns in one array for a module with "formArray" (payment records) */
	private Object resultlist(String module) throws JSONException {
		JSONObject form = form(module);
		if (!store.module(module).optBoolean("formArray")) {
			return form;
		}
		JSONArray columns = new JSONArray();
		JSONArray groups = store.module(module).getJSONArray("groups");
		for (int g = 0; g < groups.length(); g++) {
			JSONArray group = form.getJSONArray(groups.getString(g));
			for (int i = 0; i < group.length(); i++) {
				columns.put(group.get(i));
			}
		}
		return columns;
	}

	/** writes the sent values of the columns into record, checking each; absent ones become "" when all is true */
	private void fill(String tenant, JSONArray columns, Map<String, String> values, JSONObject record, boolean all) throws JSONException, Invalid {
		for (int i = 0; columns != null && i < columns.length(); i++) {
			JSONObject column = columns.getJSONObject(i);
			String name = column.getString("columnName");
			String type = column.getString("columnType");
			if (type.equals("4")) {
				String base = name.substring(0, name.length() - 2);
				if (values.containsKey(name) || all) {
					String id = values.containsKey(name) ? values.get(name).trim() : "";
					String modul = modulOf(columns, column, record);
					String linked = id.isEmpty() ? "" : linkedName(tenant, modul, id);
					record.put(name, id);
					record.put(base + "Name", linked != null ? linked : values.containsKey(base + "Name") ? values.get(base + "Name") : "");
					if (linked == null && isKnown(modul)) {
						throw new Invalid(column.getString("columnText") + "不存在");
					}
				}
			} else if (values.containsKey(name) || all) {
				String value = values.containsKey(name) ? values.get(name).trim() : "";
				record.put(name, type.equals("5") && value.equals("-1") ? "" : value);
			}
			if (type.equals("19")) {
				for (String point : new String[] {"xpoint", "ypoint"}) {
					if (values.containsKey(point) || all) {
						record.put(point, values.containsKey(point) ? values.get(point) : "");
					}
				}
			}
			check(column, record.optString(name));
		}
	}

	private static void check(JSONObject column, String value) throws JSONException, Invalid {
		String text = column.getString("columnText");
		if (value.isEmpty()) {
			if (column.optInt("isRequired") == 2) {
				throw new Invalid(text + "不能为空");
			}
			return;
		}
		if (column.has("maxlength") && value.length() > column.getInt("maxlength")) {
			throw new Invalid(text + "不能超过" + column.getInt("maxlength") + "个字符");
		}
		boolean valid;
		switch (column.getString("columnType")) {
		case "2":
			valid = value.matches("[0-9]+");
			break;
		case "3":
			valid = parses(value, DATE);
			break;
		case "5":
		case "20":
			valid = options(column).containsKey(value);
			break;
		case "6":
			valid = value.matches("-?[0-9]+(\\.[0-9]{1,2})?");
			break;
		case "7":
			valid = value.matches("(?i)(https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)+(:[0-9]+)?(/\\S*)?");
			break;
		case "8":
			valid = value.matches("[0-9]{6}");
			break;
		case "9":
			valid = value.matches("[0-9]+(\\.[0-9]+)?") && Double.parseDouble(value) <= 100;
			break;
		case "10":
			valid = value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
			break;
		case "11":
			valid = value.matches("\\+?[0-9]+(-[0-9]+)*") && value.replaceAll("[^0-9]", "").length() >= 5;
			break;
		case "12":
			valid = value.matches("-?[0-9]+(\\.[0-9]+)?");
			break;
		case "13":
			valid = parses(value, DATETIME);
			break;
		case "14":
			valid = value.matches("[0-9]{1,4}") && Integer.parseInt(value) < 24 * 60;
			break;
		case "15":
			valid = true;
			for (String part : value.split(",")) {
				valid &= options(column).containsKey(part);
			}
			break;
		default:
			valid = true;
		}
		if (!valid) {
			throw new Invalid(text + "格式不正确");
		}
	}

	private static boolean parses(String value, DateTimeFormatter format) {
		try {
			format.parse(value);
			return true;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	/** a new record of the module: its defaults, the session user as owner, the creation time */
	private JSONObject newRecord(String module, Request request) throws JSONException {
		JSONObject defaults = store.module(module).optJSONObject("defaults");
		JSONObject record = defaults == null ? new JSONObject() : new JSONObject(defaults.toString());
		record.put("ownerID", request.account.getJSONObject("userinfo").getString("uid"));
		record.put("createDate", LocalDateTime.now().format(CREATED));
		return record;
	}

	/** the child records sent as JSON text in the child's param, checked against the child's columns in the form */
	private List<JSONObject> childRecords(Request request, JSONObject child, JSONObject parent) throws JSONException, Invalid {
		JSONArray sent;
		try {
			sent = new JSONArray(request.param(child.getString("param")));
		} catch (JSONException e) {
			throw new Invalid(child.getString("param") + "格式不正确");
		}
		String module = child.getString("module");
		JSONArray columns = new JSONArray(childColumns(child));
		List<JSONObject> records = new ArrayList<>();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject entry = sent.getJSONObject(i);
			Map<String, String> values = new HashMap<>();
			for (Iterator<String> it = entry.keys(); it.hasNext();) {
				String key = it.next();
				values.put(key, entry.get(key).toString());
			}
			String id = values.containsKey("id") ? values.get("id") : "";
			JSONObject record = null;
			if (!id.isEmpty()) {
				for (JSONObject linked : parent.has("id") ? linked(request, child, parent.getString("id")) : new ArrayList<JSONObject>()) {
					if (linked.getString("id").equals(id)) {
						record = new JSONObject(linked.toString());
					}
				}
				if (record == null) {
					throw new Invalid("联系人不存在");
				}
			} else {
				record = newRecord(module, request);
			}
			fill(tenant(request), columns, values, record, id.isEmpty());
			records.add(record);
		}
		return records;
	}

	/** the parent's children become exactly the given records (new ones get an id, missing ones go) */
	private void storeChildren(Request request, JSONObject child, JSONObject parent, List<JSONObject> records) throws JSONException {
		String module = child.getString("module");
		String link = child.getString("link");
		List<JSONObject> all = store.records(tenant(request), module);
		all.removeAll(linked(request, child, parent.getString("id")));
		for (JSONObject record : records) {
			if (!record.has("id")) {
				record.put("id", store.newId(module));
			}
			record.put(link, parent.getString("id"));
			record.put(link.substring(0, link.length() - 2) + "Name", title(parent));
			all.add(record);
		}
	}

	/** a copy of the record with the current names of linked records and of its owner */
	JSONObject current(Request request, String module, JSONObject record) throws JSONException {
		JSONObject copy = new JSONObject(record.toString());
		for (JSONObject column : columns(module)) {
			String name = column.getString("columnName");
			if (column.getString("columnType").equals("4") && !copy.optString(name).isEmpty()) {
				String linked = linkedName(tenant(request), modulOf(new JSONArray(columns(module)), column, copy), copy.getString(name));
				if (linked != null) {
					copy.put(name.substring(0, name.length() - 2) + "Name", linked);
				}
			}
		}
		String owner = linkedName(tenant(request), "user", copy.optString("ownerID"));
		copy.put("ownerName", owner == null ? "" : owner);
		return copy;
	}

	/** the name of a linked record (module "user" or "owner": a user of the tenant by uid), null if unknown */
	private String linkedName(String tenant, String module, String id) throws JSONException {
		if (isUsers(module)) {
			for (JSONObject user : store.users(tenant)) {
				if (user.getJSONObject("userinfo").getString("uid").equals(id)) {
					return user.getJSONObject("userinfo").optString("name");
				}
			}
			return null;
		}
		if (!isKnown(module)) {
			return null;
		}
		for (JSONObject record : store.records(tenant, module)) {
			if (record.getString("id").equals(id)) {
				return title(record);
			}
		}
		return null;
	}

	private boolean isKnown(String module) {
		return isUsers(module) || store.module(module) != null;
	}

	/** a column linking to a user of the tenant */
	private static boolean isUsers(String module) {
		return module.equals("user") || module.equals("owner");
	}

	/** a linked column's module; "entityModel": the module of the kind the record's entityModelID option names */
	private static String modulOf(JSONArray columns, JSONObject column, JSONObject record) throws JSONException {
		String modul = column.optString("modul");
		for (int i = 0; modul.equals("entityModel") && i < columns.length(); i++) {
			if (columns.getJSONObject(i).getString("columnName").equals("entityModelID")) {
				JSONArray kinds = columns.getJSONObject(i).getJSONArray("options");
				for (int k = 0; k < kinds.length(); k++) {
					if (kinds.getJSONObject(k).getString("value").equals(record.optString("entityModelID"))) {
						return kinds.getJSONObject(k).getString("modul");
					}
				}
			}
		}
		return modul;
	}

	/** the value as the detail screen shows it: option texts, linked names, times as H:mm */
	static String shown(JSONObject column, JSONObject record) throws JSONException {
		String name = column.getString("columnName");
		String value = record.optString(name);
		switch (column.getString("columnType")) {
		case "4":
			return record.optString(name.substring(0, name.length() - 2) + "Name");
		case "5":
		case "15":
		case "20":
			StringBuilder texts = new StringBuilder();
			for (String part : value.split(",")) {
				String text = options(column).get(part);
				if (text != null) {
					texts.append(texts.length() == 0 ? "" : ",").append(text);
				}
			}
			return texts.toString();
		case "14":
			return value.isEmpty() ? "" : Integer.parseInt(value) / 60 + ":" + String.format("%02d", Integer.parseInt(value) % 60);
		default:
			return value;
		}
	}

	// ---- lists and searches

	/** the tenant's records of the module that match the plain filter and the keyword (paramstr), newest first */
	List<JSONObject> search(String module, Request request, JSONObject filter) throws JSONException {
		String keyword = param(request, "paramstr").trim().toLowerCase();
		String uid = request.account.getJSONObject("userinfo").getString("uid");
		JSONArray keys = store.module(module).optJSONArray("searchKeys");
		keys = keys == null ? new JSONArray().put("name").put("title") : keys;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject record : store.records(tenant(request), module)) {
			boolean matches = false;
			for (int k = 0; k < keys.length(); k++) {
				matches |= record.optString(keys.getString(k)).toLowerCase().contains(keyword);
			}
			for (Iterator<String> it = filter == null ? new ArrayList<String>().iterator() : filter.keys(); it.hasNext();) {
				String key = it.next();
				String wanted = filter.getString(key).equals("$uid") ? uid : filter.getString(key);
				matches &= record.optString(key).equals(wanted);
			}
			if (matches) {
				found.add(record);
			}
		}
		found.sort((a, b) -> Long.compare(idNumber(b), idNumber(a)));
		return found;
	}

	/** the advanced filter: [{"column":{"columnName","columnType"},"value":[...]}] */
	private boolean matchesColumns(String module, String tenant, JSONObject record, JSONArray filters) throws JSONException {
		for (int i = 0; i < filters.length(); i++) {
			JSONObject filter = filters.getJSONObject(i);
			String name = filter.getJSONObject("column").getString("columnName");
			Object sent = filter.opt("value");
			JSONArray value = sent instanceof JSONArray ? (JSONArray) sent : new JSONArray(sent == null ? "[]" : sent.toString());
			JSONObject column = null;
			for (JSONObject own : ownColumns(module)) {
				if (own.getString("columnName").equals(name)) {
					column = own;
				}
			}
			if (column == null || value.length() == 0) {
				continue;
			}
			String type = column.getString("columnType");
			String stored = record.optString(name);
			String from = value.optString(0);
			String to = value.optString(1);
			if (type.equals("3") || type.equals("13")) {
				String date = stored.length() > 10 ? stored.substring(0, 10) : stored;
				if (stored.isEmpty() || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) {
					return false;
				}
			} else if (type.equals("2") || type.equals("6") || type.equals("9") || type.equals("12")) {
				if (!inRange(stored, from, to)) {
					return false;
				}
			} else if (type.equals("4") || type.equals("5") || type.equals("15")) {
				JSONArray choices = choices(tenant, column);
				int index = value.optInt(0);
				if (index > 0 && index < choices.length()
						&& !("," + stored + ",").contains("," + choices.getJSONObject(index).getString("value") + ",")) {
					return false;
				}
			} else if (!stored.toLowerCase().contains(from.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	private static boolean inRange(String stored, String from, String to) {
		try {
			double number = Double.parseDouble(stored);
			return (from.isEmpty() || number >= Double.parseDouble(from)) && (to.isEmpty() || number <= Double.parseDouble(to));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** a filter column's choices [{displayname,value}]: index 0 is "不限", then options, linked records or users */
	private JSONArray choices(String tenant, JSONObject column) throws JSONException {
		JSONArray choices = new JSONArray().put(new JSONObject().put("displayname", "不限").put("value", ""));
		if (column.has("options")) {
			for (Map.Entry<String, String> option : options(column).entrySet()) {
				choices.put(new JSONObject().put("displayname", option.getValue()).put("value", option.getKey()));
			}
		} else if (column.getString("columnType").equals("4")) {
			String module = column.getString("modul");
			if (isUsers(module)) {
				for (JSONObject user : store.users(tenant)) {
					JSONObject info = user.getJSONObject("userinfo");
					choices.put(new JSONObject().put("displayname", info.optString("name")).put("value", info.getString("uid")));
				}
			} else if (isKnown(module)) {
				for (JSONObject record : store.records(tenant, module)) {
					choices.put(new JSONObject().put("displayname", title(record)).put("value", record.getString("id")));
				}
			}
		}
		return choices;
	}

	private static JSONObject chooserRow(String id, String name, String company, String phone) throws JSONException {
		return new JSONObject().put("id", id).put("name", name).put("title", name).put("company", company).put("defaultPhone", phone);
	}

	/** [{mbllist (from hasLoadNum), count}, {resultlist (page postpage), totalpage}] */
	private static Reply chooser(Request request, List<JSONObject> rows) throws JSONException {
		int from = number(request, "hasLoadNum");
		int page = number(request, "postpage");
		JSONArray mbllist = new JSONArray();
		JSONArray resultlist = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			if (i >= from && i < from + PAGE) {
				mbllist.put(rows.get(i));
			}
			if (i >= page * PAGE && i < (page + 1) * PAGE) {
				resultlist.put(rows.get(i));
			}
		}
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("mbllist", mbllist).put("count", rows.size()));
		data.put(new JSONObject().put("resultlist", resultlist).put("totalpage", (rows.size() + PAGE - 1) / PAGE));
		return success(data);
	}

	// ---- module description

	private List<JSONObject> columns(String module) throws JSONException {
		JSONArray columns = store.module(module).optJSONArray("columns");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; columns != null && i < columns.length(); i++) {
			list.add(columns.getJSONObject(i));
		}
		return list;
	}

	/** the module's columns in the order of its groups (children's groups left out) */
	private List<JSONObject> ownColumns(String module) throws JSONException {
		JSONArray groups = store.module(module).optJSONArray("groups");
		List<JSONObject> list = new ArrayList<>();
		for (int g = 0; groups != null && g < groups.length(); g++) {
			for (JSONObject column : columns(module)) {
				if (column.getString("group").equals(groups.getString(g))) {
					list.add(column);
				}
			}
		}
		return list;
	}

	/** child record kinds: [{group, module, link (the child's foreign column), param, columns, viewKeys}] */
	private JSONArray children(String module) {
		JSONArray children = store.module(module).optJSONArray("children");
		return children == null ? new JSONArray() : children;
	}

	private JSONObject child(String module, String group) throws JSONException {
		JSONArray children = children(module);
		for (int i = 0; i < children.length(); i++) {
			if (children.getJSONObject(i).getString("group").equals(group)) {
				return children.getJSONObject(i);
			}
		}
		return null;
	}

	/** the child module's columns named by the child, in the child's order */
	private List<JSONObject> childColumns(JSONObject child) throws JSONException {
		JSONArray names = child.getJSONArray("columns");
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < names.length(); i++) {
			for (JSONObject column : columns(child.getString("module"))) {
				if (column.getString("columnName").equals(names.getString(i))) {
					list.add(column);
				}
			}
		}
		return list;
	}

	/** the records of the child's module linked to the parent id */
	private List<JSONObject> linked(Request request, JSONObject child, String parentId) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject record : store.records(tenant(request), child.getString("module"))) {
			if (record.optString(child.getString("link")).equals(parentId)) {
				list.add(record);
			}
		}
		return list;
	}

	/** option value → text, in the column's order */
	private static Map<String, String> options(JSONObject column) throws JSONException {
		Map<String, String> options = new LinkedHashMap<>();
		JSONArray list = column.optJSONArray("options");
		for (int i = 0; list != null && i < list.length(); i++) {
			options.put(list.getJSONObject(i).getString("value"), list.getJSONObject(i).getString("text"));
		}
		return options;
	}

	// ---- helpers

	JSONObject find(String module, Request request, String id) throws JSONException, Invalid {
		for (JSONObject record : store.records(tenant(request), module)) {
			if (record.getString("id").equals(id)) {
				return record;
			}
		}
		throw new Gone("记录不存在或已被删除");
	}

	static String tenant(Request request) {
		return request.account.optString("tenant");
	}

	static String uid(Request request) throws JSONException {
		return request.account.getJSONObject("userinfo").getString("uid");
	}

	static String title(JSONObject record) {
		return record.optString("name").isEmpty() ? record.optString("title") : record.optString("name");
	}

	/** the first phone of the record (columns of type 11 in order), "" if none */
	private String phone(String module, JSONObject record) throws JSONException {
		for (JSONObject column : columns(module)) {
			if (column.getString("columnType").equals("11") && !record.optString(column.getString("columnName")).isEmpty()) {
				return record.getString(column.getString("columnName"));
			}
		}
		return "";
	}

	private static long idNumber(JSONObject record) {
		try {
			return Long.parseLong(record.optString("id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String param(Request request, String name) {
		return request.param(name) == null ? "" : request.param(name);
	}

	/** the list's column filters as sent (none when absent) */
	static JSONArray secondColumn(Request request) throws JSONException {
		return new JSONArray(param(request, "secondColumn").isEmpty() ? "[]" : param(request, "secondColumn"));
	}

	static int number(Request request, String name) {
		try {
			return Integer.parseInt(param(request, name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Reply success(JSONArray data) throws JSONException {
		return Reply.json(CrmServer.envelope("success").put(CrmServer.DATA, data));
	}

	/** {status, data: [data]} */
	static Reply success(String status, JSONObject data) throws JSONException {
		return Reply.json(CrmServer.envelope(status).put(CrmServer.DATA, new JSONArray().put(data)));
	}

	static Reply error(String message) throws JSONException {
		return Reply.json(CrmServer.envelope("mblerrorrequest").put(CrmServer.ERROR, message).put(CrmServer.DATA, new JSONArray()));
	}
}
