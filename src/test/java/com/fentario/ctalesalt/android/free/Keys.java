/*
 * Builds one 1024-bit RSA key pair when the class loads. Encodes its public key as one-line Base64
 * and signs UTF-8 text with SHA1withRSA into Base64, the format that Security.verifyPurchase
 * decodes and checks.
 */
package com.fentario.ctalesalt.android.free;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** A key pair of the tests' own, standing for the developer's, with which the store signs purchases. */
public final class Keys {
	public static final KeyPair PAIR = generate();

	private Keys() {
	}

	private static KeyPair generate() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			// A static initialiser cannot throw checked exceptions, so a missing RSA provider
			// becomes an unchecked error and the class fails to load.
			throw new IllegalStateException(e);
		}
	}

	public static String publicKey(KeyPair pair) {
		return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public static String sign(KeyPair pair, String data) throws GeneralSecurityException {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
