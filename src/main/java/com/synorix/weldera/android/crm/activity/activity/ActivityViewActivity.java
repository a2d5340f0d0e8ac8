/*
 * Shows the detail screen of one activity record. dealProcessLogic sends the intent's id to the
 * server, and its callback fills list with field rows, type with actype and sonmodu with
 * sub-module keys before calling defineView. defineView renders the rows into mainBodyLinear
 * through myAddView and builds sonmodullist, from the response or from defaults, for the
 * bottom-right menu. onClick handles back, the function menu, call and SMS buttons, and taps on
 * linked values, which open another module's ViewActivity by reflection. toShow and toDismiss swap
 * the floating button and the menu list using shared fades, and toIn opens the child screen for a
 * chosen entry.
 */
package com.synorix.weldera.android.crm.activity.activity;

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

public class ActivityViewActivity extends BaseActivity implements View.OnClickListener{


	//容器
	private LinearLayout view;
	//线性布局
	private LinearLayout img;
	//滚动视图
	private ScrollView mainBody;
	/**
	 * Receives one inflated row per field, appended in list order.
	 */
	private LinearLayout mainBodyLinear;
	//存放对象
	private List<Map<String, String>> list;
	//功能菜单
	private List<Map<String, String>> functionList;
	//标题
	private TextView tv_lable,tv_value;
	/**
	 * Set only by the fieldType 18 branch and added to the body only when a row's type is
	 * BigColumn.
	 */
	private MaxTextView mtv;
	/**
	 * mc takes the modulName of the linkType row and xg that of the entityType row; onClick builds
	 * the target class for linkID and entityID taps from them.
	 */
	private String mc,xg;
	/**
	 * id comes from the launching intent, type from the response's actype and name from the title
	 * row; toIn forwards all three.
	 */
	private String id,type,name;
	//子模块
	private List<String> sonmodu;
	/**
	 * Menu entries built from sonmodu; each map's value is shown in the list and its key picks the
	 * child screen in toIn.
	 */
	private List<Map<String, String>> sonmodullist;

	
	//默认子模块
	private final String[] functionAll={"attachment","expenses"};
	
