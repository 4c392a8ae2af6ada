package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.GeneralException;

/**
 * A view offered by some formatters, to get a few more specialized information. 
 */
public interface IDataRecordFormatter2 extends IDataRecordFormatter
{
	/**
	 * Seek a particular record.
	 * @param recordNum the 0-based number of the record to seek.
	 */
	public boolean seekRecord(int recordNum) throws GeneralException;

}
