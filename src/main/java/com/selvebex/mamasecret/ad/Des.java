/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding. The key comes from the UTF-8 bytes of
 * a string, and the result is Base64 without line breaks.
 */
package com.selvebex.mamasecret.ad;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/** DES/ECB as the uidenc cookie carries it: the text encrypted with the key, in Base64. */
public class Des {

	public String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		// The padding rounds the ciphertext up to a multiple of 8 bytes. For example, 5 bytes of
		// text become 8 bytes, which encode to 12 Base64 characters.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
