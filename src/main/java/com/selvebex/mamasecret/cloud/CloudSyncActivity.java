/*
 * Binds to CloudSyncService for its whole lifetime: it binds in onCreate and unbinds in onDestroy.
 * The service reference arrives asynchronously through the connection, so it is null until
 * onServiceConnected runs. Subclasses check isServiceBind before calling startCloudSync and
 * override onCloudSyncFinished to react when a sync ends.
 */
package com.selvebex.mamasecret.cloud;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A screen bound to the app's cloud sync service. startCloudSync runs one data set's sync off the
 * main thread and then calls onCloudSyncFinished on the main thread.
 */
public class CloudSyncActivity extends Activity {

	// Read from the worker threads that start syncs.
	private volatile CloudSyncService mCloudSyncService;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only the service's own binder type gives a reference; any other binder leaves the
			// field null.
			if (service instanceof CloudSyncService.CloudSyncBinder) {
				mCloudSyncService = ((CloudSyncService.CloudSyncBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mCloudSyncService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BIND_AUTO_CREATE starts the service if it is not running. The call returns before the
		// connection exists.
		bindService(new Intent(this, CloudSyncService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bind in onCreate. The field is cleared afterwards, so isServiceBind
		// reports false from then on.
		unbindService(mConnection);
		mCloudSyncService = null;
		super.onDestroy();
	}

	protected boolean isServiceBind() {
		return mCloudSyncService != null;
	}

	protected void startCloudSync(int cloudSyncId) {
		// The service calls the listener, and the listener forwards to this activity's overridable
		// hook with the same id.
		mCloudSyncService.startCloudSync(cloudSyncId, new CloudSyncService.OnCloudSyncListener() {
			@Override
			public void onCloudSyncFinished(int cloudSyncId) {
				CloudSyncActivity.this.onCloudSyncFinished(cloudSyncId);
			}
		});
	}

	/**
	 * Does nothing by default.
	 */
	protected void onCloudSyncFinished(int cloudSyncId) {
	}
}
