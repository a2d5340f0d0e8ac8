// Stand-in (replacement) of the CRM server for tests and the start: the work report actions.
// workreport_applist (the reports of one day, week or month: first page with the id list, later
// pages by ids), workreport_appadd and workreport_appsave (the user's own report of a period),
// workreport_replySave (replies to a report or to a reply) and workreport_appattachmentdownload (the
// files kept with a report). Reports are the tenant's "workreport" records in Store; a report's
// period is its reportStartDate..reportEndDate, which tells a day, a week (Monday to Sunday) and a
// month apart. An account whose module list lacks workreport gets mblnone.
package com.synorix.weldera.server;

import static com.synorix.weldera.server.ModuleActions.error;
import static com.synorix.weldera.server.ModuleActions.success;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.synorix.weldera.server.CrmServer.Handler;
import com.synorix.weldera.server.CrmServer.Reply;
import com.synorix.weldera.server.CrmServer.Request;

final class WorkreportActions {

	private static final String MODULE = "workreport";
	/** the longest report and reply the app lets through */
	private static final int SUMMARY_MAX = 5000, REPLY_MAX = 999;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final Store store;
	private final CrmServer server;

	WorkreportActions(Store store, CrmServer server) {
		this.store = store;
		this.server = server;
	}

	void register() {
		action("workreport_applist", this::applist);
		action("workreport_appadd", this::appadd);
		action("workreport_appsave", this::appsave);
		action("workreport_replySave", this::replySave);
		action("workreport_appattachmentdownload", this::download);
	}

	private void action(String name, Handler handler) {
		server.lockedAction(name, request -> {
			if (!allowed(request.account)) {
				return CrmServer.empty("mblnone");
			}
			return handler.handle(request);
		});
	}

	private static boolean allowed(JSONObject account) throws JSONException {
		JSONArray modules = account.getJSONArray("allowModulList");
		for (int i = 0; i < modules.length(); i++) {
			if (MODULE.equals(modules.getString(i))) {
				return true;
			}
		}
		return false;
	}

	// ---- actions

	/** postTime 1: the ids of all the period's reports and the first page; 2: the reports of idin */
	private Reply applist(Request request) throws Exception {
		LocalDate[] period = period(request);
		List<JSONObject> reports = new ArrayList<>();
		for (JSONObject report : reports(request)) {
			if (inPeriod(report, period)) {
				reports.add(report);
			}
		}
		reports.sort((a, b) -> b.optString("createDate").compareTo(a.optString("createDate")));
		JSONObject data = new JSONObject().put("today", server.today().toString());
		JSONArray rows = new JSONArray();
		if ("2".equals(request.param("postTime"))) {
			// idin: the wanted ids as quoted strings joined by commas, "7","8"
			JSONArray ids = new JSONArray("[" + (request.param("idin") == null ? "" : request.param("idin")) + "]");
			for (int i = 0; i < ids.length(); i++) {
				for (JSONObject report : reports) {
					if (report.getString("id").equals(ids.getString(i))) {
						rows.put(row(report));
					}
				}
			}
		} else {
			JSONArray idlist = new JSONArray();
			for (JSONObject report : reports) {
				idlist.put(new JSONObject().put("id", report.getString("id")));
				if (rows.length() < ModuleActions.PAGE) {
					rows.put(row(report));
				}
			}
			data.put("idlist", idlist);
		}
		data.put("mbllist", rows);
		return success("success", data);
	}

	/** the user's own report of the period, and whether it may still be written */
	private Reply appadd(Request request) throws Exception {
		LocalDate[] period = period(request);
		JSONObject own = own(request, period);
		String editable = kind(period) != null && refusal(kind(period), period[0]) == null ? "1" : "0";
		JSONObject data = new JSONObject();
		data.put("today", server.today().toString());
		data.put("summary", own == null ? "" : own.getString("reportsummary"));
		data.put("hasWrite", own == null ? "0" : "1");
		data.put("isEdit", editable);
		data.put("saveType", editable);
		data.put("attachmentList", own == null ? new JSONArray() : attachments(own));
		return success("success", data);
	}

