package com.dranetor.common.keycode;

import java.util.Date;
import java.util.List;

/**
 * Decodes one keycode: SetKey takes the key text, and its product, expiry and feature properties
 * are then read by name.
 */
public interface KeyDecoderV2
{
	void SetKey( String rawKey ) throws KeycodeException;

	void Clear();

	boolean IsExpired() throws KeycodeException;

	long GetProduct() throws KeycodeException;

	long GetProperty( String propName ) throws KeycodeException;

	boolean hasProperty( String propName );

	Date LongToDate( long dateAsLong );

	long GetDatabaseVersion();

	List GetAllKnownFeatures();

	List GetFeatures();
}
