package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Connection details: a kind, a user name and password, and attributes in a PropertyBag. isMatch
 * compares against another info, steered by the intent flag.
 */
public interface IConnectionInfo extends IClone
{

	/**
	 * @return PropertyBag The return value.
	 */
	PropertyBag getAttributes();

	/**
	 * @return ConnectionInfoKind The return value.
	 */
	ConnectionInfoKind getKind();

	/**
	 * @return String The return value.
	 */
	String getPassword();

	/**
	 * @return String The return value.
	 */
	String getUserName();

	/**
	 * @return boolean indicating if the match was successful.
	 * @param info The instance with which to compare.
	 * @param intent The matching flag.
	 */
	boolean isMatch( IConnectionInfo info, boolean intent );

	/**
	 * @param attributes The attributes to set.
	 */
	public void setAttributes( PropertyBag attributes );

	/**
	 * @param kind The kind to set.
	 */
	void setKind( ConnectionInfoKind kind );

	/**
	 * @param password The password to set.
	 */
	void setPassword( String password );

	/**
	 * @param userName The userName to set.
	 */
	void setUserName( String userName );

}