	/** writes the user's report of the period, or rewrites it */
	private Reply appsave(Request request) throws Exception {
		LocalDate[] period = period(request);
		String kind = request.param("reporttype");
		if (kind == null || !kind.equals(kind(period))) {
			return error("报告日期不正确");
		}
		String refusal = refusal(kind, period[0]);
		if (refusal != null) {
			return error(refusal);
		}
		JSONObject own = own(request, period);
		String summary = request.param("summary") == null ? "" : request.param("summary").trim();
		if (summary.isEmpty() && (own == null || own.getJSONArray("attachmentList").length() == 0)) {
			return error("工作报告,内容不能为空!");
		}
		if (summary.length() > SUMMARY_MAX) {
			return error("工作报告内容超过上限" + SUMMARY_MAX + "字!");
		}
		if (own == null) {
			JSONObject userinfo = request.account.getJSONObject("userinfo");
			own = new JSONObject();
			own.put("id", store.newId(MODULE));
			own.put("userID", userinfo.getString("uid"));
			own.put("reportusername", userinfo.getString("name"));
			own.put("reporttype", kind);
			own.put("reportStartDate", period[0].toString());
			own.put("reportEndDate", period[1].toString());
			own.put("createDate", server.today() + " " + LocalTime.now().format(TIME));
			own.put("attachmentList", new JSONArray());
			own.put("replyList", new JSONArray());
			reports(request).add(own);
		}
		own.put("reportsummary", summary);
		return success("mblWorkreportList", new JSONObject());
	}

	/** a reply to the report workreportID, or with parentReplyID to one of its replies */
	private Reply replySave(Request request) throws Exception {
		JSONObject report = report(request, request.param("workreportID"));
		String content = request.param("content") == null ? "" : request.param("content").trim();
		if (report == null) {
			return error("该工作报告已不存在");
		}
		if (content.isEmpty() || content.length() > REPLY_MAX) {
			return error("回复内容须为1至" + REPLY_MAX + "字");
		}
		JSONArray replies = report.getJSONArray("replyList");
		String parentID = request.param("parentReplyID") == null ? "" : request.param("parentReplyID");
		JSONObject parent = null;
		int last = 0;
		for (int i = 0; i < replies.length(); i++) {
			JSONObject r = replies.getJSONObject(i);
			if (r.getString("ID").equals(parentID)) {
				parent = r;
			}
			// reply ids are "<report id>-<n>"
			last = Math.max(last, Integer.parseInt(r.getString("ID").substring(r.getString("ID").lastIndexOf('-') + 1)));
		}
		if (!parentID.isEmpty() && parent == null) {
			return error("回复的内容已不存在");
		}
		JSONObject reply = new JSONObject();
		reply.put("ID", report.getString("id") + "-" + (last + 1));
		reply.put("workreportID", report.getString("id"));
		reply.put("userName", request.account.getJSONObject("userinfo").getString("name"));
		reply.put("content", content);
		reply.put("parentReplyID", parent == null ? "" : parent.getString("ID"));
		reply.put("parentUserName", parent == null ? "" : parent.getString("userName"));
		// a thread's root is the first reply to the report
		reply.put("rootReplyID", parent == null ? "" : parent.getString("rootReplyID").isEmpty()
				? parent.getString("ID") : parent.getString("rootReplyID"));
		replies.put(reply);
		return success("success", new JSONObject().put("reply", reply));
	}

