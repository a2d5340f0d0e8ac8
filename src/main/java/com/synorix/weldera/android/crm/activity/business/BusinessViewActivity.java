/*
 * Shows the detail screen for one business record. dealProcessLogic reads "id" from the starting
 * intent and requests the record from the server. Its callback fills list from "mblviewlist" and
 * sonmodu from an optional "sonmodullist", then calls defineView. defineView adds one row view per
 * field through myAddView and fills a sub-module navigation list; tapping an item opens a child
 * activity that toIn finds by reflection. toShow and toDismiss swap the navigation button and list
 * with fades, using two shared Animation fields.
 */
package com.synorix.weldera.android.crm.activity.business;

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

public class BusinessViewActivity extends BaseActivity implements OnClickListener{
	private ScrollView mainBody ;
	private LinearLayout mainBodyLinear ;
	private LinearLayout img;
	private LinearLayout view;
	private ListView navigation_list ;
	private ImageView navigation_button ;
	private SimpleAdapter sa ;
	/**
	 * alphaAnimation fades out (1.0 to 0.1) and alphaAnimation_ fades in. toShow and toDismiss
	 * both replace alphaAnimation's listener, so its end always starts the fade-in of the opposite
	 * view.
	 */
	Animation alphaAnimation= new AlphaAnimation(1.0f, 0.1f);
	Animation alphaAnimation_= new AlphaAnimation(0.1f, 1.0f);
	/**
	 * Default sub-module keys, used by defineView when the server response had no "sonmodullist".
	 */
	private final String functionAll[] = new String[]{ "activity","expenses","attachment","linkmanrole","product","stage" };
	private TextView tv_lable;
	private TextView tv_value;
	private List<Map<String, String>> list;
	
	private List<Map<String, String>> functionList;

	private String id ;
	private List<String> sonmodu;
	private List<Map<String, String>> sonmodullist;
	private MaxTextView mtv;
	private String name;
	
