// Stand-in (replacement) of the CRM server for tests and the start: approvals and the expenses of a record.
// A record of a module with an approvalSubmit column (orders, expenses) saved with the switch on and
// approvers (approvalIDs: JSON array of rows, each the comma-joined user ids in turn; approvalDescription)
// becomes an approval request to each approver in turn; the record's approvalStatus is 1 not submitted,
// 2 in approval, 3 approved, 4 rejected, and a record in approval or approved is not saved again.
// approval_applist, approval_appview, approvalProcess_appupdate, approvalProcess_appsonlist and
// expenses_appsonlist, in the reply shapes of the app's approval and expenses screens.
package com.synorix.weldera.server;

import static com.synorix.weldera.server.ModuleActions.number;
import static com.synorix.weldera.server.ModuleActions.param;
import static com.synorix.weldera.server.ModuleActions.success;
import static com.synorix.weldera.server.ModuleActions.tenant;
import static com.synorix.weldera.server.ModuleActions.uid;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Handler;
import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;
import com.synorix.weldera.server.ModuleActions.Invalid;

final class ApprovalActions {

	/** where the approval requests are kept (Store records of this key) */
	private static final String REQUESTS = "approval";

	private final Store store;
	private final ModuleActions engine;

	ApprovalActions(Store store) {
		this.store = store;
		this.engine = new ModuleActions(store);
	}

	void register(CrmServer server) throws JSONException {
		for (String module : store.moduleKeys()) {
			JSONArray columns = store.module(module).optJSONArray("columns");
			for (int i = 0; columns != null && i < columns.length(); i++) {
				if (columns.getJSONObject(i).getString("columnName").equals("approvalSubmit")) {
					for (String action : new String[] {module + "_save", module + "_update"}) {
						Handler save = server.dispatch(action);
						server.lockedAction(action, request -> submit(module, save, request));
					}
					for (String action : new String[] {module + "_add", module + "_edit"}) {
						Handler form = server.dispatch(action);
						server.lockedAction(action, request -> withUsers(form, request));
					}
				}
			}
		}
		server.lockedAction("approval_applist", this::applist);
		server.lockedAction("approval_appview", this::appview);
		server.lockedAction("approvalProcess_appupdate", this::decide);
		server.lockedAction("approvalProcess_appsonlist", this::history);
		server.lockedAction("expenses_appsonlist", this::expensesOf);
	}

	// ---- saving a record with approval

