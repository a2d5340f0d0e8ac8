// Stand-in (replacement) of the CRM server for tests and the start: the sub-module lists of orders.
// order_appsonlist: the orders of a customer (id = the customer's id); reimbursement_appsonlist:
// the payment records of an order (id = the order's id, kept as the record's parentID on save).
// Both page from hasLoadNum and answer [{mbllist, count}].
package com.synorix.weldera.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;

final class OrderActions {

	private final Store store;

	OrderActions(Store store) {
		this.store = store;
	}

	void register(CrmServer server) {
		server.lockedAction("order_appsonlist", request -> sonlist(request, "order", "customerID", "id", "name"));
		server.lockedAction("reimbursement_appsonlist", request -> sonlist(request, "reimbursement", "parentID", "id", "planAmount", "period"));
	}

	/** the records of module whose link column holds the id sent, a page of them from hasLoadNum, with the row keys */
	private Reply sonlist(Request request, String module, String link, String... keys) throws JSONException {
		String parent = ModuleActions.param(request, "id");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject record : store.records(ModuleActions.tenant(request), module)) {
			if (record.optString(link).equals(parent)) {
				found.add(record);
			}
		}
		int from = Math.max(ModuleActions.number(request, "hasLoadNum"), 0);
		JSONArray rows = new JSONArray();
		for (int i = from; i < found.size() && i < from + ModuleActions.PAGE; i++) {
			JSONObject row = new JSONObject();
			for (String key : keys) {
				row.put(key, found.get(i).optString(key));
			}
			rows.put(row);
		}
		JSONObject data = new JSONObject().put("mbllist", rows).put("count", found.size());
		return ModuleActions.success(new JSONArray().put(data));
	}
}
