/*
 * Builds a screen from a title bar and a WebView and fills both from intent extras; the back icon
 * finishes the activity.
 */
package com.selvebex.mamasecret.ymkk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.views.TitleView;

/** Shows the page at the "url" extra under the "title" extra. */
public class YmkkWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymkk_webview);
		TitleView titleView = (TitleView) findViewById(R.id.ymkk_webview_title);
		titleView.setTitle(getIntent().getStringExtra("title"));
		titleView.updateLeftButton(R.drawable.ymkk_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.ymkk_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