	private Reply submit(String module, Handler save, Request request) throws Exception {
		if (request.action.endsWith("_update")) {
			String status = engine.find(module, request, param(request, "id")).optString("approvalStatus");
			if (status.equals("2") || status.equals("3")) {
				throw new Invalid(status.equals("2") ? "审批中，无法修改" : "审批通过，无法修改");
			}
		}
		boolean submitted = param(request, "approvalSubmit").equals("1");
		List<String> approvers = new ArrayList<>();
		if (submitted) {
			JSONArray rows;
			try {
				rows = new JSONArray(param(request, "approvalIDs").isEmpty() ? "[]" : param(request, "approvalIDs"));
			} catch (JSONException e) {
				throw new Invalid("approvalIDs格式不正确");
			}
			for (int i = 0; i < rows.length(); i++) {
				for (String uid : rows.getString(i).split(",")) {
					if (userName(request, uid.trim()) == null) {
						throw new Invalid("审批人不存在");
					}
					approvers.add(uid.trim());
				}
			}
			if (approvers.isEmpty()) {
				throw new Invalid("请选择审批人");
			}
		}
		Reply reply = save.handle(request);
		JSONObject body = new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
		if (!"success".equals(body.optString(CrmServer.RESULT))) {
			return reply;
		}
		JSONObject record = engine.find(module, request, body.getJSONArray(CrmServer.DATA).getJSONObject(0).getString("id"));
		record.remove("approvalSubmit");
		if (!submitted) {
			record.put("approvalStatus", record.optString("approvalStatus").isEmpty() ? "1" : record.getString("approvalStatus"));
			return reply;
		}
		record.put("approvalStatus", "2");
		String id = store.newId(REQUESTS);
		JSONArray steps = new JSONArray();
		for (String uid : approvers) {
			steps.put(new JSONObject().put("id", store.newId(REQUESTS + "Step")).put("approverID", uid).put("approveStatus", "0"));
		}
		store.records(tenant(request), REQUESTS).add(new JSONObject().put("id", id).put("serialNo", String.format("SP%04d", Integer.parseInt(id)))
				.put("modulName", module).put("entityID", record.getString("id")).put("description", param(request, "approvalDescription"))
				.put("createID", uid(request)).put("createDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
				.put("approvalStatus", "2").put("steps", steps));
		return reply;
	}

	/** the form with the users to choose approvers from (userlist [{ID, name}]) and, new, an empty record */
	private Reply withUsers(Handler form, Request request) throws Exception {
		Reply reply = form.handle(request);
		JSONObject body = new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
		if (!"success".equals(body.optString(CrmServer.RESULT))) {
			return reply;
		}
		JSONArray users = new JSONArray();
		for (JSONObject user : store.users(tenant(request))) {
			users.put(new JSONObject().put("ID", user.getJSONObject("userinfo").getString("uid")).put("name", user.getJSONObject("userinfo").optString("name")));
		}
		JSONArray data = body.getJSONArray(CrmServer.DATA).put(new JSONObject().put("userlist", users));
		if (request.action.endsWith("_add")) {
			data.put(new JSONObject().put("jsonvalue", new JSONObject()));
		}
		return Reply.json(body);
	}

	// ---- approval requests

	/** the requests of the module that have reached me, newest first: my decision on each */
	private Reply applist(Request request) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject asked : requests(request)) {
			JSONObject step = reachedStep(asked, uid(request));
			if (asked.getString("modulName").equals(param(request, "modulName")) && step != null) {
				rows.add(new JSONObject().put("id", asked.getString("id")).put("createName", userName(request, asked.getString("createID")))
						.put("serialNo", asked.getString("serialNo")).put("description", asked.getString("description"))
						.put("approveStatus", step.getString("approveStatus")));
			}
		}
		return page(request, rows);
	}

	private Reply appview(Request request) throws Exception {
		JSONObject asked = request(request, param(request, "id"));
		JSONObject current = current(asked);
		JSONArray processList = new JSONArray();
		JSONArray steps = asked.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			JSONObject row = new JSONObject().put("approve", userName(request, step.getString("approverID"))).put("approveStatus", step.getString("approveStatus"));
			if (step == current) {
				row.put("currentApprovalID", step.getString("id"));
			}
			processList.put(row);
		}
		JSONObject record = engine.find(asked.getString("modulName"), request, asked.getString("entityID"));
		boolean mine = current != null && current.getString("approverID").equals(uid(request));
		JSONObject model = new JSONObject().put("createName", userName(request, asked.getString("createID"))).put("serialNo", asked.getString("serialNo"))
				.put("description", asked.getString("description")).put("entityName", recordName(record)).put("entityID", record.getString("id"))
				.put("processList", processList).put("currentApprovalState", mine ? "0" : "1");
		return success(new JSONArray().put(new JSONObject().put("model", model)));
	}

	/** agree (approveStatus 1) or reject (2) the step waiting for me: the request and its record follow */
	private Reply decide(Request request) throws Exception {
		String decision = param(request, "approveStatus");
		if (!decision.equals("1") && !decision.equals("2")) {
			throw new Invalid("approveStatus格式不正确");
		}
		for (JSONObject asked : requests(request)) {
			JSONObject step = current(asked);
			if (step == null || !step.getString("id").equals(param(request, "approvalID"))) {
				continue;
			}
			if (!step.getString("approverID").equals(uid(request))) {
				throw new Invalid("不是您的审批");
			}
			step.put("approveStatus", decision);
			String status = decision.equals("2") ? "4" : current(asked) == null ? "3" : "2";
			asked.put("approvalStatus", status);
			engine.find(asked.getString("modulName"), request, asked.getString("entityID")).put("approvalStatus", status);
			return success(new JSONArray());
		}
		throw new Invalid("该审批已处理或不存在");
	}

	/** the approval requests of a record (id, mainModul), newest first */
	private Reply history(Request request) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject asked : requests(request)) {
			if (asked.getString("modulName").equals(param(request, "mainModul")) && asked.getString("entityID").equals(param(request, "id"))) {
				rows.add(new JSONObject().put("id", asked.getString("id")).put("serialNo", asked.getString("serialNo"))
						.put("approvalStatus", asked.getString("approvalStatus")));
			}
		}
		return page(request, rows);
	}

	/** the expenses of a record: entityID = id, of the kind of mainModul when sent */
	private Reply expensesOf(Request request) throws Exception {
		String kind = "";
		JSONArray columns = store.module("expenses").getJSONArray("columns");
		for (int i = 0; i < columns.length(); i++) {
			JSONObject column = columns.getJSONObject(i);
			for (int k = 0; column.getString("columnName").equals("entityModelID") && k < column.getJSONArray("options").length(); k++) {
				JSONObject option = column.getJSONArray("options").getJSONObject(k);
				kind = option.getString("modul").equals(param(request, "mainModul")) ? option.getString("value") : kind;
			}
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject expense : store.records(tenant(request), "expenses")) {
			if (expense.optString("entityID").equals(param(request, "id"))
					&& (param(request, "mainModul").isEmpty() || expense.optString("entityModelID").equals(kind))) {
				rows.add(0, new JSONObject().put("id", expense.getString("id")).put("consumptionDate", expense.optString("consumptionDate"))
						.put("consumptionMoney", expense.optString("consumptionMoney")));
			}
		}
		JSONArray mbllist = new JSONArray();
		int from = number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < rows.size() && i < from + ModuleActions.PAGE; i++) {
			mbllist.put(rows.get(i));
		}
		return success(new JSONArray().put(new JSONObject().put("mbllist", mbllist).put("count", rows.size())));
	}

	// ---- helpers

	/** the tenant's requests, newest first */
	private List<JSONObject> requests(Request request) {
		List<JSONObject> list = new ArrayList<>(store.records(tenant(request), REQUESTS));
		java.util.Collections.reverse(list);
		return list;
	}

	private JSONObject request(Request request, String id) throws Invalid, JSONException {
		for (JSONObject asked : requests(request)) {
			if (asked.getString("id").equals(id)) {
				return asked;
			}
		}
		throw new ModuleActions.Gone("审批不存在");
	}

	/** the step waiting for a decision: the first undecided one while no one has rejected, else null */
	private static JSONObject current(JSONObject asked) throws JSONException {
		JSONArray steps = asked.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			String status = steps.getJSONObject(i).getString("approveStatus");
			if (!status.equals("1")) {
				return status.equals("0") ? steps.getJSONObject(i) : null;
			}
		}
		return null;
	}

	/** the user's step if the request has come to it (every step before it agreed), else null */
	private static JSONObject reachedStep(JSONObject asked, String uid) throws JSONException {
		JSONArray steps = asked.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++) {
			if (steps.getJSONObject(i).getString("approverID").equals(uid)) {
				return steps.getJSONObject(i);
			}
			if (!steps.getJSONObject(i).getString("approveStatus").equals("1")) {
				return null;
			}
		}
		return null;
	}

	/** [{resultList (from hasLoadNum), count}] */
	private static Reply page(Request request, List<JSONObject> rows) throws JSONException {
		JSONArray list = new JSONArray();
		int from = number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < rows.size() && i < from + ModuleActions.PAGE; i++) {
			list.put(rows.get(i));
		}
		return success(new JSONArray().put(new JSONObject().put("resultList", list).put("count", rows.size())));
	}

	/** what names a record: its name, else (expenses) its date, kind and amount */
	private static String recordName(JSONObject record) throws JSONException {
		if (!record.optString("name").isEmpty()) {
			return record.getString("name");
		}
		return (record.optString("consumptionDate") + " " + record.optString("consumptionType") + " " + record.optString("consumptionMoney")).trim();
	}

	/** the name of a user of the session's tenant, null if there is none with that uid */
	private String userName(Request request, String uid) throws JSONException {
		for (JSONObject user : store.users(tenant(request))) {
			if (user.getJSONObject("userinfo").getString("uid").equals(uid)) {
				return user.getJSONObject("userinfo").optString("name");
			}
		}
		return null;
	}
}
