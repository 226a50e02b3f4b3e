package com.lanviza.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps small data (the session's AES key and IV) with the app owner's RSA public key, so that
 * only the holder of the private key reads it.
 */
public class PublicKeyEncryptor {

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private final PublicKey publicKey;

	/**
	 * The key is the Base64 text of an X.509 (SubjectPublicKeyInfo) RSA public key; a malformed one
	 * throws here.
	 */
	public PublicKeyEncryptor(String publicKey) throws Exception {
		byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
		this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
	}

	/**
	 * The Base64 text of the data encrypted with the public key.
	 */
	public String encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
