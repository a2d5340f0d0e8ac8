// Stand-in (replacement) of the CRM server for tests and the start: the linkman and business actions
// beyond the module engine: a customer's linkmen (linkman_appsonlist), the phase filter of the business
// list (phaseSelect, answered with phaselist) and a business's stage history (business_appstagesonlist),
// a row of which is recorded each time a business is saved with a new phase.
package com.synorix.weldera.server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Handler;
import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;

final class LinkmanBusinessActions {

	/** the business column that holds the phase */
	private static final String PHASE = "stage";
	/** the module whose records are the stage history: {id, businessID, stage (the phase), changeDate} */
	private static final String HISTORY = "stage";
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Store store;

	LinkmanBusinessActions(Store store) {
		this.store = store;
	}

	/** after ModuleActions: wraps its business_applist, business_save and business_update */
	void register(CrmServer server) {
		server.lockedAction("linkman_appsonlist", this::linkmen);
		server.lockedAction("business_appstagesonlist", this::stages);
		Handler applist = server.dispatch("business_applist");
		server.action("business_applist", request -> phaseFilter(request, applist));
		for (String name : new String[] {"business_save", "business_update"}) {
			Handler save = server.dispatch(name);
			server.action(name, request -> recordPhase(request, save));
		}
	}

	/** a customer's linkmen (id: the customer), newest first, the page from hasLoadNum */
	private Reply linkmen(Request request) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject linkman : store.records(tenant(request.account), "linkman")) {
			if (linkman.optString("customerID").equals(param(request, "id"))) {
				rows.add(new JSONObject().put("id", linkman.getString("id")).put("name", linkman.optString("name")));
			}
		}
		rows.sort((a, b) -> Long.compare(number(b.optString("id")), number(a.optString("id"))));
		return page(request, rows);
	}

	/** a business's stage history (id: the business), oldest first: each row the phase and the date it was set */
	private Reply stages(Request request) throws JSONException {
		Map<String, String> phases = phases();
		List<JSONObject> history = new ArrayList<>();
		for (JSONObject stage : store.records(tenant(request.account), HISTORY)) {
			if (stage.optString("businessID").equals(param(request, "id"))) {
				history.add(stage);
			}
		}
		history.sort((a, b) -> a.optString("changeDate").equals(b.optString("changeDate"))
				? Long.compare(number(a.optString("id")), number(b.optString("id")))
				: a.optString("changeDate").compareTo(b.optString("changeDate")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject stage : history) {
			String date = stage.optString("changeDate");
			rows.add(new JSONObject().put("id", stage.getString("id")).put("stage",
					phases.getOrDefault(stage.optString(PHASE), "") + "  " + date.substring(0, Math.min(16, date.length()))));
		}
		return page(request, rows);
	}

	/**
	 * business_applist with the phase chosen (phaseSelect: a phase value, "" for all) as one more column
	 * filter, its reply with the phases to choose from (phaselist, "" first).
	 */
	private Reply phaseFilter(Request request, Handler applist) throws Exception {
		synchronized (store) {
			Map<String, String> phases = phases();
			// the column filter's choice: 0 is none, then the column's options in order
			int choice = new ArrayList<>(phases.keySet()).indexOf(param(request, "phaseSelect")) + 1;
			try {
				if (choice > 0) {
					JSONArray filters = ModuleActions.secondColumn(request);
					filters.put(new JSONObject().put("column", new JSONObject().put("columnName", PHASE).put("columnType", "5"))
							.put("value", new JSONArray().put(choice)));
					request.params.put("secondColumn", filters.toString());
				}
			} catch (JSONException e) {
				// a malformed secondColumn: the list answers its error
			}
			Reply reply = applist.handle(request);
			JSONObject body = new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
			JSONArray data = body.optJSONArray(CrmServer.DATA);
			if (data == null || data.length() == 0) {
				return reply;
			}
			JSONArray phaselist = new JSONArray().put(new JSONObject().put("columnID", "").put("columnName", "全部阶段"));
			for (Map.Entry<String, String> phase : phases.entrySet()) {
				phaselist.put(new JSONObject().put("columnID", phase.getKey()).put("columnName", phase.getValue()));
			}
			data.getJSONObject(0).put("phaselist", phaselist);
			return Reply.json(body);
		}
	}

	/** business_save / business_update, then a stage row if the saved phase is set and differs from the one before */
	private Reply recordPhase(Request request, Handler save) throws Exception {
		synchronized (store) {
			JSONObject account = store.session(request.param(CrmServer.SESSION));
			String before = null;
			if (account != null && request.action.endsWith("_update")) {
				JSONObject stored = business(tenant(account), param(request, "id"));
				before = stored == null ? null : stored.optString(PHASE);
			}
			Reply reply = save.handle(request);
			JSONObject body = new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
			if (!"success".equals(body.optString(CrmServer.RESULT))) {
				return reply;
			}
			String id = body.getJSONArray(CrmServer.DATA).getJSONObject(0).getString("id");
			String phase = business(tenant(account), id).optString(PHASE);
			if (!phase.isEmpty() && !phase.equals(before)) {
				store.records(tenant(account), HISTORY).add(new JSONObject().put("id", store.newId(HISTORY)).put("businessID", id)
						.put(PHASE, phase).put("changeDate", LocalDateTime.now().format(CREATED)));
			}
			return reply;
		}
	}

	/** the phases of the business column: value → text, in the column's order */
	private Map<String, String> phases() throws JSONException {
		Map<String, String> phases = new LinkedHashMap<>();
		JSONArray columns = store.module("business").getJSONArray("columns");
		for (int i = 0; i < columns.length(); i++) {
			JSONArray options = columns.getJSONObject(i).optJSONArray("options");
			for (int j = 0; columns.getJSONObject(i).getString("columnName").equals(PHASE) && j < options.length(); j++) {
				phases.put(options.getJSONObject(j).getString("value"), options.getJSONObject(j).getString("text"));
			}
		}
		return phases;
	}

	private JSONObject business(String tenant, String id) {
		for (JSONObject record : store.records(tenant, "business")) {
			if (record.optString("id").equals(id)) {
				return record;
			}
		}
		return null;
	}

	/** {count, mbllist: the rows from hasLoadNum, a page of them} */
	private static Reply page(Request request, List<JSONObject> rows) throws JSONException {
		int from = (int) Math.max(0, number(param(request, "hasLoadNum")));
		JSONArray mbllist = new JSONArray();
		for (int i = from; i < rows.size() && i < from + ModuleActions.PAGE; i++) {
			mbllist.put(rows.get(i));
		}
		JSONObject data = new JSONObject().put("count", rows.size()).put("mbllist", mbllist);
		return Reply.json(CrmServer.envelope("success").put(CrmServer.DATA, new JSONArray().put(data)));
	}

	private static String tenant(JSONObject account) {
		return account.optString("tenant");
	}

	private static String param(Request request, String name) {
		return request.param(name) == null ? "" : request.param(name).trim();
	}

	private static long number(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
