package com.dranetor.Utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encodes and decodes the values the viewer exchanges with a report server: URL form encoding
 * over UTF-8, and UTF-8 byte strings read from the record stream.
 */
public class EncoderDecoder {
	private static final String UTF8 = "UTF-8";

	private EncoderDecoder() {}

	/**
	 * @return the value in application/x-www-form-urlencoded form, its characters as UTF-8
	 */
	public static String encode(String value) {
		if (value == null)
			return "";
		try {
			return URLEncoder.encode(value, UTF8);
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * Reverses {@link #encode(String)}.
	 */
	public static String decode(String value) {
		if (value == null)
			return "";
		try {
			return URLDecoder.decode(value, UTF8);
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * @return the string the given UTF-8 bytes stand for
	 */
	public static String utf8Decode(byte[] bytes) {
		try {
			return new String(bytes, UTF8);
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
