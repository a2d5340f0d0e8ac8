/*
 * Edits a daily, weekly or monthly work report. A start/end date range comes from the intent
 * extras and is then moved by the step buttons and the radio group. For each range, the summary,
 * edit flags and attachments are fetched from the server, and the typed summary is later posted
 * back. The counters d, w and m limit how far back from the newest period the user may step, and
 * the visibility of the two step buttons follows them. Before any range change, the editor text is
 * cached in maps under the displayed date label, so returning to that period restores unsaved
 * typing.
 */
package com.synorix.weldera.android.crm.activity.workreport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.WorkaddAdapter;
import com.synorix.weldera.android.crm.activity.AttachmentActivity;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.synorix.weldera.android.crm.view.KeyboardLayout;
import com.weldera.android.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增工作Activity
 * 
 */
public class WorkreportAddActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Attachment records parsed from "attachmentList"; the same list object is cleared and
	 * refilled on each fetch. Its size decides whether an empty summary may still be saved and
	 * whether the attachment strip is shown.
	 */
	private List<Map<String, String>> fileList;
	private HorizontalScrollView hScrollView;
	private GridView mGridView;
	private WorkaddAdapter attachmentAdapter;
	private EditText add_work_text;
	private String work_text;
	/**
	 * Pixel width given to the grid: one fixed-size cell per attachment, computed in setGridView.
	 */
	private int gridviewWidth;
	/**
	 * Scratch [start, end] pair returned by the DateUtil week and month helpers.
	 */
	private String[] str;
	/**
	 * Range sent with every fetch and save; for a daily report start and end are the same day.
	 */
	private String reportStartDate = "";
	private String reportEndDate = "";
	private RadioGroup radio_date;
	/**
	 * Keys passed to updateDate to pick the direction and unit of a step; only their distinctness
	 * matters.
	 */
	private final int DAYAFTER = 110;
	private final int WEEKAFTER = 111;
	private final int MONTHAFTER = 112;
	private final int DAYBEFORE = 113;
	private final int WEEKBEFORE = 114;
	private final int MONTHBEFORE = 115;
	private TextView date_time;
	/**
	 * Strings from the last fetch; AddWorkInfo compares them with "0" and "1" to decide whether
	 * the editor is locked.
	 */
	private String saveType;
	private String workText;
	private String hasWrite;
	private String isEdit;
	private RelativeLayout date_reduce;
	private RelativeLayout date_add;
	private KeyboardLayout rl;
	/**
	 * Anchor date for rebuilding the range when the period type changes; it is replaced by the
	 * server's "today" after each fetch. While null, every navigation action is refused with a
	 * toast.
	 */
	private String inDate;
	/**
	 * Position inside the allowed window, with the maximum meaning the newest period: d runs 0..3
	 * over four days, while w and m run 0..1 over the current and previous week or month. At the
	 * maximum the forward button is hidden, and at 0 the back button is hidden.
	 */
	private int d = 3;// 一天
	private int w = 1;// 一周
	private int m = 1;// 一个月
	/**
	 * Cache from date label to editor text, so that stepping between periods keeps text the user
	 * has not saved.
	 */
	private Map<String, String> maps;
	/**
	 * dateIndex is how many periods back from the newest the caller opened. dateType 0 means day,
	 * 1 means week, and anything else means month.
	 */
	private int dateIndex;
	private int dateType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Context getContext() {
		// Stores the activity in the shared context field as well as returning it, because the
		// listeners below use both the field and this method.
		context = WorkreportAddActivity.this;
		return context;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_work);
	}

	@Override
	protected void findViewById() {

		mainBody = (RelativeLayout) findViewById(R.id.main_body);

		// The back and save controls live inside the included header view to_hand, so they are
		// looked up through it.
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.back);

		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		tv.setText("编辑"+in_map.get("workreport"));

		hScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_listview);
		mGridView = (GridView) findViewById(R.id.grid);
		rl = (KeyboardLayout) findViewById(R.id.workadd_layout);
		date_time = (TextView) findViewById(R.id.date_time);
		add_work_text = (EditText) findViewById(R.id.add_work_text);
		radio_date = (RadioGroup) findViewById(R.id.radio_date);
		date_reduce = (RelativeLayout) findViewById(R.id.date_reduce);
		date_add = (RelativeLayout) findViewById(R.id.date_add);

		// Hides the header button's first child and shows its text label, turning it into a "保存"
		// (save) text button.
		function_button.getChildAt(0).setVisibility(View.GONE);
		((TextView) function_button.findViewById(R.id.function_text))
				.setText("保存");
		function_button.findViewById(R.id.function_text).setVisibility(
				View.VISIBLE);
		fileList = new ArrayList<Map<String, String>>();
		inDate = getIntent().getStringExtra("inDate");
		dateIndex = getIntent().getIntExtra("dateIndex", 0);
		dateType = getIntent().getIntExtra("dateType", 0);
		// When the caller supplied a type or date, the label and range are copied from the list
		// screen's static range. Otherwise they stay empty and defineView fills them from the
		// server's "today".
		if (dateType != 0 || inDate != null) {
			date_time.setText(getIntent().getStringExtra("dateText"));
			reportStartDate = new String(WorkreportListActivity.reportStartDate);
			reportEndDate = new String(WorkreportListActivity.reportEndDate);

		}
		if (dateType == 0) {
			reporttype = "1";
			radio_date.check(R.id.radio_date_d);
			// d becomes 3 − dateIndex. For example, dateIndex 0 gives 3 (forward hidden), 3 gives
			// 0 (back hidden), and 1 or 2 shows both buttons.
			d = d - dateIndex;
			if (d == 3) {
				date_add.setVisibility(View.GONE);
				date_reduce.setVisibility(View.VISIBLE);
			} else if (d == 0) {
				date_add.setVisibility(View.VISIBLE);
				date_reduce.setVisibility(View.GONE);
			} else {
				date_add.setVisibility(View.VISIBLE);
				date_reduce.setVisibility(View.VISIBLE);
			}

		} else if (dateType == 1) {
			reporttype = "2";
			radio_date.check(R.id.radio_date_w);
			// w becomes 1 − dateIndex: 1 is the current week (no forward) and 0 is the previous
			// week (no back).
			w = w - dateIndex;
			if (w == 1) {
				date_add.setVisibility(View.GONE);
				date_reduce.setVisibility(View.VISIBLE);
			} else if (w == 0) {
				date_add.setVisibility(View.VISIBLE);
				date_reduce.setVisibility(View.GONE);
			}

		} else {
			// Any dateType other than 0 or 1 falls through to the monthly report.
			reporttype = "3";
			radio_date.check(R.id.radio_date_m);
			m = m - dateIndex;
			if (m == 1) {
				date_add.setVisibility(View.GONE);
				date_reduce.setVisibility(View.VISIBLE);

			} else if (m == 0) {
				date_add.setVisibility(View.VISIBLE);
				date_reduce.setVisibility(View.GONE);

			}
		}
		// The cache is created only once, so it survives every later range change within this
		// screen.
		if (maps == null)
			maps = new HashMap<String, String>();// 为了某一天的时候懒加载
	}

	/**
	 * Lays the attachments out as a single row: the column count equals the attachment count and
	 * the width is dip2px(91) per item. For example, 3 attachments give 3 × 91dp in pixels, which
	 * the surrounding horizontal scroll view can then pan.
	 */
	private void setGridView() {
		int size = fileList.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		gridviewWidth = AboutPhone.dip2px(this, (85 + 6 * 1f)) * size;
		int itemWidth = AboutPhone.dip2px(this, 90);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(itemWidth);
		mGridView.setHorizontalSpacing(1);
		// NO_STRETCH keeps each column at the 90dp itemWidth instead of spreading cells over the
		// computed width.
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(size);

	}

	@Override
	protected void setListener() {
		date_add.setOnClickListener(this);
		date_reduce.setOnClickListener(this);
		back.setOnClickListener(this);
		rl.setOnkbdStateListener(kybds);
		// Switching the period type needs the network; without it, the save button is greyed and
		// detached and an error dialog is shown. Otherwise the current text is cached, the
		// counters reset to the newest period, the range is rebuilt around inDate, and the data is
		// fetched again.
		radio_date.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				if (!NetUtil.hasNetwork(getContext())) {
					((TextView) function_button
							.findViewById(R.id.function_text))
							.setTextColor(getResources().getColor(
									R.color.list_c_rb_bg));
					function_button.setOnClickListener(null);
					DialogUtil.showInfoDialog(context,
							getString(R.string.caution_str),
							getString(R.string.net_error),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

				} else {
					// Refuses to move while no label is shown or no server date has arrived, since
					// the new range is derived from inDate.
					if (date_time.getText().equals("")
							|| inDate == null) {
						Toast.makeText(context, "未请求到服务器时间，请重新进入该页面",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The new type always opens on the period containing inDate, so all counters
					// return to their newest value, matching the hidden forward button below.
					d = 3;
					w = 1;
					m = 1;
					// Caches the text under the old label before setText replaces that label.
					maps.put(date_time.getText().toString(), add_work_text
							.getText().toString());
					switch (id) {
					case R.id.radio_date_d:// 一天
						reporttype = "1";
						str = new String[] { inDate, inDate };
						date_time.setText(inDate);
						break;
					case R.id.radio_date_w:// 一周
						reporttype = "2";
						str = DateUtil.getSpecifiedWeek(inDate);
						// The week label is the start date, then "~", then the end date
						// reformatted by getNewMonthDay.
						date_time.setText(str[0] + "~"
								+ DateUtil.getNewMonthDay(str[1], "yyyy-MM-dd"));
						break;
					case R.id.radio_date_m:// 一个月
						reporttype = "3";
						str = DateUtil.getSpecifiedMonth(inDate);
						date_time.setText(DateUtil.getMonth(str[0]));
						break;

					default:
						break;
					}
					reportStartDate = str[0];
					reportEndDate = str[1];
					date_add.setVisibility(View.GONE);
					date_reduce.setVisibility(View.VISIBLE);
					dealProcessLogic();
				}
			}
		});
	}

	KeyboardLayout.onKybdsChangeListener kybds = new KeyboardLayout.onKybdsChangeListener() {
		@Override
		public void onKeyBoardStateChange(int state) {

			switch (state) {
			// State -3 makes the attachment strip INVISIBLE at once and GONE 10 ms later.
			case -3:
				if (hScrollView.getVisibility() == View.VISIBLE) {
					hScrollView.setVisibility(View.INVISIBLE);
				}

				// 延后隐藏附件栏
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hScrollView.setVisibility(View.GONE);
					}
				}, 10);
				break;
			// State -2 shows the strip again after 10 ms, but only when there are attachments to
			// show.
			case -2:
				if (fileList.size() != 0) {
					// 延后显示附件栏
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hScrollView.setVisibility(View.VISIBLE);
						}
					}, 10);
				}
				break;
			}
		}
	};
	/**
	 * Report type sent on save: "1" day, "2" week, "3" month. It is set by onCreate's setup and by
	 * the radio group.
	 */
	private String reporttype = "1";

	/**
	 * Moves the range one unit and refetches, after caching the current text under the old label.
	 * A day step moves both ends from the previous end date. A week step shifts the start by a
	 * week and then normalises it through getSpecifiedWeek. A month step shifts the start, and the
	 * end becomes that month's last day.
	 */
	private void updateDate(int key) {
		maps.put(date_time.getText().toString(),
				add_work_text.getText().toString());
		switch (key) {
		case DAYAFTER:
			reportStartDate = reportEndDate = DateUtil
					.getSpecifiedDayAfter(reportEndDate);
			date_time.setText(reportEndDate);
			break;
		case WEEKAFTER:
			str = DateUtil.getSpecifiedWeek(DateUtil
					.getSpecifiedWeekAfter(reportStartDate));
			reportStartDate = str[0];
			reportEndDate = str[1];
			date_time
					.setText(reportStartDate
							+ "~"
							+ DateUtil
									.getNewMonthDay(reportEndDate,
											"yyyy-MM-dd"));
			break;
		case MONTHAFTER:
			reportStartDate = DateUtil.getSpecifiedMonthAfter(reportStartDate);
			reportEndDate = DateUtil.getLastDayOfMonth(reportStartDate);
			date_time.setText(DateUtil.getMonth(reportStartDate));
			break;
		case DAYBEFORE:
			reportStartDate = reportEndDate = DateUtil
					.getSpecifiedDayBefore(reportEndDate);
			date_time.setText(reportEndDate);
			break;
		case WEEKBEFORE:
			str = DateUtil.getSpecifiedWeek(DateUtil
					.getSpecifiedWeekBefore(reportStartDate));
			reportStartDate = str[0];
			reportEndDate = str[1];
			date_time
					.setText(reportStartDate
							+ "~"
							+ DateUtil
									.getNewMonthDay(reportEndDate,
											"yyyy-MM-dd"));
			break;
		case MONTHBEFORE:
			reportStartDate = DateUtil
					.getSpecifiedMonthBefore(reportStartDate);
			reportEndDate = DateUtil.getLastDayOfMonth(reportStartDate);
			date_time.setText(DateUtil.getMonth(reportStartDate));
			break;

		default:
			break;
		}
		dealProcessLogic();
	}

	@Override
	protected void dealProcessLogic() {
		// Greys out and detaches the save button until the response arrives; AddWorkInfo
		// re-enables it unless the report is locked.
		ykRequest.setContext(context);
		((TextView) function_button.findViewById(R.id.function_text))
				.setTextColor(getResources().getColor(R.color.list_c_rb_bg));
		function_button.setOnClickListener(null);

		params.put("reportStartDate", reportStartDate);
		params.put("reportEndDate", reportEndDate);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.workreport_appadd);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					// On a JSONException the method returns before defineView, so the save button
					// stays disabled.
					workText = JsonParser.parserJsonData(paramObject.toString(), "summary").toString();
					isEdit = JsonParser.parserJsonData(paramObject.toString(), "isEdit").toString();
					hasWrite = JsonParser.parserJsonData(paramObject.toString(), "hasWrite").toString();
					// saveType may be absent from the response; it becomes "" so that the later
					// equals("0") check is simply false.
					saveType = JsonParser.parserJsonData(paramObject.toString(), "saveType")== null ? "" : JsonParser.parserJsonData(paramObject.toString(), "saveType").toString();
					// The server's date replaces inDate, so later changes of period type anchor on
					// the server date.
					inDate = JsonParser.parserJsonData(paramObject.toString(), "today").toString();
					JSONArray fileListArray = (JSONArray) JsonParser.parserJsonData(paramObject.toString(), "attachmentList");
					fileList.clear();
					fileList.addAll(JsonParser.getlistForJson(fileListArray.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				defineView();
			}
		}, getString(R.string.dialog_text));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 往前一天、一周、一个月 **/
		case R.id.date_reduce: {
			if (!NetUtil.hasNetwork(getContext())) {
				((TextView) function_button.findViewById(R.id.function_text))
						.setTextColor(getResources().getColor(
								R.color.list_c_rb_bg));
				function_button.setOnClickListener(null);
				DialogUtil.showInfoDialog(context,
						getString(R.string.caution_str),
						getString(R.string.net_error),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
			} else {
				if (date_time.getText().equals("")
						|| inDate == null) {
					Toast.makeText(context, "未请求到服务器时间，请重新进入该页面",
							Toast.LENGTH_SHORT).show();
					return;
				}
				switch (radio_date.getCheckedRadioButtonId()) {
				case R.id.radio_date_d:// 一天
					// The d > 0 guard keeps d within 0..3. For example, stepping back from 3 gives
					// 2 and both buttons show, while reaching 0 hides the back button.
					if (d > 0) {
						d--;
						updateDate(DAYBEFORE);
						if (d > 0 && d < 3) {
							date_add.setVisibility(View.VISIBLE);
							date_reduce.setVisibility(View.VISIBLE);
						} else {
							date_reduce.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.radio_date_w:// 一周
					// The week window has only two positions, so one step back always lands on w =
					// 0 and hides the back button.
					if (w > 0) {
						w--;
						updateDate(WEEKBEFORE);
						if (w == 0) {
							date_add.setVisibility(View.VISIBLE);
							date_reduce.setVisibility(View.GONE);
						}
					}

					break;
				case R.id.radio_date_m:// 一个月
					if (m > 0) {
						m--;
						updateDate(MONTHBEFORE);
						if (m == 0) {
							date_add.setVisibility(View.VISIBLE);
							date_reduce.setVisibility(View.GONE);
						}
					}
					break;

				default:
					break;
				}
			}
		}
			break;
		/** 往后一天、一周、一个月 **/
		case R.id.date_add: {
			if (!NetUtil.hasNetwork(getContext())) {
				((TextView) function_button.findViewById(R.id.function_text))
						.setTextColor(getResources().getColor(
								R.color.list_c_rb_bg));
				function_button.setOnClickListener(null);
				DialogUtil.showInfoDialog(context,
						getString(R.string.caution_str),
						getString(R.string.net_error),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
			} else {
				if (date_time.getText().equals("")
						|| inDate == null) {
					Toast.makeText(context, "未请求到服务器时间，请重新进入该页面",
							Toast.LENGTH_SHORT).show();
					return;
				}
				switch (radio_date.getCheckedRadioButtonId()) {
				case R.id.radio_date_d:// 一天
					// Mirror of the back step: d < 3 keeps d within range, and reaching 3 hides
					// the forward button.
					if (d < 3) {
						d++;
						updateDate(DAYAFTER);
						if (d > 0 && d < 3) {
							date_add.setVisibility(View.VISIBLE);
							date_reduce.setVisibility(View.VISIBLE);
						} else {
							date_add.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.radio_date_w:// 一周
					if (w < 1) {
						w++;
						updateDate(WEEKAFTER);
						if (w == 1) {
							date_add.setVisibility(View.GONE);
							date_reduce.setVisibility(View.VISIBLE);
						}
					}

					break;
				case R.id.radio_date_m:// 一个月
					if (m < 1) {
						m++;
						updateDate(MONTHAFTER);
						if (m == 1) {
							date_add.setVisibility(View.GONE);
							date_reduce.setVisibility(View.VISIBLE);
						}
					}
					break;

				default:
					break;
				}
			}
		}
			break;
		/**
		 * 返回
		 */
		case R.id.back:
			finish();
			break;
		/**
		 * 保存
		 */
		case R.id.function_button:
			// Validation before saving: empty text is accepted only when attachments exist. Text
			// over 5000 characters, or text that isEmoStr flags, is rejected with a toast, and no
			// request is sent.
			work_text = add_work_text.getText().toString().trim();
			if (work_text.length() == 0) {
				if (fileList != null && fileList.size() > 0) {
					showProgressDialog(getString(R.string.dialog_text));
					action();
				} else {
					Toast.makeText(context, "工作报告,内容不能为空!",
							Toast.LENGTH_SHORT).show();
				}
			} else if (work_text.length() > 5000) {
				Toast.makeText(context,
						context.getString(R.string.activity_error_work_max),
						Toast.LENGTH_SHORT).show();
				return;
			} else if(isEmoStr(work_text)){
				
				Toast.makeText(context,getString(R.string.activity_error_str),
						Toast.LENGTH_SHORT).show();
				return;
				
			} else {
				showProgressDialog(getString(R.string.dialog_text));
				action();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the report type, trimmed summary and current range to the save endpoint. The progress
	 * dialog shown by the caller is closed in the callback.
	 */
	private void action() {
		ykRequest.setContext(context);
		params.put("reporttype", reporttype);
		params.put("summary", work_text);
		params.put("reportStartDate", reportStartDate);
		params.put("reportEndDate", reportEndDate);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.workreport_appsave);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean b) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(paramObject.toString());
					// "mblWorkreportList" signals success. "mblerrorrequest" shows the server's
					// message and also finishes the screen. Any other value leaves the screen
					// open.
					if ("mblWorkreportList".equals(jsonobj.getString("resultData_for_app"))) {
						Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT)
								.show();
						tofinish();
					} else if ("mblerrorrequest".equals(jsonobj.getString("resultData_for_app"))) {
						Toast.makeText(context, jsonobj.getString("errorMsg_for_app"), Toast.LENGTH_SHORT).show();
						tofinish();
					}
					closeProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			}
		}, "");
	}

	/**
	 * Returns result code 20 with "date" set to the start and end joined with no separator; for a
	 * daily report that is the same date twice.
	 */
	private void tofinish() {
		Intent intent = new Intent();
		intent.putExtra("date", new StringBuilder().append(reportStartDate)
				.append(reportEndDate).toString());
		setResult(20, intent);
		finish();
	}

	@Override
	protected void defineView() {
		// On the first fetch, when the label is still empty, the label and range become the
		// server's "today".
		if (date_time.getText().length() == 0) {
			date_time.setText(inDate);
			reportStartDate = reportEndDate =  inDate;
		}
		AddWorkInfo();
		AttachmentInfo();
	}

	// 新增工作报告
	private void AddWorkInfo() {
		// The cached text wins over the server summary. The server's text is used only when
		// nothing, or an empty string, is cached for this label, so a cleared editor is refilled
		// on return.
		if (maps.get(date_time.getText().toString()) == null
				|| maps.get(date_time.getText().toString()).equals("")) {
			maps.put(date_time.getText().toString(), workText);
		}
		add_work_text.setText(maps.get(date_time.getText().toString() == null ? "" : date_time.getText().toString()));
		if (hasWrite.equals("1")) {
			add_work_text.setHint(null);
			// The report is locked when it is already written (hasWrite "1") and both saveType and
			// isEdit are "0". Saving and editing are then disabled, and the keyboard is hidden
			// after one second.
			if (saveType.equals("0") && isEdit.equals("0")) {
				((TextView) function_button.findViewById(R.id.function_text)).setTextColor(getResources().getColor(R.color.list_c_rb_bg));
				function_button.setOnClickListener(null);
				add_work_text.setEnabled(false);
				add_work_text.clearFocus();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(add_work_text.getWindowToken(), 0);

					}
				}, 1000);
				return;
			}

		} else {
			add_work_text.setHint(getString(R.string.edittext_hint));
		}
		((TextView) function_button.findViewById(R.id.function_text))
				.setTextColor(getResources().getColor(R.color.white));
		function_button.setOnClickListener(this);
		add_work_text.setEnabled(true);
		add_work_text.setSelection(add_work_text.getText().length());
	}

	/**
	 * 附件显示信息
	 */
	private void AttachmentInfo() {
		// Builds a fresh adapter over the shared fileList on every fetch, after resizing the grid
		// to the new count.
		setGridView();
		attachmentAdapter = new WorkaddAdapter(this, fileList);
		mGridView.setAdapter(attachmentAdapter);
		mGridView.setOnItemClickListener(attachmentClick);
		if(fileList.size() > 0){
			hScrollView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 附件下载和预览
	 */
	AdapterView.OnItemClickListener attachmentClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the preview screen with the tag of the tapped item's filename view, converted
			// to a string, as "fileInfo".
			Intent intent = new Intent(context, AttachmentActivity.class);
			intent.putExtra("fileInfo", view.findViewById(R.id.filename).getTag().toString());
			context.startActivity(intent);
		}
	};

}
