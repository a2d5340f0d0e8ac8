// Stand-in (replacement) of the CRM server for tests and the start: complaints and their solutions.
// complaint_applist with the linkman filter's choices that a complaint carries (the list opens that filter),
// complaint_add with the server's time (today), solution_applist (complaintID), solution_appadd, solution_appsave, solution_appview, solution_appedit,
// solution_appupdate and solution_appdelete, in the reply shapes of the app's solution screens; a
// solution has a number, a status (1 draft, 2 checked, 3 duplicate), a title and details.
package com.synorix.weldera.server;

import static com.synorix.weldera.server.ModuleActions.number;
import static com.synorix.weldera.server.ModuleActions.param;
import static com.synorix.weldera.server.ModuleActions.success;
import static com.synorix.weldera.server.ModuleActions.tenant;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Handler;
import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;
import com.synorix.weldera.server.ModuleActions.Invalid;

final class ComplaintActions {

	private static final String SOLUTION = "solution";
	/** the linkman filter's columns that a complaint has a counterpart for: 所属客户 → 客户, 负责人 → 接待人 */
	private static final Map<String, String> FROM_LINKMAN_FILTER = Map.of("customerID", "entityID", "ownerID", "receiverID");

	private final Store store;

	ComplaintActions(Store store) {
		this.store = store;
	}

	void register(CrmServer server) {
		Handler form = server.dispatch("complaint_add");
		server.lockedAction("complaint_add", request -> {
			JSONObject body = new JSONObject(new String(form.handle(request).body, java.nio.charset.StandardCharsets.UTF_8));
			body.getJSONArray(CrmServer.DATA).put(new JSONObject().put("today", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
			return Reply.json(body);
		});
		Handler list = server.dispatch("complaint_applist");
		server.lockedAction("complaint_applist", request -> list.handle(complaintFilter(request)));
		server.lockedAction("solution_applist", this::applist);
		server.lockedAction("solution_appadd", request -> success(new JSONArray()));
		server.lockedAction("solution_appsave", this::save);
		server.lockedAction("solution_appupdate", this::save);
		server.lockedAction("solution_appview", this::view);
		server.lockedAction("solution_appedit", this::view);
		server.lockedAction("solution_appdelete", this::delete);
	}

	/** secondColumn as the complaint's own columns: the counterparts renamed, the other columns dropped */
	private static Request complaintFilter(Request request) throws JSONException {
		JSONArray sent;
		try {
			sent = ModuleActions.secondColumn(request);
		} catch (JSONException e) {
			return request; // malformed: the list answers its error
		}
		JSONArray own = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject column = sent.getJSONObject(i).getJSONObject("column");
			String counterpart = FROM_LINKMAN_FILTER.get(column.optString("columnName"));
			if (counterpart != null) {
				column.put("columnName", counterpart);
				own.put(sent.getJSONObject(i));
			}
		}
		request.params.put("secondColumn", own.toString());
		return request;
	}

	/** the complaint's solutions, newest first */
	private Reply applist(Request request) throws Exception {
		List<JSONObject> all = store.records(tenant(request), SOLUTION);
		JSONArray rows = new JSONArray();
		int count = 0;
		int from = number(request, "hasLoadNum");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject solution = all.get(i);
			if (solution.getString("complaintID").equals(param(request, "complaintID"))) {
				if (count >= from && count < from + ModuleActions.PAGE) {
					rows.put(new JSONObject().put("id", solution.getString("id")).put("type", solution.getString("type"))
							.put("title", solution.getString("title")).put("description", solution.getString("description")));
				}
				count++;
			}
		}
		return success(new JSONArray().put(new JSONObject().put("mbllist", rows).put("count", count)));
	}

	/** solution_appsave (complaintID) and solution_appupdate (id): checks, stores, answers the id */
	private Reply save(Request request) throws Exception {
		boolean update = request.action.equals("solution_appupdate");
		String type = param(request, "type");
		String title = param(request, "title").trim();
		String description = param(request, "description").trim();
		if (!type.matches("[123]")) {
			throw new Invalid("状态必选");
		}
		if (title.isEmpty() || title.length() > 50) {
			throw new Invalid(title.isEmpty() ? "标题不能为空" : "标题不能超过50个字符");
		}
		if (description.length() > 999) {
			throw new Invalid("详细信息不能超过999个字符");
		}
		String uid = request.account.getJSONObject("userinfo").getString("uid");
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		JSONObject solution;
		if (update) {
			solution = find(request, param(request, "id"));
		} else {
			complaint(request, param(request, "complaintID"));
			String id = store.newId(SOLUTION);
			solution = new JSONObject().put("id", id).put("solutionNo", String.format("JJ%04d", Integer.parseInt(id)))
					.put("complaintID", param(request, "complaintID")).put("ownerID", uid).put("createDate", now);
			store.records(tenant(request), SOLUTION).add(solution);
		}
		solution.put("type", type).put("title", title).put("description", description).put("modifyID", uid).put("modifyDate", now);
		return success(new JSONArray().put(new JSONObject().put("id", solution.getString("id"))));
	}

	private Reply view(Request request) throws Exception {
		JSONObject solution = find(request, param(request, "id"));
		JSONObject view = new JSONObject().put("solutionNo", solution.getString("solutionNo")).put("type", solution.getString("type"))
				.put("title", solution.getString("title")).put("description", solution.getString("description"))
				.put("userName", userName(request, solution.getString("ownerID"))).put("createDate", solution.getString("createDate"))
				.put("modifyName", userName(request, solution.getString("modifyID"))).put("modifyDate", solution.getString("modifyDate"));
		return success(new JSONArray().put(new JSONObject().put("mblview", view)));
	}

	private Reply delete(Request request) throws Exception {
		store.records(tenant(request), SOLUTION).remove(find(request, param(request, "id")));
		return success(new JSONArray());
	}

	private JSONObject find(Request request, String id) throws Invalid, JSONException {
		for (JSONObject solution : store.records(tenant(request), SOLUTION)) {
			if (solution.getString("id").equals(id)) {
				return solution;
			}
		}
		throw new ModuleActions.Gone("解决方案不存在或已被删除");
	}

	private void complaint(Request request, String id) throws Invalid, JSONException {
		for (JSONObject complaint : store.records(tenant(request), "complaint")) {
			if (complaint.getString("id").equals(id)) {
				return;
			}
		}
		throw new Invalid("投诉不存在或已被删除");
	}

	private String userName(Request request, String uid) throws JSONException {
		for (JSONObject user : store.users(tenant(request))) {
			if (user.getJSONObject("userinfo").getString("uid").equals(uid)) {
				return user.getJSONObject("userinfo").optString("name");
			}
		}
		return "";
	}
}
