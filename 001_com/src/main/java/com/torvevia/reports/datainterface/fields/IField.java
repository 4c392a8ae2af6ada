package com.torvevia.reports.datainterface.fields;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.OperandField;

/**
 * <p>Top level interface for all fields.</p>
 */
public interface IField extends OperandField
{
	/**
	 * Gets the name of the field.
	 *
	 * @return A <code>String</code> object.
	 */
	public String getName();

	/**
	 * Gets the name of the field as shown to the user.
	 *
	 * @return A <code>String</code> object.
	 */
	public String getDisplayName();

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
	 * Gets the field type.
	 *
	 * @return A <code>ValueType</code> object.
	 */
	public ValueType getValueType();


	/**
	 * Gets the base type of the field (the element type of a range or array type).
	 */
	public ValueType getBaseValueType();

	/**
	 * <p>Return the FormulaValueType for this FieldType.</p>
	 */
	public FormulaValueType getFormulaValueType();

	/**
	 * Whether the field's value is held in the constant record (constant formulas and constant
	 * values) rather than read from the row. Fields that do not say otherwise are not.
	 */
	public default boolean isAggregate() {
		return false;
	}
}