	//主页右下角导航
	private ListView navigation_list;
	private ImageView navigation_button;
	private SimpleAdapter sa;
	/**
	 * Fade to 10% opacity and back, shared by toShow and toDismiss; each call replaces the
	 * fade-out's listener, so the latest call decides which view appears when it ends.
	 */
	Animation alphaAnimation = new AlphaAnimation(1, (float) 0.1);
	Animation alphaAnimation_ = new AlphaAnimation((float) 0.1,1);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list=new ArrayList<Map<String, String>>();
		// Entries for the top-right function button, built by the base class for the activity
		// module.
		functionList=super.initfunction("activity");

	}


	@Override
	protected Context getContext() {
		// Also stores this in the inherited context field used by the request, toasts and intents
		// below.
		context=this;
		return context;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customerview_view);
	}

	@Override
	protected void findViewById() {
		mainBody=(ScrollView) findViewById(R.id.main_body);
		// Rows go into the scroll view's first child, which is also the view whose touches close
		// the menu.
		mainBodyLinear=(LinearLayout) mainBody.getChildAt(0);
		
		back=(LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button=(LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		final TextView tv=(TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name);
		tv.setText(in_map.get("activity")+"详情");
		
		//右下角导航的控件
		navigation_list=(ListView) findViewById(R.id.navigation_list);
		navigation_button=(ImageView) findViewById(R.id.navigation_button);
	}



	/**
	 * The server callback calls this once list and sonmodu are filled.
	 */
	@Override
	protected void defineView() {
		//加载动态数据
		myAddView();
		//得到自定义子模块
		if(sonmodu==null){
			//如果没有自定义的则默认值
			sonmodu=Arrays.asList(functionAll);
			try {
				sonmodullist=JsonParser.toFunction(context,sonmodu,in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			//反之有的话则得到集合
			try {
				sonmodullist=JsonParser.toFunction(context, sonmodu, in_map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// A JSON failure or null result becomes an empty list, so later size checks do not meet
		// null once this has run.
		if(sonmodullist==null){
			sonmodullist=new ArrayList<Map<String, String>>();
		}
		if(sonmodullist.size()>0){
			//右下角导航
			initNavigation(sonmodullist, "value");
		}else{
			// With no entries the button is hidden; toDismiss still sees it GONE but skips work
			// because the list is empty.
			navigation_button.setVisibility(LinearLayout.GONE);
		}
	}


	//加载动态数据
	private void myAddView() {
		// The first matching case picks the layout: istel 1 gives call and SMS buttons, isescape 0
		// with a value over one character an image row, fieldType 18 a MaxTextView, and anything
		// else a plain label and value row.
		for(int i=0;i<list.size();i++){
			if(list.get(i).get("istel").equals("1")){
				view=(LinearLayout) View.inflate(this, R.layout.layout_information_text_, null);
				//打电话和发短信的图片按钮，并为其设置参数（tag）和监听
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);

				tv_value=(TextView) view.getChildAt(3);
				tv_value.setText(list.get(i).get("value"));
				
			}else if("0".equals(list.get(i).get("isescape")) && list.get(i).get("value").length()>1){
				//屏蔽商务模块特殊在列表里面的显示
				view=(LinearLayout) View.inflate(this, R.layout.layout_information_text_business, null);
				img=(LinearLayout) view.getChildAt(3);
				// The value is turned into a drawable by JsonParser.toResource instead of being
				// shown as text.
				img.getChildAt(0).setBackgroundResource(JsonParser.toResource(list.get(i).get("value")));
				
			}else if("18".equals(list.get(i).get("fieldType"))){
				//描述的类型
				mtv=(MaxTextView) View.inflate(this,R.layout.layout_information_text_maxs,null);
				mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
				
			}else{
				view=(LinearLayout) View.inflate(this, R.layout.layout_information_text, null);
				// In the plain layout the value TextView sits inside the fourth child.
				tv_value=(TextView) ((LinearLayout) view.getChildAt(3)).getChildAt(0);
				final String value=list.get(i).get("value");
				//如果对象类文本包含关联和实体外键则设置参数
				if((list.get(i).get("columnName") != null && 
						list.get(i).get("columnName").equals("entityID")) ||
				"linkID".equals(list.get(i).get("columnName"))){
					//为其设置参数
					tv_value.setTag(list.get(i).get("columnName")+"-"+
							list.get(i).get("foreignID"));
					//为其设置颜色
					SpannableStringBuilder style=new SpannableStringBuilder(value);        
					style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),0,value.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_value.setText(style);
					// The tag has the form columnName-foreignID, for example entityID-42; onClick
					// splits it at the first hyphen to pick the module and pass 42 as the id.
					tv_value.setOnClickListener(this);

				}else{
					tv_value.setText(value);
				}
			}
			// These checks run for every row whatever layout it got; the captured names are read
			// later, on taps and in toIn.
			if("linkType".equals(list.get(i).get("columnName"))){
				mc=list.get(i).get("modulName");
			}
			if("entityType".equals(list.get(i).get("columnName"))){
				xg=list.get(i).get("modulName");
			}
			
			if("title".equals(list.get(i).get("columnName"))){
				name=list.get(i).get("value");
			}
			
			//判断当类型为Web网址时跳转到浏览器
			if(ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))){
				// Reads tv_value as last set; only the phone and plain layouts set it for the
				// current row.
				String value=tv_value.getText().toString();
				SpannableStringBuilder style=new SpannableStringBuilder(value);        
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),0,value.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// A failure to open the browser ends in a toast rather than
							// propagating.
							AboutPhone.web(context, tv_value.getText().toString());
						}catch(Exception e){
							Toast.makeText(context, getString(R.string.activity_error_web), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			//判断当类型为地址时跳转到导航
			if(ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))){
				String va=tv_value.getText().toString();
				SpannableStringBuilder style=new SpannableStringBuilder(va);        
				style.setSpan(new ForegroundColorSpan(Color.rgb(0, 150, 220)),0,va.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				// The address and its xpoint and ypoint travel as a JSON string tag, which
				// RoutePlanActivity receives as the info extra.
				JSONObject jo=new JSONObject();
				try {
					jo.put("address",list.get(i).get("value"));
					jo.put("xpoint",list.get(i).get("xpoint"));
					jo.put("ypoint",list.get(i).get("ypoint"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tv_value.setTag(jo.toString());
				tv_value.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						intent=new Intent(ActivityViewActivity.this,RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
			}

			//百分数拼接百分比符号
			if(ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType"))){
				// A blank value gets no sign, so it stays blank, while 15 becomes 15%.
				if(!tv_value.getText().equals("")){
					tv_value.setText(tv_value.getText()+"%");
				}
			}
			
			// A BigColumn row adds mtv, relying on the fieldType 18 branch having inflated it;
			// every other row adds view with its label in the second child.
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
			}else{
				//标题类
				tv_lable=(TextView) view.getChildAt(1);
				tv_lable.setText(list.get(i).get("lable"));
				// The lorr string resource sets label alignment: l aligns left, any other value
				// right.
				if("l".equals(getString(R.string.lorr))){
					tv_lable.setGravity(Gravity.LEFT);
				}else{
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

		//触摸主体时候触发的事件
		mainBodyLinear.setOnTouchListener(toTouch);
	}


	@Override
	protected void dealProcessLogic() {
		showProgressDialog(getString(R.string.dialog_text));
		id=getIntent().getStringExtra("id");
		// Without an id there is nothing to load, so the screen closes before any request is made.
		if(id == null || "".equals(id)){
			finish();
			return;
		}

		ykRequest.setContext(context);
		params.put("id", id);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.activity_appview);

		super.getDataFromServer(ykRequest,new DataCallback<Object>() {
			@Override
			public void processData(Object obj, boolean b) {
				JSONArray jsonobj=new JSONArray();
				try {
					jsonobj=(JSONArray) JsonParser.parserJsonData(obj.toString(), "mblviewlist");
					type=(String) JsonParser.parserJsonData(obj.toString(), "actype");
					// Clearing before addAll keeps a repeated callback from doubling the rows in
					// list.
					if(list!=null){
						list.clear();
					}
					list.addAll(JsonParser.getlistForJson(jsonobj.toString()));

					//子模块
					jsonobj=(JSONArray) JsonParser.parserJsonData(obj.toString(), "sonmodullist");
					// A missing sonmodullist leaves sonmodu null, so defineView falls back to the
					// defaults.
					if(jsonobj!=null){
						sonmodu = JsonParser.getJsonForArraylist(jsonobj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the rows and menu are not built.
					return;
				}
				defineView();
			}
		},"");


	}

	@Override
	public void onClick(View v) {
		// Any click other than the floating button closes the menu first, so it is not left open
		// behind the action.
		if(v.getId()!=R.id.navigation_button){
			toDismiss();
		}
		switch(v.getId()){
		case R.id.back: 
			ActivityViewActivity.this.finish();
			break;
		case R.id.function_button:
				//功能菜单
				AdapterView.OnItemClickListener onItemClickListener = viewMenu();
				fastNewDialog = FastNewDialog.showFunctionUp(this,functionList,onItemClickListener);
				break;
		//打电话和发短信
		case R.id.call:
			//打电话
			AboutPhone.call(context,v.getTag().toString());
			break;
		case R.id.sms:
			//发短信
			AboutPhone.sms(context,v.getTag().toString());
			break;
		case R.id.appview_text_1:
			Intent intent = null;
			String tag=v.getTag().toString();
			String class_name=null;
			// The text before the first hyphen picks the module: entityID uses xg and linkID uses
			// mc, so xg customer gives the class in package activity.customer named
			// toUpperCaseFirstOne of customer plus ViewActivity.
			if(tag.substring(0,tag.indexOf("-")).equals("entityID")){
				class_name= "com.synorix.weldera.android.crm.activity."+xg+"."+toUpperCaseFirstOne(xg)+"ViewActivity";
			}else if(tag.substring(0,tag.indexOf("-")).equals("linkID")){
				class_name= "com.synorix.weldera.android.crm.activity."+mc+"."+toUpperCaseFirstOne(mc)+"ViewActivity";
			}
			Class<?> toClass;
			try {
				// When no such class exists the tap ends after logging.
				toClass = Class.forName(class_name);
				intent = new Intent(context, toClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				break;
			}

			// Everything after the first hyphen is the id, so entityID-42 opens the target with id
			// 42.
			intent.putExtra("id", tag.substring(tag.indexOf("-")+1,tag.length()));
			startActivity(intent);
			break;
		case R.id.navigation_button:
			// The menu opens only when it has entries.
			if(sonmodullist!=null && sonmodullist.size()>0){
				toShow();
			}
			break;
		default:break;
		}

	}


	//加载右下角菜单
	private void initNavigation(List<Map<String, String>> lists,String titleName){
		// The adapter is built once over the given list and later calls only refresh it, so
		// changes must go into that same list instance.
		if(sa==null){
			// Each entry's value key fills navigation_title; the background is black at alpha 150.
			sa=new SimpleAdapter(this, lists, R.layout.layout_navigation_item, new String[]{titleName}, new int[]{R.id.navigation_title});
			navigation_list.setAdapter(sa);
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Closes the menu before opening the chosen child screen.
					toDismiss();
					toIn(position);
				}
			});
		}else{
			sa.notifyDataSetChanged();
		}
	}


	View.OnTouchListener toTouch=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			switch(me.getAction()){
			case MotionEvent.ACTION_DOWN:
				toDismiss();
				break;

			}
			return true;
		}
	};


	//隐身
	private void toDismiss() {
		// Acts only while the menu is open, which toShow marks by setting the button GONE: it
		// hides and fades the list, then fades the button back in once that ends.
		if(navigation_button.getVisibility()==LinearLayout.GONE){
			if(sonmodullist.size()>0){
				alphaAnimation.setDuration(300);
				alphaAnimation_.setDuration(300);
				navigation_list.setVisibility(LinearLayout.GONE);
				navigation_list.startAnimation(alphaAnimation);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						navigation_button.setVisibility(LinearLayout.VISIBLE);
						navigation_button.startAnimation(alphaAnimation_);
					}
				});
			}
		}
	}

	//显示
	private void toShow(){
		// Reverse of toDismiss: the button fades out and goes away, then the list appears with the
		// fade-in.
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		navigation_button.setVisibility(LinearLayout.GONE);
		navigation_button.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				navigation_list.setVisibility(LinearLayout.VISIBLE);
				navigation_list.startAnimation(alphaAnimation_);
			}
		});
	}

	//按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu instead of leaving; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(navigation_list.getVisibility()==LinearLayout.VISIBLE){
				toDismiss();	
			}else{
				finish();
			}
		}
		return false;
	}

	//跳转子界面
	private String class_name="";
	private void toIn(int num) {
		if(sonmodullist!=null && sonmodullist.size()>0){
			String str=sonmodullist.get(num).get("key");
			// These two keys name screens in this activity package; any other key names its own
			// module package, such as activity.attachment for attachment, with ChildViewActivity
			// appended to the capitalised key.
			if(str.equals("undoneActivity") || str.equals("doneActivity")){
				class_name= "com.synorix.weldera.android.crm.activity.activity."+toUpperCaseFirstOne(str)+"ChildViewActivity";
			}else{
				class_name= "com.synorix.weldera.android.crm.activity."+str+"."+toUpperCaseFirstOne(str)+"ChildViewActivity";
			}
			Class<?> toClass;
			Intent intent;
			try {
				toClass = Class.forName(class_name);
				intent = new Intent(context, toClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}

			intent.putExtra("id", id);
			// The child also gets the sub-module keys back as a JSON array string and its menu
			// position.
			intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
			// actype 1 maps to activitytask and 2 to activityevent; any other type sends no
			// mainModul.
			if("1".equals(type)){
				intent.putExtra("mainModul", "activitytask");
			}else if("2".equals(type)){
				intent.putExtra("mainModul", "activityevent");
			}
			intent.putExtra("name", name);
			intent.putExtra("position", num);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