	/**
	 * Any touch-down on the field body collapses the navigation list; returning true consumes the
	 * event.
	 */
	OnTouchListener toTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:toDismiss();;break;
			}
			return true;
		}
	};

	/**
	 * Fully qualified child activity name, rebuilt by toIn on each navigation tap.
	 */
	private String class_name = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ArrayList<Map<String,String>>();
		// Menu entries for the function_button popup opened in onClick.
		functionList = super.initfunction("business");
	}

	@Override
	protected Context getContext() {
		this.context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_customerview_view);
	}

	@Override
	protected void findViewById() {
		mainBody = (ScrollView) this.findViewById(R.id.main_body);
		mainBodyLinear = (LinearLayout)mainBody.getChildAt(0);
		back = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout)findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv = (TextView)findViewById(R.id.to_hand).findViewById(R.id.title_name);
		// The title is the "business" label from in_map followed by a fixed suffix.
		tv.setText(in_map.get("business")+"详情");
		navigation_list = (ListView)this.findViewById(R.id.navigation_list);
		navigation_button = (ImageView)this.findViewById(R.id.navigation_button);
	}

	@Override
	protected void defineView() {
		// Runs from the server callback, after list has been filled, so the field rows exist
		// before the navigation list is set up.
		myAddView();
		// A null sonmodu means the server sent no "sonmodullist", so the defaults are used. On a
		// JSONException either branch leaves sonmodullist unchanged, which is null the first time.
		if(sonmodu == null){
			sonmodu = Arrays.asList(functionAll);
			try {
				sonmodullist = JsonParser.toFunction(context, sonmodu, in_map);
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
		// Turning null into an empty list lets the size checks here and in toDismiss run without a
		// null list.
		if(sonmodullist == null){
			sonmodullist = new ArrayList<Map<String,String>>();
		}
		// With no sub-modules the navigation button is hidden, so onClick can never reach toShow.
		if(sonmodullist.size()>0){
			initNavigation(sonmodullist, "value");
		}else{
			navigation_button.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Picks one layout per field, checked in this order. istel "1" gives a phone row. Otherwise
	 * isescape "0" with a value longer than one character gives an image row, whose drawable comes
	 * from JsonParser.toResource. Otherwise BigColumn gives a MaxTextView. Anything else gives a
	 * plain text row. The first test calls equals on the "istel" value, so every row must carry
	 * that key.
	 */
	private void myAddView() {
		for(int i=0;i<list.size();i++){
			if(list.get(i).get("istel").equals("1")){
				view = (LinearLayout) View.inflate(this, R.layout.layout_information_text_, null);
				// Children 4 and 5 carry the number as their tag. onClick passes that tag to
				// AboutPhone.sms or AboutPhone.call, chosen by the clicked view's id.
				view.getChildAt(4).setTag(list.get(i).get("value"));
				view.getChildAt(5).setTag(list.get(i).get("value"));
				view.getChildAt(4).setOnClickListener(this);
				view.getChildAt(5).setOnClickListener(this);
				// Only the phone and plain-text branches set tv_value in this iteration. The
				// WebSite, Address and Ratio steps below work on whatever tv_value holds.
				tv_value = (TextView) view.getChildAt(3);
				tv_value.setText(list.get(i).get("value"));
			}else if("0".equals(list.get(i).get("isescape")) && list.get(i).get("value") != null 
					&& list.get(i).get("value").length() > 1 ){
				view = (LinearLayout) View.inflate(this, R.layout.layout_information_text_business, null);
				img = (LinearLayout)view.getChildAt(3);
				img.getChildAt(0).setBackgroundResource(JsonParser.toResource(list.get(i).get("value")));
			}else if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				
				mtv = (MaxTextView) View.inflate(this, R.layout.layout_information_text_maxs, null);
				mtv.setDesc(list.get(i).get("lable"), list.get(i).get("value"));
			}else{
				view = (LinearLayout) View.inflate(this, R.layout.layout_information_text, null);
				tv_value = (TextView) ((LinearLayout)view.getChildAt(3)).getChildAt(0);
				 
				String value = list.get(i).get("value");
				// For a customerID row the tag holds foreignID. onClick handles the click by view
				// id, and its appview_text_1 case sends the tag as "id" to CustomerViewActivity.
				if(list.get(i).get("columnName") != null && list.get(i).get("columnName").equals("customerID")){
					tv_value.setTag(list.get(i).get("foreignID"));
					SpannableStringBuilder style = new SpannableStringBuilder(value);
					// Colours the whole value with rgb(0,150,220) to mark it as tappable.
					style.setSpan( new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_value.setText(style);
					tv_value.setOnClickListener(this);
				}else{
					tv_value.setText(value);
				}
				
			}
			// Captured so toIn can pass the record name to child activities.
			if("name".equals(list.get(i).get("columnName"))){
				name  = list.get(i).get("value");
			}
			
			// Website values are coloured and open through AboutPhone.web. Any exception from that
			// call shows a short toast instead.
			if(ColumnTypeEnum.Column_Type.WebSite.value().equals(list.get(i).get("fieldType"))){
				String value = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(value);
				style.setSpan( new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				tv_value.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							AboutPhone.web(context, ((TextView)v).getText().toString());
						} catch (Exception e) {
							Toast.makeText(context, getString(R.string.activity_error_web), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			if(ColumnTypeEnum.Column_Type.Address.value().equals(list.get(i).get("fieldType"))){
				String va = tv_value.getText().toString();
				SpannableStringBuilder style = new SpannableStringBuilder(va);
				style.setSpan( new ForegroundColorSpan(Color.rgb(0, 150, 220)), 0, va.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_value.setText(style);
				
				// Packs the address and its x and y points into a JSON string tag, which the click
				// hands to RoutePlanActivity as "info". If a put fails, the tag holds only the
				// keys added before the failure.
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
						intent  = new Intent(BusinessViewActivity.this, RoutePlanActivity.class);
						intent.putExtra("info", v.getTag().toString());
						startActivity(intent);
					}
				});
				
			}
			// Appends a percent sign to non-empty ratio values; for example "35" becomes "35%".
			if(ColumnTypeEnum.Column_Type.Ratio.value().equals(list.get(i).get("fieldType")) && 
					!tv_value.getText().equals("")){
				tv_value.setText(tv_value.getText()+"%");
			}
			// BigColumn rows lay out their own label through lorr. Other rows set the label at
			// child 1, aligned left when R.string.lorr is "l" and right otherwise.
			if(ColumnTypeEnum.Column_Type.BigColumn.value().equals(list.get(i).get("fieldType"))){
				mtv.lorr(getString(R.string.lorr));
				mainBodyLinear.addView(mtv);
			}else{
				tv_lable  = (TextView)view.getChildAt(1);
				tv_lable.setText(list.get(i).get("lable"));
				if("l".equals(getString(R.string.lorr))){
					tv_lable.setGravity(Gravity.LEFT);
				}else{
					tv_lable.setGravity(Gravity.RIGHT);
				}
				mainBodyLinear.addView(view);
			}
		}
		
		
	}

	/**
	 * Builds a class name from the tapped sub-module key. Activity keys map into the
	 * activity.activity package; any other key k maps into activity.k. In both cases the name ends
	 * with the key passed through toUpperCaseFirstOne plus "ChildViewActivity".
	 */
	private void  toIn(int num){
		if(sonmodullist==null||sonmodullist.size()<=0){
			return;
		}
		String str = sonmodullist.get(num).get("key");
		if(str.equals("undoneActivity") || str.equals("doneActivity")){
			class_name = "com.synorix.weldera.android.crm.activity.activity."+toUpperCaseFirstOne(str)+"ChildViewActivity";
		}else{
		class_name = "com.synorix.weldera.android.crm.activity."+str+"."+toUpperCaseFirstOne(str)+"ChildViewActivity";
		}
		Class<?> cls;
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra("id", id);
		// sonmodu goes out as JSON text with the tapped position, so the child gets the same
		// sub-module list and knows which entry it is.
		intent.putExtra("sonmodu", JsonParser.getArraylistForJson(sonmodu).toString());
		intent.putExtra("mainModul", "business");
		intent.putExtra("name", name);
		intent.putExtra("position", num);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		navigation_button.setOnClickListener(this);
		function_button.setOnClickListener(this);
		mainBodyLinear.setOnTouchListener(toTouch);
	}

	@Override
	protected void dealProcessLogic() {
		showProgressDialog(getString(R.string.dialog_text));
		id = this.getIntent().getStringExtra("id");
		// Without a usable id there is nothing to load, so the screen closes before any request.
		if(id==null || "".equals(id)){
			finish();
			return;
		}
		ykRequest.setContext(context);
        params.put("id", id);
        ykRequest.setParams(params);
		ykRequest.setUrl(R.string.business_appview);
        getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject,
					boolean resultBoolean) {
				System.out.println(resultObject.toString());
				System.out.println(11);
				/* 数据解析 */
				JSONArray jsonobj;
				try {
					// Replaces list with the parsed "mblviewlist" rows. When "sonmodullist" is
					// absent, sonmodu keeps its previous value. On a JSONException the callback
					// returns without building any views.
					jsonobj = (JSONArray)JsonParser.parserJsonData(resultObject.toString(), "mblviewlist");
					if(BusinessViewActivity.this.list!=null){
						BusinessViewActivity.this.list.clear();
					}
					BusinessViewActivity.this.list.addAll(JsonParser.getlistForJson(jsonobj.toString()));
					jsonobj = (JSONArray)JsonParser.parserJsonData(resultObject.toString(), "sonmodullist");
					if(jsonobj!=null){
						BusinessViewActivity.this.sonmodu = JsonParser.getJsonForArraylist(jsonobj.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				defineView();  
			}
		},"");
	}

	@Override
	public void onClick(View v) {
		
		// Every click except on the navigation button first collapses an open navigation list.
		if(v.getId()!=R.id.navigation_button){
			toDismiss();
		}
		switch(v.getId()){
		case R.id.appview_text_1:
		{
			Intent intent  = new Intent(context, CustomerViewActivity.class);
			intent.putExtra("id", v.getTag().toString());
			startActivity(intent);
			break;
		}
		case R.id.navigation_button:
			if(sonmodullist!=null && sonmodullist.size()>0){
				toShow();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function_button:
			// The popup combines functionList with the item listener from viewMenu; the dialog is
			// kept in fastNewDialog.
			OnItemClickListener onItemClickListener = viewMenu();
			fastNewDialog = FastNewDialog.showFunctionUp(this,functionList,onItemClickListener);
			break;
		case R.id.sms:
			AboutPhone.sms(context,v.getTag().toString());
			break;
		case R.id.call:
			AboutPhone.call(context,v.getTag().toString());
			break;
		}
	}

	/**
	 * The adapter is created once, mapping the titleName key to navigation_title. Later calls only
	 * notify it, so it keeps the list it was created with.
	 */
	private void initNavigation(List<Map<String, String>> lists,String titleName) {
		if(sa==null){
			sa = new SimpleAdapter(this, lists, R.layout.layout_navigation_item, new String[]{titleName}, new int[]{R.id.navigation_title});
			navigation_list.setAdapter(sa);
			// Alpha 150 of 255 gives a semi-transparent black backdrop.
			navigation_list.setBackgroundColor(Color.argb(150, 0, 0, 0));
			navigation_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long rowId) {
					toDismiss();
					toIn(position);
				}
			});
		}else{
			sa.notifyDataSetChanged();
		}
	}
	private void toDismiss() {
		// A gone navigation button means toShow has opened the list. The size check excludes the
		// case where the button was hidden for having no sub-modules.
		if( navigation_button.getVisibility()==View.GONE && sonmodullist.size()>0){
			alphaAnimation.setDuration(300);
			alphaAnimation_.setDuration(300);
			// The list is hidden at once while its fade-out plays. When the fade ends, the
			// listener shows the button and fades it in.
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
	
	private void toShow() {
		alphaAnimation.setDuration(300);
		alphaAnimation_.setDuration(300);
		// Mirror of toDismiss: the button is hidden and faded out. When the fade ends, the list is
		// shown and faded in.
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
		// Back collapses an open navigation list and otherwise closes the screen. False is
		// returned in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击回退键
			if(navigation_list.getVisibility()==View.VISIBLE){
				toDismiss();
			}else{
				finish();
			}
		}
		return false;
	}
}
