/*
 * Stand-in for the Play Store's billing service: a catalogue and the owned purchases, answered with
 * the response codes and bundle keys of billing version 3. It answers unpaid: nothing is owned and
 * no purchase completes until the caller itself adds a signed purchase (addPurchase).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	public static final String PACKAGE = "com.android.vending";
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	/** The most ids one details query may hold. */
	private static final int MAX_SKUS = 20;

	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	/** Product id to its details JSON. */
	private final Map<String, String> catalogue = new LinkedHashMap<>();
	/** Product id to its purchase data, signature and purchase token. */
	private final Map<String, String[]> owned = new LinkedHashMap<>();

	public PlayStoreBillingService(Context context) {
		this.context = context;
	}

	public synchronized void addItem(String productId, String title, String description, String price, long priceAmountMicros, String currencyCode) throws JSONException {
		catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp").put("title", title)
			.put("description", description).put("price", price).put("price_amount_micros", priceAmountMicros)
			.put("price_currency_code", currencyCode).toString());
	}

	/** Records a purchase as owned, as the purchase screen does when the buyer pays. */
	public synchronized void addPurchase(String purchaseData, String signature) throws JSONException {
		JSONObject purchase = new JSONObject(purchaseData);
		owned.put(purchase.getString("productId"), new String[] {purchaseData, signature, purchase.optString("purchaseToken")});
	}

	public synchronized boolean isOwned(String productId) {
		return owned.containsKey(productId);
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (ids == null || ids.size() > MAX_SKUS) {
			result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		} else {
			ArrayList<String> details = new ArrayList<>();
			for (String id : ids) {
				if (catalogue.containsKey(id)) {
					details.add(catalogue.get(id));
				}
			}
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
		}
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!catalogue.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
		} else if (owned.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
		} else {
			Intent screen = new Intent(PACKAGE + ".billing.PURCHASE").setPackage(PACKAGE);
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return result;
	}

	/**
	 * Ignores continuationToken and returns every owned purchase in one answer without
	 * INAPP_CONTINUATION_TOKEN, unlike the Play Store, which can split a long list across calls.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> ids = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			ids.add(purchase.getKey());
			data.add(purchase.getValue()[0]);
			signatures.add(purchase.getValue()[1]);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ids);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
			if (purchase.getValue()[2].equals(purchaseToken)) {
				owned.remove(purchase.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
