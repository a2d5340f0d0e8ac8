/*
 * Builds and shows the app's pop-up menus, sheets and prompts through static factory methods that
 * keep no state between calls. Each method inflates a layout, binds the caller's list of string
 * maps to an adapter where there is one, and wires the caller's item or click listener. It then
 * shows a new window immediately and returns it so the caller can dismiss it later. The Dialog
 * variants pin their window to the bottom or top by changing gravity in the window attributes,
 * while the PopupWindow variants are placed relative to an anchor view. showWorkReply also reads a
 * user name from a JSON string and opens the soft keyboard after a delay.
 */
package com.synorix.weldera.android.crm.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.FastNewAdapter;
import com.synorix.weldera.android.crm.Adapter.FunctionUpAdapter;
import com.synorix.weldera.android.crm.Adapter.PopUpAdapter;
import com.synorix.weldera.android.crm.Adapter.SecondCheckAdapter;
import com.synorix.weldera.android.crm.utils.AboutPhone;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FastNewDialog {
	/**
	 * @功能描述 : 底部弹出GridView
	 */
	public static Dialog showSheet(Context context,
			List<Map<String, String>> arrays,
			AdapterView.OnItemClickListener onItemClickListener) {
		// Because the layout is inflated with a null parent, the root's XML layout params are
		// dropped, and the dialog's content view sets its size instead.
		final Dialog dlg = new Dialog(context, R.style.FastNewAidlog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_fastnewaidlog, null);
		layout.setMinimumWidth(10000);
		GridView gridView = (GridView) layout
				.findViewById(R.id.fastnewaidlog_gridview);
		FastNewAdapter simp = new FastNewAdapter(context, arrays);
		// The listener is attached as given and nothing here dismisses the sheet, so a caller that
		// wants it to close on a tap must dismiss the returned Dialog itself.
		gridView.setOnItemClickListener(onItemClickListener);
		gridView.setAdapter(simp);
		// Setting x to 0 and gravity to BOTTOM, then passing the params to
		// onWindowAttributesChanged, anchors the dialog window to the bottom edge of the screen.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * @功能描述 : 在控件旁弹出ListView
	 */
	@SuppressLint("InlinedApi")
	public static PopupWindow showPopUp(Context context, View view,
			List<Map<String, String>> arrays,
			AdapterView.OnItemClickListener onItemClickListener) {
		// After this call, location holds the anchor view's screen x in [0] and y in [1], in
		// pixels.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_bottom_search, null);
		ListView lv = (ListView) layout.findViewById(R.id.search_array);
		ViewGroup.LayoutParams param = lv.getLayoutParams();
		// The list width is the anchor's x minus dip2px(context, 27). For example, an anchor at
		// x=400 where dip2px returns 54 gives a width of 346 px.
		int widh = (location[0] - AboutPhone.dip2px(context, 27));
		param.width = widh;
		param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lv.setLayoutParams(param);
		PopUpAdapter adapter = new PopUpAdapter(context, arrays);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemClickListener);
		// The popup uses the same width as the list and wraps its content vertically.
		PopupWindow popupWindow = new PopupWindow(layout, location[0]
				- AboutPhone.dip2px(context, 27), (ViewGroup.LayoutParams.WRAP_CONTENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Giving the PopupWindow a background drawable is what lets outside touches and the back
		// key dismiss it on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// x is placed to the right of the anchor's left edge by the same dip2px offset.
		// getHeight() returns the WRAP_CONTENT value given to the constructor (-2), so y ends up
		// as the anchor's y plus 2.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
				+ AboutPhone.dip2px(context, 27), location[1]
				- popupWindow.getHeight());
		return popupWindow;
	}

	/**
	 * @功能描述 : 上方弹出ListView
	 */
	public static Dialog showFunctionUp(Context context,
			List<Map<String, String>> arrays,
			AdapterView.OnItemClickListener onItemClickListener) {
		// Works like showSheet, but the window is pinned to the top of the screen and the layout
		// has a cancel view.
		final Dialog dlg = new Dialog(context, R.style.FastNewAidlog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_head_function, null);
		ListView lv = (ListView) layout.findViewById(R.id.function_array);
		// The cancel view is only cast to TextView, and any click on it dismisses the dialog.
		TextView button = (TextView) layout.findViewById(R.id.cancel);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		lv.setOnItemClickListener(onItemClickListener);
		FunctionUpAdapter adapter = new FunctionUpAdapter(context, arrays);
		lv.setAdapter(adapter);
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.TOP;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * @功能描述 : 显示一张图片
	 */
	public static Dialog showPagelayoutView(Context context, int picId) {
		// Unlike the other dialogs, this one keeps the window's own gravity, so its position comes
		// from the PageNewAidlog style.
		final Dialog dlg = new Dialog(context, R.style.PageNewAidlog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_pageimag, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.page_imagview);
		iv.setImageResource(picId);
		// A tap anywhere on the image layout closes the dialog.
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	/**
	 * @功能描述 : Popupwindow 显示listview 列表
	 */
	public static PopupWindow showSecondCheck(View view, Context context,
			List<Map<String, String>> arrays,
			AdapterView.OnItemClickListener onItemClickListener,int valuePosition) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_second_list, null);
		// The popup fills the whole window, so the anchor view passed to showAtLocation only
		// supplies the window token.
		final PopupWindow popupWindow = new PopupWindow(layout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ListView lv = (ListView) layout.findViewById(R.id.function_array);
		View button = layout.findViewById(R.id.back);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		lv.setOnItemClickListener(onItemClickListener);
		// valuePosition is passed straight through to SecondCheckAdapter.
		SecondCheckAdapter adapter = new SecondCheckAdapter(context, arrays,
				valuePosition);
		lv.setAdapter(adapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.ActionSheetAnimation);
		// The popup is centred with no offset, and update() applies the attributes set above to
		// the window now on screen.
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
		return popupWindow;
	}

	/**
	 * Shows a top-pinned reply prompt. str is expected to be a JSON object with a "userName" key,
	 * and it is stored as the submit button's tag so the reply_button listener can get it back
	 * through getTag().
	 */
	public static Dialog showWorkReply(final Context context, String str,
			View.OnClickListener reply_button) {
		final Dialog dlg = new Dialog(context, R.style.FastNewAidlog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_work_reply, null);
		// If str cannot be parsed or has no userName key, getString throws, the exception is
		// caught, and the title is shown with an empty name.
		String userName = "";
		try {
			JSONObject jo = new JSONObject(str);
			userName = jo.getString("userName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView date_title = (TextView) layout.findViewById(R.id.date_title);
		date_title.setText("回复:" + userName);
		Button commitbt = (Button) layout.findViewById(R.id.date_button);
		commitbt.setTag(str);
		commitbt.setOnClickListener(reply_button);
		EditText et = (EditText) layout.findViewById(R.id.date_text);
		// Focus goes to the text field so that the keyboard opened later types into it.
		et.requestFocus();
		layout.setMinimumWidth(10000);
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.TOP;
		dlg.onWindowAttributesChanged(lp);
		// Outside taps are ignored at first and only turned on in the timer task, so a tap within
		// the first 500 ms cannot close the prompt.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setContentView(layout);
		dlg.show();
		// This is a one-shot Timer: after 500 ms, run() cancels the timer, toggles the soft
		// keyboard (which opens it if it was closed), and allows cancel-on-outside-touch. It runs
		// on the Timer's background thread, not the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				dlg.setCanceledOnTouchOutside(true);
			}
		}, 500);
		return dlg;
	}
}
