// Small replacement for the devsmart HorizontalListView, which no registry serves: an AdapterView
// that lays its adapter's items out in one row, scrolls it sideways with a finger, and reports a
// tap to its OnItemClickListener. The row is built from the adapter's count when it lays out.
package com.devsmart.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Creates a view for every adapter item at layout and scrolls only while a finger drags. The
 * devsmart view differs: it builds only the visible children, recycles off-screen ones through the
 * adapter, and keeps scrolling after a fling. This stub passes no view to reuse and has no fling.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int rowWidth;
	private float downX;
	private int downScroll;
	private boolean dragging;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (getChildCount() != adapter.getCount()) {
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				addViewInLayout(child, -1, new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT), true);
			}
		}
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		rowWidth = x;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downScroll = getScrollX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (downX - event.getX());
			dragging |= Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging) {
				scrollTo(Math.max(0, Math.min(downScroll + dx, rowWidth - getWidth())), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				int x = (int) event.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
					}
				}
			}
			break;
		}
		return true;
	}
}
