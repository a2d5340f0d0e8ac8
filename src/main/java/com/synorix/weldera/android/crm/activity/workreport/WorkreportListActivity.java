/*
 * Shows a screen of work reports for a day, week or month, with one pager page per period. Page 30
 * is the newest period, and each lower index is one period further back. dealProcessLogic fetches
 * the first data and the server's date into inDate, and its callback calls defineView to build the
 * pager. Swipes and arrow clicks go through onPageSelected, switchDate and updateDate to move
 * reportStartDate and reportEndDate one period at a time. These ranges are kept in static fields
 * along with dateType, pageNum and checkData.
 */
package com.synorix.weldera.android.crm.activity.workreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener for the header buttons, the arrows and the back-to-current
 * button.
 */
public class WorkreportListActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * idins and list hold the idlist and mbllist arrays from the response, as JSON text, and only
	 * page 30 receives them; inDate is the server's date and gates every date change.
	 */
	private String idins, list, inDate;
	private RelativeLayout date_add, date_reduce;
	private RadioGroup radio_date;
	private TextView date_time, back_button;
	/**
	 * When non-null, this is the toast that blocks opening the add screen for the current page.
	 */
	private String addWorkError;
	/**
	 * These hold the range currently shown and are sent as request parameters; findViewById
	 * empties them each time the screen is built.
	 */
	public static String reportStartDate = "", reportEndDate = "";

	/**
	 * These codes are only compared inside updateDate, so they just need to be distinct.
	 */
	private final int DAYAFTER = 110, WEEKAFTER = 111, MONTHAFTER = 112,
			DAYBEFORE = 113, WEEKBEFORE = 114, MONTHBEFORE = 115;// 用于改变预定义的那几天
	/**
	 * This is sent as postTime and stays 1 in this class.
	 */
	private int postTime = 1;
	private String[] dateRange;// 当前日期区间
	// 0: 日, 1: 周, 2: 月
	public static int dateType = 0;

	private ViewPager viewpager;
	private List<WorkerportFragment> views;
	public static Map<String, List<Map<String, String>>> checkData;
	/**
	 * This is the selected pager index from 0 to 30, where 30 - pageNum is the number of periods
	 * back from the newest.
	 */
	public static int pageNum;// 页码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// function_button, date_add and back_button are used right after this, so super.onCreate
		// must already have assigned them.
		super.onCreate(savedInstanceState);
		((ImageView) function_button.getChildAt(0))
				.setImageResource(R.drawable.work_edit);
		checkData = new HashMap<String, List<Map<String, String>>>();

		// The pager starts on page 30, which is the newest period, so there is no forward arrow or
		// back-to-current button.
		date_add.setVisibility(View.GONE);
		back_button.setVisibility(View.GONE);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_list_work);
	}

	@Override
	protected void findViewById() {
		dateType = 0;
		reportStartDate = reportEndDate = "";

		mainBody = (RelativeLayout) findViewById(R.id.main_body);

		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("workreport"));

		date_add = (RelativeLayout) findViewById(R.id.date_add);
		date_reduce = (RelativeLayout) findViewById(R.id.date_reduce);
		date_time = (TextView) findViewById(R.id.date_time);
		radio_date = (RadioGroup) findViewById(R.id.radio_date);
		// The checked-change listener is only attached in setListener, which needs radio_date
		// assigned here first, so this initial check does not call toDate.
		radio_date.check(R.id.radio_date_d);
		back_button = (TextView) findViewById(R.id.back_button);

		this.viewpager = (ViewPager) findViewById(R.id.work_page);
		// This matches the item that initPage selects, so the first onPageSelected compares
		// against page 30.
		pageNum = 30;
	}

	@Override
	protected void defineView() {
		// The text is only filled once, so later calls keep the range the user moved to, while
		// initPage still rebuilds every page.
		if (date_time.getText().length() == 0) {
			date_time.setText(inDate);
			reportStartDate = reportEndDate = inDate;
		}
		initPage();
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		date_add.setOnClickListener(this);
		date_reduce.setOnClickListener(this);
		back_button.setOnClickListener(this);

		this.radio_date
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Without the server date, no range can be derived, so the radio change
						// only shows a toast.
						if (inDate == null) {
							Toast.makeText(
									context,
									"\u672a\u8bf7\u6c42\u5230\u670d\u52a1\u5668\u65f6\u95f4\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u8be5\u9875\u9762",
									Toast.LENGTH_SHORT).show();
							return;
						}
						toDate(checkedId);
					}

				});
	}

	/**
	 * Resets to the newest period of the chosen type, for example a week is computed from inDate
	 * by DateUtil.getSpecifiedWeek, and then shows page 30.
	 */
	private void toDate(int checkedId) {
		switch (checkedId) {
		case R.id.radio_date_d:

			dateType = 0;
			dateRange = new String[] { inDate, inDate };
			date_time.setText(inDate);
			break;
		case R.id.radio_date_w:

			dateType = 1;
			dateRange = DateUtil.getSpecifiedWeek(inDate);
			date_time.setText(dateRange[0] + "~"
					+ DateUtil.getNewMonthDay(dateRange[1], "yyyy-MM-dd"));
			break;
		case R.id.radio_date_m:

			dateType = 2;
			dateRange = DateUtil.getSpecifiedMonth(inDate);
			date_time.setText(DateUtil.getMonth(inDate));
			break;
		default:
			break;
		}
		reportStartDate = dateRange[0];
		reportEndDate = dateRange[1];

		// The listener is detached while jumping to page 30 so that onPageSelected does not also
		// call switchDate and shift the freshly set range a second time.
		viewpager.setOnPageChangeListener(null);
		viewpager.setCurrentItem(30);
		pageNum = 30;
		viewpager.setOnPageChangeListener(PageChange);
		setBackText();
		// false is passed here, while swipes pass true to toMain.
		views.get(pageNum).toMain(false);

	}

	/**
	 * Sets the arrow and button visibility for page 30 and decides whether adding is allowed from
	 * how far back the page is.
	 */
	private void setBackText() {
		date_add.setVisibility(View.GONE);
		date_reduce.setVisibility(View.VISIBLE);
		back_button.setVisibility(View.GONE);
		switch (dateType) {
		case 0:
			back_button.setText("\u56de\u5230\u4eca\u5929");
			// For days, pages 27 to 30 allow adding. For example, pageNum 27 gives 3 days back and
			// is allowed, while 26 gives 4 days back and sets the error with the greyed icon.
			if (pageNum > 26) {
				addWorkError = null;
				((ImageView) function_button.getChildAt(0))
						.setImageResource(R.drawable.work_edit);
			} else {
				addWorkError = "\u53ea\u53ef\u8865\u586b3\u5929\u65e5\u62a5";
				((ImageView) function_button.getChildAt(0))
						.setImageResource(R.drawable.work_edit_);
			}
			break;
		case 1:

			back_button.setText("\u56de\u5230\u672c\u5468");
			// For weeks, and likewise for months below, only pages 29 and 30 allow adding, which
			// means the current period and the one before it.
			if (pageNum > 28) {
				addWorkError = null;
				((ImageView) function_button.getChildAt(0))
						.setImageResource(R.drawable.work_edit);
			} else {
				addWorkError = "\u53ea\u53ef\u8865\u586b\u4e0a\u5468\u5468\u62a5";
				((ImageView) function_button.getChildAt(0))
						.setImageResource(R.drawable.work_edit_);
			}
			break;
		case 2:

			back_button.setText("\u56de\u5230\u672c\u6708");
			if (pageNum > 28) {
				addWorkError = null;
				((ImageView) function_button.getChildAt(0))
						.setImageResource(R.drawable.work_edit);
			} else {
				addWorkError = "\u53ea\u53ef\u8865\u586b\u4e0a\u6708\u6708\u62a5";
				((ImageView) function_button.getChildAt(0))
						.setImageResource(R.drawable.work_edit_);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected Context getContext() {
		// This assigns the shared context field as a side effect, which the toasts and
		// ykRequest.setContext rely on.
		this.context = this;
		return WorkreportListActivity.this;
	}

	@Override
	protected void dealProcessLogic() {
		ykRequest.setContext(context);
		// On the first load both dates are still empty strings, and the reply's today value then
		// fills inDate.
		params.put("postTime", postTime);
		params.put("reportStartDate", reportStartDate);
		params.put("reportEndDate", reportEndDate);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.workreport_applist);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				JSONArray jsonobj;
				try {
					// parserJsonData returns an Object that is cast by key. If a JSONException
					// occurs, defineView is skipped and no pages are built.
					jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "idlist");
					idins = jsonobj.toString();
					jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "mbllist");
					list = jsonobj.toString();
					// Only a missing or empty inDate is replaced, so the server date is taken
					// once.
					if (inDate == null || "".equals(inDate)) {
						inDate = (String) JsonParser.parserJsonData(
								resultObject.toString(), "today");
						reportStartDate = reportEndDate = inDate;
					}

					defineView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, getString(R.string.dialog_text));

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.date_reduce:
			// The arrows only scroll the pager, and the date shift happens in onPageSelected. The
			// bounds 0 and 30 keep the scroll inside the 31 pages.
			if (pageNum > 0) {
				this.viewpager.arrowScroll(View.FOCUS_BACKWARD);
			}
			break;
		case R.id.date_add:
			if (pageNum < 30) {
				this.viewpager.arrowScroll(View.FOCUS_FORWARD);
			}
			break;
		// Returns to the current period of whichever type is selected, through toDate.
		case R.id.back_button:
			back_button.setVisibility(View.GONE);
			if (dateType == 0) {
				toDate(R.id.radio_date_d);
			} else {
				if (dateType == 1) {
					toDate(R.id.radio_date_w);
				} else {
					if (dateType == 2) {
						toDate(R.id.radio_date_m);
					}
				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			// Without a server date this forces the error branch below, whatever setBackText last
			// decided.
			if(inDate == null){
				addWorkError = "\u672a\u8bf7\u6c42\u5230\u670d\u52a1\u5668\u65f6\u95f4\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u8be5\u9875\u9762";
			}
			if (addWorkError != null) {
				Toast.makeText(context, addWorkError, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			fastNewDialog = showProgressDialog(getString(R.string.dialog_text));
			intent = new Intent(this, WorkreportAddActivity.class);
			intent.putExtra("dateText", date_time.getText());
			intent.putExtra("inDate", inDate);
			// This is the number of periods back, for example page 28 sends 2.
			intent.putExtra("dateIndex", 30 - pageNum);
			intent.putExtra("dateType", dateType);
			startActivityForResult(intent, 200);// 指定跳转回来的activity
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog shown while the add screen opened is closed on the way back.
		closeProgressDialog();
		// This only handles result code 20 and does not check the request code. It drops both
		// cached entries for the returned date and reloads the visible page.
		if (20 == resultCode) {// 回传标志位
			checkData.remove("id" + data.getStringExtra("date"));
			checkData.remove(data.getStringExtra("date"));
			views.get(pageNum).toMain(false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void switchDate(float ev) {
		if (inDate == null) {
			Toast.makeText(context, "\u672a\u8bf7\u6c42\u5230\u670d\u52a1\u5668\u65f6\u95f4\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u8be5\u9875\u9762",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Any value other than 1 is treated as moving back.
		if (ev == 1) {
			switch (this.radio_date.getCheckedRadioButtonId()) {
			case R.id.radio_date_d:
				updateDate(DAYAFTER);
				break;
			case R.id.radio_date_w:
				updateDate(WEEKAFTER);
				break;
			case R.id.radio_date_m:
				updateDate(MONTHAFTER);
				break;
			default:
				break;
			}
		} else {
			switch (this.radio_date.getCheckedRadioButtonId()) {
			case R.id.radio_date_d:
				updateDate(DAYBEFORE);
				break;
			case R.id.radio_date_w:
				updateDate(WEEKBEFORE);
				break;
			case R.id.radio_date_m:
				updateDate(MONTHBEFORE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Moves the range one unit from its current ends. Days shift reportEndDate and set both ends
	 * equal, and weeks and months shift from reportStartDate.
	 */
	private void updateDate(int updateKey) {
		switch (updateKey) {
		case DAYAFTER:
			reportStartDate = reportEndDate = DateUtil
					.getSpecifiedDayAfter(reportEndDate);
			date_time.setText(reportEndDate);
			break;
		// After a week is stepped, it is passed back through getSpecifiedWeek, so both ends become
		// that week's bounds.
		case WEEKAFTER:
			dateRange = DateUtil.getSpecifiedWeek(DateUtil
					.getSpecifiedWeekAfter(reportStartDate));
			reportStartDate = dateRange[0];
			reportEndDate = dateRange[1];
			date_time.setText(reportStartDate
					+ "~"
					+ DateUtil.getNewMonthDay(reportEndDate, "yyyy-MM-dd"));
			break;
		// Here the end is always the last day of the new start's month.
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
			dateRange = DateUtil.getSpecifiedWeek(DateUtil
					.getSpecifiedWeekBefore(reportStartDate));
			reportStartDate = dateRange[0];
			reportEndDate = dateRange[1];
			date_time.setText(reportStartDate
					+ "~"
					+ DateUtil.getNewMonthDay(reportEndDate, "yyyy-MM-dd"));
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

	}

	/**
	 * Builds a new set of fragments on each call, so any earlier pages are replaced.
	 */
	private void initPage() {
		views = new ArrayList<WorkerportFragment>();
		// The <= bound makes 31 fragments, with indices 0 to 30.
		for (int i = 0; i <= 30; i++) {
			views.add(new WorkerportFragment());
		}
		viewpager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
		// The current item is set before the listener is attached, so this first selection does
		// not shift the dates.
		viewpager.setCurrentItem(30);
		viewpager.setOnPageChangeListener(PageChange);
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle arguments = new Bundle();
			arguments.putInt("pagenum", position);
			arguments.putInt("dateType", dateType);
			// The value is read from params and converted with toString, so params must already
			// contain clientAppmarkID.
			arguments.putString("clientAppmarkID", params.get("clientAppmarkID")
					.toString());
			// Only the newest page gets the first response's data, and the other pages get just
			// their index and type.
			if (position == 30) {
				arguments.putString("list", list);
				arguments.putString("idins", idins);
			}
			views.get(position).setArguments(arguments);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

	}

	/**
	 * Compares the new index with the old pageNum to choose the direction, then records it and
	 * updates the controls.
	 */
	ViewPager.OnPageChangeListener PageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Reselecting the same index leaves the range unchanged.
			if (arg0 != pageNum) {
				if (arg0 > pageNum) {
					// 下一页
					switchDate(1);
				} else {
					// 上一页
					switchDate(-1);
				}
			}
			pageNum = arg0;
			setBackText();
			// The forward controls are hidden only on the newest page and the back arrow only on
			// page 0.
			if (pageNum == 30) {
				date_add.setVisibility(View.GONE);
				back_button.setVisibility(View.GONE);
			} else {
				date_add.setVisibility(View.VISIBLE);
				back_button.setVisibility(View.VISIBLE);
			}
			if (pageNum == 0) {
				date_reduce.setVisibility(View.GONE);
			} else {
				date_reduce.setVisibility(View.VISIBLE);
			}
			// The selected fragment is told to load, with true where toDate passes false.
			views.get(pageNum).toMain(true);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	};
}
