/*
 * A titled on/off switch row whose reaction depends on the column name given to initView. For
 * eventType it locks or unlocks the sibling start and end time fields. For warnState it shows or
 * hides a warning section and scrolls to it. For approvalSubmit it shows an approval section with
 * a growing list of read-only pickers, each opening a check-box dialog built from the JSON user
 * array. IDs confirmed in any picker go into hascheckedlist, so other pickers leave them out.
 */
package com.synorix.weldera.android.crm.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.weldera.android.DensityUtil;
import com.weldera.android.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YikeToggle extends LinearLayout implements WiperSwitch.OnChangedListener {
	private String columnText;
	/**
	 * The code for the switch state: eventType uses "1" for off and "2" for on, while warnState
	 * and approvalSubmit use "0" for off and "1" for on.
	 */
	private String tagUI;
	/**
	 * Pushed into the switch by initView; OnChanged keeps it in step with the user's changes, so a
	 * rebuild shows the last state.
	 */
	private boolean checked=false;
	private String columnName;
	private List<CheckBox> checkBoxs;
	/**
	 * IDs confirmed across every approval picker; removechecked replaces this list rather than
	 * editing it.
	 */
	private List<String> hascheckedlist=new ArrayList<String>();
	/**
	 * Holds only the most recent picker dialog; the buttons dismiss whatever this field points to
	 * when they are clicked.
	 */
	private AlertDialog dialog;
	public WiperSwitch wiperSwitch;
	/**
	 * Objects read through their ID and name keys; its length is the total number of users that
	 * can be chosen.
	 */
	private JSONArray userArray;
	private Context ct;
	
	public YikeToggle(Context context) {
		super(context);
		ct=context;
	}
	public YikeToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		ct=context;
	}
	
	/**
	 * tagUI gets a default only when nothing set it beforehand, so a value given through setTagUI
	 * survives; e.g. a new eventType toggle gets "1", which matches the off state.
	 */
	public void initView(Context context,String cName,JSONArray ja){
		if(tagUI==null && "eventType".equals(cName)){
			tagUI = "1";
		}else if(tagUI==null && ("approvalSubmit".equals(cName) || "warnState".equals(cName))){
			tagUI="0";
		}
		
		columnName = cName;
		userArray=ja;
		removeAllViews(); // a rebuilt widget replaces its row instead of adding another
		View  view = View.inflate(context, R.layout.layout_yike_toggle, this);
		TextView columnTextTv = (TextView) view.findViewById(R.id.columnText1);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.wiperll);
		columnTextTv.setText(columnText);
		
		wiperSwitch = (WiperSwitch) view.findViewById(R.id.toggleBt);
		wiperSwitch.setChecked(checked);
		// OnChanged then runs on every switch change.
		wiperSwitch.setListener(this);
		// Makes the container as tall as the switch plus 5dp above and below; e.g. if 5dp is 10px
		// and the switch is 60px tall, the container becomes 80px.
		ll.getLayoutParams().height=wiperSwitch.viewheight+DensityUtil.dipToPx(context, 5)*2;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
		// Any other column name leaves both tagUI and checked unchanged.
		if("eventType".equals(columnName)){
			if(checkState){
				tagUI = "2";
				checked = true;
				if("eventType".equals(columnName)){
				LinearLayout ll = (LinearLayout) this.getParent();
				// The time fields are looked up by tag in this toggle's parent, so both must sit
				// in the same LinearLayout as the toggle.
				YikeEditText startTimeEt =(YikeEditText) ll.findViewWithTag("startTime_14");
				YikeEditText endTimeEt =(YikeEditText) ll.findViewWithTag("endTime_14");
					startTimeEt.setDisabled(true);
					// An all-day event pins the range to the whole day; the tags hold minutes
					// since midnight, 0 for 0:00 and 23*60+59 = 1439 for 23:59.
					startTimeEt.setValueText("0:00");
					startTimeEt.setUiTag("0");
					startTimeEt.setErrorShow(false);
					// initView is rerun so the new values and the disabled state reach the rebuilt
					// views; errorShow is cleared first so an old error is not shown again.
					startTimeEt.initView(ct);
					endTimeEt.setDisabled(true);
					endTimeEt.setValueText("23:59");
					endTimeEt.setUiTag("1439");
					endTimeEt.setErrorShow(false);
					endTimeEt.initView(ct);
				}
			}else{
				tagUI = "1";
				checked = false;
				if("eventType".equals(columnName)){
					LinearLayout ll = (LinearLayout) this.getParent();
					YikeEditText startTimeEt =(YikeEditText) ll.findViewWithTag("startTime_14");
					YikeEditText endTimeEt =(YikeEditText) ll.findViewWithTag("endTime_14");
						// Switching off only re-enables the fields; the 0:00 and 23:59 values and
						// their tags are not reset here.
						startTimeEt.setDisabled(false);
						startTimeEt.initView(ct);
						endTimeEt.setDisabled(false);
						endTimeEt.initView(ct);
					}
			}
		}else if("warnState".equals(columnName)) {
			// Expects the toggle to sit two levels below the layout holding warnlayout and three
			// levels below the ScrollView; any other nesting makes these casts fail.
			final LinearLayout ll = (LinearLayout) this.getParent().getParent();
			LinearLayout warnlayout = (LinearLayout) ll.findViewById(R.id.warnlayout);
		    final ScrollView sc = (ScrollView)this.getParent().getParent().getParent();
				if(checkState){
					tagUI = "1";
					checked = true;
					warnlayout.setVisibility(View.VISIBLE);
					Handler hander = new Handler();
					final LinearLayout finallayout = warnlayout;
					// Posted so that the scroll runs after warnlayout has been laid out as
					// visible; if read at once, getY and getMeasuredHeight could still hold values
					// from before it was shown.
					hander.post(new Runnable() {
						@Override
						public void run() {
							// Scrolls to the bottom edge of the section; e.g. a section at y 400
							// with a height of 300 scrolls to 700.
							sc.scrollTo(0, (int)finallayout.getY()+finallayout.getMeasuredHeight());
						}
					});
					
				}else{
					tagUI = "0";
					checked = false;
					warnlayout.setVisibility(View.GONE);
				}
		}
		else if("approvalSubmit".equals(columnName)) {
			ScrollView sv = (ScrollView) this.getParent().getParent().getParent();
			LinearLayout approLayout = (LinearLayout) ((View) this.getParent().getParent()).findViewById(R.id.approLayout);
			final LinearLayout layout = (LinearLayout) ((View) this.getParent().getParent()).findViewById(R.id.approvalDescriptionLayout);
			final LinearLayout approvalIDsLayout = (LinearLayout) ((View) this.getParent().getParent()).findViewById(R.id.approvalIDsLayout);
			
			if(checkState){
				tagUI = "1";
				checked = true;
				// The first picker is built only once; turning the switch off and on again keeps
				// the existing pickers and choices and only shows the section.
				if(approvalIDsLayout.getChildCount()==0){
					View view = View.inflate(ct, R.layout.layout_yike_edittext, null); 
					TextView textView1 = (TextView) view.findViewById(R.id.columnText1);
					final EditText et1 = (EditText) view.findViewById(R.id.editText1);
					textView1.setText("审批顺序");
					// With no key listener and no focus, a click is the only way to change the
					// picker.
					et1.setKeyListener(null);
					et1.setFocusable(false);
					
					et1.setOnClickListener (new OnClickListener() {
						@Override
								public void onClick(View v) {
									View layout_approvalusers = View.inflate(ct, R.layout.layout_approvalusers, null);
									final LinearLayout checkboxListLayout = (LinearLayout) layout_approvalusers.findViewById(R.id.checkboxListLayout);
									checkBoxs = new ArrayList<CheckBox>();
									
									// The tag holds this picker's IDs as a comma-joined string
									// written on confirm; it is null on a picker that was never
									// confirmed.
									String[] currentCheckedArr = null; //当前选择的id列表
									if(et1.getTag()!=null){
										 currentCheckedArr = et1.getTag().toString().split(",");
									}
									for(int j=0;j<userArray.length();j++){
										try {
											CheckBox cb = (CheckBox) View.inflate(ct, R.layout.item_approvalcheckbox, null);
											JSONObject option = userArray.getJSONObject(j);
											// Once any ID has been chosen anywhere, users held by
											// other pickers are left out and this picker's own
											// choices are pre-ticked; before that, every user is
											// listed unticked.
											if(hascheckedlist.size()>0){
												List<String> checkedList = outofselfCheckedList(currentCheckedArr);
												boolean ischecked = decideChecked(checkedList,option.getString("ID"));
												if(!ischecked){
													cb.setText(option.getString("name"));
													cb.setTag(option.getString("ID"));
													docheck(cb,currentCheckedArr);
													checkBoxs.add(cb);
													checkboxListLayout.addView(cb);
												}
											}else{
												cb.setText(option.getString("name"));
												cb.setTag(option.getString("ID"));
												checkBoxs.add(cb);
												checkboxListLayout.addView(cb);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
									int wWidth = wm.getDefaultDisplay().getWidth();
									int wHeight = wm.getDefaultDisplay().getHeight();
									
									dialog = DialogUtil.showDialog(ct,layout_approvalusers);
									WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
									// The dialog takes two thirds of the screen in each direction;
									// e.g. a 1080x1920 display gives 720x1280.
									lp.width=wWidth*2/3;
									lp.height=wHeight*2/3;
									dialog.getWindow().setAttributes(lp);
									Button checkSureBt = (Button) layout_approvalusers.findViewById(R.id.checkSure);
									Button checkExitBt = (Button) layout_approvalusers.findViewById(R.id.checkExit);
									checkSureBt.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											String displaynameAll="";
											String valueAll="";
											// Ticked IDs are added to the shared list without
											// duplicates and unticked ones are removed, so taking
											// a user out of this picker frees it for the others.
											for(final CheckBox box:checkBoxs){
												if(box.isChecked()){
													valueAll+=box.getTag().toString()+",";
													displaynameAll+=box.getText().toString()+",";
													boolean hasItem = checkedlistHasItem(box.getTag().toString());
													if(!hasItem){
														hascheckedlist.add(box.getTag().toString());
													}
												}else{
													removechecked(box.getTag().toString());
												}
											}
											if(!"".equals(displaynameAll)){
												// Drops the trailing comma; e.g. ticking IDs 7 and 9
												// leaves "7,9" as the tag and the two names,
												// comma-joined, as the text.
												displaynameAll = displaynameAll.substring(0, displaynameAll.length()-1);
												valueAll = valueAll.substring(0,valueAll.length()-1);
												et1.setText(displaynameAll);
												et1.setTag(valueAll);
												// While some users are still unchosen, a new empty
												// picker is added unless an empty one already
												// exists; once all users are chosen, the empty
												// pickers are removed instead.
												if(hascheckedlist.size()<userArray.length()){
													boolean hasEmptyEt = checkEmpty(approvalIDsLayout,et1);
													if(!hasEmptyEt){
														addnextView(approvalIDsLayout);
													}
												}else{
													removeEmpty(approvalIDsLayout,et1);
												}
												
											}else{
												// Confirming with nothing ticked empties this
												// picker, so removeEmpty drops it along with any
												// other empty pickers and then adds one fresh picker
												// if users are left.
												et1.setText(displaynameAll);
												et1.setTag(valueAll);
												removeEmpty(approvalIDsLayout,et1);
											}
											// Removing pickers can take out the first one, so the
											// label is restored on whichever picker is now first.
											checktext(approvalIDsLayout);
											dialog.dismiss();
										}
									});
									checkExitBt.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialog.dismiss();
										}
									});	
						}
					});
						approvalIDsLayout.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				}
				approLayout.setVisibility(View.VISIBLE);
			}else{
				tagUI = "0";
				checked = false;
				approLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only the first child gets the visible label; later pickers from addnextView keep an
	 * invisible label that still takes up its space.
	 */
	private void checktext(LinearLayout approvalIDsLayout){
		int count = approvalIDsLayout.getChildCount();
		List<View> viewlist = new ArrayList<View>(); 
		if(count>0){
			View view = approvalIDsLayout.getChildAt(0);
			if(view instanceof LinearLayout){
				TextView textView1 = (TextView) view.findViewById(R.id.columnText1);
					textView1.setText("审批顺序");
					textView1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns false for an empty list.
	 */
	private boolean checkedlistHasItem(String string){
		boolean hasItem = false;
		if(hascheckedlist.size()>0){
			for(final String checkedStr:hascheckedlist){
				if(string.equals(checkedStr)){
					hasItem = true;
					break;
				}
			}
		}
		return hasItem;
	}
	
	/**
	 * Returns true when a picker other than et has empty text; et itself is skipped because it is
	 * the picker that was just confirmed.
	 */
	private boolean checkEmpty(LinearLayout approvalIDsLayout,EditText et){
		boolean hasEmpty = false;
		int count = approvalIDsLayout.getChildCount();
		EditText et1;
		for(int i=0;i<count;i++){
			View view = approvalIDsLayout.getChildAt(i);
			if(view instanceof LinearLayout){
				LinearLayout ll = (LinearLayout) view;
				int ctnum = ll.getChildCount();
				 et1 = (EditText) ll.findViewById(R.id.editText1);
				if(et1!=null){
					String et1text = et1.getText().toString();
					if("".equals(et1text)){
						if(et1==et){
							continue;
						}else{
							hasEmpty = true;
							break;
						}
					}
				}
			}
		}
		return hasEmpty;
	}
	
	/**
	 * Empty pickers are collected first and removed after the loop, because removing children
	 * while indexing up to the original count would skip some of them.
	 */
	private void removeEmpty(LinearLayout approvalIDsLayout,EditText et){
		int count = approvalIDsLayout.getChildCount();
		EditText et1;
		List<View> viewlist = new ArrayList<View>(); 
		for(int i=0;i<count;i++){
			View view = approvalIDsLayout.getChildAt(i);
			if(view instanceof LinearLayout){
				LinearLayout ll = (LinearLayout) view;
				int ctnum = ll.getChildCount();
				 et1 = (EditText) ll.findViewById(R.id.editText1);
				if(et1!=null){
					String et1text = et1.getText().toString();
					if("".equals(et1text)){
						viewlist.add(view);
					}
				}
			}
		}
		if(viewlist.size()>0){
			for( final  View v:viewlist){
				approvalIDsLayout.removeView(v);
			}
		}
		// Ensures that one picker is still offered while users remain to be chosen.
		if(hascheckedlist.size()<userArray.length()){
			addnextView(approvalIDsLayout);
		}
	}
	
	
	/**
	 * Builds a picker like the first one but with its label hidden; once there are 10 pickers,
	 * nothing is added even if users remain.
	 */
	private void addnextView(final LinearLayout approvalIDsLayout){
		int curnum = approvalIDsLayout.getChildCount();
		if(curnum<10){
			View view = View.inflate(ct, R.layout.layout_yike_edittext, null);
			TextView textView1 = (TextView) view.findViewById(R.id.columnText1);
			final EditText et1 = (EditText) view.findViewById(R.id.editText1);
			textView1.setVisibility(View.INVISIBLE);
			et1.setKeyListener(null);
			et1.setFocusable(false);
			et1.setOnClickListener (new OnClickListener() {
				@Override
						public void onClick(View v) {
							View layout_approvalusers = View.inflate(ct, R.layout.layout_approvalusers, null);
							final LinearLayout checkboxListLayout = (LinearLayout) layout_approvalusers.findViewById(R.id.checkboxListLayout);
							checkBoxs = new ArrayList<CheckBox>();
							
							String[] currentCheckedArr = null; //当前选择的id列表
							if(et1.getTag()!=null){
								 currentCheckedArr = et1.getTag().toString().split(",");
							}
							for(int j=0;j<userArray.length();j++){
								try {
									CheckBox cb = (CheckBox) View.inflate(ct, R.layout.item_approvalcheckbox, null);
									JSONObject option = userArray.getJSONObject(j);
									if(hascheckedlist.size()>0){
										List<String> checkedList = outofselfCheckedList(currentCheckedArr);
										boolean ischecked = decideChecked(checkedList,option.getString("ID"));
										if(!ischecked){
											cb.setText(option.getString("name"));
											cb.setTag(option.getString("ID"));
											docheck(cb,currentCheckedArr);
											checkBoxs.add(cb);
											checkboxListLayout.addView(cb);
										}
									}else{
										cb.setText(option.getString("name"));
										cb.setTag(option.getString("ID"));
										checkBoxs.add(cb);
										checkboxListLayout.addView(cb);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
							int wWidth = wm.getDefaultDisplay().getWidth();
							int wHeight = wm.getDefaultDisplay().getHeight();
							
							dialog = DialogUtil.showDialog(ct,layout_approvalusers);
							WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
							lp.width=wWidth*2/3;
							lp.height=wHeight*2/3;
							dialog.getWindow().setAttributes(lp);
							Button checkSureBt = (Button) layout_approvalusers.findViewById(R.id.checkSure);
							Button checkExitBt = (Button) layout_approvalusers.findViewById(R.id.checkExit);
							checkSureBt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									String displaynameAll="";
									String valueAll="";
									for(final CheckBox box:checkBoxs){
										if(box.isChecked()){
											valueAll+=box.getTag().toString()+",";
											displaynameAll+=box.getText().toString()+",";
											boolean hasItem = checkedlistHasItem(box.getTag().toString());
											if(!hasItem){
												hascheckedlist.add(box.getTag().toString());
											}
										}else{
											removechecked(box.getTag().toString());
										}
									}
									if(!"".equals(displaynameAll)){
										displaynameAll = displaynameAll.substring(0, displaynameAll.length()-1);
										valueAll = valueAll.substring(0,valueAll.length()-1);
										et1.setText(displaynameAll);
										et1.setTag(valueAll);
										if(hascheckedlist.size()<userArray.length()){
											boolean hasEmptyEt = checkEmpty(approvalIDsLayout,et1);
											if(!hasEmptyEt){
												addnextView(approvalIDsLayout);
											}
										}else{
											removeEmpty(approvalIDsLayout,et1);
										}
									}else{
										et1.setText(displaynameAll);
										et1.setTag(valueAll);
										removeEmpty(approvalIDsLayout,et1);
									}
									checktext(approvalIDsLayout);
									dialog.dismiss();
								}
							});
							checkExitBt.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});	
				}
			});
			approvalIDsLayout.addView(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
	}
	
	/**
	 * 排除当前EdittText项选择状态后的已选项id列表
	 * @param currentCheckedArr
	 * @return
	 */
	private List<String> outofselfCheckedList(String[] currentCheckedArr){
		// e.g. if the shared list is [3, 5, 8] and this picker holds "5", the result is [3, 8];
		// with no current IDs, the shared list itself is returned rather than a copy.
		List<String> checkedList=new ArrayList<String>();
		if(currentCheckedArr!=null){
			for(String ckID:hascheckedlist){
				boolean currentchoose = false;
				for(int i=0;i< currentCheckedArr.length;i++){
					if(ckID.equals(currentCheckedArr[i])){
						currentchoose = true;
						break;
					}
				}
				if(!currentchoose){
					checkedList.add(ckID);
				}
			}
		}else{
			checkedList = hascheckedlist;
		}
		return checkedList;
	}
	/**
	 * 是否已勾选
	 * @param checkedList
	 * @param uid
	 * @return
	 */
	private boolean decideChecked(List<String> checkedList,String uid){
		// Returns true when uid appears in checkedList, and false for an empty list.
		boolean ischecked = false;
		for(String checkedID:checkedList){
			if(checkedID.equals(uid)){
				ischecked = true;
				break;
			}
		}
		return ischecked;
	}
	private void docheck(CheckBox cb,String[] currentCheckedArr){
		// A null array, as on a picker that was never confirmed, leaves the box unticked.
		if(currentCheckedArr!=null){
			String uid = cb.getTag().toString();
			for(int i=0;i< currentCheckedArr.length;i++){
				if(uid.equals(currentCheckedArr[i])){
					cb.setChecked(true);
					break;
				}
			}
		}
	}
	
	/**
	 * 勾选集合中去除选中项
	 * @param userID
	 */
	private void removechecked(String userID){
		// Builds a new list without any copy of userID and swaps it in; a list that
		// outofselfCheckedList returned earlier is not changed.
		if(hascheckedlist.size()>0){
			List<String> list = new ArrayList<String>();
			for(String uid:hascheckedlist){
				if(!uid.equals(userID)){
					list.add(uid);
				}
			}
			hascheckedlist = list;
		}
	}
	
	
	
	public String getColumnText() {
		return columnText;
	}
	public void setColumnText(String columnText) {
		this.columnText = columnText;
	}
	public String getTagUI() {
		return tagUI;
	}
	public void setTagUI(String tagUI) {
		this.tagUI = tagUI;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public boolean isChecked() {
		return checked;
	}
	/**
	 * Stores the state for the next initView; the switch already on screen is not updated.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
}
