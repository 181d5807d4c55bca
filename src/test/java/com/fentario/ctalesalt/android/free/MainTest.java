/*
 * Robolectric tests of how the store bridge follows the activity's life. With a store installed, a
 * restore is accepted while Main lives and refused after destroy. Without a store, item, purchase
 * and restore requests are all refused.
 */
package com.fentario.ctalesalt.android.free;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStoreBillingService;
import com.obnetia.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startBindsTheStoreAndDestroyUnbindsIt() throws Exception {
		Device.installStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
		ActivityController<Main> main = Device.start();
		assertTrue(NativeInterface.requestRestore());
		// Lets the restore's background threads end before the activity is torn down.
		Device.engineCalls();
		main.pause().stop().destroy();
		assertFalse(NativeInterface.requestRestore());
	}

	@Test
	public void withoutAStoreTheBridgeRefusesRequests() {
		ActivityController<Main> main = Device.start();
		assertFalse(NativeInterface.requestItems(new String[] {"gems"}, new String[0]));
		assertFalse(NativeInterface.requestPurchase("gems", false, "payload"));
		assertFalse(NativeInterface.requestRestore());
		main.destroy();
	}
}
