// Stand-in (replacement) of the CRM server for tests and the start: activities (tasks and events).
// The activity module of crm-data.json holds both kinds (modulType 1 task, 2 event); its "forms"
// give each kind's column groups. Serves activity_applist (whose / which kind filters, detailed
// rows for pattern "2"), activity_add, _edit and _appview with the form of the kind, checks the
// time order of an event before the module engine's _save and _update, and activitytask_appsonlist
// (the planned or done activities of a record).
package com.synorix.weldera.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Handler;
import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;
import com.synorix.weldera.server.ModuleActions.Invalid;

final class ActivityActions {

	static final String MODULE = "activity";
	/** the code of a parent module in entityType, and in linkType */
	private static final Map<String, String> ENTITY = Map.of("salesLead", "1", "customer", "2", "business", "3", "order", "5", "complaint", "6");
	private static final Map<String, String> LINK = Map.of("linkman", "1", "salesLead", "2");
	/** the module key that a code of entityType, and of linkType, names */
	private static final Map<String, String> ENTITY_MODULE = Map.of("1", "salesLead", "2", "customer", "3", "business", "5", "order", "6", "complaint");
	private static final Map<String, String> LINK_MODULE = Map.of("1", "linkman", "2", "salesLead");
	/** the groups of a form, in the order the app shows them */
	private static final String[] GROUPS = {"firstColumn", "requiredColumns", "NrequiredColumns", "warnColumns"};
	private static final DateTimeFormatter TODAY = DateTimeFormatter.ofPattern("yyyy-MM-dd H:mm");

	private final Store store;
	private final ModuleActions engine;

	ActivityActions(Store store) {
		this.store = store;
		this.engine = new ModuleActions(store);
	}

	void register(CrmServer server) {
		server.lockedAction("activity_applist", this::applist);
		server.lockedAction("activity_add", this::add);
		server.lockedAction("activity_edit", this::edit);
		server.lockedAction("activity_appview", this::appview);
		server.lockedAction("activitytask_appsonlist", this::sonlist);
		for (String name : new String[] {"activity_save", "activity_update"}) {
			Handler save = server.dispatch(name);
			server.lockedAction(name, request -> {
				String start = ModuleActions.param(request, "startDate") + " " + minutes(request, "startTime");
				String end = ModuleActions.param(request, "endDate") + " " + minutes(request, "endTime");
				if (!ModuleActions.param(request, "startDate").isEmpty() && !ModuleActions.param(request, "endDate").isEmpty()
						&& start.compareTo(end) > 0) {
					throw new Invalid("结束时间不能早于开始时间");
				}
				return save.handle(request);
			});
		}
	}

	/** a time parameter (minutes of the day) as four digits, so that texts compare as times */
	private static String minutes(Request request, String name) {
		return String.format("%04d", ModuleActions.number(request, name));
	}

	// ---- actions

