/*
 * Converts text to and from Base64 of its UTF-8 bytes; MTConfig uses decode on encoded option
 * answers.
 */
package com.welritro.mtrussliband.lib;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The Class StringCodec: the wire encoding (Base64 of UTF-8) of the server's answers. */
public final class StringCodec {

	/** Encodes a text. */
	public static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** Decodes a text. */
	public static String decode(String s) {
		// Surrounding whitespace is trimmed first, and invalid Base64 makes the decoder throw
		// IllegalArgumentException.
		return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
	}
}
