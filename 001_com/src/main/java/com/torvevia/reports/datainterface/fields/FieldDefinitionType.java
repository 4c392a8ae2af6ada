package com.torvevia.reports.datainterface.fields;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>The field type of an IField.</p>
 */
public final class FieldDefinitionType
{
	//Declare constants.
	public static final int UNKNOWN_CODE = -1; // An unknown Field Type
	public static final int DATABASE_CODE = 0; // A field which resides in the database that the report uses
	public static final int FORMULA_CODE = 1; // A field which is defined using a Formula.
	public static final int SUMMARY_CODE = 2; // A field which is defined using a Summary.
	public static final int SPECIAL_VARIABLE_CODE = 3; // A Special Variables for the report. E.g. Page Number
	public static final int GROUP_NAME_CODE = 4; // A field which represents a group name.
	public static final int PARAMETER_CODE = 5; // A field which is a parameter.
	/**
	 * Codes 6 to 8 are not assigned; fromCode sends them to its default branch.
	 */
	public static final int RUNNING_TOTAL_CODE = 9; // A field which is a running total.
	public static final int SQL_EXPRESSION_CODE = 10; // A field which is a SQL expression.
	public static final int CUSTOM_FUNCTION_CODE = 11; //A field which represents a custom function.

	//Declare fields.
	public static final FieldDefinitionType UNKNOWN = new FieldDefinitionType ( UNKNOWN_CODE, "Unknown" );
	public static final FieldDefinitionType DATABASE = new FieldDefinitionType ( DATABASE_CODE, "Database" );
	public static final FieldDefinitionType FORMULA = new FieldDefinitionType ( FORMULA_CODE, "Formula" );
	public static final FieldDefinitionType SUMMARY = new FieldDefinitionType ( SUMMARY_CODE, "Summary" );
	public static final FieldDefinitionType SPECIAL_VARIABLE = new FieldDefinitionType ( SPECIAL_VARIABLE_CODE, "Special Variable" );
	public static final FieldDefinitionType GROUP_NAME = new FieldDefinitionType ( GROUP_NAME_CODE, "Group Name" );
	public static final FieldDefinitionType PARAMETER = new FieldDefinitionType ( PARAMETER_CODE, "Parameter" );
	public static final FieldDefinitionType RUNNING_TOTAL = new FieldDefinitionType ( RUNNING_TOTAL_CODE, "Running Total" );
	public static final FieldDefinitionType SQL_EXPRESSION = new FieldDefinitionType ( SQL_EXPRESSION_CODE, "SQLExpression" );
	public static final FieldDefinitionType CUSTOM_FUNCTION =new FieldDefinitionType ( CUSTOM_FUNCTION_CODE, "Custom Function" );
	
	private final String name;
	private final int code;

	/**
	 * Constructor.
	 *
	 * @param pCode  A <code>int</code> code.
	 * @param pName  The display name.
	 */
	private FieldDefinitionType ( final int pCode, final String pName )
	{
		super();

		// The constructor is private, so the constants are the only instances for known codes. No
		// equals is defined, and FieldKey.equals compares types with ==.
		name = pName;
		code = pCode;
	}

	/**
	 * Parses the code to yield a constant.
	 *
	 * @param pCode  A <code>int</code> code.
	 * @return A <code>FieldDefinitionType</code> object.
	 */
	public static final FieldDefinitionType fromCode ( final int pCode )
	{
		final FieldDefinitionType fieldDefinitionType;

		switch ( pCode )
		{
			// -1 is a real code that maps to the shared UNKNOWN constant, unlike codes that reach
			// the default branch.
			case UNKNOWN_CODE:
				fieldDefinitionType = FieldDefinitionType.UNKNOWN;
				break;
			case DATABASE_CODE:
				fieldDefinitionType = FieldDefinitionType.DATABASE;
				break;
			case SQL_EXPRESSION_CODE:
				fieldDefinitionType = FieldDefinitionType.SQL_EXPRESSION;
				break;
			case FORMULA_CODE:
				fieldDefinitionType = FieldDefinitionType.FORMULA;
				break;
			case SUMMARY_CODE:
				fieldDefinitionType = FieldDefinitionType.SUMMARY;
				break;
			case SPECIAL_VARIABLE_CODE:
				fieldDefinitionType = FieldDefinitionType.SPECIAL_VARIABLE;
				break;
			case GROUP_NAME_CODE:
				fieldDefinitionType = FieldDefinitionType.GROUP_NAME;
				break;
			case PARAMETER_CODE:
				fieldDefinitionType = FieldDefinitionType.PARAMETER;
				break;
			case RUNNING_TOTAL_CODE:
				fieldDefinitionType = FieldDefinitionType.RUNNING_TOTAL;
				break;
			case CUSTOM_FUNCTION_CODE:
				fieldDefinitionType = FieldDefinitionType.CUSTOM_FUNCTION;
				break;
			default:
				// Flags codes 6 to 8 and anything outside -1 to 11.
				CrystalAssert.ASSERT ( false );
				// A new instance is made on every call. It is not == to UNKNOWN or to another
				// result for the same code, so FieldKeys built from it never match.
				fieldDefinitionType = new FieldDefinitionType ( pCode, "New Unknown Field Definition Type" );
				break;
		}

		return fieldDefinitionType;
	}

	/**
	 * <p>Returns the integer code for this <code>FieldDefinitionType</code>.
	 *    This code is the unique identifier for this object.</p>
	 */
	public int getCode()
	{
		return code;
	}

	/**
	 * <p>Returns the String name for this FieldType.  The name can be used to display
	 *    this FieldType within a user interface.</p>
	 */
	public String toString()
	{

		return name;
	}
}
