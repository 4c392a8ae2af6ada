package com.torvevia.reports.datainterface.fields;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;

/**
 * <p>Top level interface for all fields.</p>
 */
public interface IField extends OperandField
{
	/**
	 * Gets the 'friendly' name of the field.
	 *
	 * @return A <code>String</code> object.
	 */
	public String getFriendlyName();

	/**
	 * Gets the description of the field.
	 *
	 * @return A <code>String</code> object.
	 */
	public String getDescription();

    /**
     * Fields with the same definition type instance and equal names give equal keys; see
     * FieldKey.equals.
     */
    public FieldKey getFieldKey();

	/**
	 * <p>Returns the Database Table this field belongs to.</p>
	 */
	public String getTableName();

	public boolean isInUse();

	/**
	 * Identifies whether the field comprises a group key field.
	 *
	 * @return True if this field is a group key field; false if not.
	 */
	public boolean isGroupKeyField();

	/**
	 * Gets the field type.
	 *
	 * @return A <code>ValueType</code> object.
	 */
	public ValueType getValueType();


	/**
	 * <p>Return the FormulaValueType for this FieldType.</p>
	 */
	public ValueType getFormulaValueType();


	public int getLength();
}
