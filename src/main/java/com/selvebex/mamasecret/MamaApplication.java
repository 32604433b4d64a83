/*
 * Runs once when the app process starts, before any screen opens. It loads the UI settings and
 * then the account, and gives the shared image loader its default configuration so that every
 * screen can use all three.
 */
package com.selvebex.mamasecret;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;

public class MamaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UiConfig.init(this);
		UserConfig.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
