/*
 * Lets the user pick a related record from a paged list that a server search fills, and keeps the
 * chosen row's name and id. initView builds a read-only field; tapping it opens a popup over the
 * field with a search box, a list and page arrows. A search goes through appendListvew, which
 * calls the Foreignchoose callback with the URL resource from convertUrl. gopage steps through
 * pages within totalPage, and picking a row fills the field, stores entityID and closes the popup.
 * errorShow, errorMsg and location drive an error marker through PopupWindowUtil.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.SpinnerItem;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;
import com.weldera.android.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YikeForeignchoose extends LinearLayout {

	private TextView noresulttv;
	private LinearLayout foreignpageLl;
	private EditText popEt;
	private String modul;
	public EditText inputEt;
	private ImageView errorImg;
	/**
	 * Filled by getLocationInWindow when the popup opens; the same array is also handed to
	 * PopupWindowUtil for the error marker.
	 */
	private int[] location = new int[2];
	private boolean errorShow = false;
	private String errorMsg = "";
	private String valueText = "";
	private Context ct;
	public ListView listview;
	private List<SpinnerItem> itemlist;
	public PopupWindow pWindow;
	/**
	 * Zero-based index of the page on screen; each new search sets it to 0 and only gopage moves
	 * it afterwards.
	 */
	private int currentPage;
	/**
	 * Page count from the last postlist result; gopage refuses any index of totalPage or above.
	 */
	private int totalPage;
	/**
	 * Term of the last search, reused by gopage so every page belongs to the same query.
	 */
	private String searchParam;
	private String columnText;
	/**
	 * Callback that fetches one page; it must be set before the first search, since appendListvew
	 * calls it directly.
	 */
	private Foreignchoose foreignchoose;
	boolean isRequired = false;
	/**
	 * Id of the row last picked in the list; the field's text holds that row's display name.
	 */
	public String entityID;

	public YikeForeignchoose(Context context) {
		super(context);
		this.ct = context;
	}

	public YikeForeignchoose(Context context, AttributeSet attr) {
		super(context, attr);
		this.ct = context;
	}

	/**
	 * Builds the row from columnText, valueText, isRequired and the error fields, so those setters
	 * must be called first; the constructors do not call it.
	 */
	public void initView(final Context context) {

		removeAllViews(); // a rebuilt widget replaces its row instead of adding another
		View view = View.inflate(context, R.layout.layout_yike_foreignchoose,
				this);
		errorImg = (ImageView) view.findViewById(R.id.errorImg);
		inputEt = (EditText) view.findViewById(R.id.foreignEt);
		TextView columnTextTv = (TextView) view.findViewById(R.id.columnText1);
		columnTextTv.setText(columnText);
		// A preset value is shown as is; the empty default leaves the field blank.
		if (!"".equals(valueText)) {
			inputEt.setText(valueText);
		}
		// With no key listener and no focus the field is read-only, so a tap can only open the
		// popup.
		inputEt.setKeyListener(null);
		inputEt.setFocusable(false);
		inputEt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap inflates a new popup and rebinds noresulttv, foreignpageLl, listview
				// and popEt, so paging and selection always act on the latest popup.
				View contentView = View.inflate(context,
						R.layout.item_yike_foreignchoose, null);
				noresulttv = (TextView) contentView.findViewById(R.id.noresult);
				foreignpageLl = (LinearLayout) contentView.findViewById(R.id.foreignpage);
				listview = (ListView) contentView.findViewById(R.id.foreignLv);
				popEt = (EditText) contentView.findViewById(R.id.popEt);
				popEt.setOnEditorActionListener(searchListener);
				ImageView prepage = (ImageView) contentView.findViewById(R.id.iv_pre_page);
				ImageView nextpage = (ImageView) contentView.findViewById(R.id.iv_next_page);
				pWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				pWindow.setWidth(v.getWidth());
				// Height of eight 30dp rows, converted to pixels for this screen.
				pWindow.setHeight(DensityUtil.dipToPx(ct,30)*8);
				v.getLocationInWindow(location);
				pWindow.setBackgroundDrawable(new ColorDrawable(0));
				pWindow.setBackgroundDrawable(new BitmapDrawable());
				pWindow.setFocusable(true);
					v.getLocationInWindow(location);
					// The popup is drawn at the field's own window position and covers it; the
					// field stays hidden until the dismiss listener shows it again.
					inputEt.setVisibility(View.INVISIBLE);
					pWindow.showAtLocation((View)v.getParent(), Gravity.NO_GRAVITY, location[0], location[1]);
					pWindow.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							inputEt.setVisibility(View.VISIBLE);
						}
					});
				popupInputMethodWindow();
				prepage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any operate other than 1 means one page back.
						gopage(2);
					}
				});
				nextpage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						gopage(1);
					}
				});
				// The new list has no adapter yet, so the pager stays hidden and the no-result
				// text is not forced on, even if an earlier search left items.
				doforeignpageLl(false);
			}
		});
		
		inputEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Acts only while an error shows: any non-empty text clears the flag, and the
				// marker is redrawn with the current state.
				if (errorShow) {
					if (!"".equals(s.toString())) {
						errorShow = false;
					}
					PopupWindowUtil.loadErrorPopupWindow(context, errorShow,
							errorImg, errorMsg, location);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Draws the marker for the error state set before initView.
		PopupWindowUtil.loadErrorPopupWindow(context, errorShow, errorImg,
				errorMsg, location);
		if (isRequired) {
			columnTextTv.setTextColor(Color.rgb(255, 0, 0));
		}
		// The same search handler serves the field and the popup's search box.
		inputEt.setOnEditorActionListener(searchListener);
	}

	private OnEditorActionListener searchListener = new OnEditorActionListener() {  
        @Override  
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
            // Other editor actions are ignored but still consumed, since true is returned in every
            // case.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
                // A new search starts again at page 0 and stores its term for later paging.
                currentPage = 0;
                searchParam = v.getText().toString();
                int modulurl = convertUrl();
                appendListvew(modulurl, currentPage, searchParam);
            }  
            return true;  
        }  
    };
	
	/**
	 * 自动弹出虚拟键盘
	 */
	private void popupInputMethodWindow() {
		Handler handler = new Handler();
		// A zero delay still runs after the current message, once the popup is showing; forcing
		// the keyboard lets the user type a search term at once.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) popEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        }, 0);
	}
	
	/**
	 * Loads the next page (operate 1) or the previous one. With totalPage 3: going back from page
	 * 0 gives -1 and the first-page toast; going forward from page 2 gives 3, and 3+1 > 3 shows
	 * the last-page toast. With totalPage 0 every forward step is refused.
	 */
	private void gopage(int operate){
		int gotopage;
		if(operate == 1){
			gotopage = currentPage + 1;
		}else{
			gotopage = currentPage - 1;
		}
		if(gotopage < 0){
			Toast.makeText(ct, "已是第一页", Toast.LENGTH_LONG).show();
		}else if(gotopage+1 > totalPage){
			Toast.makeText(ct, "已是最后一页", Toast.LENGTH_LONG).show();
		}else{
			int modulurl = convertUrl();
			appendListvew(modulurl, gotopage, searchParam);
			// The page index changes only after the load has returned, so an exception thrown
			// during the load keeps the old page.
			currentPage = gotopage;
		}
	}
	
	/**
	 * Replaces the list with one page from postlist; the map must hold an Integer under totalpage
	 * and a JSONArray under mbllist.
	 */
	private void appendListvew(int modulurl, int gotopage, String searchParam){
		
		// A new list for each page keeps itemlist in step with the adapter built below, which the
		// item click relies on.
		itemlist = new ArrayList<SpinnerItem>();
		Map<String, Object> map = foreignchoose.postlist(modulurl, gotopage, searchParam);
		totalPage = (Integer) map.get("totalpage");
		JSONArray mbllist = (JSONArray) map.get("mbllist");
		for (int i = 0; i < mbllist.length(); i++) {
			try {
				JSONObject model = mbllist.getJSONObject(i);
				String name = "";
				// The label comes from name, else from title, else it stays empty.
				if(!model.isNull("name")){
					name = model.getString("name");
				}else if(!model.isNull("title")){
					name = model.getString("title");
				}
				// A row without an id throws here and is skipped, so the list can be shorter than
				// the array.
				SpinnerItem sp = new SpinnerItem(model.getString("id"),name);
				itemlist.add(sp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<SpinnerItem> adp = new ArrayAdapter<SpinnerItem>(ct,R.layout.item_foreignlistviewtext, itemlist);
		listview.setAdapter(adp);
		binditemclick();
		// Shows the pager when the page has rows, or the no-result text when it is empty.
		doforeignpageLl(true);
	}
	
	private void binditemclick(){
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes itemlist, which matches this adapter because both are
				// replaced together.
				inputEt.setText(itemlist.get(position).getText());
				entityID = itemlist.get(position).getValue();
				inputEt.setVisibility(View.VISIBLE);  
				pWindow.dismiss();
			}
		});
	}
	
	/**
	 * Returns the string resource id of the quick-search URL for modul, or 0 if modul is not
	 * recognised. For entity, link and entityModel, the choice in a sibling YikeSpinner decides
	 * the module. This class's parent must be a LinearLayout holding that spinner. setModul
	 * replaces modul for the recursive call, which resolves the concrete module; modul is put
	 * back before returning, so each search reads the spinner again.
	 */
	private int convertUrl(){
		// Saved so that the recursive lookups below cannot leave modul changed.
		String kindModul = modul;
		int url = 0;
		if("salesLead".equals(modul)){
			url = R.string.salesLead_quksearch;
		}else if("customer".equals(modul)){
			url = R.string.customer_quksearch;
		}else if("linkman".equals(modul)){
			url = R.string.linkman_quksearch;
		}else if("business".equals(modul)){
			url = R.string.business_quksearch;
		}else if("order".equals(modul)){
			url = R.string.order_quksearch;
		}else if("complaint".equals(modul)){
			url = R.string.complaint_quksearch;
		}else if("activitytask".equals(modul)){
			url = R.string.activity_task_quksearch;
		}else if("activityevent".equals(modul)){
			url = R.string.activity_event_quksearch;
		}else if("entity".equals(modul) || "link".equals(modul)){
			LinearLayout ll = (LinearLayout) this.getParent();
			// The spinner is found by tag in the parent layout, for example entityType_5 for
			// entity; the value of its selected SpinnerItem picks the module.
			YikeSpinner ykSp = (YikeSpinner) ll.findViewWithTag(modul + "Type_" + "5");
			String value = ((SpinnerItem) ykSp.itemSpinner.getSelectedItem()).getValue();
			if("entity".equals(modul)){
				if("2".equals(value)){
					this.setModul("customer");
				}else if("3".equals(value)){
					this.setModul("business");
				}else if("5".equals(value)){
					this.setModul("order");
				}else if("6".equals(value)){
					this.setModul("complaint");
				}
			}else if("link".equals(modul)){
				if("1".equals(value)){
					this.setModul("linkman");
				}else if("2".equals(value)){
					this.setModul("salesLead");
				}
			}
			// Recurses only when a known value has changed modul; an unknown value leaves url at
			// 0.
			if(!"entity".equals(modul) && !"link".equals(modul)){
				url = convertUrl();
			}
		}else if("entityModel".equals(modul)){
			LinearLayout ll = (LinearLayout) this.getParent();
			// Here the sibling spinner's tag is entityModelID_20.
			YikeSpinner ykSp = (YikeSpinner) ll.findViewWithTag(modul + "ID_" + "20");
			String value = ((SpinnerItem) ykSp.itemSpinner.getSelectedItem()).getValue();
			if("284".equals(value)){
				this.setModul("customer");
			}else if("285".equals(value)){
				this.setModul("linkman");
			}else if("286".equals(value)){
				this.setModul("business");
			}else if("303".equals(value)){
				this.setModul("order");
			}else if("283".equals(value)){
				this.setModul("salesLead");
			}else if("312".equals(value)){
				this.setModul("complaint");
			}else if("290".equals(value)){
				this.setModul("activityevent");
			}else if("289".equals(value)){
				this.setModul("activitytask");
			}
			if(!"entityModel".equals(modul)){
				url = convertUrl();
			}
		}else if("user".equals(modul) || "owner".equals(modul)){
			// user and owner share one search URL.
			url = R.string.home_quksearch;
		}
		this.setModul(kindModul);
		return url;
	}
	
	/**
	 * Shows the pager only when there are rows and the list has an adapter; the no-result text is
	 * shown only for an empty search result, not when the popup first opens.
	 */
	private void doforeignpageLl(boolean isSearch){
		listview.getAdapter();
		if(itemlist != null && itemlist.size() > 0){
			if(listview.getAdapter() != null){
				foreignpageLl.setVisibility(View.VISIBLE);
			}else{
				foreignpageLl.setVisibility(View.GONE);
			}
			noresulttv.setVisibility(View.GONE);
		}else{
			foreignpageLl.setVisibility(View.GONE);
			if(isSearch){
				noresulttv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public String getColumnText() {
		return columnText;
	}

	public void setColumnText(String columnText) {
		this.columnText = columnText;
	}

	public String getSearchParam() {
		return searchParam;
	}

	public void setSearchParam(String searchParam) {
		this.searchParam = searchParam;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public Foreignchoose getForeignchoose() {
		return foreignchoose;
	}

	public void setForeignchoose(Foreignchoose foreignchoose) {
		this.foreignchoose = foreignchoose;
	}
	
	public String getModul() {
		return modul;
	}

	public void setModul(String modul) {
		this.modul = modul;
	}

	public boolean isErrorShow() {
		return errorShow;
	}

	public void setErrorShow(boolean errorShow) {
		this.errorShow = errorShow;
	}

	public String getValueText() {
		return valueText;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Fetches one page for a search and is called on the UI thread from click and editor handlers.
	 * gotopage is zero-based; the map needs totalpage and mbllist as read by appendListvew, and
	 * each entry needs an id plus a name or title.
	 */
	public interface Foreignchoose{
		public Map<String, Object> postlist(int modulurl, int gotopage, String searchParam);
	}
}
