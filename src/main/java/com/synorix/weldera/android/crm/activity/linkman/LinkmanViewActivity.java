/*
 * Shows one contact's detail screen. dealProcessLogic requests the record named by the intent's
 * "id", fills list with field rows and sonmodu with sub-module keys, then calls defineView.
 * defineView inflates one row per field into the scroll view's inner LinearLayout and builds a
 * navigation list of sub-modules. name, cid and cname are captured while rows are built so toIn
 * can pass them to the chosen sub-module's screen. The navigation list and its toggle button swap
 * places through two fade animations, and clicks routed to onClick, touches on the rows and the
 * back key hide the list again.
 */
package com.synorix.weldera.android.crm.activity.linkman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.RoutePlanActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.view.FastNewDialog;
import com.synorix.weldera.android.crm.view.MaxTextView;
import com.weldera.android.ColumnTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkmanViewActivity extends BaseActivity implements
		OnClickListener {

	private String TAG = "LinkmanViewActivity";
	private ScrollView mainBody;// 主体
	private LinearLayout mainBodyLinear;
	private ListView navigation_list;
	private ImageView navigation_button;
	private SimpleAdapter sa;
	private TextView tv_lable, tv_value;
	private LinearLayout view,img;
	private MaxTextView mtv;
	
	/**
	 * list holds one map per displayed field, read by keys such as lable, value, istel, isescape,
	 * fieldType, columnName and foreignID. sonmodullist holds the navigation entries, read by
	 * "key" and "value". functionList feeds the function-button dialog.
	 */
	private List<Map<String, String>> list, sonmodullist,functionList;
	private List<String> sonmodu;
	private String id,name,cid,cname;
	/**
	 * Default sub-module keys, used by defineView when the response carried no "sonmodullist".
	 */
	private final String[] functionAll = { "activity", "expenses", "attachment",
			"planmessage" };

	/**
	 * alphaAnimation fades a view from full opacity to 0.1 and alphaAnimation_ fades it back.
	 * toShow and toDismiss play them in opposite orders, starting the second fade when the first
	 * ends.
	 */
	Animation alphaAnimation = new AlphaAnimation(1, (float) 0.1);
	Animation alphaAnimation_ = new AlphaAnimation((float) 0.1, 1);
	private String class_name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String, String>>();
		functionList = super.initfunction("linkman");
	}
	@Override
	protected Context getContext() {
		// Sets the inherited context field, which the Intents, Toasts and helper calls below use
		// as this activity.
		context = this;
		return context;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customerview_view);
	}

	@Override
	protected void findViewById() {
		mainBody = (ScrollView) findViewById(R.id.main_body);
		// Rows are appended to the ScrollView's first child rather than to the ScrollView itself.
		mainBodyLinear = (LinearLayout) mainBody.getChildAt(0);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand)
				.findViewById(R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand).findViewById(
				R.id.title_name);
		// The title is the "linkman" label from in_map followed by the word for details.
		tv.setText(in_map.get("linkman") + "详情");

		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_button = (ImageView) findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		myAddView();

		// Both branches turn sonmodu into sonmodullist; the only difference is the fallback to
		// functionAll. A parse failure leaves sonmodullist as it was, and on a first run that null
		// is replaced at the next check so later size checks can run.
		if (sonmodu == null) {// 不存在子模块--取常用功能
			sonmodu = Arrays.asList(functionAll);
			try {
				sonmodullist = JsonParser.toFunction(context, sonmodu,
						in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				sonmodullist = JsonParser.toFunction(context, sonmodu,
						in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (sonmodullist == null) {
			sonmodullist = new ArrayList<Map<String, String>>();
		}
		// With no entries the toggle button is hidden, so toShow cannot be reached through it.
		if (sonmodullist.size() > 0) {
			initNavigation(sonmodullist, "value");
		} else {
			navigation_button.setVisibility(View.GONE);
		}

	}

	/**
	 * 描述：动态生成view
	 * 
	 */
	private void myAddView() {
		// Each row picks one of four layouts: phone, business, big column (a MaxTextView) or
		// plain. The same tests are repeated below to find which child holds the value. view,
		// tv_value, img and mtv are fields reused on every pass, so a row relies only on the ones
		// assigned in its own iteration.
		for (int i = 0; i < list.size(); i++) {
			// Every row must carry "istel", since equals is called on it directly. In a phone row,
			// children 4 and 5 get the number as their tag, which the call and sms branches of
			// onClick read.
			if (list.get(i).get("istel").equals("1")) {// 电话
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text_, null);
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);
			}else if("0".equals(list.get(i).get("isescape"))&&list.get(i).get("value")!= null&&list.get(i).get("value").length()>1){
				view = (LinearLayout) View.inflate(this,
						R.layout.layout_information_text_business, null);
			} else {
				if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
					mtv = (MaxTextView) View.inflate(this,
							R.layout.layout_information_text_maxs, null);
				}else{
					view = (LinearLayout) View.inflate(this,
							R.layout.layout_information_text, null);
				}
			}
			
			if (list.get(i).get("istel").equals("1")) {
				tv_value = (TextView) view.getChildAt(3);
			}else if("0".equals(list.get(i).get("isescape"))&&list.get(i).get("value")!= null&&list.get(i).get("value").length()>1){
				img = (LinearLayout) view.getChildAt(3);
			}else if(!ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				tv_value = (TextView) ((LinearLayout)view.getChildAt(3)).getChildAt(0);
			}
			String value = list.get(i).get("value");
			// Customer link: the row's foreignID becomes the tag and the text turns blue (0, 150,
			// 220). The appview_text_1 branch of onClick passes the tagged view's tag to
			// CustomerViewActivity as "id".
			if(list.get(i).get("columnName")!=null&&list.get(i).get("columnName").equals("customerID")){
				tv_value.setTag(list.get(i).get("foreignID"));
				SpannableStringBuilder style = new SpannableStringBuilder(
						value);
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
						0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(this);
			}else if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv.setDesc(list.get(i).get("lable"),list.get(i).get("value"));
			}else if(!list.get(i).get("istel").equals("1")&&"0".equals(list.get(i).get("isescape"))&&list.get(i).get("value")!= null&&list.get(i).get("value").length()>1){
				// The value is mapped by JsonParser.toResource to a drawable that becomes the
				// background of the image container's first child.
				img.getChildAt(0).setBackgroundResource(JsonParser.toResource(list.get(i).get("value")));
			}else{
				tv_value.setText(value);
			}
			// name, cname and cid are kept for the extras that toIn sends to child screens.
			if("name".equals(list.get(i).get("columnName"))){
				name = list.get(i).get("value");
			}
			if("customerID".equals(list.get(i).get("columnName"))){
				cname = list.get(i).get("value");
				cid = list.get(i).get("foreignID");
			}
			// Web-site rows recolour the text already set and open it through AboutPhone.web. Any
			// exception there shows a toast instead of ending the activity.
			if (ColumnTypeEnum.Column_Type.WebSite.value().equals(
					list.get(i).get("fieldType"))) {// 网址
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				// 设置文字颜色
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
						0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);// 配置给TextView
				tv_value.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 加载网页
						try {
							AboutPhone.web(context, ((TextView) v).getText().toString());
						} catch (Exception e) {
							Toast.makeText(context,
									getString(R.string.activity_error_web),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			if (ColumnTypeEnum.Column_Type.Address.value().equals(
					list.get(i).get("fieldType"))) {// 地址
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				// 设置文字颜色
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),
						0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);// 配置给TextView

				// The tag becomes JSON such as {"address":…,"xpoint":…,"ypoint":…}, and
				// RoutePlanActivity receives it as "info". A null coordinate is left out, because
				// org.json's put with a null value removes the key.
				JSONObject jo = new JSONObject();
				try {
					jo.put("address", list.get(i).get("value"));
					jo.put("xpoint", list.get(i).get("xpoint"));
					jo.put("ypoint", list.get(i).get("ypoint"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tv_value.setTag(jo.toString());
				tv_value.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						intent = new Intent(LinkmanViewActivity.this,
								RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
			}
			if (ColumnTypeEnum.Column_Type.Ratio.value().equals(
					list.get(i).get("fieldType"))) {// 百分比
				// A ratio of "45" is shown as "45%"; empty text is left unchanged.
				if (!tv_value.getText().equals(""))
					tv_value.setText(tv_value.getText() + "%");
			}
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))) {
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
			}else{
				tv_lable = (TextView) view.getChildAt(1);
				tv_lable.setText(list.get(i).get("lable"));
				// The lorr string resource sets label alignment: "l" gives left and anything else
				// gives right. MaxTextView rows receive the same string through lorr().
				if ("l".equals(getString(R.string.lorr))) {// 左
					tv_lable.setGravity(Gravity.LEFT);
				} else {// 右
					tv_lable.setGravity(Gravity.RIGHT);
				}
				mainBodyLinear.addView(view);
			}
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
		// toTouch is attached to the row container, so touching the rows hides an open navigation
		// list.
		mainBodyLinear.setOnTouchListener(toTouch);
	}

	@Override
	protected void dealProcessLogic() {
		// 展示等待对话框
		showProgressDialog(getString(R.string.dialog_text));
		// A missing or empty id closes the screen without sending a request.
		id = getIntent().getStringExtra("id");
		if (id == null || "".equals(id)) {
			finish();
			return;
		}
		ykRequest.setContext(context);
		params.put("id", id);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.linkman_appview);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					JSONArray jsonarr = new JSONArray();
					JSONArray jsonobj = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "mblviewlist");
					// Clearing first means list holds only the latest response's rows.
					if(list!=null){
						list.clear();
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
					jsonarr = (JSONArray) JsonParser.parserJsonData(
							resultObject.toString(), "sonmodullist");
					// sonmodu stays null when the response has no "sonmodullist", which defineView
					// treats as a signal to use functionAll.
					if (jsonarr != null) {
						sonmodu = JsonParser
								.getJsonForArraylist(jsonarr.toString());
					}
				} catch (JSONException e) {
					// On a parse error no rows or navigation are built, because defineView is
					// skipped.
					e.printStackTrace();
					return;
				}
				defineView();
			}
		}, "");
	}

	@Override
	public void onClick(View v) {
		// Every click except the toggle button first hides an open navigation list.
		if (v.getId() != R.id.navigation_button) {
			toDismiss();
		}
		switch (v.getId()) {
		case R.id.call:// 打电话
			AboutPhone.call(context, v.getTag().toString());
			break;
		case R.id.sms:// 发短信
			AboutPhone.sms(context, v.getTag().toString());
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			OnItemClickListener onItemClickListener = viewMenu();
			fastNewDialog = FastNewDialog.showFunctionUp(this, functionList,
					onItemClickListener);
			break;
		case R.id.navigation_button:// 导航
			// The list is shown only when there is at least one sub-module entry.
			if(sonmodullist!=null&&sonmodullist.size()>0){
				toShow();
			}
			break;
		case R.id.appview_text_1:
			Intent intent = new Intent(context, CustomerViewActivity.class);
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	/**
	 * 描述：导航
	 * 
	 * @param lists
	 */
	private void initNavigation(List<Map<String, String>> lists, String listKey) {
		// The adapter is created on the first call only. It maps each entry's "value" to
		// navigation_title over a black background at alpha 150 of 255. Later calls only ask it to
		// refresh.
		if (sa == null) {
			sa = new SimpleAdapter(this, lists,
					R.layout.layout_navigation_item, new String[] { listKey },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int position, long itemId) {
							// Tapping an entry hides the list, then opens that position's child
							// screen.
							toDismiss();
							toIn(position);
						}

					});
		} else {
			sa.notifyDataSetChanged();
		}
	}

	View.OnTouchListener toTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				toDismiss();
				break;
			case MotionEvent.ACTION_MOVE:

				break;
			case MotionEvent.ACTION_UP:

				break;
			default:
				break;
			}
			// Returning true consumes every touch action on the rows, not just ACTION_DOWN.
			return true;
		}

	};

	private void toDismiss() {
		// Acts only while the list is open (toggle hidden) and entries exist. It hides the list at
		// once and plays the fade-out on it, then the listener restores the toggle and fades it in
		// after 300 ms.
		if (navigation_button.getVisibility() == View.GONE&&sonmodullist.size()>0) {
			alphaAnimation.setDuration(300);
			alphaAnimation_.setDuration(300);
			navigation_list.setVisibility(View.GONE);
			navigation_list.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					navigation_button.setVisibility(View.VISIBLE);
					navigation_button.startAnimation(alphaAnimation_);
				}
			});
		}
	}

	/**
	 * Mirror of toDismiss: the toggle is hidden and faded out, and when that fade ends the list is
	 * shown and faded in.
	 */
	private void toShow() {
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);

		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				navigation_list.setVisibility(View.VISIBLE);
				navigation_list.startAnimation(alphaAnimation_);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open list and a later one finishes the screen. false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (navigation_list.getVisibility() == View.VISIBLE) {
				toDismiss();
			} else {
				finish();
			}
		}
		return false;
	}
	/**
	 * Builds the child screen's class name by reflection. The undoneActivity and doneActivity keys
	 * live in the activity package; any other key names its own package. For example, "expenses"
	 * gives com.synorix.weldera.android.crm.activity.expenses. + toUpperCaseFirstOne("expenses") +
	 * "ChildViewActivity". If no such class exists, the trace is printed and nothing opens.
	 */
	private void toIn(int num) {
		// num is the tapped adapter position, used as an index into sonmodullist.
		if(sonmodullist!=null&&sonmodullist.size()>0){
			String key = sonmodullist.get(num)
					.get("key");
			if (key.equals("undoneActivity") || key.equals("doneActivity")) {
				class_name = "com.synorix.weldera.android.crm.activity.activity."
						+ toUpperCaseFirstOne(key) + "ChildViewActivity";
			} else {
				class_name = "com.synorix.weldera.android.crm.activity."
						+ key + "." + toUpperCaseFirstOne(key)
						+ "ChildViewActivity";
			}
			Class cls = null;
			try {
				cls = Class.forName(class_name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(context, cls);
			intent.putExtra("id", id);
			// sonmodu, from the server or functionAll, is turned back into a JSON string so the
			// child screen gets the same sub-module list. "mainModul" names linkman as the parent,
			// and "position" is the tapped entry.
			intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu)
					.toString());
			intent.putExtra("mainModul", "linkman");
			intent.putExtra("name", name);
			intent.putExtra("cid",cid);
			intent.putExtra("cname",cname);
			intent.putExtra("position", num);
			startActivity(intent);
			// The child screen slides in from the right, pushing this one out to the left.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
