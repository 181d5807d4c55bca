/*
 * Checks Security.verifyPurchase with the tests' key pair. A matching signature passes; altered
 * data, another key, empty or null inputs and an undecodable key all give false.
 */
package com.obnetia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fentario.ctalesalt.android.free.Keys;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	private static final String DATA = "{\"productId\":\"gems\",\"purchaseToken\":\"token-1\"}";

	@Test
	public void goodSignaturePasses() throws Exception {
		assertTrue(Security.verifyPurchase(Keys.publicKey(Keys.PAIR), DATA, Keys.sign(Keys.PAIR, DATA)));
	}

	@Test
	public void changedDataWrongKeyOrMissingDataFail() throws Exception {
		String key = Keys.publicKey(Keys.PAIR);
		String signature = Keys.sign(Keys.PAIR, DATA);
		// A fresh pair of the default size; its public key cannot verify a signature made with
		// Keys.PAIR.
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		assertFalse(Security.verifyPurchase(key, DATA.replace("gems", "coins"), signature));
		assertFalse(Security.verifyPurchase(Keys.publicKey(other), DATA, signature));
		assertFalse(Security.verifyPurchase("", DATA, signature));
		// TextUtils.isEmpty treats null as empty, so these stop before any decoding.
		assertFalse(Security.verifyPurchase(key, null, signature));
		assertFalse(Security.verifyPurchase(key, DATA, null));
		// Not decodable as an X.509 key; the exception is caught and reported as false.
		assertFalse(Security.verifyPurchase("not a key", DATA, signature));
	}
}
