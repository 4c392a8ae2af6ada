package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IRepositoryObject;

/**
 * A procedure that is also a repository object and carries command text.
 */
public interface ICommandTable extends IProcedure, IRepositoryObject
{

	/**
	 * @return String The return value.
	 */
	String getCommandText();

	/**
	 * @param text The text to set.
	 */
	void setCommandText( String text );

}