	/** the file's bytes, sent as the app takes downloads (Content-Type "photo") */
	private Reply download(Request request) throws Exception {
		String id = request.param("attachmentID");
		for (JSONObject report : reports(request)) {
			JSONArray files = report.getJSONArray("attachmentList");
			for (int i = 0; i < files.length(); i++) {
				if (files.getJSONObject(i).getString("ID").equals(id)) {
					return new Reply(200, "photo", files.getJSONObject(i).getString("content").getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return CrmServer.empty("noFile");
	}

	// ---- periods

	/** {start, end} of the request; none given is today */
	private LocalDate[] period(Request request) throws Exception {
		String start = request.param("reportStartDate"), end = request.param("reportEndDate");
		if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
			return new LocalDate[] {server.today(), server.today()};
		}
		try {
			return new LocalDate[] {LocalDate.parse(start), LocalDate.parse(end)};
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("bad report dates " + start + ", " + end, e);
		}
	}

	/** "1" a day, "2" a week from Monday to Sunday, "3" a calendar month; null for any other range */
	private static String kind(LocalDate[] period) {
		if (period[0].equals(period[1])) {
			return "1";
		} else if (period[0].getDayOfWeek() == DayOfWeek.MONDAY && period[1].equals(period[0].plusDays(6))) {
			return "2";
		} else if (period[0].getDayOfMonth() == 1 && period[1].equals(period[0].withDayOfMonth(period[0].lengthOfMonth()))) {
			return "3";
		}
		return null;
	}

	/** why a report of that kind starting then may not be written now, or null: a day up to 3 back, a week or month 1 back */
	private String refusal(String kind, LocalDate start) {
		LocalDate today = server.today();
		switch (kind) {
		case "1":
			return start.isAfter(today) ? "不能填写以后的日报" : start.isBefore(today.minusDays(3)) ? "只可补填3天日报" : null;
		case "2":
			LocalDate monday = today.with(DayOfWeek.MONDAY);
			return start.isAfter(monday) ? "不能填写以后的周报" : start.isBefore(monday.minusWeeks(1)) ? "只可补填上周周报" : null;
		default:
			LocalDate first = today.withDayOfMonth(1);
			return start.isAfter(first) ? "不能填写以后的月报" : start.isBefore(first.minusMonths(1)) ? "只可补填上月月报" : null;
		}
	}

	private static boolean inPeriod(JSONObject report, LocalDate[] period) throws JSONException {
		return report.getString("reportStartDate").equals(period[0].toString())
				&& report.getString("reportEndDate").equals(period[1].toString());
	}

	// ---- records

	private List<JSONObject> reports(Request request) {
		return store.records(request.account.optString("tenant"), MODULE);
	}

	private JSONObject report(Request request, String id) throws JSONException {
		for (JSONObject report : reports(request)) {
			if (report.getString("id").equals(id)) {
				return report;
			}
		}
		return null;
	}

	/** the user's report of the period, or null */
	private JSONObject own(Request request, LocalDate[] period) throws JSONException {
		String uid = request.account.getJSONObject("userinfo").getString("uid");
		for (JSONObject report : reports(request)) {
			if (report.getString("userID").equals(uid) && inPeriod(report, period)) {
				return report;
			}
		}
		return null;
	}

	/** a list row: the report with its replies and its files' ID, name and size */
	private static JSONObject row(JSONObject report) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("reportid", report.getString("id"));
		for (String key : new String[] {"userID", "reportusername", "reportsummary", "createDate"}) {
			row.put(key, report.getString(key));
		}
		row.put("attachmentList", attachments(report));
		row.put("replyList", report.getJSONArray("replyList"));
		return row;
	}

	private static JSONArray attachments(JSONObject report) throws JSONException {
		JSONArray files = new JSONArray();
		JSONArray kept = report.getJSONArray("attachmentList");
		for (int i = 0; i < kept.length(); i++) {
			JSONObject file = kept.getJSONObject(i);
			files.put(new JSONObject().put("ID", file.getString("ID")).put("name", file.getString("name"))
					.put("size", String.valueOf(file.getString("content").getBytes(StandardCharsets.UTF_8).length)));
		}
		return files;
	}
}
