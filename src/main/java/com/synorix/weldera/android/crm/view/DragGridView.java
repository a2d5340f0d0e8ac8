/*
 * Reorders a grid by long-pressing one item and releasing it over another. The long-click listener
 * records dragPosition and dims the pressed child. While a drag runs, onTouchEvent swallows moves;
 * on release it maps the finger point to a position, restores the alpha, clears the mark and
 * reports from and to. The grid moves no items itself, so the listener must change the data and
 * refresh the adapter.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 可长按拖动换位的GridView：长按一项后手指移到另一项上松开，即回调 OnChanageListener.onChange(from, to)。
 * 松手由拖动消费，不再带来点击，tag 不动：松手后的下一次点击即打开所点的项。
 */
public class DragGridView extends GridView {

	private OnChanageListener onChanageListener;
	/** the item being dragged, or INVALID_POSITION when no drag runs */
	private int dragPosition = AdapterView.INVALID_POSITION;
	private int lastX, lastY;

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(position);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	private void startDrag(int position) {
		dragPosition = position;
		// getChildAt takes an index among the visible children, so the adapter position is offset
		// by the first visible one; an item scrolled off screen gives null and is not dimmed.
		View dragged = getChildAt(position - getFirstVisiblePosition());
		if (dragged != null) {
			dragged.setAlpha(0.5f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		lastX = (int) ev.getX();
		lastY = (int) ev.getY();
		if (dragPosition != AdapterView.INVALID_POSITION) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				return true;
			case MotionEvent.ACTION_UP:
				int to = pointToPosition(lastX, lastY);
				int from = dragPosition;
				// The drag mark is cleared before the callback runs. A release outside every item
				// (INVALID_POSITION) or over the starting item reports nothing.
				stopDrag(from);
				if (to != AdapterView.INVALID_POSITION && to != from && onChanageListener != null) {
					onChanageListener.onChange(from, to);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(dragPosition);
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void stopDrag(int from) {
		View dragged = getChildAt(from - getFirstVisiblePosition());
		if (dragged != null) {
			dragged.setAlpha(1f);
		}
		dragPosition = AdapterView.INVALID_POSITION;
	}
}