	/** filterVal: 1 mine (userID), 2 created by me; chooseDate: 1 tasks, 2 events, 3 today's; "" and 0 = all */
	private Reply applist(Request request) throws Exception {
		String uid = request.account.getJSONObject("userinfo").getString("uid");
		String whose = ModuleActions.param(request, "filterVal");
		String kind = ModuleActions.param(request, "chooseDate");
		String keyword = ModuleActions.param(request, "paramstr").trim().toLowerCase();
		String today = LocalDate.now().toString();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject record : store.records(ModuleActions.tenant(request), MODULE)) {
			boolean matches = record.optString("title").toLowerCase().contains(keyword)
					&& (!whose.equals("1") || record.optString("userID").equals(uid))
					&& (!whose.equals("2") || record.optString("ownerID").equals(uid))
					&& (!(kind.equals("1") || kind.equals("2")) || record.optString("modulType").equals(kind))
					&& (!kind.equals("3") || on(record, today));
			if (matches) {
				found.add(record);
			}
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id"))));
		boolean detailed = ModuleActions.param(request, "pattern").equals("2");
		JSONArray rows = new JSONArray();
		int from = ModuleActions.number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			JSONObject record = engine.current(request, MODULE, found.get(i));
			JSONObject row = new JSONObject().put("id", record.getString("id")).put("title", record.optString("title"));
			if (detailed) {
				row.put("userName", record.optString("userName")).put("endDate", record.optString("endDate"))
						.put("description", record.optString("description"));
				if (record.optString("entityType").equals("2")) {
					row.put("customerName", record.optString("entityName"));
				}
			}
			rows.put(row);
		}
		return ModuleActions.success(new JSONArray().put(new JSONObject().put("mbllist", rows).put("count", found.size())));
	}

	/** a task due today, or an event that runs over today */
	private static boolean on(JSONObject record, String today) {
		if (record.optString("modulType").equals("1")) {
			return record.optString("endDate").equals(today);
		}
		return record.optString("startDate").compareTo(today) <= 0 && record.optString("endDate").compareTo(today) >= 0;
	}

	private Reply add(Request request) throws Exception {
		JSONArray data = new JSONArray();
		data.put(new JSONObject().put("taskList", form("1")));
		data.put(new JSONObject().put("eventList", form("2")));
		data.put(new JSONObject().put("today", LocalDateTime.now().format(TODAY)));
		return ModuleActions.success(data);
	}

	private Reply edit(Request request) throws Exception {
		JSONObject record = engine.current(request, MODULE, engine.find(MODULE, request, ModuleActions.param(request, "id")));
		record.put("type", record.optString("modulType"));
		JSONObject data = new JSONObject().put("resultlist", form(record.optString("modulType")))
				.put("jsonvalue", record).put("today", LocalDateTime.now().format(TODAY));
		return ModuleActions.success(new JSONArray().put(data));
	}

	/** the rows of the record's form; the entity and link kinds name the module their record opens in */
	private Reply appview(Request request) throws Exception {
		JSONObject record = engine.current(request, MODULE, engine.find(MODULE, request, ModuleActions.param(request, "id")));
		String type = record.optString("modulType");
		JSONObject form = form(type);
		JSONArray rows = new JSONArray();
		for (String group : GROUPS) {
			JSONArray columns = form.getJSONArray(group);
			for (int i = 0; i < columns.length(); i++) {
				JSONObject column = columns.getJSONObject(i).getJSONObject("value");
				String name = column.getString("columnName");
				String fieldType = column.getString("columnType");
				JSONObject row = new JSONObject().put("columnName", name).put("lable", column.getString("columnText"))
						.put("value", ModuleActions.shown(column, record)).put("fieldType", fieldType)
						.put("istel", "0").put("isescape", "1")
						.put("foreignID", fieldType.equals("4") ? record.optString(name) : "")
						.put("xpoint", "").put("ypoint", "");
				if (name.equals("entityType") || name.equals("linkType")) {
					Map<String, String> modules = name.equals("entityType") ? ENTITY_MODULE : LINK_MODULE;
					row.put("modulName", modules.getOrDefault(record.optString(name), ""));
				}
				rows.put(row);
			}
		}
		JSONObject description = store.module(MODULE);
		JSONObject data = new JSONObject().put("mblviewlist", rows).put("actype", type)
				.put("sonmodullist", description.optJSONArray("sonmodullist") == null ? new JSONArray() : description.getJSONArray("sonmodullist"));
		return ModuleActions.success(new JSONArray().put(data));
	}

	/** the activities of a record (id of mainModul) linked as their entity or their contact; isdone 1 = done */
	private Reply sonlist(Request request) throws Exception {
		String id = ModuleActions.param(request, "id");
		String entity = ENTITY.get(ModuleActions.param(request, "mainModul"));
		String link = LINK.get(ModuleActions.param(request, "mainModul"));
		boolean done = ModuleActions.param(request, "isdone").equals("1");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject record : store.records(ModuleActions.tenant(request), MODULE)) {
			boolean linked = (entity != null && record.optString("entityType").equals(entity) && record.optString("entityID").equals(id))
					|| (link != null && record.optString("linkType").equals(link) && record.optString("linkID").equals(id));
			if (linked && record.optString("isdone").equals("1") == done) {
				found.add(record);
			}
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id"))));
		JSONArray rows = new JSONArray();
		int from = ModuleActions.number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			rows.put(new JSONObject().put("id", found.get(i).getString("id")).put("title", found.get(i).optString("title")));
		}
		return ModuleActions.success(new JSONArray().put(new JSONObject().put("mbllist", rows).put("count", found.size())));
	}

	/**
	 * The groups of a kind's form: {group: [{"value": column}]}, each column from the module's
	 * columns, with the entry's own keys over it when the form names it by an object.
	 */
	private JSONObject form(String type) throws JSONException {
		JSONObject description = store.module(MODULE);
		JSONObject groups = description.getJSONObject("forms").optJSONObject(type);
		JSONObject form = new JSONObject();
		for (String group : GROUPS) {
			JSONArray entries = groups == null ? new JSONArray() : groups.getJSONArray(group);
			JSONArray descriptors = new JSONArray();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.optJSONObject(i) == null ? new JSONObject().put("columnName", entries.getString(i)) : entries.getJSONObject(i);
				JSONArray columns = description.getJSONArray("columns");
				for (int c = 0; c < columns.length(); c++) {
					if (columns.getJSONObject(c).getString("columnName").equals(entry.getString("columnName"))) {
						JSONObject value = new JSONObject(columns.getJSONObject(c).toString());
						for (Iterator<String> keys = entry.keys(); keys.hasNext();) {
							String key = keys.next();
							value.put(key, entry.get(key));
						}
						descriptors.put(new JSONObject().put("value", value));
					}
				}
			}
			form.put(group, descriptors);
		}
		return form;
	}
}
