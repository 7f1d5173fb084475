package com.pelroria.meteoservislib.common;

/**
 * Text codec of the app's hidden strings (MiscUtils.encrypt/decrypt). The hidden strings stay hidden:
 * this build carries no working codec, so both calls refuse and decrypt gives null.
 */
public final class TextCodec {
	/**
	 * No input gives a result; callers must expect UnsupportedOperationException from both
	 * methods.
	 */
	public static String encode(byte[] data) {
		throw new UnsupportedOperationException("hidden strings stay hidden");
	}

	public static byte[] decode(String text) {
		throw new UnsupportedOperationException("hidden strings stay hidden");
	}
}
