/*
 * Adds pull-to-refresh at the top and load-more at the bottom of a ListView, tracking the finger
 * in dispatchTouchEvent. A downward pull at the top grows the header's inner content, scaled by
 * OFFSET_RADIO, and an upward pull at the end adds to mFooterPull. On release, a pull past
 * mPullDelta sets mPullRefreshing and calls onRefresh, or runs startLoadMore, which sets
 * mPullLoading and calls onLoadMore. The host clears these with stopRefresh and stopLoadMore.
 * setHeaderHeight alone resizes the header and picks its hint.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synorix.weldera.android.crm.utils.AboutPhone;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表。
 * 第 0 行是刷新头（数据行从 position 1 开始），最后一行是“查看更多”底部，
 * 只在 setPullLoadEnable(true) 时显示。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部拉开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 拉开超过这个高度（dp）松手才刷新 / 加载 */
	private static final int PULL_DELTA_DIP = 60;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no finger position is known; the next event then becomes the starting point, so the
	 * first move of a gesture has a delta of 0.
	 */
	private float mLastY = -1;
	/**
	 * PULL_DELTA_DIP converted to pixels for this screen; the same threshold serves refresh and
	 * load more.
	 */
	private int mPullDelta;

	// 刷新头
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多
	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * The upward pull gathered at the list end, in scaled pixels. It never goes below 0 and is
	 * reset on every down and release.
	 */
	private float mFooterPull;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mPullDelta = AboutPhone.dip2px(context, PULL_DELTA_DIP);
		int pad = AboutPhone.dip2px(context, 10);

		// 头部：外层高度随内容，内容高度 0 = 收起
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.DKGRAY);
		mHeaderHint.setText("下拉刷新");
		LinearLayout timeRow = new LinearLayout(context);
		timeRow.setPadding(0, 0, 0, pad);
		TextView timeLabel = new TextView(context);
		timeLabel.setTextColor(Color.GRAY);
		timeLabel.setText("上次更新：");
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		timeRow.addView(timeLabel);
		timeRow.addView(mHeaderTime);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(timeRow);
		// The inner content starts at height 0, so the header row takes no space until a pull
		// gives it height.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The header is not selectable, so it takes no clicks; it stays row 0 even when refresh is
		// disabled.
		addHeaderView(header, null, false);

		// 底部：内容 GONE 时高度为 0
		mFooterView = new LinearLayout(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.DKGRAY);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setPadding(pad, pad, pad, pad);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// With the hint GONE the footer has no height, so the row is always present but shows only
		// after setPullLoadEnable(true).
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 显示 / 隐藏“查看更多”底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling or disabling also drops any load in progress and its loading text.
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 允许 / 禁止下拉刷新（默认允许）；禁止时头部行仍在，只是拉不开
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * 刷新结束：头部回到“下拉刷新”并收起
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载更多结束：底部回到“查看更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * 列表顶部回到静止状态：头部收起，未松手的拉动作废
	 */
	public void setToT() {
		mLastY = -1;
		mFooterPull = 0;
		if (!mPullRefreshing) {
			setHeaderHeight(0);
		}
		if (mEnablePullLoad && !mPullLoading) {
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * 在分发处跟踪拉动，手指按在可点击的行或底部上时也能拉
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta steady while the list scrolls under the
			// finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull down at the top, or a push back while the header is open, resizes the header.
			// For example, a 90 px move with the header closed opens it by 90 / 1.8 = 50 px.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// 在顶部往下拉：拉开头部
				setHeaderHeight((int) (mHeaderHeight + deltaY / OFFSET_RADIO));
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部往上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				// An upward move (negative delta) adds to mFooterPull, and a downward one takes
				// away, never below 0; moving up 126 px adds 70.
				mFooterHint.setText(mFooterPull > mPullDelta ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			mLastY = -1;
			// A release past the threshold starts one refresh and holds the header at mPullDelta.
			// A shorter pull closes it, and during a refresh the header snaps back to mPullDelta.
			if (mHeaderHeight > mPullDelta && !mPullRefreshing) {
				mPullRefreshing = true;
				setHeaderHeight(mPullDelta);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (mHeaderHeight > 0) {
				setHeaderHeight(mPullRefreshing ? mPullDelta : 0);
			}
			if (mFooterPull > mPullDelta) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startLoadMore() {
		// Both the footer click and the pull release pass through here, so a load already running,
		// or a disabled footer, starts nothing.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// The floor at 0 stops a push past closed from giving the header a negative height.
		mHeaderHeight = Math.max(0, height);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在加载...");
		} else if (mHeaderHeight > mPullDelta) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
