/*
 * A form field that shows a label above a multi-select ListView of SpinnerItems. The caller sets
 * columnText, itemlist, checkedList and the required flag, then calls initView. initView marks
 * pre-checked items by value, sizes the list to at most four rows, and wires up click toggling. It
 * also stops the parent ScrollView from scrolling while the list is touched and shows or hides the
 * error popup through PopupWindowUtil. checkedList is public and holds the current selection,
 * which is kept in step with each item's checked flag.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.CheckboxAdapter;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class YikeCheckbox extends LinearLayout {

	private String columnText;
	private CheckboxAdapter cbAdapter;
	public  ListView cbListview ;
	private List<SpinnerItem> itemlist;
	private String uiTag;
	private ImageView errorImg;
    private ScrollView scView;
    
	private boolean errorShow = false;
	private String errorMsg = "";
	/**
	 * Passed to PopupWindowUtil on each popup load; this class itself never writes to it.
	 */
	private int[] location = new int[2];
	boolean isRequired =false;
	/**
	 * The selection, matched to itemlist entries by getValue rather than by object identity.
	 */
	public List<SpinnerItem> checkedList = new ArrayList<SpinnerItem>();
	public YikeCheckbox(Context context) {
		super(context);
	}
	public YikeCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * itemlist must be set and non-empty before this call, because row 0 is measured and
	 * itemlist.size() sizes the list.
	 */
	public void initView(final Context context,ScrollView scrollView) {
		removeAllViews(); // a rebuilt widget replaces its row instead of adding another
		View view = View.inflate(context, R.layout.layout_yike_checkbox, this);
		errorImg = (ImageView) view.findViewById(R.id.errorImg);
		final  TextView columnTextTv = (TextView) view.findViewById(R.id.columnText1);
		cbListview =(ListView)view.findViewById(R.id.cbListview);
		columnTextTv.setText(columnText);
		
		// Marks every itemlist entry whose value equals a value in checkedList, so that a
		// selection made before initView shows as checked.
		if(checkedList.size()>0){
			for(SpinnerItem cksp : checkedList){
				for(SpinnerItem allsp : itemlist){
					if(allsp.getValue().equals(cksp.getValue())){
						allsp.setChecked(true);
					}
				}
			}
		}

		
		cbAdapter = new CheckboxAdapter(context, itemlist);
		cbListview.setAdapter(cbAdapter);
		// list height fits at most four items
		View listitem = cbAdapter.getView(0, null, cbListview);   
		// Unspecified specs let the first row take its natural height, and that height is then
		// used for every row.
		listitem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
		        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams vl = cbListview.getLayoutParams();
		// Example: rows of 120 px with 3 items give 360 px, while 7 items are capped at 4 rows,
		// giving 480 px and leaving the rest to scroll.
		if(itemlist.size()<4){
			vl.height = listitem.getMeasuredHeight()*itemlist.size();
		}else{
			vl.height = listitem.getMeasuredHeight()*4;
		}
		cbListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// selectlist has already removed an item that was checked, so only an unchecked
				// item is added here; each click toggles the flag and the row background together.
				if( selectlist(itemlist.get(position))){
					checkedList.add(itemlist.get(position));
					itemlist.get(position).setChecked(true);
					view.setBackgroundResource(R.color.blue_one);
				}else{
					itemlist.get(position).setChecked(false);
					view.setBackgroundResource(R.color.transparent);
				}
				// Any selection change clears the error, and the popup is reloaded with errorShow
				// set to false.
				setErrorShow(false);
				PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg, errorMsg, location);
			}
		});
	   
		this.scView = scrollView;
		cbListview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: 
	            	// A press on the list stops the parent from scrolling so the list can scroll
	            	// itself, and a cancel hands scrolling back.
	            	PopupWindowUtil.setParentScrollAble(false,scView);
	                break;
	            case MotionEvent.ACTION_CANCEL: 
	            	PopupWindowUtil.setParentScrollAble(true,scView);
	                break;
	            }
	            // Returning false leaves clicks and scrolling to the ListView.
	            return false;
	            }
					
				});
		
		// Shows or hides the popup according to the errorShow and errorMsg set before initView.
		PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg, errorMsg, location);
		if(this.isRequired){
			// Required fields show their label in red.
			columnTextTv.setTextColor(Color.rgb(255, 0, 0));
		}
	}
	
	// removes the item if already checked and returns false, otherwise returns true
	private Boolean selectlist(SpinnerItem spn) 
	{
		Boolean issucess = false;
		// Only the first matching value is removed before returning.
		for(int i =0;i<checkedList.size();i++){
			if(checkedList.get(i).getValue().equals(spn.getValue())){
				checkedList.remove(i);
				issucess = false;
				return issucess;
			}
		}
		return true;
	}

	
	public boolean isErrorShow() {
		return errorShow;
	}
	
	/**
	 * Only stores the flag; the popup changes on the next initView or item click.
	 */
	public void setErrorShow(boolean errorShow) {
		this.errorShow = errorShow;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public boolean isRequired() {
		return isRequired;
	}
	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}


	public String getColumnText() {
		return columnText;
	}
	public void setColumnText(String columnText) {
		this.columnText = columnText;
	}
	public String getUiTag() {
		return uiTag;
	}
	public void setUiTag(String uiTag) {
		this.uiTag = uiTag;
	}
	public CheckboxAdapter getCbAdapter() {
		return cbAdapter;
	}
	public void setCbAdapter(CheckboxAdapter cbAdapter) {
		this.cbAdapter = cbAdapter;
	}
	public List<SpinnerItem> getItemlist() {
		return itemlist;
	}
	public void setItemlist(List<SpinnerItem> itemlist) {
		this.itemlist = itemlist;
	}
}
