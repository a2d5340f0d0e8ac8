/*
 * Small UI helpers for forms inside a ScrollView. setParentScrollAble lets a child view stop or
 * allow the parent from intercepting touches. loadErrorPopupWindow shows or hides an error marker.
 * When shown, a click on the marker opens a popup with the message beside the marker, and touching
 * outside the popup closes it.
 */
package com.synorix.weldera.android.crm.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synorix.weldera.R;

public class PopupWindowUtil {


	/** 
	* @Title: setParentScrollAble 
	* @param flag    父布局是否可以拦截触摸事件 
	* @param scView  父布局
	* @return void    返回类型 
	*/ 
	public static void setParentScrollAble(boolean flag, ScrollView scView) {
	    // The flag is inverted; passing true lets the ScrollView intercept touches again, and
	    // passing false keeps them for the child.
	    scView.requestDisallowInterceptTouchEvent(!flag);
	}

	
	/** 
	* @Title: loadErrorPopupWindow 
	* @param context
	* @param errorShow   是否显示错误信息标记 
	* @param errorImg    错误信息标记
	* @param errorMsg     错误信息内容
	* @param location    用于保存标记坐标的数组
	* @return void    返回类型 
	*/ 
	public static void loadErrorPopupWindow(final Context context,boolean errorShow, ImageView errorImg,final String errorMsg,final int[] location) {
		// The click listener is only attached when the marker is shown.
		if(errorShow){
			errorImg.setVisibility(View.VISIBLE);
			errorImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//视图
					View contentView = View.inflate(context, R.layout.layout_popupwindow_warn, null);
					//文字内容对象
					TextView spaceTv = (TextView) contentView.findViewById(R.id.errorMsgSpace);
					TextView warnTv = (TextView) contentView.findViewById(R.id.warnmsg);
					// The spacer is as wide as the marker, which shifts the message text past the
					// marker's position.
					spaceTv.setWidth(v.getWidth());
					warnTv.setText(errorMsg);
					
					//窗口
					PopupWindow pWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					//获取点击控件在窗口中的坐标
					v.getLocationInWindow(location);
					//实现点击弹出窗口指定位置在指定view上方，点击空白位置关闭
					pWindow.setBackgroundDrawable(new ColorDrawable(0));
					// A non-null background is what lets setOutsideTouchable dismiss the popup on
					// an outside touch.
					pWindow.setBackgroundDrawable(new BitmapDrawable());
					pWindow.setOutsideTouchable(true);
					// The popup's y position is lifted by half the marker's height; for example, a
					// marker at (40, 300) that is 60 high opens the popup at (40, 270).
					pWindow.showAtLocation((View)v.getParent(), 0, location[0], location[1]-v.getHeight()/2);
				}
			});
			
			
		}else{
			// INVISIBLE hides the marker but keeps its space in the layout.
			errorImg.setVisibility(View.INVISIBLE);
		}
		
	}
	
	
	
}
