/*
 * Robolectric tests of the store bridge reached through com.obnetia.NativeInterface. They run
 * against a PlayStoreBillingService with two catalogue items, and the tests' RSA public key is
 * stored as the app's meta-data. Each test starts Main fresh and calls one request method. It then
 * reads the engine's callbacks from the log with Device.engineCalls and checks which items the
 * store still owns. Purchases are completed by hand in pay, which adds the signed purchase to the
 * store and replays the purchase screen's result.
 */
package com.fentario.ctalesalt.android.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStoreBillingService;
import com.obnetia.NativeInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The store bridge as the engine drives it: item details, purchase and restore. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private PlayStoreBillingService store;
	private ActivityController<Main> main;

	@Before
	public void startWithStore() throws Exception {
		store = Device.installStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()));
		store.addItem("gems", "Gems", "A bag of gems", "$0.99", 990000, "USD");
		store.addItem("full_game", "Full game", "Every chapter", "$4.99", 4990000, "USD");
		// Written before Main starts, so the key is already present when the app looks for it.
		Device.putRsaKey(Keys.publicKey(Keys.PAIR));
		main = Device.start();
	}

	@After
	public void destroy() {
		// Every test ends with Main destroyed; the rejected-answer test restarts Main, so this
		// destroys the new controller.
		main.pause().stop().destroy();
	}

	/**
	 * Ids derive from productId: gems gives orderId order-gems and purchaseToken token-gems, the
	 * token that consumePurchase matches on.
	 */
	private static String purchase(String productId, String payload) throws Exception {
		return new JSONObject().put("orderId", "order-" + productId).put("productId", productId)
			.put("purchaseToken", "token-" + productId).put("developerPayload", payload).toString();
	}

	/** Answers the purchase screen the bridge opened, as the store does once the buyer has paid. */
	private void pay(String data, String signature) throws Exception {
		ShadowActivity activity = shadowOf(main.get());
		// 999 is the request code the bridge launches the purchase screen with; any other code
		// fails here.
		assertEquals(999, activity.getLastIntentSenderRequest().requestCode);
		// Recording the purchase before the result arrives lets a later consume find its token.
		store.addPurchase(data, signature);
		activity.callOnActivityResult(999, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
			.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
	}

	@Test
	public void itemsArriveInBatchesWithTheirConsumableFlagThenFinish() throws Exception {
		List<String> ids = new ArrayList<>(Arrays.asList("gems", "full_game"));
		// 38 extra items make 40 ids, more than the 20 one details query accepts, so the bridge
		// must split the query. 40 successes plus one finish give 41 calls.
		for (int i = 0; i < 38; ++i) {
			ids.add("level_" + i);
			store.addItem("level_" + i, "Level " + i, "One level", "$0.10", 100000, "USD");
		}
		assertTrue(NativeInterface.requestItems(ids.toArray(new String[0]), new String[] {"gems"}));
		List<String> calls = Device.engineCalls();
		assertEquals(41, calls.size());
		assertEquals("onItemReceiveSuccess(gems, Gems, A bag of gems, $0.99, 990000, USD, consumable)", calls.get(0));
		assertEquals("onItemReceiveSuccess(full_game, Full game, Every chapter, $4.99, 4990000, USD, not consumable)", calls.get(1));
		// Index 39 holds level_37, the last id, so order survives the split.
		assertEquals("onItemReceiveSuccess(level_37, Level 37, One level, $0.10, 100000, USD, not consumable)", calls.get(39));
		assertEquals("onItemReceiveFinish()", calls.get(40));
	}

	@Test
	public void rejectedStoreAnswerFailsTheItemRequest() throws Exception {
		// Main is torn down and started again with a store whose details query always answers code
		// 6.
		main.pause().stop().destroy();
		Device.installStore(new PlayStoreBillingService(RuntimeEnvironment.getApplication()) {
			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 6);
				return answer;
			}
		});
		main = Device.start();
		// The request itself is still accepted; the failure arrives only as onItemReceiveFail.
		assertTrue(NativeInterface.requestItems(new String[] {"gems"}, new String[0]));
		assertEquals(Arrays.asList("onItemReceiveFail(Response does not indicate correct behavior! Please contact developer and report this issue. Response code: 6)"), Device.engineCalls());
	}

	@Test
	public void signedPurchaseSucceedsAndIsConsumed() throws Exception {
		// true marks gems consumable, so after a verified purchase the bridge consumes it and the
		// store no longer owns it.
		assertTrue(NativeInterface.requestPurchase("gems", true, "payload-1"));
		String data = purchase("gems", "payload-1");
		pay(data, Keys.sign(Keys.PAIR, data));
		assertEquals(Arrays.asList("onPurchaseSuccess(gems, new)"), Device.engineCalls());
		assertFalse(store.isOwned("gems"));
	}

	@Test
	public void cancelOnThePurchaseScreenIsReported() throws Exception {
		assertTrue(NativeInterface.requestPurchase("gems", true, "payload-1"));
		// RESPONSE_CODE 1 is billing's user-cancelled code, and no purchase is added to the store.
		shadowOf(main.get()).callOnActivityResult(999, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals(Arrays.asList("onPurchaseCancel(gems)"), Device.engineCalls());
	}

	@Test
	public void wrongPayloadOrSignatureDoesNotSucceedNorConsume() throws Exception {
		assertTrue(NativeInterface.requestPurchase("gems", true, "payload-1"));
		String otherPayload = purchase("gems", "payload-2");
		// This data is validly signed but carries payload-2 where payload-1 was requested, so only
		// the payload check can reject it.
		pay(otherPayload, Keys.sign(Keys.PAIR, otherPayload));
		assertEquals(Arrays.asList("onPurchaseFail(gems, Payload does not match!)"), Device.engineCalls());
		assertTrue(NativeInterface.requestPurchase("full_game", true, "payload-3"));
		// The payload matches, but the signature belongs to the other data, so verification fails.
		pay(purchase("full_game", "payload-3"), Keys.sign(Keys.PAIR, otherPayload));
		// Index 1 because the log still holds the first failure.
		assertEquals("onPurchaseFail(full_game, Signature verification failed!)", Device.engineCalls().get(1));
		// Neither failed purchase is consumed, so both stay owned.
		assertTrue(store.isOwned("gems"));
		assertTrue(store.isOwned("full_game"));
	}

	@Test
	public void itemAlreadyOwnedSucceedsAsAlreadyOwned() throws Exception {
		String data = purchase("full_game", "payload-1");
		// Already owned, so getBuyIntent answers code 7 and no purchase screen opens, as the null
		// request below shows.
		store.addPurchase(data, Keys.sign(Keys.PAIR, data));
		assertTrue(NativeInterface.requestPurchase("full_game", false, "payload-2"));
		assertNull(shadowOf(main.get()).getLastIntentSenderRequest());
		assertEquals(Arrays.asList("onPurchaseSuccess(full_game, already owned)"), Device.engineCalls());
	}

	@Test
	public void restoreReportsEverySignedPurchaseWithoutConsuming() throws Exception {
		for (String id : new String[] {"gems", "full_game"}) {
			String data = purchase(id, "payload");
			store.addPurchase(data, Keys.sign(Keys.PAIR, data));
		}
		assertTrue(NativeInterface.requestRestore());
		// The order follows the store's insertion order, which its LinkedHashMap keeps.
		assertEquals(Arrays.asList("onRestoreSuccess(gems)", "onRestoreSuccess(full_game)", "onRestoreFinish()"), Device.engineCalls());
		assertTrue(store.isOwned("gems"));
	}

	@Test
	public void oneBadSignatureFailsTheWholeRestore() throws Exception {
		String gems = purchase("gems", "payload");
		store.addPurchase(gems, Keys.sign(Keys.PAIR, gems));
		// full_game carries the signature of gems' data. The restore reports only the one failure
		// naming full_game, with no success or finish, not even for gems.
		store.addPurchase(purchase("full_game", "payload"), Keys.sign(Keys.PAIR, gems));
		assertTrue(NativeInterface.requestRestore());
		assertEquals(Arrays.asList("onRestoreFail(Signature verification failed! - Responsible ID: full_game)"), Device.engineCalls());
	}
}
