/*
 * Shows one product's detail fields and a quick-navigation list of its sub-modules.
 * dealProcessLogic sends the product id from the intent to the server. Its callback fills list
 * from "mblviewlist" and sonmodu from "sonmodullist", then calls defineView. defineView adds one
 * row per field through myAddView and turns sonmodu keys into the navigation entries held in
 * sonmodullist. toShow and toDismiss fade between the navigation button and the list. Picking an
 * entry makes toIn load a child activity by its class name, passing the same id and sub-module
 * keys.
 */
package com.synorix.weldera.android.crm.activity.product;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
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

/**
 * 查看详情
 */
public class ProductViewActivity extends BaseActivity implements View.OnClickListener {

	/*******成员变量********/
	
	private LinearLayout mainBodyLinear;     //详情的佈局

	/**
	 * Reused for every row that is not BigColumn, so after the loop it holds only the last
	 * inflated row.
	 */
	private LinearLayout view;               //每个view的上下的總布局
	
	private MaxTextView mtv;                 //只有一個字段的佈局
	
	private TextView tv_lable;      //label

	private TextView tv_value;      //value

	/**
	 * Fallback sub-module keys, used only when the response carried no "sonmodullist" array.
	 */
	private final String[] functionAll={"attachment"};   //底部功能键数据
	
	private ScrollView mainBody;                       //頁面
	
	private ImageView navigation_button;           //快速导航按钮
	
	private ListView navigation_list;              //快速导航下拉列表

	private SimpleAdapter sa;                      //快速导航适配器

	private List<String>  sonmodu;                 //子模块类表,这个list里面装的是string类型的的字符串 传的是唯一的key,例如salesOpportunity

	private List<Map<String,String>> sonmodullist; //子模块类表,这个list里面是装的map类型的数据,是从json内 对应 proname key value翻译过来的
	
	private List<Map<String,String>> functionList;         //底部功能键内容数据

	private String id;
	
	/*********************/
	Animation alphaAnimation = new AlphaAnimation(1,0.1f);  //淡出
	/**
	 * Both animations are shared by toShow and toDismiss, and each of those calls replaces the
	 * fade-out listener.
	 */
	Animation alphaAnimation_ = new AlphaAnimation(0.1f,1);  //淡入
	private List<Map<String, String>> list;
	/**
	 * Returns true for every event, so touches on the detail body are consumed; only ACTION_DOWN
	 * closes the navigation list.
	 */
	View.OnTouchListener toTouch=new View.OnTouchListener() {                //点击屏幕任意位置关闭快速导航
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				toDismiss();
				break;
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Built by toIn from a sub-module key and used with Class.forName.
	 */
	private String class_name = "";          //要跳转的子模块activity类名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any data arrives; an empty list makes myAddView add no rows.
		list=new ArrayList<Map<String, String>>();
		// Items for the bottom function dialog opened from function_button.
		functionList = super.initfunction("product");
		
	}
    
