package com.fentario.ctalesalt.android.free;

import com.android.vending.billing.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app on Robolectric with the Play Store stand-in holding two items, then asks for them in
 * the engine's place and prints what the engine is told: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Prints the log, including the engine calls under "ctales", to the console.
		ShadowLog.stream = System.out;
		PlayStoreBillingService store = Device.installStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
		store.addItem("gems", "Gems", "A bag of gems", "$0.99", 990000, "USD");
		store.addItem("full_game", "Full game", "Every chapter", "$4.99", 4990000, "USD");
		ActivityController<Main> main = Device.start();
		// The return value is ignored. The printed calls are the output.
		com.obnetia.NativeInterface.requestItems(new String[] {"gems", "full_game"}, new String[] {"gems"});
		// Waits for the background work, so the calls print before destroy.
		Device.engineCalls();
		main.pause().stop().destroy();
	}
}
