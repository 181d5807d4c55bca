package com.fentario.ctalesalt.android.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The device as the app meets it: the Play Store's billing service, the app's start and the engine's calls. */
public final class Device {
	private Device() {
	}

	/** Puts the Play Store's billing service on the device, where the bridge finds and binds it. */
	public static <T extends PlayStoreBillingService> T installStore(T store) {
		// Registers the component with the bind action's filter, so the package manager resolves
		// the bind intent to it.
		Application application = RuntimeEnvironment.getApplication();
		ComponentName component = new ComponentName(PlayStoreBillingService.PACKAGE, PlayStoreBillingService.class.getName());
		shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(application.getPackageManager()).addIntentFilterForService(component, new IntentFilter(PlayStoreBillingService.BIND_ACTION));
		Intent bind = new Intent(PlayStoreBillingService.BIND_ACTION).setPackage(PlayStoreBillingService.PACKAGE);
		// Binding with this action and package hands back the given store object. A later call
		// replaces it.
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
		return store;
	}

	/** Writes the app's RSA_KEY meta-data, as the manifest of a release build holds it. */
	public static void putRsaKey(String base64PublicKey) {
		Application application = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("RSA_KEY", base64PublicKey);
		// Replaces the whole meta-data bundle, so any other key is dropped. The tests call this
		// before start().
		shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
	}

	/** Starts Main as the host does, through create, start and resume. */
	public static ActivityController<Main> start() {
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).create().start().resume();
		// Runs work posted to the main thread during create, start and resume before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The engine's callbacks so far, once the bridge's background work has ended. */
	public static List<String> engineCalls() throws InterruptedException {
		// Waits at most ten seconds for each unnamed ("Thread-") thread, so calls still running
		// after that are missing. The current thread is skipped because it cannot end while
		// joining itself.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-") && thread != Thread.currentThread()) {
				thread.join(10000);
			}
		}
		List<String> calls = new ArrayList<>();
		// The log lasts for the whole test, so each call returns every engine call so far, not
		// just the new ones.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ctales")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
