/*
 * Binds sign-in records, each a map of string fields, to list rows, choosing per row from
 * "signType" between a user summary header, the sign-in details, or both. getView recycles rows
 * through the SignInfo holder kept in the view tag. It stores the current map and holder in the
 * itemMap and signInfo fields, then calls getSignInfoView, which reads those fields, so the two
 * must run in that order for the same row. setSignContent rebuilds content containing "#name#"
 * customer tags with clickable spans, using the name list from NameInfo and the segments from
 * SignTextInfo. Photo taps go through a 300 ms delayed Handler message, and address taps open
 * MapActivity with the stored coordinates.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.MapActivity;
import com.synorix.weldera.android.crm.activity.sign.SignPicturesActivity;
import com.synorix.weldera.android.crm.activity.sign.SignStatisticsListActivity;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.utils.MyClickableSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignStatisticsAdapter extends BaseAdapter{
	private Context context=null;
	private LayoutInflater mLayoutInflater=null;
	private View item2;
	/**
	 * Map of the row being bound; getView sets it and getSignInfoView reads it, so it only holds
	 * the right row during one getView call.
	 */
	private Map<String,String> itemMap=null;
	/**
	 * Holder of the row being bound, shared with getSignInfoView in the same way as itemMap.
	 */
	private SignInfo signInfo;
	/**
	 * Last photo icon tapped; the Handler reads its tag when the delayed message fires, so a later
	 * tap replaces it.
	 */
	private View picView;
	public List<Map<String, String>> item=null;
	/**
	 * Built with no Looper argument, so it runs on the thread that creates the adapter. Message 1
	 * opens the picture screen from the "id,photosize" tag that getSignInfoView put on the tapped
	 * icon: a tag "42,3" gives signId "42" and photosize 3.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(context,SignPicturesActivity.class);
				String[] s=picView.getTag().toString().split(",");
				intent.putExtra("signId",s[0]);
				intent.putExtra("photosize", Integer.valueOf(s[1]));
				context.startActivity(intent);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	
	};
	/**
	 * Inflates the placeholder row once and sets its nullList child to listHeight; that child's
	 * layout params must be LinearLayout.LayoutParams or the cast fails. Also builds the touch
	 * listener that swaps the photo icon while it is pressed.
	 */
	public SignStatisticsAdapter(Context context,List<Map<String, String>> item, int listHeight) {
		this.item=item;
		this.context=context;
		this.mLayoutInflater=LayoutInflater.from(this.context);
		item2=mLayoutInflater.inflate(R.layout.layout_list_null, null);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) item2.findViewById(R.id.nullList).getLayoutParams();
		lp.height=listHeight;
		item2.findViewById(R.id.nullList).setLayoutParams(lp);
		signbuttonOnTouc=new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView  im=(ImageView) v;
				if(event.getAction() == MotionEvent.ACTION_UP) 
			    {
			    	im.setImageResource(R.drawable.the_default);
			    }
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
			    {
					im.setImageResource(R.drawable.the_default_);
				}
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the press feedback.
				return false;
			}
		};
	}
	
	
	@Override
	public int getCount() {
		return this.item!=null?this.item.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end of the list, which getView turns into the placeholder row.
		return this.item!=null&&position<this.getCount()?this.item.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemMap=(Map<String, String>) this.getItem(position);
		// A null map, from a null entry or an out-of-range position, gets the one shared
		// placeholder view instead of a bound row.
		if (itemMap==null) {
			return item2;
		}else {
			if (convertView==null) {
				convertView=mLayoutInflater.inflate(R.layout.layout_sign_title_item, null);
				signInfo=new SignInfo();
				signInfo.signContent=(TextView) convertView.findViewById(R.id.text);
				signInfo.signAddress=(TextView) convertView.findViewById(R.id.ress);
				signInfo.signDate=(TextView) convertView.findViewById(R.id.time);
				signInfo.signImg=(ImageView) convertView.findViewById(R.id.sign_img);
				signInfo.signTime=(ImageView) convertView.findViewById(R.id.sign_time);
				signInfo.user_name=(TextView) convertView.findViewById(R.id.user_name);
				signInfo.user_info=(LinearLayout) convertView.findViewById(R.id.user_info);
				signInfo.sign_info=(RelativeLayout) convertView.findViewById(R.id.sign_info);
				if (signInfo.sign_info==null) {
					// When the layout has no sign_info id, the second child of the root
					// LinearLayout is taken as the details block.
					signInfo.sign_info=(RelativeLayout) ((LinearLayout)convertView).getChildAt(1);
				}
				convertView.setTag(signInfo);
			}else {
				// A recycled view without a SignInfo tag, such as the placeholder row, is not
				// reused; a fresh row is inflated in its place.
				signInfo=(SignInfo) convertView.getTag();
				if (signInfo==null) {
					convertView=mLayoutInflater.inflate(R.layout.layout_sign_title_item, null);
					signInfo=new SignInfo();
					signInfo.signContent=(TextView) convertView.findViewById(R.id.text);
					signInfo.signAddress=(TextView) convertView.findViewById(R.id.ress);
					signInfo.signDate=(TextView) convertView.findViewById(R.id.time);
					signInfo.signImg=(ImageView) convertView.findViewById(R.id.sign_img);
					signInfo.signTime=(ImageView) convertView.findViewById(R.id.sign_time);
					signInfo.user_name=(TextView) convertView.findViewById(R.id.user_name);
					signInfo.user_info=(LinearLayout) convertView.findViewById(R.id.user_info);
					signInfo.sign_info=(RelativeLayout) convertView.findViewById(R.id.sign_info);
					if (signInfo.sign_info==null) {
						signInfo.sign_info=(RelativeLayout) ((LinearLayout)convertView).getChildAt(1);
					}
					convertView.setTag(signInfo);
				}
			}
			
			// Any exception here, including a missing "signType", ends binding silently, and the
			// partly bound row is still returned.
			try {
				// Types "0" and "3" show the user header; "3" shows only the header, "0" shows it
				// with the details, and every other type shows the details only.
				if(itemMap.get("signType").equals("0")|| itemMap.get("signType").equals("3")){
					signInfo.user_info.setVisibility(View.VISIBLE);
					String temp =itemMap.get("userName")+":";
					// The bold span covers only "userName:". For userName "ABC", dataType 1 and
					// sign_num "5", the text is "ABC:", then the this-week label, then "5", with
					// the first 4 characters bold.
					int len=temp.length();
					if(SignStatisticsListActivity.dataType==2){
						temp+="本月签到";
					}else if(SignStatisticsListActivity.dataType==1){
						temp+="本周签到";
					}else{
						temp+="本日签到";
					}
					temp+=itemMap.get("sign_num");
					SpannableStringBuilder style=new SpannableStringBuilder(temp);
					style.setSpan(new StyleSpan(Typeface.BOLD),0,len,33);
					signInfo.user_name.setText(style);
					if(!itemMap.get("signType").equals("3")){
						signInfo.sign_info.setVisibility(View.VISIBLE);
						getSignInfoView(convertView);
						
					}else{
						signInfo.sign_info.setVisibility(View.GONE);
					}
					
				}else {
					signInfo.user_info.setVisibility(View.GONE);
					signInfo.sign_info.setVisibility(View.VISIBLE);
					getSignInfoView(convertView);
				}
			} catch (Exception e) {
			}
			return convertView;
		}
		
	}
	private void getSignInfoView(View convertView){
		try {
			// Picks the time icon for types "0", "1" and "2"; any other type keeps whatever icon
			// the recycled view already had.
			if (itemMap.get("signType").equals("0")) {
				signInfo.signTime.setImageResource(R.drawable.sign_time_1);
			}else if (itemMap.get("signType").equals("1")) {
				signInfo.signTime.setImageResource(R.drawable.sign_time_2);
			}else if (itemMap.get("signType").equals("2")) {
				signInfo.signTime.setImageResource(R.drawable.sign_time_3);
			}
			// The zhou view gets a transparent background for type "2" or when sign_num is "1",
			// and the record_zhou drawable otherwise.
			if(itemMap.get("signType").equals("2"))
				convertView.findViewById(R.id.zhou).setBackgroundColor(context.getResources().getColor(R.color.transparent));
			else
			{
				if(itemMap.get("sign_num")!=null && itemMap.get("sign_num").equals("1"))
				{
					convertView.findViewById(R.id.zhou).setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
				else
					convertView.findViewById(R.id.zhou).setBackgroundResource(R.drawable.record_zhou);
			}
			
			if (itemMap!=null) {
				// The photo icon is shown only for a positive photosize; a non-numeric value
				// throws into the catch below, which leaves the later fields unbound.
				if (Integer.parseInt(itemMap.get("photosize"))>0) {
					signInfo.signImg.setTag(itemMap.get("id")+","+itemMap.get("photosize"));
					signInfo.signImg.setVisibility(View.VISIBLE);
					signInfo.signImg.setOnClickListener(signImgOnclick);
					signInfo.signImg.setOnTouchListener(signbuttonOnTouc);
				}else {
					signInfo.signImg.setVisibility(View.GONE);
				}
				String s="";
				// With dataType 0 only the time is shown via DateUtil.getTime; the other periods
				// use DateUtil.getDateTime.
				if(SignStatisticsListActivity.dataType==0){
					s=DateUtil.getTime(itemMap.get("signDate"));
				}else {
					s=DateUtil.getDateTime(itemMap.get("signDate"));
				}
				signInfo.signDate.setText(s);
				setSignContent(signInfo.signContent, itemMap);
				signInfo.signAddress.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.location_a), null, null, null);
				// An empty address shows a fixed "no location recorded" text, gets tag "0" and
				// loses its click listener, so a recycled row cannot open the map with an earlier
				// row's coordinates.
				if ("".equals(itemMap.get("signAddress"))) {
					signInfo.signAddress.setText("没有记录位置信息");
					signInfo.signAddress.setTag("0");
					signInfo.signAddress.setOnClickListener(null);
				}else {
					signInfo.signAddress.setText(itemMap.get("signAddress"));
					// The tag holds "x,y", and the listener reads it back at click time instead of
					// capturing the map, since itemMap changes with every bound row.
					signInfo.signAddress.setTag(itemMap.get("signXpoint")+","+itemMap.get("signYpoint"));
					signInfo.signAddress.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!v.getTag().toString().equals("0")) {
								Bundle bundle = new Bundle();
								String point=v.getTag().toString();
								if (point!=null&&!point.equals("")) {
									try {
										// Splits at the first comma: "120.5,30.25" gives x 120.5
										// and y 30.25; if either part is not numeric, the map is
										// not opened.
										bundle.putDouble("signXpoint", Double.valueOf(point.substring(0,point.indexOf(","))));
										bundle.putDouble("signYpoint", Double.valueOf(point.substring(point.indexOf(",")+1, point.length())));
									} catch (NumberFormatException e) {
										return;
									}
									Intent intent = new Intent(context,MapActivity.class);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							}
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}
 
	// 延迟打开签到图片，连续点击只处理最后一次
	private View.OnClickListener signImgOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// removeMessages cancels only a pending what=1 message. picView is overwritten before
			// the new post, so the message that finally fires opens the pictures of the last icon
			// tapped.
			handler.removeMessages(1);
			Message msg2 = Message.obtain();		   
	        msg2.what=1;
	        picView=v;
	        handler.sendMessageDelayed(msg2, 300);
			
		}
	};
	/**
	 * Assigned in the constructor; shows the_default_ while the icon is pressed and the_default on
	 * release.
	 */
	private View.OnTouchListener signbuttonOnTouc;
	
	private static class UserInfo{
		TextView user_name;
		TextView sign_num;
		TextView sign_num_name;
	}
	/**
	 * Views of one sign-in row, cached in the row's tag so findViewById runs only when a row is
	 * first inflated.
	 */
	private static class SignInfo{
		TextView signContent;
		TextView signAddress;
		TextView signDate;
		ImageView signImg;
		ImageView signTime;
		TextView user_name;
		LinearLayout user_info;
		RelativeLayout sign_info;
	}
	/**
	 * 设置签到内容，内容中的"#客户名#"显示为可点击的链接
	 * */
	private  void setSignContent(TextView textview,Map<String, String> itemmap) {
		// Clears the text first so the appends below don't add to text left from a recycled row.
		textview.setText("");
		String signContent = itemmap.get("signContent");
		String customerNameNums = itemmap.get("customerNameNums");
		String customerNames = itemmap.get("customerNames");
		String customerIDs = itemmap.get("customerIDs");
		// Without name lengths, the content is shown as plain text with no links.
		if (customerNameNums==null||customerNameNums.length()==0) {
			textview.setText(signContent);
		}else {
			List<Map<String, String>> name = NameInfo(customerNameNums,customerNames,customerIDs);
			List<String> texts = SignTextInfo(name,signContent);
			for (int i = 0; i < texts.size(); i++) {
				int count=0;
				int index=-1;
				// Looks for the first remaining customer whose "#name#" equals this segment; count
				// ends as 0 or 1.
				for (int j = 0; j < name.size(); j++) {
					if (texts.get(i).equals("#"+name.get(j).get("name")+"#")) {
						count++;
						index=j;
						break;
					}
				}
				if (count>0) {
					SpannableString sp=new SpannableString(texts.get(i));
					ClickableSpan clickspan = new MyClickableSpan(name.get(index).get("id"), context);
					// Removing the matched customer means a name tagged twice links its
					// occurrences, in order, to successive list entries with that name.
					name.remove(index);
					sp.setSpan(clickspan, 0, texts.get(i).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					textview.append(sp);
				}else {
					textview.append(texts.get(i));
				}
			}
			// LinkMovementMethod is needed for taps on the ClickableSpan to reach MyClickableSpan.
			textview.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	/**
	 * 获取客户名字信息
	 * @param 
	 * 		customerNameNums:各客户名字的长度，以逗号分隔
	 * 		customerNames:依次拼接的客户名字，名字之间隔一个字符
	 * 		customerIDs:客户ID信息，以逗号分隔
	 * */
	private  List<Map<String, String>> NameInfo(String customerNameNums,String customerNames,String customerIDs) {
		// For customerNameNums "3,2", customerNames "ABC,DE" and customerIDs "7,9", the first pass
		// takes "ABC" with id "7" and leaves ",DE". Later passes skip one separator character and
		// take "DE" with id "9".
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		String[] num = customerNameNums.split(",");
		String[] id = customerIDs.split(",");
		for (int i = 0; i < num.length; i++) {
			Map<String, String> infomap = new HashMap<String, String>();
			try {
				if (i==0) {
					String d = customerNames.substring(0,Integer.valueOf(num[i]));
					customerNames = customerNames.substring(d.length(), customerNames.length());
					infomap.put("name", d);
					infomap.put("id", id[i]);
					list.add(infomap);
				}else {
					String d = customerNames.substring(1,Integer.valueOf(num[i])+1);
					customerNames = customerNames.substring(d.length()+1, customerNames.length());
					infomap.put("name", d);
					infomap.put("id", id[i]);
					list.add(infomap);
				}
			} catch (Exception e) {
				// A bad length, a names string that is too short or a missing id stops parsing and
				// keeps the names already parsed.
				break;
			}
		}
		return list;
	}

	/**
	 * Splits signContent into alternating plain and "#name#" segments, searching for each tag
	 * after the end of the previous one. For "Met #ABC# and #DE# today" with names ABC and DE, the
	 * result is "Met ", "#ABC#", " and ", "#DE#", " today".
	 */
	private  List<String> SignTextInfo(List<Map<String, String>> name,String signContent){
		List<String> list=new ArrayList<String>();
		int loop=0;
		for (int i = 0; i < name.size(); i++) {
			String d="#"+name.get(i).get("name")+"#";
			try {
				// The last name, including a lone name where loop is still 0, also appends the
				// text after its tag.
				if (i==name.size()-1) {
					list.add(signContent.substring(loop,signContent.indexOf(d,loop)));
					list.add(signContent.substring(signContent.indexOf(d,loop),signContent.indexOf(d,loop)+d.length()));
					loop=signContent.indexOf(d,loop)+d.length();
					list.add(signContent.substring(loop,signContent.length()));
				}else {
					if (i==0) {
						list.add(signContent.substring(0,signContent.indexOf(d)));
						list.add(signContent.substring(signContent.indexOf(d),signContent.indexOf(d)+d.length()));
						loop=signContent.indexOf(d)+d.length();
					}else {
						list.add(signContent.substring(loop,signContent.indexOf(d,loop)));
						list.add(signContent.substring(signContent.indexOf(d,loop),signContent.indexOf(d,loop)+d.length()));
						loop=signContent.indexOf(d,loop)+d.length();
					}
				}
			} catch (Exception e) {
				// A tag that is not found makes indexOf return -1 and substring throw; the rest of
				// the text from loop is added as one plain segment, and later names are skipped.
				list.add(signContent.substring(loop));
				break;
			}
		}
		return list;
	}

}
