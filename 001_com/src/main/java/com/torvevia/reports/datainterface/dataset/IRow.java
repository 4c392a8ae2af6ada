package com.torvevia.reports.datainterface.dataset;

import com.torvevia.reports.datainterface.fields.IField;
import com.dranetor.reports.common.value.CrystalValue;

/** Interface for reading a row. A row provides access to the CrystalValue objects for fields of that row.
 *  @see com.torvevia.reports.datainterface.dataset.IRowSet
 */
public interface IRow
{
	/** Looks up the value associated with the specified field.
	 *  @param pField
	 *  @return CrystalValue object for the specified field.
	 */
	CrystalValue getValue(IField pField);
}
