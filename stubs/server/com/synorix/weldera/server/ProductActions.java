// Stand-in (replacement) of the CRM server for tests and the start: products beyond the module
// engine's catalogue (product_applist, _appview, _delete): the picker's product_appchooselist, the
// product lines of a business (product_appprorelationsave, _update, _view, _delete; quantity,
// discount, discounted price, date, note, the total worked out here), kept in the business's
// productlist as {id, name} for its list's labels, and product_appsonlist: a business's lines, or
// a customer's products on businesses in progress (choose_type 1) or won (choose_type 2, stage 5).
package com.synorix.weldera.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;
import com.synorix.weldera.server.ModuleActions.Invalid;

final class ProductActions {

	/** the product lines of the businesses, kept by Store as records of this key */
	static final String LINES = "productrelation";
	/** the stage of a won business */
	private static final String WON = "5";
	private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Store store;
	private final ModuleActions engine;

	ProductActions(Store store) {
		this.store = store;
		this.engine = new ModuleActions(store);
	}

	void register(CrmServer server) {
		server.lockedAction("product_appchooselist", this::chooselist);
		server.lockedAction("product_appprorelationsave", this::save);
		server.lockedAction("product_appprorelationupdate", this::update);
		server.lockedAction("product_appprorelationview", this::view);
		server.lockedAction("product_appprorelationdelete", this::delete);
		server.lockedAction("product_appsonlist", this::sonlist);
	}

	// ---- actions

