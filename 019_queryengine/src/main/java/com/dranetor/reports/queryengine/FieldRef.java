package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.GroupPath;

/**
 * A field that belongs to a table and can be referenced by name.
 */
public interface FieldRef extends QueryObject , Cloneable {

	/**
	 * Returns the table this field belongs to.
	 */
	ColumnGroup getTable();

	/**
	 * Returns the field name.
	 */
	String getFieldName();

	/**
	 * Returns the text by which the field is referenced in a formula.
	 */
	String getFormulaText();

	/**
	 * Returns the fields referenced by this field.
	 */
	String[] getReferencedFields();

	/**
	 * Returns the alias name.
	 */
	String getAliasName();

	/**
	 * Returns the caption.
	 */
	String getCaption();

	/**
	 * Changes the name of the field.
	 */
	void setName(String newname) throws QueryEngineException;

	/**
	 * Returns the field's type.
	 */
	ColumnKind getFieldType();

	/**
	 * Returns the default value of the field.
	 */
	CrystalValue getDefaultValue() throws QueryEngineException;

	/**
	 * Whether the field is compatible with the argument.
	 */
	boolean isCompatibleWith(ColumnExpression other);

	/**
	 * Returns the formula value of the field.
	 */
	CrystalValue getFormulaValue() throws QueryEngineException;

	/**
	 * Returns the display value of the field.
	 */
	CrystalValue getDisplayValue() throws QueryEngineException;

	/**
	 * Returns the field's descriptor for the given value.
	 */
	FieldDescriptor evaluate(CrystalValue dateOptions) throws QueryEngineException;

	boolean isReadOnly();

	boolean isComputed();

	/**
	 * Converts the field for the given value into a rowset.
	 */
	IRowset convert(CrystalValue parms) throws QueryEngineException;

	Object clone() throws CloneNotSupportedException;

	/**
	 * Creates a field from the given name, formula text and parameters.
	 */
	ColumnDefinition createField(String fieldName, String sourceFormula, QueryParameters parms) throws QueryEngineException;

	/**
	 * Creates an expression from the given name, formula text and parameters.
	 */
	QueryField createExpression(String newFieldName, String formulaText, BoundaryKind table, QueryParameters parms, boolean nullable, boolean isRange, boolean isDesigner, GroupPath value) throws QueryEngineException;

	String getLabel();

	void setLabel(String label) throws QueryEngineException;

	String getFieldDescription();

	void setCaption(String newName) throws QueryEngineException;

	/**
	 * Finds a field by its fully qualified name.
	 */
	ColumnExpression lookupField(String fullyQualifiedName) throws QueryEngineException;

	String getTableName();

	void setDescription(String label);

	/**
	 * Describes a field's precision, size, scale and attributes.
	 */
	public class FieldDescriptor {
		public static final int FLAG_NONE = 0x00;

		public static final int FLAG_1 = 0x01;

		public static final int FLAG_2 = 0x02;

		public static final int FLAG_4 = 0x04;

		public static final int FLAG_8 = 0x08;

		public static final int FLAG_16 = 0x10;

		public int precision = 0;

		public int fieldSize = 0;

		public int scale = 0;

		public int attributes = 0;
	}
}
