/*
 * Base class for tool screens, built on the cloud-bound activity. The tools collection is a JSON
 * array of ids kept in the shared UserData. The title button reads that array, rewrites it and
 * stamps its local modify time, so the next sync of that data set sends the newer copy. isFirst
 * uses a per-tool flag in UiConfig to show the hint popup only once. The popup is positioned after
 * layout and dismissed in onDestroy.
 */
package com.selvebex.mamasecret.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.cloud.CloudSyncActivity;
import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A tool screen: its title bar (back, and the button that adds the tool to the account's tools
 * collection or removes it), its one-time hint, and the sync of its own data set.
 */
public abstract class BaseToolsActivity extends CloudSyncActivity {

	/**
	 * Created by isFirst only, so it stays null on screens whose hint was already shown.
	 */
	private PopupWindow hintWindow;

	/** The id of the data set this screen syncs. */
	protected abstract int getCloudSyncId();

	protected abstract boolean isLocalDataLaterThanCloud();

	protected void onDataOutOfSync() {
		startCloudSync(getCloudSyncId());
	}

	/**
	 * Subclasses call this after setContentView: both ids must be in the layout, because the views
	 * are used without a null check.
	 */
	protected void initTitleButton(final int toolId) {
		findViewById(R.id.tools_back_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		// The label gives the action a tap will take, so "remove" shows while the tool is
		// collected.
		tools_right_tv.setText(isCollected(toolId) ? R.string.tools_collection_remove : R.string.tools_collection_add);
		tools_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserData userData = UserConfig.getUserData();
				JSONArray tools = getToolsCollection();
				// Rebuilds the array without toolId, then adds it back only if it was absent. From
				// [3,5,7], toolId 5 gives [3,7] and toolId 9 gives [3,5,7,9]. Every duplicate copy
				// of toolId is dropped too, and optInt turns any non-numeric entry into 0.
				JSONArray newTools = new JSONArray();
				boolean collected = false;
				for (int i = 0; i < tools.length(); i++) {
					if (tools.optInt(i) == toolId) {
						collected = true;
					} else {
						newTools.put(tools.optInt(i));
					}
				}
				if (!collected) {
					newTools.put(toolId);
				}
				userData.setToolsCollection(newTools.toString());
				// Stamping the modify time is what lets the sync of the tools collection send this
				// copy as the newer one.
				userData.setLastLocalModifyTimeToolsCollection(System.currentTimeMillis());
				// Persists the whole account row, not only the tools column.
				UserConfig.updateUserDataBase(getApplicationContext());
				tools_right_tv.setText(collected ? R.string.tools_collection_add : R.string.tools_collection_remove);
			}
		});
	}

	/**
	 * An unset collection is "", which fails to parse, so a new account reads as an empty array,
	 * as does any malformed value.
	 */
	private JSONArray getToolsCollection() {
		try {
			return new JSONArray(UserConfig.getUserData().getToolsCollection());
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private boolean isCollected(int toolId) {
		JSONArray tools = getToolsCollection();
		for (int i = 0; i < tools.length(); i++) {
			if (tools.optInt(i) == toolId) {
				return true;
			}
		}
		return false;
	}

	/** The first time the tool opens, shows a hint over the view until it is tapped. */
	protected boolean isFirst(int toolId, final View view) {
		if (!UiConfig.isToolFirstOpen(toolId)) {
			return false;
		}
		// The flag is cleared before the popup is shown, so the hint will not show again even if
		// the screen closes before the post runs.
		UiConfig.setToolFirstOpen(toolId, false);
		View hintView = View.inflate(this, R.layout.tools_first_hint, null);
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintWindow.dismiss();
			}
		});
		hintWindow = new PopupWindow(hintView);
		// The window can only be shown once the view is laid out in an attached window.
		view.post(new Runnable() {
			@Override
			public void run() {
				// The screen may have started finishing between post and run, and showing a popup
				// then would fail.
				if (isFinishing()) {
					return;
				}
				int[] location = new int[2];
				view.getLocationInWindow(location);
				// The popup takes the view's exact size and window position, so it covers that
				// view only.
				hintWindow.setWidth(view.getWidth());
				hintWindow.setHeight(view.getHeight());
				hintWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismisses the popup before the activity's window goes away, so the popup is not left
		// attached to a dead window.
		if (hintWindow != null && hintWindow.isShowing()) {
			hintWindow.dismiss();
		}
		super.onDestroy();
	}
}
