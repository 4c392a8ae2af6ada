package com.torvevia.reports.jdbinterface.record;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

/**
 * <p> Represents a table of data that can be opened, whose fields can be fetched and bound,
 * and whose rows can be read.</p>
 */
public interface IRecordSet extends IRecord {

	/**
	 * Open and Close declare no checked exceptions; ReadBuffer is the only method here declared to
	 * throw DBException.
	 */
	public void Open();

	public void Close();

	/**
	 * Returns the field descriptions of the record set as FieldInfo objects.
	 */
	public List<FieldInfo> FetchFields();

	/**
	 * Binds a field of the record set.
	 */
	public Object BindField(FieldBindingInfo fbi);

	/**
	 * Sets the order of the fields in the record set.
	 */
	public void SetFieldOrder(Object[] orderedFields);

	/**
	 * Reads the next row of data.
	 */
	public CrystalValue[] ReadBuffer()  throws DBException;
}
