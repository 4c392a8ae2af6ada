package com.dranetor.common.keycode;

/**
 * Decodes one keycode: SetKey takes the key text, and its properties are then read by number.
 */
public interface KeyDecoder
{
	void SetKey( String key ) throws KeycodeException;

	void Clear();

	Object GetProperty( int property ) throws KeycodeException;

	int GetIntProperty( int property ) throws KeycodeException;
}
