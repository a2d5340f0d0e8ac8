/*
 * Renders work report rows: reporter name, summary, creation time, a button that posts a delayed
 * click message, attachment links and replies. The attachments and replies are parsed from JSON
 * strings stored in each row map. Clicks on the button and on reply text go to the caller's
 * nameClick Handler, and the button and each reply view carry a JSONObject tag with report, reply
 * and user identifiers. Attachment clicks open AttachmentActivity with an "ID.name" string. A null
 * row is shown as a shared placeholder sized by top.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.AttachmentActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.view.CollapsibleTextView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkreportAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<Map<String, String>> item;
	// 点击事件消息处理
	private Handler nameClick;
	private Map<String, String> itemMap;
	private ViewHolder holder;
	/**
	 * Scratch object, rebuilt for each row and for each reply. The last one built is left in this
	 * field.
	 */
	private JSONObject js;
	private Context context;
	private CollapsibleTextView cview;
	private TextView file;
	/**
	 * 0 formats createDate with DateUtil.getTime. Any other value uses DateUtil.getDateTime.
	 */
	private int datatype;
	/**
	 * Both lists are reparsed on every getView call and hold only the most recent row's data.
	 */
	private List<Map<String, String>> attachmentList;
	private List<Map<String, String>> replyList;
	private View emptyView;

	public WorkreportAdapter(Context context, Handler nameClick,
			List<Map<String, String>> item, int top, int datatype) {
		this.item = item;
		this.nameClick = nameClick;
		this.context = context;
		this.datatype = datatype;
		mLayoutInflater = LayoutInflater.from(context);
		emptyView = mLayoutInflater.inflate(R.layout.layout_list_null, null);
		// 动态设置布局高度
		android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) emptyView
				.findViewById(R.id.nullList).getLayoutParams();
		// Height in pixels. The cast requires nullList to sit inside a LinearLayout.
		lp.height = top;
		emptyView.findViewById(R.id.nullList).setLayoutParams(lp);
	}

	@Override
	public int getCount() {
		return item != null ? item.size() : 0;
	}

	@Override
	public Map<String, String> getItem(int position) {
		return item != null && position < getCount() ? item.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Covers a null list element and positions past the end, which both yield null from
		// getItem.
		if ((itemMap = getItem(position)) == null) {
			return emptyView;
		}

		if (convertView == null) {
			convertView = mLayoutInflater
					.inflate(R.layout.layout_list_c_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.button = (ImageView) convertView.findViewById(R.id.button);
			holder.reply = (LinearLayout) convertView.findViewById(R.id.reply);
			holder.files = (LinearLayout) convertView.findViewById(R.id.files);
			holder.tiem = (TextView) convertView.findViewById(R.id.tiem);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view without a tag, such as emptyView, cannot be reused, so a new row
			// layout is inflated.
			if (holder == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.layout_list_c_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.button = (ImageView) convertView.findViewById(R.id.button);
				holder.reply = (LinearLayout) convertView.findViewById(R.id.reply);
				holder.files = (LinearLayout) convertView.findViewById(R.id.files);
				holder.tiem = (TextView) convertView.findViewById(R.id.tiem);
			}
		}
		// The tag is set here for both new and reused rows. The view id is set to the list
		// position.
		convertView.setId(position);
		convertView.setTag(holder);

		if (itemMap != null) {
			// The button's tag carries the user ID, report ID and reporter name. Because put with
			// a null value removes the name, a missing map key leaves that field out.
			js = new JSONObject();
			try {
				js.put("userID", itemMap.get("userID"));
				js.put("workreportID", itemMap.get("reportid"));
				js.put("userName", itemMap.get("reportusername"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			holder.name.setText(itemMap.get("reportusername").trim());
			holder.text.setText(itemMap.get("reportsummary"));
			String tiems = "";
			// The datatype value chosen in the constructor decides the time format for the whole
			// list.
			if (datatype == 0) {
				tiems = DateUtil.getTime(itemMap.get("createDate"));
			} else {
				tiems = DateUtil.getDateTime(itemMap.get("createDate"));
			}
			holder.tiem.setText(tiems);
			holder.button.setTag(js);
			holder.button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 防抖：只处理最后一次点击
					nameClick.removeMessages(1);
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = v;
					// Example: taps at 0 ms and 200 ms leave only the second message, which is
					// delivered about 300 ms after that tap and carries the tapped view.
					nameClick.sendMessageDelayed(msg, 300);
				}
			});

			// Recycled rows still hold links from an earlier row, so they are cleared before new
			// ones are added.
			holder.files.removeAllViews();
			// A value of length 2 or less, such as an empty JSON array "[]", skips parsing and
			// leaves the files area empty.
			if (itemMap.get("attachmentList").length() > 2) {
				attachmentList = JsonParser.getlistForJson(itemMap
						.get("attachmentList"));
				for (Map<String, String> map : attachmentList) {
					file = new TextView(context);
					file.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					file.setTextColor(context.getResources().getColor(
							R.color.list_c_item_margin));
					file.setText(map.get("name") + "("
							+ JsonParser.toSizeNum(map.get("size")) + ")");
					// The listener below reads this "ID.name" tag back and sends it as the
					// "fileInfo" extra.
					file.setTag(map.get("ID") + "." + map.get("name"));
					file.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context,
									AttachmentActivity.class);
							intent.putExtra("fileInfo", ((TextView) arg0)
									.getTag().toString());
							context.startActivity(intent);
						}
					});
					holder.files.addView(file);
				}
			}

			// Cleared for the same reason as files, because replies from an earlier row would
			// otherwise remain.
			holder.reply.removeAllViews();
			if (itemMap.get("replyList").length() > 2) {
				holder.reply.setVisibility(View.VISIBLE);
				// With replies present, work_rp is shown and reply_max is hidden but keeps its
				// space. With none, reply_max is removed from layout.
				convertView.findViewById(R.id.work_rp).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.reply_max).setVisibility(View.INVISIBLE);
				replyList = JsonParser.getlistForJson(itemMap
						.get("replyList"));

				// 记录回复总数
				holder.reply.setTag(replyList.size());

				for (Map<String, String> rmap : replyList) {
					cview = (CollapsibleTextView) View.inflate(context,
							R.layout.layout_list_c_item_t, null);
					js = new JSONObject();
					try {
						// A reply with no rootReplyID, or one of at most one character, counts as
						// its own root. Example: rootReplyID "" with ID "57" gives rootReplyID
						// "57". parentReplyID is always the reply's own ID.
						if (rmap.get("rootReplyID") == null
								|| rmap.get("rootReplyID").length() <= 1) {
							js.put("rootReplyID", rmap.get("ID"));
						} else {
							js.put("rootReplyID", rmap.get("rootReplyID"));
						}
						js.put("userName", rmap.get("userName"));
						js.put("parentReplyID", rmap.get("ID"));
						js.put("workreportID", rmap.get("workreportID"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cview.setTag(js);
					holder.reply.addView(cview);
					// Only an empty parentUserName uses the three-argument form. A null value
					// falls through to the four-argument form.
					if ("".equals(rmap.get("parentUserName"))) {
						cview.setDesc(nameClick, rmap.get("content"),
								rmap.get("userName"));
					} else {
						cview.setDesc(nameClick, rmap.get("content"),
								rmap.get("userName"), rmap.get("parentUserName"));
					}
				}
			} else {
				holder.reply.setVisibility(View.GONE);
				convertView.findViewById(R.id.work_rp).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.reply_max).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	// 内部类
	private static class ViewHolder {
		TextView name;
		TextView text;
		ImageView button;
		TextView tiem;
		LinearLayout reply;
		LinearLayout files;
	}

}
