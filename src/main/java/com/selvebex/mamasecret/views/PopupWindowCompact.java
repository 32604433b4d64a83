/*
 * Sets up a focusable PopupWindow in its constructor; everything else is PopupWindow's own
 * behaviour.
 */
package com.selvebex.mamasecret.views;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A focusable PopupWindow with a transparent background, so that the back key and a touch
 * outside close it on every Android version.
 */
public class PopupWindowCompact extends PopupWindow {

	public PopupWindowCompact(View contentView, int width, int height) {
		super(contentView, width, height, true);
		// Colour 0 is fully transparent, so the background draws nothing around the content.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