	@Override
	protected Context getContext() {
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customerview_view);
	}

	@Override
	protected void findViewById() {
		mainBody = (ScrollView) findViewById(R.id.main_body);
		// The scroll view's first child is the container that myAddView appends rows to.
		mainBodyLinear=(LinearLayout) mainBody.getChildAt(0);    //得到详情内容的布局
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(
				R.id.function_button);
		TextView tv = (TextView) findViewById(R.id.to_hand)
				.findViewById(R.id.title_name);
		tv.setText(in_map.get("product")+ "详情");
		navigation_list=(ListView) findViewById(R.id.navigation_list);
		navigation_button=(ImageView) findViewById(R.id.navigation_button);
	
	}

	@Override
	protected void defineView() {
		myAddView(); //动态添加view

		// With no sub-module array from the server, only the attachment key is offered. If parsing
		// throws, sonmodullist keeps its old value or null.
		if(sonmodu==null){
				sonmodu=Arrays.asList(functionAll);
				try {
					sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);  //从json里面解析出对应名称
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		// Guards the size checks here and in toDismiss against a failed parse.
		if (sonmodullist == null) {
			sonmodullist = new ArrayList<Map<String, String>>();
		}
		// The button is hidden when there are no entries, and toDismiss then does nothing because
		// its size check fails.
		if(sonmodullist.size()>0){
			initNavigation(sonmodullist, "value");
		}else{
			navigation_button.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 动态添加view
	 */
	private void myAddView() {
		
		// Per field: BigColumn uses a MaxTextView. istel "1" uses the phone layout, with the value
		// at child 3 and call/sms buttons at children 4 and 5. Other fields use the plain layout,
		// whose value sits inside child 3.
		for (int i = 0; i < list.size(); i++) {
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv = (MaxTextView) View.inflate(this,R.layout.layout_information_text_maxs, null);
				mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
			}else{
				if(list.get(i).get("istel").equals("1")){
					view=(LinearLayout) View.inflate(this,R.layout.layout_information_text_, null);
					// The value is stored as a tag on both buttons, and onClick reads it back for
					// AboutPhone.sms and AboutPhone.call.
					view.getChildAt(4).setTag(list.get(i).get("value"));
					view.getChildAt(5).setTag(list.get(i).get("value"));
					view.getChildAt(4).setOnClickListener(this);
					view.getChildAt(5).setOnClickListener(this);
					tv_value=(TextView) view.getChildAt(3);
					tv_value.setText(list.get(i).get("value"));
				}else{
					view=(LinearLayout) View.inflate(this,R.layout.layout_information_text, null);
					tv_value=(TextView)((LinearLayout) view.getChildAt(3)).getChildAt(0);
					tv_value.setText(list.get(i).get("value"));
				}
			}
			
			//处理一下网址类型的字段修改颜色和跳转问题
			if(ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))){
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				style.setSpan(new ForegroundColorSpan(Color .rgb(0, 150, 220)), 0, va .length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(new View.OnClickListener() {
					public void onClick(View veiw) {
						try {
							AboutPhone.web(context, ((TextView)veiw).getText().toString());
						} catch (Exception e) {
							Toast.makeText(context, getString(R.string.activity_error_web), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			//处理地址字段修改颜色和跳转问题
			if(ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))){
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				style.setSpan(new ForegroundColorSpan(Color .rgb(0, 150, 220)), 0, va .length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				JSONObject jo = new JSONObject();
				try {
					jo.put("address", list.get(i).get("value"));
					jo.put("xpoint", list.get(i).get("xpoint"));
					jo.put("ypoint", list.get(i).get("ypoint"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tv_value.setTag(jo.toString());
				tv_value.setOnClickListener(new View.OnClickListener() {
					public void onClick(View veiw) {
						intent = new Intent(ProductViewActivity.this,RoutePlanActivity.class);
						intent.putExtra("info", veiw.getTag().toString());
						startActivity(intent);
					}
				});
			}
			
			
			//百分数类型字段处理,显示 百分号
			if(ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType")) 
					&& !tv_value.getText().equals("")){
				tv_value.setText(tv_value.getText() + "%");
			}
			
			//处理aglin对齐问题
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
			}else{
				tv_lable = (TextView) view.getChildAt(1);
				tv_lable.setText(list.get(i).get("lable"));
				if ("l".equals(getString(R.string.lorr))) {
					tv_lable.setGravity(Gravity.LEFT);
				} else {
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
		// Touching the detail body closes an open navigation list.
		mainBodyLinear.setOnTouchListener(toTouch);
	}
	
	@Override
	protected void dealProcessLogic() {
		// The progress dialog is shown before the id check, so a missing or empty id finishes the
		// screen without any request.
		showProgressDialog(getString(R.string.dialog_text));
		id = getIntent().getStringExtra("id");
		String productrelationName = getIntent().getStringExtra("productrelationName");
		
		if (id == null || "".equals(id)) {
			ProductViewActivity.this.finish();
			return;
		}
		
		ykRequest.setContext(context);
		params.put("id", id);
		// Sent only when the caller supplied a product relation name.
		if(productrelationName != null) { //productrelation来源
			params.put("productrelationName", productrelationName);
		}
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.product_appview);
		getDataFromServer(ykRequest, new DataCallback<Object>() {

			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					JSONArray jsonobj = (JSONArray)JsonParser.parserJsonData(resultObject.toString(), "mblviewlist");
					// Clears the list so a later response replaces the fields instead of adding to
					// them.
					if(list != null) {
						list.clear();
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));

					
					
					
					//得到子模块list
					jsonobj = (JSONArray)JsonParser.parserJsonData(resultObject.toString(), "sonmodullist");
					// If the array is absent, sonmodu keeps its previous value, and defineView
					// falls back to functionAll when that is null.
					if(jsonobj!=null){
						sonmodu = JsonParser.getJsonForArraylist(jsonobj.toString());
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error defineView is skipped, so no rows or navigation are built.
					return;
				}
				defineView();
			}
		}, "");
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {      //返回键：列表显示时隐藏列表，否则退出
		// Returns false for every key. Back closes an open navigation list first and only
		// otherwise finishes.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(navigation_list.getVisibility()==View.VISIBLE){
				toDismiss();
			}else{
				this.finish();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// A click on anything except the navigation button closes the list before that click is
		// handled.
		if(v.getId()!=R.id.navigation_button){
			toDismiss();
		}
		switch (v.getId()) {
		case R.id.navigation_button:
			if(sonmodullist!=null&&sonmodullist.size()>0){
				toShow();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the first item of the function dialog is handled, and it calls
					// dodelete.
					if (position == 0) dodelete();
				}
			};
			fastNewDialog = FastNewDialog.showFunctionUp(this, functionList,
					onItemClickListener);
			break;
		case R.id.sms:
			AboutPhone.sms(context, v.getTag().toString());
			break;
		case R.id.call:
			AboutPhone.call(context, v.getTag().toString());
			break;
		}
	}

	/**
	 * The adapter binds to the list given on the first call and sets the click handler once. Later
	 * calls only call notifyDataSetChanged.
	 */
	private void initNavigation(List<Map<String, String>> list, String titleName) {     //初始化列表
		if (sa == null) {
			sa = new SimpleAdapter(this, list, R.layout.layout_navigation_item,
					new String[] { titleName },
					new int[] { R.id.navigation_title });
			navigation_list.setAdapter(sa);
			// Alpha 150 of 255 gives a semi-transparent black backing.
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long ids) {
						toDismiss();
						toIn(position);
					}
				});
			} else {
				sa.notifyDataSetChanged();
			}
		}
	
	private void toDismiss() {     //快速导航
		// Acts only while the list is open, which toShow marks by hiding the button. The list
		// hides and fades out, and the button fades back in when that fade ends.
		if(navigation_button.getVisibility()==View.GONE&&sonmodullist.size()>0){
			alphaAnimation.setDuration(300);
			alphaAnimation_.setDuration(300);
			navigation_list.setVisibility(View.GONE);
			navigation_list.startAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					if(sonmodullist.size()>0){ //如果子模块列表>0。则显示按钮，隐藏后退后，把快速导航按钮显示出来，赶回去时要判断以下是否 >0
						navigation_button.setVisibility(View.VISIBLE);
						navigation_button.startAnimation(alphaAnimation_);
					}
				}
			});
		}
	}
	/**
	 * The reverse of toDismiss: the button hides and fades out, and only after that fade ends does
	 * the list become visible and fade in.
	 */
	private void toShow(){
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		navigation_button.setVisibility(View.GONE);
		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				navigation_list.setVisibility(View.VISIBLE);
				navigation_list.startAnimation( alphaAnimation_);
			}
		});
	}

	private void toIn(int num) {      //进入具体的activity，跳转
		
		if(sonmodullist!=null&&sonmodullist.size()>0){
			String str = sonmodullist.get(num).get("key");
			// These two keys map to the shared activity package. For example, "undoneActivity"
			// gives com.synorix.weldera.android.crm.activity.activity. plus
			// toUpperCaseFirstOne("undoneActivity") plus "ChildViewActivity". Any other key
			// becomes its own package segment.
			if (str.equals("undoneActivity") || str.equals("doneActivity")) {
				class_name = "com.synorix.weldera.android.crm.activity.activity."+toUpperCaseFirstOne(str)+"ChildViewActivity";
			} else {
				class_name="com.synorix.weldera.android.crm.activity."+str+"."+toUpperCaseFirstOne(str)+"ChildViewActivity";
			}
			Class activeClass = null;
			try {
				activeClass = Class.forName(class_name);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(context,activeClass);
			intent.putExtra("id", id);
			// The child receives the product id, the sub-module keys serialized back to a JSON
			// string, "product" as its main module and the tapped index.
			intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
			intent.putExtra("mainModul", "product");
			intent.putExtra("position", num);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
