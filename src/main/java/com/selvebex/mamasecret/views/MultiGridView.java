/*
 * Makes a GridView measure its full content height, and sends touches that hit no cell to an
 * optional listener.
 */
package com.selvebex.mamasecret.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its cells, for use inside a list row. A touch that lands
 * between cells goes to the OnTouchInvalidPositionListener; returning false lets the row take it.
 */
public class MultiGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		/**
		 * Receives the masked action, such as ACTION_DOWN or ACTION_UP, whatever the parameter's
		 * name says. Its return value becomes onTouchEvent's.
		 */
		boolean onTouchInvalidPosition(int motionEvent);
	}

	private OnTouchInvalidPositionListener mTouchInvalidPositionListener;

	public MultiGridView(Context context) {
		super(context);
	}

	public MultiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPositionListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large lets the grid take the height of all its rows. The shift
		// keeps the size inside the bits a MeasureSpec leaves for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The listener is used only when one is set and the view is enabled. A touch on a cell
		// still goes through GridView's own handling, so item clicks keep working.
		if (mTouchInvalidPositionListener != null && isEnabled()
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			return mTouchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
