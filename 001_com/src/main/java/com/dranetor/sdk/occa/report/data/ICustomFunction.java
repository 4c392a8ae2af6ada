package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IRepositoryObject;

/**
 * A named formula that is also a repository object.
 */
public interface ICustomFunction extends IFormula, IRepositoryObject
{
	/**
	 * @param name The name to set.
	 */
	void setName( String name );

	/**
	 * @return String The return value.
	 */
	String getName();

}
