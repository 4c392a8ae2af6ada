package com.torvevia.visualization.common.internal;

import java.util.Base64;

/**
 * Base64 decoding of the serialized values held in the data exchange xml. Line breaks in the text
 * are ignored on decoding.
 */
public final class Base64Coder
{
	private Base64Coder()
	{
	}

	public static byte[] decode( String text )
	{
		return Base64.getMimeDecoder().decode( text );
	}
}
