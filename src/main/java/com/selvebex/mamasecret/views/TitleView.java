/*
 * Inflates a title bar layout into itself, keeps references to its parts and offers a setter for
 * each. Colours come from resources at construction, and updateUI can replace them together.
 */
package com.selvebex.mamasecret.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.aniueer.R;

/**
 * The title bar every screen draws itself: a left image button, a centred title, a right text
 * button and a divider below.
 */
public class TitleView extends LinearLayout {

	private View mBar;
	private ImageButton mLeftButton;
	private TextView mTitle;
	private Button mRightButton;
	private View mDivider;

	public TitleView(Context context) {
		// Passing null attrs makes both constructors inflate and colour the bar the same way.
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
		mBar = findViewById(R.id.title_bar);
		mLeftButton = (ImageButton) findViewById(R.id.title_left_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		mRightButton = (Button) findViewById(R.id.title_right_btn);
		mDivider = findViewById(R.id.title_divider);
		// Applied here so the bar is coloured before any screen calls updateUI. The left button's
		// icon is never recoloured.
		updateUI(getResources().getColor(R.color.title_text_color), getResources().getColor(R.color.title_bg_color));
	}

	public void updateUI(int textColor, int backgroundColor) {
		// Only the inner bar gets the background, not this LinearLayout, so the divider below
		// keeps its own look.
		mBar.setBackgroundColor(backgroundColor);
		mTitle.setTextColor(textColor);
		mRightButton.setTextColor(textColor);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleFont(int style) {
		mTitle.setTypeface(Typeface.defaultFromStyle(style));
	}

	public void setDeviderVisibility(int visibility) {
		mDivider.setVisibility(visibility);
	}

	public void updateLeftButton(int resId, View.OnClickListener listener) {
		mLeftButton.setImageResource(resId);
		mLeftButton.setOnClickListener(listener);
		// Setting an icon also shows the left button. The right button's update leaves its
		// visibility alone.
		mLeftButton.setVisibility(View.VISIBLE);
	}

	public void updateRightButton(String text, View.OnClickListener listener) {
		mRightButton.setText(text);
		mRightButton.setOnClickListener(listener);
	}

	public void setLeftButtonVisibility(int visibility) {
		mLeftButton.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}

	public void setRightButtonEnabled(boolean enabled) {
		mRightButton.setEnabled(enabled);
		// A disabled right button is dimmed to 40% opacity as well as made unclickable; enabling
		// restores full opacity.
		mRightButton.setAlpha(enabled ? 1f : 0.4f);
	}
}
