package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * Super interface for all data record formatters. A formatter steps through
 * records and provides the values of fields, which are specified by objects
 * derived from IDataField.
 */
public interface IDataRecordFormatter 
{
	/** 
	 * Move the formatter to the next relevant set of fields.
	 */
	public boolean moveNext() throws GeneralException;

	/** 
	 * Requests the value of a field. The IDataField contains information
	 * about the contents to present to the caller.
	 * @param df The field to get.
	 * @return The value of the requested field.
	 */
	public CrystalValue getFieldValue(IDataField df) throws GeneralException;

		
	/**
	 * Get the number of the record currently processed.
	 */
	public int getRecordIndex () throws GeneralException;
}
