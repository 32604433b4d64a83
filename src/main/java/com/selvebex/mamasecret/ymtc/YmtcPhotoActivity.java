/*
 * Parses the urls extra as a JSON array, picks the entry at the ID index and has the shared
 * ImageLoader load it into the ImageView.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bridelin.aniueer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;

/** Shows one picture of a post: the one at "ID" in the "urls" JSON list. A tap closes it. */
public class YmtcPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_photo);
		ImageView photo = (ImageView) findViewById(R.id.ymtc_photo_iv);
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			JSONArray urls = new JSONArray(getIntent().getStringExtra("urls"));
			// Cached in memory and on disk, so reopening the same picture needs no new download. A
			// failed load shows image_empty.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_empty)
					.cacheInMemory(true).cacheOnDisk(true).build();
			// ID defaults to 0, the first picture. A malformed list or an index out of range
			// throws JSONException, which is caught below, and nothing is loaded.
			ImageLoader.getInstance().displayImage(urls.getString(getIntent().getIntExtra("ID", 0)), photo, options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
