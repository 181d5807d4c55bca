package com.obnetia;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks the store's signature of purchase data against the app's public key. */
public class Security {
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	/**
	 * The key is a Base64 X.509 RSA public key, the signature a Base64 SHA1withRSA signature of the
	 * data. False on missing data or any failure.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// TextUtils.isEmpty counts null as empty, so a null or empty argument returns false before
		// any decoding.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(NativeInterface.LOG_TAG, "Purchase verification failed: key, data or signature missing!");
			return false;
		}
		try {
			// A malformed key throws from the decode or the key parsing. The catch below turns
			// that into false.
			PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			// The signature covers these exact UTF-8 bytes, so the signer must hash the same
			// encoding.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			// A signature that fails to decode, or has the wrong shape for verify, also ends in
			// the catch.
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.e(NativeInterface.LOG_TAG, "Purchase verification failed: signature does not match!");
		} catch (Exception e) {
			Log.e(NativeInterface.LOG_TAG, "Purchase verification failed: " + e);
		}
		return false;
	}
}
