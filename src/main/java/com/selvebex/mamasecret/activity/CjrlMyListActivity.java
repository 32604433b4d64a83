/*
 * Lists the account's check-ups as yyyy-MM-dd dates. It queries the provider's check-up table for
 * the current account's id and turns each row's millisecond time into a date string. Unlike the
 * tool screens, it does not sync.
 */
package com.selvebex.mamasecret.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.data.CjrlData;
import com.selvebex.mamasecret.provider.Provider;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;

import java.util.ArrayList;

/** The account's stored check-ups, one row each with its date. */
public class CjrlMyListActivity extends Activity {

	private ListView cjrl_mylist_lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cjrl_mylist);
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.cjrl_mycj_tv));
		// The right title button is hidden: this list offers no add or remove.
		findViewById(R.id.tools_right_tv).setVisibility(View.GONE);
		findViewById(R.id.tools_back_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cjrl_mylist_lv = (ListView) findViewById(R.id.cjrl_mylist_lv);
		// When the adapter has no rows, the list shows this text view in their place.
		cjrl_mylist_lv.setEmptyView(findViewById(R.id.cjrl_mylist_empty_tv));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<String> dates = new ArrayList<String>();
		// Rows are filtered by the account's id as text. An id of 0 from an unset account matches
		// only rows stored with uuid 0.
		Cursor cursor = getContentResolver().query(Provider.CjrlColumns.CONTENT_URI, null,
				Provider.CjrlColumns.UUID + " = ?", new String[] { String.valueOf(UserConfig.getUserData().getAddingId()) },
				Provider.CjrlColumns.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			for (CjrlData data : CjrlData.getDataListFromCursor(cursor)) {
				// Each time is millisecond text parsed to a long before it is formatted.
				dates.add(CommonUtil.LongTime2StringTime("yyyy-MM-dd", Long.valueOf(data.getTime())));
			}
			cursor.close();
		}
		// A new adapter replaces the old one each time, so the rows are never merged with earlier
		// ones.
		cjrl_mylist_lv.setAdapter(new ArrayAdapter<String>(this, R.layout.cjrl_mylist_item, dates));
	}
}
