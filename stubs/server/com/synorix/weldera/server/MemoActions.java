// Stand-in (replacement) of the CRM server for tests and the start: the memos of a record
// (parentEntityID, and parentModelID = the numeric module id): memo_applist (newest first, paged),
// memo_appsave (1 to 999 characters) and memo_appdelete (comma-joined ids, only the user's own).
// The memo module of crm-data.json holds the seeded memos; the app reads a memo's id as "ID".
package com.synorix.weldera.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;
import com.synorix.weldera.server.ModuleActions.Invalid;

final class MemoActions {

	static final String MODULE = "memo";
	static final int MAX_LENGTH = 999;
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Store store;
	private final ModuleActions engine;

	MemoActions(Store store) {
		this.store = store;
		this.engine = new ModuleActions(store);
	}

	void register(CrmServer server) {
		server.lockedAction("memo_applist", this::applist);
		server.lockedAction("memo_appsave", this::save);
		server.lockedAction("memo_appdelete", this::delete);
	}

	private Reply applist(Request request) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject memo : store.records(ModuleActions.tenant(request), MODULE)) {
			if (memo.optString("parentEntityID").equals(ModuleActions.param(request, "parentEntityID"))
					&& memo.optString("parentModelID").equals(ModuleActions.param(request, "parentModelID"))) {
				found.add(memo);
			}
		}
		found.sort((a, b) -> {
			int byDate = b.optString("createDate").compareTo(a.optString("createDate"));
			return byDate != 0 ? byDate : Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id")));
		});
		JSONArray rows = new JSONArray();
		int from = ModuleActions.number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			rows.put(row(found.get(i)));
		}
		return ModuleActions.success(new JSONArray().put(new JSONObject().put("mbllist", rows).put("count", found.size())));
	}

	private Reply save(Request request) throws Exception {
		String content = ModuleActions.param(request, "content").trim();
		if (content.isEmpty()) {
			throw new Invalid("备忘内容不能为空");
		}
		if (content.length() > MAX_LENGTH) {
			throw new Invalid("备忘内容不能超过" + MAX_LENGTH + "个字符");
		}
		if (ModuleActions.param(request, "parentEntityID").isEmpty() || ModuleActions.param(request, "parentModelID").isEmpty()) {
			throw new Invalid("备忘所属记录不存在");
		}
		JSONObject memo = new JSONObject().put("id", store.newId(MODULE))
				.put("parentEntityID", ModuleActions.param(request, "parentEntityID"))
				.put("parentModelID", ModuleActions.param(request, "parentModelID"))
				.put("userID", request.account.getJSONObject("userinfo").getString("uid")).put("content", content)
				.put("createDate", LocalDateTime.now().format(CREATED));
		store.records(ModuleActions.tenant(request), MODULE).add(memo);
		JSONObject reply = CrmServer.envelope("mblbacklist").put(CrmServer.DATA, new JSONArray().put(new JSONObject().put("memo", row(memo))));
		return Reply.json(reply);
	}

	/** ids: "501,504"; nothing is deleted when one of them is not the user's own memo */
	private Reply delete(Request request) throws Exception {
		String uid = request.account.getJSONObject("userinfo").getString("uid");
		List<JSONObject> memos = new ArrayList<>();
		for (String id : ModuleActions.param(request, "ids").split(",")) {
			JSONObject memo = engine.find(MODULE, request, id.trim());
			if (!memo.optString("userID").equals(uid)) {
				throw new Invalid("只能删除自己的备忘");
			}
			memos.add(memo);
		}
		store.records(ModuleActions.tenant(request), MODULE).removeAll(memos);
		return ModuleActions.success(new JSONArray());
	}

	/** a memo as the app reads it: ID, userID, content, createDate */
	private static JSONObject row(JSONObject memo) throws JSONException {
		return new JSONObject().put("ID", memo.getString("id")).put("userID", memo.optString("userID"))
				.put("content", memo.optString("content")).put("createDate", memo.optString("createDate"));
	}
}