	/** [{mbllist: [{id, name, price}] from hasLoadNum}, {count}]: the products whose name holds paramstr, newest first */
	private Reply chooselist(Request request) throws Exception {
		String keyword = ModuleActions.param(request, "paramstr").trim().toLowerCase();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject product : store.records(ModuleActions.tenant(request), "product")) {
			if (product.optString("name").toLowerCase().contains(keyword)) {
				found.add(product);
			}
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id"))));
		JSONArray rows = new JSONArray();
		int from = ModuleActions.number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			JSONObject product = found.get(i);
			rows.put(new JSONObject().put("id", product.getString("id")).put("name", product.optString("name"))
					.put("price", product.optString("price", "0")));
		}
		JSONArray data = new JSONArray().put(new JSONObject().put("mbllist", rows)).put(new JSONObject().put("count", found.size()));
		return ModuleActions.success(data);
	}

	/** saveMsg: [{productID, businessID, quantity, discount, actualCostPrice, date, description}]; all or none are stored */
	private Reply save(Request request) throws Exception {
		JSONArray sent;
		try {
			sent = new JSONArray(ModuleActions.param(request, "saveMsg"));
		} catch (JSONException e) {
			throw new Invalid("saveMsg格式不正确");
		}
		if (sent.length() == 0) {
			throw new Invalid("请选择产品");
		}
		List<JSONObject> lines = new ArrayList<>();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject entry = sent.getJSONObject(i);
			JSONObject business = engine.find("business", request, entry.optString("businessID"));
			JSONObject product = engine.find("product", request, entry.optString("productID"));
			JSONObject line = new JSONObject().put("businessID", business.getString("id")).put("businessName", business.optString("name"))
					.put("productID", product.getString("id")).put("productName", product.optString("name"))
					.put("ownerID", request.account.getJSONObject("userinfo").getString("uid"))
					.put("createDate", LocalDateTime.now().format(CREATED));
			fill(line, entry);
			lines.add(line);
		}
		for (JSONObject line : lines) {
			line.put("id", store.newId(LINES));
			store.records(ModuleActions.tenant(request), LINES).add(line);
			labels(request, line.getString("businessID"));
		}
		return CrmServer.empty("mbllist");
	}

	/** id, saveMsg: the line's new values */
	private Reply update(Request request) throws Exception {
		JSONObject line = engine.find(LINES, request, ModuleActions.param(request, "id"));
		JSONObject entry;
		try {
			entry = new JSONObject(ModuleActions.param(request, "saveMsg"));
		} catch (JSONException e) {
			throw new Invalid("saveMsg格式不正确");
		}
		JSONObject changed = new JSONObject(line.toString());
		fill(changed, entry);
		List<JSONObject> lines = store.records(ModuleActions.tenant(request), LINES);
		lines.set(lines.indexOf(line), changed);
		return CrmServer.empty("mbllist");
	}

	/** the line as model, with the product's list price */
	private Reply view(Request request) throws Exception {
		JSONObject model = new JSONObject(engine.find(LINES, request, ModuleActions.param(request, "id")).toString());
		String price = "0";
		for (JSONObject product : store.records(ModuleActions.tenant(request), "product")) {
			if (product.getString("id").equals(model.optString("productID"))) {
				price = product.optString("price", "0");
			}
		}
		model.put("price", price);
		return ModuleActions.success(new JSONArray().put(new JSONObject().put("model", model)));
	}

	private Reply delete(Request request) throws Exception {
		JSONObject line = engine.find(LINES, request, ModuleActions.param(request, "id"));
		store.records(ModuleActions.tenant(request), LINES).remove(line);
		labels(request, line.optString("businessID"));
		return CrmServer.empty("list");
	}

	/**
	 * A customer's products (choose_type sent): those on its businesses in progress (1) or won (2),
	 * each once, as {id: product id, name}; else a business's lines as {id: line id, name}.
	 */
	private Reply sonlist(Request request) throws Exception {
		String tenant = ModuleActions.tenant(request);
		String id = ModuleActions.param(request, "id");
		String chooseType = request.param("choose_type");
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (JSONObject line : store.records(tenant, LINES)) {
			if (chooseType == null) {
				if (line.optString("businessID").equals(id)) {
					rows.put(line.getString("id"), new JSONObject().put("id", line.getString("id")).put("name", line.optString("productName")));
				}
				continue;
			}
			for (JSONObject business : store.records(tenant, "business")) {
				if (business.getString("id").equals(line.optString("businessID")) && business.optString("customerID").equals(id)
						&& business.optString("stage").equals(WON) == chooseType.equals("2")) {
					rows.putIfAbsent(line.optString("productID"), new JSONObject().put("id", line.optString("productID"))
							.put("name", line.optString("productName")));
				}
			}
		}
		List<JSONObject> found = new ArrayList<>(rows.values());
		JSONArray page = new JSONArray();
		int from = ModuleActions.number(request, "hasLoadNum");
		for (int i = Math.max(from, 0); i < found.size() && i < from + ModuleActions.PAGE; i++) {
			page.put(found.get(i));
		}
		return ModuleActions.success(new JSONArray().put(new JSONObject().put("mbllist", page).put("count", found.size())));
	}

	// ---- lines

	/** checks the entered values and writes them into line, with the total worked out from them */
	private static void fill(JSONObject line, JSONObject entry) throws JSONException, Invalid {
		String quantity = number(entry, "quantity", "数量", 17);
		String discount = number(entry, "discount", "折扣", 3);
		String price = number(entry, "actualCostPrice", "折后单价", 17);
		if (!discount.isEmpty() && new BigDecimal(discount).compareTo(new BigDecimal("999.99")) > 0) {
			throw new Invalid("折扣不能大于999.99");
		}
		String date = entry.optString("date").trim();
		if (!date.isEmpty() && !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new Invalid("日期格式不正确");
		}
		String description = entry.optString("description");
		if (description.length() > 500) {
			throw new Invalid("交易备注不能超过500个字符");
		}
		BigDecimal total = quantity.isEmpty() || price.isEmpty() ? BigDecimal.ZERO : new BigDecimal(price).multiply(new BigDecimal(quantity));
		line.put("quantity", quantity).put("discount", discount).put("actualCostPrice", price).put("date", date)
				.put("description", description).put("totalPrice", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
	}

	/** "" or a number of at most the given integer digits and two decimals, not negative */
	private static String number(JSONObject entry, String key, String text, int digits) throws Invalid {
		String value = entry.optString(key).trim();
		if (!value.isEmpty() && !value.matches("\\d{1," + digits + "}(\\.\\d{1,2})?")) {
			throw new Invalid(text + "格式不正确");
		}
		return value;
	}

	/** the business's productlist becomes its lines as {id, name} */
	private void labels(Request request, String businessId) throws JSONException {
		String tenant = ModuleActions.tenant(request);
		JSONArray labels = new JSONArray();
		for (JSONObject line : store.records(tenant, LINES)) {
			if (line.optString("businessID").equals(businessId)) {
				labels.put(new JSONObject().put("id", line.getString("id")).put("name", line.optString("productName")));
			}
		}
		for (JSONObject business : store.records(tenant, "business")) {
			if (business.getString("id").equals(businessId)) {
				business.put("productlist", labels);
			}
		}
	}
}
