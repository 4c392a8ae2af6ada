package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

/**
 * Field values of a section, enumerated by index, in addition to the
 * IFetchFieldValues of the current record.
 *
 */
public interface ISectionValues extends IFetchFieldValues
{
	/**
	 * Returns the number of enumerated field definitions in this collection.
	 */
	public int getFieldCount();

	/**
	 * Returns the field at <code>index</code>.
	 */
	public FieldDefinition getField(int index);

	/**
	 * Returns the corresponding value for the field at the specified index.
	 */
	public CrystalValue getValue(int index) throws FieldFetchException;

}
