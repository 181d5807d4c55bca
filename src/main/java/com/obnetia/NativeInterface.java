/*
 * Connects native code to the Google Play in-app billing service, bound as an AIDL service at
 * billing API version 3. init registers three activity callbacks: onCreate binds the service and
 * settles the RSA key, onDestroy unbinds it, and the activity-result callback finishes a purchase
 * flow. Item queries, purchases and restores first check the static service field, then report
 * back only through the native on* callbacks, with item queries and owned-purchase scans running
 * on background threads. requestPurchase stores lastItemId, lastConsumable and
 * lastDeveloperPayload, which the result callback and _processOwnedPurchases read later;
 * requestRestore clears them, and a null lastItemId selects the restore path. A purchase or
 * restore is reported as a success only after _validatePurchase has accepted it.
 */
package com.obnetia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.april.IActivityEvents;
import com.april.ICallback;
import com.april.ICallback1;
import com.april.ICallback3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterface {
	protected static final String LOG_TAG = "cstore";
	protected static final String STORE_NAME = "Google Play Store";

	/**
	 * Billing API version passed as the first argument of every service call.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Request code for the purchase flow; the activity-result callback returns false for any other
	 * code and handles only this one.
	 */
	private static final int REQUEST_CODE = 999;
	/**
	 * Batch size for getSkuDetails: requestItems splits the ID list into chunks of this size, so
	 * 40 IDs become queries of 18, 18 and 4.
	 */
	private static final int MAX_ITEM_REQUESTS = 18;

	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private static final String BILLING_TYPE_INAPP = "inapp";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Local sentinel returned when the result intent has no RESPONSE_CODE extra and when a
	 * bundle's code has an unexpected type; callers treat both cases as a failed response.
	 */
	private static final int BILLING_RESPONSE_RESULT_RESPONSE_ERROR = 4269;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	@SuppressWarnings("unused")
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	@SuppressWarnings("unused")
	private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	@SuppressWarnings("unused")
	private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * Unlike the other error codes, this one sends both the purchase request and the activity
	 * result on to validation instead of to failure.
	 */
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String DETAILS_LIST = "DETAILS_LIST";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String ITEM_ID_LIST = "ITEM_ID_LIST";

	/**
	 * Bound billing service: null until onServiceConnected runs and null again after a disconnect
	 * or onDestroy. Each public request returns false while it is null.
	 */
	private static IInAppBillingService service = null;

	/**
	 * Key handed to the native validator or to Security.verifyPurchase. init sets it to an empty
	 * string or to its argument, and the onCreate callback may replace it.
	 */
	private static String rsaKey = null;
	/**
	 * State of the pending purchase. requestPurchase writes it, and the activity-result callback
	 * and _processOwnedPurchases read it later. A second request before the first finishes
	 * overwrites it.
	 */
	private static String lastItemId = null;
	private static boolean lastConsumable = false;
	private static String lastDeveloperPayload = null;

	/**
	 * Uses the default april activity and passes no key, so the key can only come from manifest
	 * meta-data.
	 */
	public static void init() {
		init(com.april.NativeInterface.aprilActivity);
	}

	public static void init(IActivityEvents activityEvents) {
		init(activityEvents, null);
	}

	public static void init(String rsaKey) {
		init(com.april.NativeInterface.aprilActivity, rsaKey);
	}

	/**
	 * A null or empty argument leaves rsaKey empty. The service is bound only inside the
	 * registered onCreate callback, so it stays null until the activity is created and the
	 * connection completes.
	 */
	public static void init(IActivityEvents activityEvents, String rsaKey) {
		NativeInterface.rsaKey = "";
		if (rsaKey != null && !rsaKey.equals("")) {
			NativeInterface.rsaKey = rsaKey;
		}

		activityEvents.registerOnCreate(new ICallback1<Void, Bundle>() {
			@Override
			public Void execute(Bundle bundle) {
				try {
					// Explicit intent for the Play Store billing service; setPackage limits
					// resolution to that package.
					Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
					serviceIntent.setPackage("com.android.vending");
					// Binds only if the intent resolves to at least one service. Otherwise the
					// callback returns early, which leaves service null so that later requests
					// return false, and the RSA key lookup below is skipped.
					List<ResolveInfo> list = com.april.NativeInterface.activity.getPackageManager().queryIntentServices(serviceIntent, 0);
					if (list != null && !list.isEmpty()) {
						com.april.NativeInterface.activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
					} else {
						Log.e(LOG_TAG, "Could not query service intent for Google Play IAB! Google Play IAB might not be available.");
						return null;
					}

					PackageManager packageManager = com.april.NativeInterface.activity.getPackageManager();
					// Manifest meta-data is read after binding; an RSA_KEY entry replaces any key
					// passed to init.
					ApplicationInfo appInfo = packageManager.getApplicationInfo(com.april.NativeInterface.packageName, PackageManager.GET_META_DATA);
					Bundle metaData = appInfo.metaData;
					if (metaData != null) {
						Object rsaKey = metaData.get("RSA_KEY");
						if (rsaKey != null) {
							NativeInterface.rsaKey = rsaKey.toString();
						}
					}
					if (NativeInterface.rsaKey.equals("")) {
						Log.e(LOG_TAG, "No RSA key specified! Use a <meta-data> tag within <application> with 'RSA_KEY' as name. Or call the init() method with the RSA key as argument.");
					}
				} catch (Throwable t) {
					// Any failure here, such as a missing package from getApplicationInfo, is only
					// logged, and a binding already started stays in place.
					Log.e(LOG_TAG, t.getMessage());
				}

				return null;
			}
		});
		activityEvents.registerOnDestroy(new ICallback<Void>() {
			@Override
			public Void execute() {
				// Unbinds only while connected. Clearing service makes the public requests return
				// false instead of calling an unbound service.
				if (service != null) {
					com.april.NativeInterface.activity.unbindService(serviceConnection);
					service = null;
				}

				return null;
			}
		});
		activityEvents.registerOnActivityResult(new ICallback3<Boolean, Integer, Integer, Intent>() {
			@Override
			public Boolean execute(Integer requestCode, Integer resultCode, Intent data) {
				// Returns false only for other request codes; every result with REQUEST_CODE is
				// consumed and ends in a native purchase callback, either directly or through
				// _processOwnedPurchases, unless no purchase was pending.
				if(requestCode != REQUEST_CODE) {
					return false;
				}

				if (lastItemId == null) {
					Log.e(LOG_TAG, "Purchase not requested, but received onActivityResult()!");
					return true;
				}

				if (data == null) {
					onPurchaseFail(lastItemId, "Cannot process purchase! IAB result data is null!");
					return true;
				}

				// RESULT_CANCELED passes this check; whether the user cancelled is decided from
				// RESPONSE_CODE below.
				if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
					onPurchaseFail(lastItemId, "Unknown activity result code: " + resultCode);
					return true;
				}

				// A missing extra yields the sentinel and is reported as a failure. Bundles from
				// the service are handled differently: there _getResponseCodeFromBundle treats a
				// missing code as OK.
				int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_RESPONSE_ERROR);
				if (responseCode == BILLING_RESPONSE_RESULT_RESPONSE_ERROR) {
					onPurchaseFail(lastItemId, "Purchase system has responded with unexpected result. Make sure your Internet connection is working.");
					return true;
				}

				if (responseCode == BILLING_RESPONSE_RESULT_ERROR) {
					onPurchaseFail(lastItemId, "Purchase system has not responded properly! Make sure your Internet connection is working. Response code: " + responseCode);
					return true;
				} else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
					onPurchaseCancel(lastItemId);
					return true;
				}

				// An already-owned item is not failed. Its returned data is validated like a new
				// purchase, and a success reports alreadyOwned as true.
				boolean itemAlreadyOwned = false;
				if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					Log.i(LOG_TAG, "Purchase intent said that item is already owned. Processing purchase data now to check if this is true. ID: " + lastItemId);
					itemAlreadyOwned = true;
				} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
					onPurchaseFail(lastItemId, "Response code error! Make sure your Internet connection is working. Response code: " + responseCode);
					return true;
				}

				// The purchase was successful or the item is already owned, retrieve the data
				String inAppData = data.getStringExtra(INAPP_PURCHASE_DATA);
				String inAppSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);

				String result = _validatePurchase(lastItemId, lastConsumable, itemAlreadyOwned, lastDeveloperPayload, inAppData, inAppSignature);
				if (result == null) {
					onPurchaseSuccess(lastItemId, itemAlreadyOwned);
				} else {
					Log.w(LOG_TAG, "Error happened during validation of '" + lastItemId + "'! Attempting to process already existing purchases to find possibly find the purchase. Error: " + result);
					// lastItemId is still set, so the scan takes the purchase path: it validates
					// the matching owned entry or ends in onPurchaseFail.
					_processOwnedPurchases();
				}

				return true;
			}
		});
	}

	/**
	 * Returns true once the query thread starts. Results arrive through onItemReceiveSuccess for
	 * each item and then onItemReceiveFinish, or through onItemReceiveFail, which also skips any
	 * remaining batches.
	 */
	public static boolean requestItems(final String[] itemHintIds, final String[] itemHintConsumableIds) {
		if(service == null) {
			Log.e(LOG_TAG, "Google Billing Service not available!");
			return false;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle querySkus = new Bundle();
					ArrayList<String> tempList = new ArrayList<>();
					// Each item's consumable flag is whether its productId appears in
					// itemHintConsumableIds.
					List<String> itemHintConsumableIdsList = Arrays.asList(itemHintConsumableIds);

					// The outer loop steps by 18 and the inner loop stops at the end of the array.
					// For example, 20 IDs give a batch of 18 at i=0 and a batch of 2 at i=18.
					for (int i = 0; i < itemHintIds.length; i += MAX_ITEM_REQUESTS) {
						tempList.clear();
						for (int j=0; j<MAX_ITEM_REQUESTS; ++j) {
							if (i+j >= itemHintIds.length) {
								break;
							}

							tempList.add(itemHintIds[i+j]);
						}

						// The same Bundle and list serve every batch; tempList is cleared and
						// refilled before each query, so each query carries only its own chunk.
						querySkus.putStringArrayList(ITEM_ID_LIST, tempList);

						Bundle skuDetails = service.getSkuDetails(API_VERSION, com.april.NativeInterface.packageName, BILLING_TYPE_INAPP, querySkus);
						// Checked explicitly because _getResponseCodeFromBundle would treat a
						// missing code as OK.
						if (!skuDetails.containsKey(RESPONSE_CODE)) {
							onItemReceiveFail("Response does not contain item list or actual error! Please contact developer and report this issue.");
							return;
						}
						int responseCode = _getResponseCodeFromBundle(skuDetails);
						if (responseCode != BILLING_RESPONSE_RESULT_OK) {
							onItemReceiveFail("Response does not indicate correct behavior! Please contact developer and report this issue. Response code: " + responseCode);
							return;
						}
						if (!skuDetails.containsKey(DETAILS_LIST)) {
							onItemReceiveFail("Connection to server could not be established!");
							return;
						}

						ArrayList<String> responseList = skuDetails.getStringArrayList(DETAILS_LIST);
						for (String thisResponse : responseList) {
							JSONObject object;
							try {
								// An entry that is malformed or missing a field is logged and
								// skipped; the other entries and the finish callback still go out.
								object = new JSONObject(thisResponse);
								String productId = object.getString("productId");
								onItemReceiveSuccess(
									productId,
									object.getString("title"),
									object.getString("description"),
									object.getString("price"),
									object.getLong("price_amount_micros"),
                                    object.getString("price_currency_code"),
									itemHintConsumableIdsList.contains(productId));
							} catch (JSONException e) {
								Log.e(LOG_TAG, e.getMessage());
							}
						}
					}

					// Sent only after every batch succeeds; an empty itemHintIds skips the loop
					// and sends only this.
					onItemReceiveFinish();
				} catch (RemoteException e) {
					String message = e.getMessage();
					if (message == null) {
						message = "Unknown internal error!";
					}

					onItemReceiveFail(message);
				}
			}
		}).start();

		return true;
	}

	/**
	 * Returns true when the Google Play flow has been started or an owned-purchase scan has begun;
	 * returns false when there is no service, the code is not OK, or a remote or send exception
	 * occurs.
	 */
	public static boolean requestPurchase(String itemId, boolean consumable, String developerPayload) {
		if(service == null) {
			Log.e(LOG_TAG, "Google Billing Service not available!");
			return false;
		}

		try {
			// Stored before the service call so the activity-result callback and the
			// owned-purchase scan can match their data to this request.
			lastItemId = itemId;
			lastConsumable = consumable;
			lastDeveloperPayload = developerPayload;

			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, com.april.NativeInterface.packageName, lastItemId, BILLING_TYPE_INAPP, lastDeveloperPayload);
			int responseCode = _getResponseCodeFromBundle(buyIntentBundle);
			if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				// Clearing the payload turns off the payload check in _validatePurchase, so the
				// existing purchase is matched by product ID and signature only.
				lastDeveloperPayload = null;

				if (!lastConsumable) {
					Log.i(LOG_TAG, "Item already owned. Validating now. ID: "+lastItemId);
				} else {
					// For a consumable, validation during the scan also consumes the owned
					// purchase.
					Log.w(LOG_TAG, "Item already owned, but purchase was not consumed. Getting items and consuming now. ID: "+lastItemId);
				}

				_processOwnedPurchases();
				return true;
			} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
				Log.e(LOG_TAG, "Could not create a BUY_INTENT bundle! Please contact developer and report this issue. Response code: " + responseCode);
				return false;
			}

			// Start purchase flow (this brings up the Google Play UI). Result will be delivered through onActivityResult() in this class.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
			if (pendingIntent != null) {
				// Launching with REQUEST_CODE sends the outcome to the activity-result callback
				// registered in init.
				com.april.NativeInterface.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
				return true;
			} else {
				Log.i(LOG_TAG, "BUY_INTENT is null. Attempting to process already existing purchases to find possibly find this purchase.");
				lastDeveloperPayload = null;
				_processOwnedPurchases();
				return true;
			}
		} catch (RemoteException e) {
			Log.e(LOG_TAG, e.getMessage());
		} catch (IntentSender.SendIntentException e) {
			Log.e(LOG_TAG, e.getMessage());
		}

		return false;
	}

	/**
	 * Returns null when the purchase is accepted and an error message otherwise. Steps run in
	 * order: null checks, product ID match, optional payload match, signature check, then
	 * consumption, so a consumable is consumed only after it has passed every check.
	 */
	private static String _validatePurchase(String itemId, boolean consumable, boolean itemAlreadyOwned, String developerPayload, String inAppData, String inAppSignature) {
		if (inAppData == null) {
			return "purchaseData is null!";
		}
		if (inAppSignature == null) {
			return "dataSignature is null!";
		}

		JSONObject object;
		try {
			object = new JSONObject(inAppData);
			// optString returns an empty string for a missing key, so data without a productId
			// fails this match.
			if (!itemId.equals(object.optString("productId"))) {
				return "Item ID does not match!";
			}

			//noinspection ConstantConditions
			if (developerPayload != null && !developerPayload.equals(object.optString("developerPayload"))) {
				return "Payload does not match!";
			}

			// The native validator runs first. A null result means there is no custom validator,
			// and Security.verifyPurchase is used instead. An empty string means the purchase is
			// accepted. Any other string is returned as the error.
			String result = customValidationCallback(rsaKey, inAppSignature, inAppData, itemAlreadyOwned, object.optString("orderId"), object.optString("purchaseToken"), itemId);
			if (result != null) {
				if (!result.equals("")) {
					return result;
				}
			} else {
				// No custom callback for validation. Use Google Play SDK.
				if (!Security.verifyPurchase(rsaKey, inAppData, inAppSignature)) {
					return "Signature verification failed!";
				}
			}

			if (consumable) {
				try {
					// Consumption happens here for new and already-owned purchases alike; restores
					// pass consumable as false and so never consume.
					int responseCode = service.consumePurchase(API_VERSION, com.april.NativeInterface.packageName, object.optString("purchaseToken"));
					if (responseCode != BILLING_RESPONSE_RESULT_OK) {
						return "Could not consume consumable item! Please contact developer and report this issue. Response code: " + responseCode;
					}
				} catch (RemoteException e) {
					return e.getMessage();
				}
			}
		} catch (JSONException e) {
			return "Failed to parse purchase data!";
		}

		return null;
	}

	/**
	 * Pages through owned in-app purchases on a background thread. When lastItemId is set, it
	 * looks for that item and reports onPurchaseSuccess or onPurchaseFail. When it is null, it
	 * collects every entry and validates them all before reporting any restore.
	 */
	private static void _processOwnedPurchases() {
		new Thread(new Runnable() {
			public void run() {
				List<String> itemIds = new ArrayList<>();
				List<String> inAppDatas = new ArrayList<>();
				List<String> inAppSignatures = new ArrayList<>();
				String error = null;
				String continueToken = null;

				// Repeats while no error has occurred and the service returned a continuation
				// token; a null token ends paging after the current page.
				do {
					try {
						Bundle bundle = service.getPurchases(API_VERSION, com.april.NativeInterface.packageName, BILLING_TYPE_INAPP, continueToken);
						int responseCode = _getResponseCodeFromBundle(bundle);
						// A bundle without RESPONSE_CODE counts as OK here, so only the list-key
						// check below catches it.
						if (responseCode != BILLING_RESPONSE_RESULT_OK) {
							error = "Purchase response does not contain item list or actual error! Please contact developer and report this issue. Response code: " + responseCode;
						} else if (!bundle.containsKey(INAPP_PURCHASE_ITEM_LIST) || !bundle.containsKey(INAPP_PURCHASE_DATA_LIST) || !bundle.containsKey(INAPP_DATA_SIGNATURE_LIST)) {
							error = "Data returned from Google doesn't contain required fields!";
						} else {
							ArrayList<String> responseItemIds = bundle.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
							ArrayList<String> responsePurchaseData = bundle.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
							ArrayList<String> responseSignatureList = bundle.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);

							// The purchase path stops at the first matching ID; if the item is not
							// on this page, paging continues and it may appear on a later page.
							if (lastItemId != null) {
								// Looping through all products to find if the item is owned
								for (int i = 0; i < responseItemIds.size(); ++i) {
									if (lastItemId.equals(responseItemIds.get(i))) {
										String result = _validatePurchase(lastItemId, lastConsumable, true, lastDeveloperPayload, responsePurchaseData.get(i), responseSignatureList.get(i));
										if (result == null) {
											onPurchaseSuccess(lastItemId, true);
										} else {
											onPurchaseFail(lastItemId, result);
										}
										return;
									}
								}
							} else {
								// Adding elements to our lists for later restoring.
								for (int i = 0; i < responseItemIds.size(); ++i) {
									itemIds.add(responseItemIds.get(i));
									inAppDatas.add(responsePurchaseData.get(i));
									inAppSignatures.add(responseSignatureList.get(i));
								}
							}

							continueToken = bundle.getString(INAPP_CONTINUATION_TOKEN);
						}
					} catch (Throwable t) {
						error = t.getMessage();
					}
				} while (error == null && continueToken != null);

				// Scenario: We want to validate a purchase that was just purchased.
				if (lastItemId != null) {
					// Reaching here on the purchase path means no page held the item, or paging
					// failed; both end in onPurchaseFail.
					if (error == null) {
						error = "Item is not owned!";
					}
					onPurchaseFail(lastItemId, error);
					return;
				}

				// Scenario: We want to restore purchases.
				// We can finally call the success callback.
				if (error != null) {
					onRestoreFail(error);
					return;
				}

				// Every entry is validated before any success is sent. If the second of three
				// items fails, onRestoreFail names it and no onRestoreSuccess is sent at all.
				for (int i = 0; i < itemIds.size(); ++i) {
					String result = _validatePurchase(itemIds.get(i), false, true, null, inAppDatas.get(i), inAppSignatures.get(i));
					if (result != null) {
						onRestoreFail(result + " - Responsible ID: " + itemIds.get(i));
						return;
					}
				}

				for (String itemId : itemIds) {
					onRestoreSuccess(itemId);
				}
				onRestoreFinish();
			}
		}).start();
	}

	public static boolean requestRestore() {
		if(service == null) {
			Log.e(LOG_TAG, "Google Billing Service not available!");
			return false;
		}

		// Clearing the pending state makes the scan take the restore path and turns off the
		// payload check.
		lastItemId = null;
		lastConsumable = false;
		lastDeveloperPayload = null;

		_processOwnedPurchases();
		return true;
	}

	/**
	 * A missing code counts as OK. Integer and Long codes are returned as int, so a Long 7 gives
	 * 7. Any other type is logged and mapped to the sentinel, which callers treat as not OK.
	 */
	private static int _getResponseCodeFromBundle(Bundle bundle) {
		Object object = bundle.get(RESPONSE_CODE);
		if (object == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (object instanceof Integer) {
			return (Integer)object;
		} else if (object instanceof Long) {
			return (int)(long)(Long)object;
		}

		Log.e(LOG_TAG, "Unexpected type for bundle response code: " + object.getClass().getName());

		return BILLING_RESPONSE_RESULT_RESPONSE_ERROR;
	}

	/**
	 * The single connection used for both binding and unbinding; apart from onDestroy, its two
	 * callbacks are the only code that writes service.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IInAppBillingService.Stub.asInterface(binder);
		}
	};

	public static native String customValidationCallback(String rsaKey, String dataSignature, String purchaseData, boolean itemAlreadyOwned, String orderId, String purchaseToken, String itemId);
	/**
	 * Implemented in native code. requestItems and _processOwnedPurchases call these from
	 * background threads, and the activity-result callback calls them from where the activity
	 * result is delivered.
	 */
	public static native void onItemReceiveSuccess(String id, String title, String description, String price, long priceAmount, String currencyCode, boolean consumable);
	public static native void onItemReceiveCancel();
	public static native void onItemReceiveFail(String error);
	public static native void onItemReceiveFinish();
	public static native void onPurchaseSuccess(String id, boolean alreadyOwned);
	public static native void onPurchaseCancel(String id);
	public static native void onPurchaseFail(String id, String error);
	public static native void onRestoreSuccess(String id);
	public static native void onRestoreCancel();
	public static native void onRestoreFail(String error);
	public static native void onRestoreFinish();
}
