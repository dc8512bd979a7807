/*
 * Turns a hex string into bytes and decrypts them with AES in CBC mode under a key and IV fixed in
 * the class; the result keeps any trailing zero bytes.
 */
package com.fenvivo.ilikehdtv4;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Reads the stream URLs that the server sends: hex text of AES/CBC with zero padding.
public class MCrypt {

	private final IvParameterSpec ivspec = new IvParameterSpec("kanedaAppStreamV".getBytes());
	private final SecretKeySpec keyspec = new SecretKeySpec("kanedaAppStreamK".getBytes(), "AES");

	public byte[] decrypt(String code) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(code));
	}

	/**
	 * Two hex digits per byte: "0aff" gives {0x0a, (byte) 0xff}. An odd last digit is ignored, and
	 * a non-hex pair throws NumberFormatException.
	 */
	private static byte[] hexToBytes(String str) {
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return buffer;
	}
}
