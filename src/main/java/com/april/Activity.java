/*
 * Android activity base that publishes itself in NativeInterface's static fields as soon as it is
 * constructed. In onCreate it records the package name and version name, then passes the lifecycle
 * events it overrides to callbacks that plug-ins register through IActivityEvents. Create
 * callbacks must be registered before onCreate runs, or they miss it. Result callbacks are tried
 * in registration order until one claims the result.
 */
package com.april;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Activity extends android.app.Activity implements IActivityEvents {
	protected static final String LOG_TAG = "april";

	private final List<ICallback1<Void, Bundle>> onCreateCallbacks = new ArrayList<>();
	private final List<ICallback<Void>> onDestroyCallbacks = new ArrayList<>();
	private final List<ICallback3<Boolean, Integer, Integer, Intent>> onActivityResultCallbacks = new ArrayList<>();

	/** Published here, since a subclass's constructor may already hand the activity to plug-ins. */
	public Activity() {
		NativeInterface.activity = this;
		NativeInterface.aprilActivity = this;
	}

	@Override
	public void registerOnCreate(ICallback1<Void, Bundle> callback) {
		onCreateCallbacks.add(callback);
	}

	@Override
	public void registerOnDestroy(ICallback<Void> callback) {
		onDestroyCallbacks.add(callback);
	}

	@Override
	public void registerOnActivityResult(ICallback3<Boolean, Integer, Integer, Intent> callback) {
		onActivityResultCallbacks.add(callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeInterface.packageName = getPackageName();
		try {
			// If the lookup fails, versionName keeps its previous value (initially empty) and the
			// error is only logged.
			NativeInterface.versionName = getPackageManager().getPackageInfo(NativeInterface.packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, e.toString());
		}
		// These run after super.onCreate and after both package fields are set, so callbacks can
		// read them.
		for (ICallback1<Void, Bundle> callback : onCreateCallbacks) {
			callback.execute(savedInstanceState);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroy callbacks run before super.onDestroy, while the activity is still whole.
		for (ICallback<Void> callback : onDestroyCallbacks) {
			callback.execute();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (ICallback3<Boolean, Integer, Integer, Intent> callback : onActivityResultCallbacks) {
			// The first callback that returns true claims the result, so later callbacks and the
			// superclass never see it.
			if (callback.execute(requestCode, resultCode, data)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
