package xt.crm.mobi.o.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Digest and the reversible encoding of the requests' {@code action} field. strcode XORs the UTF-8
 * bytes with a stream drawn from MD5(key) and the position, then writes Base64 in lines of 76
 * characters ending in "\n" (which the callers strip); "DECODE" reverses it.
 */
public class MD {

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String getMD5Str(String str) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(str.getBytes(StandardCharsets.UTF_8))) {
			// Masked to 0..255 so each byte gives exactly two hex digits, e.g. byte -1 gives "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static String strcode(String data, String key, String op) {
		byte[] stream = md5(key.getBytes(StandardCharsets.UTF_8));
		boolean encode = "ENCODE".equals(op);
		byte[] bytes = encode ? data.getBytes(StandardCharsets.UTF_8)
				: Base64.getMimeDecoder().decode(data);
		for (int i = 0; i < bytes.length; i++) {
			// XOR undoes itself, so the same loop encodes and decodes. The 16-byte MD5 repeats,
			// and the byte at position 17 is XORed with stream[1] and 17.
			bytes[i] ^= stream[i % stream.length] ^ i;
		}
		return encode ? Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes)
				: new String(bytes, StandardCharsets.UTF_8);
	}

	private static byte[] md5(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
