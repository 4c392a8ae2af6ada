package com.dranetor.common.keycode;

import java.util.List;

/**
 * The keycodes of an installation: keys are added, checked for their remaining days, saved and
 * loaded, and the properties they grant are read by name for a product.
 */
public interface KeycodeCollection
{
	void Clear();

	void SetKeycode( String keycode ) throws KeycodeException;

	void AddKeycode( String key ) throws KeycodeException;

	void AddKeycode( String key, long keyAddDate ) throws KeycodeException;

	int DaysRemaining( String key ) throws KeycodeException;

	long GetProperty( String propertyName, long productCode ) throws KeycodeException;

	void Save( String path, String jobName ) throws KeycodeException;

	void Load( String path, String jobName ) throws KeycodeException;

	List GetKeys() throws KeycodeException;
}
