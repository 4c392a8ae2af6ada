/*
 * Defines fixed database fields that belong to a constant table name and use one key for every
 * name the base constructor takes, exposed as shared static instances such as the physical record
 * number.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.dpom.DataProcessingException;
import com.dranetor.reports.common.value.ValueType;

public class SpecialDatabaseField extends DatabaseField {

	private SpecialDatabaseField(String key, ValueType valueType, int length) throws DataProcessingException {
		super(SpecialDatabaseField.TABLE_NAME, key, key, key, key, valueType, length);
	}
	
	/**
	 * Turns the checked constructor exception into an assertion failure; with assertions disabled
	 * a failed construction returns null instead.
	 */
	private static SpecialDatabaseField createField(String key, ValueType valueType, int length) {
		SpecialDatabaseField specialDatabaseField = null;
		try {
			specialDatabaseField = new SpecialDatabaseField (key, valueType, length);
		} catch (DataProcessingException e) {
			assert(false);
		}
		
		return specialDatabaseField;
	}
	
	private final static String TABLE_NAME = "SpecialTable";
	public static SpecialDatabaseField PHYSICAL_RECORD_NUMBER = SpecialDatabaseField.createField ("PhysicalRecordN", ValueType.int32u, 4);
}
