package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.GeneralException;

/**
 * A view offered by some formatters, to get a few more specialized information. 
 */
public interface IDataRecordFormatter2 extends IDataRecordFormatter
{
	/**
	 * Is a particular group level active.
	 * @param groupLevel the group level to check.
	 */
	public boolean isGroupLevelActive(int groupLevel) throws GeneralException;

}
