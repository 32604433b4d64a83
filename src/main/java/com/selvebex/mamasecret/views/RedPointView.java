/*
 * A red oval TextView badge that stays hidden until it gets a positive count. Its constructor
 * moves the target into a new FrameLayout placed in the target's old slot, so the badge draws over
 * the target. Callers then set its count, size and position.
 */
package com.selvebex.mamasecret.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge on the corner of a target view. The target is wrapped in a FrameLayout in
 * its parent's place, so the badge draws over it.
 */
public class RedPointView extends TextView {

	public RedPointView(Context context, View target) {
		super(context);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		// If the target has no parent yet, the badge is built but never placed, and setPosition
		// then does nothing.
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent != null) {
			int index = parent.indexOfChild(target);
			// The params are read before removeView and given to the frame, so the frame takes the
			// target's exact index and size rules.
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			frame.addView(target);
			frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			parent.addView(frame, index, params);
		}
	}

	/** Shows the count; 0 or less hides the badge. */
	public void setContent(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** The count's text size, in sp; the badge is a circle around it. */
	public void setSizeContent(int size) {
		setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		// The diameter is 1.8 times the text size, in sp, converted to pixels. A size of 10 gives
		// 18sp, which is 36px at a scaled density of 2.
		int diameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size * 1.8f,
				getResources().getDisplayMetrics());
		setMinWidth(diameter);
		setMinHeight(diameter);
	}

	/** Places the badge at the given vertical edge of the target's right side, margin in dp. */
	public void setPosition(int margin, int gravity) {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
					getResources().getDisplayMetrics());
			// Gravity.RIGHT is always added, so only the vertical part of the argument counts. The
			// margin is applied to the top, right and bottom.
			params.gravity = gravity | Gravity.RIGHT;
			params.setMargins(0, px, px, px);
			setLayoutParams(params);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
