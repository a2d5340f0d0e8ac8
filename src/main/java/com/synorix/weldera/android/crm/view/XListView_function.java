/*
 * Extends XListView so that a sideways swipe switches to a neighbouring module while vertical
 * touches still scroll and pull. dispatchTouchEvent settles the direction once per gesture. Once
 * past the touch slop and mostly sideways, it cancels the list's own handling, resets the pull
 * state with setToT, and keeps the parent and the list out of later events. On release, a long and
 * flat enough swipe calls onPushRight or onPushLeft. Every finger down first calls onDismiss.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.synorix.weldera.android.crm.utils.AboutPhone;

/**
 * 子模块列表（某条记录的联系人、订单、费用……以及签到统计）用的 XListView：
 * 下拉刷新、加载更多与 XListView 相同（第 0 行是刷新头，数据行从 position 1 开始），
 * 另外横向滑动切换到上一个 / 下一个同级模块（或日期），手指按下时通知关闭导航列表。
 * 滑动在 dispatchTouchEvent 里识别，调用方 setOnTouchListener(null) 不影响它。
 */
public class XListView_function extends XListView {

	/** 横向拉过这个距离（dp）松手才切换 */
	private static final int PUSH_DELTA_DIP = 80;

	private static final int DRAG_NONE = 0;
	private static final int DRAG_HORIZONTAL = 1;
	private static final int DRAG_VERTICAL = 2;

	private IXListViewListener_ mFunctionListener;
	private int mPushDelta;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDragMode = DRAG_NONE;

	public XListView_function(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView_function(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView_function(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mPushDelta = AboutPhone.dip2px(context, PUSH_DELTA_DIP);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The extended listener is kept here for swipes and dismiss, and is also handed to XListView
	 * for refresh and load more.
	 */
	public void setXListViewListener(IXListViewListener_ l) {
		mFunctionListener = l;
		super.setXListViewListener(l);
	}

	/**
	 * 先判断这次触摸是横向滑动还是纵向：横向时列表收到一个 ACTION_CANCEL，
	 * 不再滚动、点击行或拉开头部，松手时按方向切换
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mDragMode = DRAG_NONE;
			// 按下列表任何地方都先关闭打开着的导航列表（未打开时调用方什么也不做）
			if (mFunctionListener != null) {
				mFunctionListener.onDismiss();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragMode == DRAG_NONE) {
				float dx = Math.abs(ev.getRawX() - mDownX);
				float dy = Math.abs(ev.getRawY() - mDownY);
				// The first move past the slop decides the mode, which holds until the next down.
				// With a slop of 16, dx 30 and dy 10 is horizontal, while dx 10 and dy 30 is
				// vertical.
				if (dx > mTouchSlop && dx > dy) {
					mDragMode = DRAG_HORIZONTAL;
					setToT();
					// A copy of the move turned into ACTION_CANCEL ends the list's pressed row,
					// scroll and pull through the superclass; the copy is then recycled.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else if (dy > mTouchSlop) {
					mDragMode = DRAG_VERTICAL;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragMode == DRAG_HORIZONTAL) {
				mDragMode = DRAG_NONE;
				// The swipe must span at least mPushDelta and be more than twice as wide as tall.
				// For example, dx -200 and dy 50 calls onPushLeft, while dx 200 and dy 120 calls
				// nothing.
				float dx = ev.getRawX() - mDownX;
				float dy = ev.getRawY() - mDownY;
				// 向右拉 = 上一个，向左拉 = 下一个
				if (Math.abs(dx) >= mPushDelta && Math.abs(dx) > 2 * Math.abs(dy)
						&& mFunctionListener != null) {
					if (dx > 0) {
						mFunctionListener.onPushRight();
					} else {
						mFunctionListener.onPushLeft();
					}
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragMode == DRAG_HORIZONTAL) {
				mDragMode = DRAG_NONE;
				return true;
			}
			break;
		default:
			break;
		}
		// Moves within a horizontal gesture are consumed here and never reach the list.
		if (mDragMode == DRAG_HORIZONTAL) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多，横向滑动切换与关闭导航列表的回调
	 */
	public interface IXListViewListener_ extends IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onPushRight();

		void onPushLeft();

		void onDismiss();
	}
}
