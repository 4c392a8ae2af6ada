package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormat;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.HPageNumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormat;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormat;

import java.util.Date;
import java.util.Locale;

/**
 * This is a class home for all the static methods related to
 * fields.
 */
public final class FieldHelper
{
    /**
     * Creates an IFieldObject using an IField. The FormulaForm is copied
     * into the IFieldObject's DataSourceName and the field's value type
     * is copied into the IFieldObject.
     *
     * @param ifield I field from which the FormulaForm is obtained
     * @return An IFieldObject built from the IField.
     *
     * @throws IllegalArgumentException Thrown if the value parameter is null.
     */
    public static IFieldObject createFieldObject(IField ifield) 
    {
        if (ifield == null)
        {
            throw new IllegalArgumentException();
        }

        // The field takes its value type and data source name straight from the IField; a null
        // type or formula form is passed through unchanged.
        IFieldObject field = new FieldObject();
        field.setFieldValueType(ifield.getType());
        field.setDataSourceName(ifield.getFormulaForm());

        // The formula form is read a second time here rather than cached, so it is compared by
        // value against the literal, which is null-safe on that side.
        if ("HPageNumber".equals(ifield.getFormulaForm()))
        {
            // Horizontal page numbers get their own numeric format and repeat on every horizontal
            // page, so each page shows its own number.
            field.getFieldFormat().setNumericFormat(new HPageNumericFieldFormat());
            field.getFormat().setEnableRepeatOnHorizontalPages(true);
        }
        // Memo fields can hold long text, so the object is allowed to grow vertically instead of
        // clipping it.
        if (ifield.getType() == FieldValueType.persistentMemoField
            || ifield.getType() == FieldValueType.transientMemoField)
        {
            field.getFormat().setEnableCanGrow(true);
        }

        return field;
    }

    /** 
     * Gets a double value from a field's current value.
     * The value can be a Number or a String object.
     * @param value value of the field
     * @return value of field as a double.
     * @throws NumberFormatException If the object is not a recognized type that can be converted to double
     */
    public static double getDoubleValueFromObject(Object value)
    {
        if (value instanceof Number)
        {
            // Double, Integer and Long are all subclasses of Number
            return ((Number)value).doubleValue();
        }
        else if (value instanceof String)
        {
            // Strings are parsed as written; a string that is not a number throws
            // NumberFormatException, the same exception as an unsupported type.
            return Double.parseDouble((String)value);
        }        
        else
        {
            // Null falls through to here, since instanceof is false for null.
            throw new NumberFormatException();
        }
    }

    /**
     * Gets the size (in bytes) that a field-type's value will occupy.
     *
     * @param type field's ValueType
     * @return int - size in bytes of the fieldValueType
     */
    public static int getFieldValueSize(FieldValueType type) 
    {
        int result;
        // Sizes are keyed on the raw numeric value of the type, so any renumbering of
        // FieldValueType must be mirrored here.
        switch  (type.value()) 
        {	
            case  0:
            case  1:
            {
                result =  1;
                break;
            }
            case  2:
            case  3:
            {
                result =  2;
                break;
            }
            case  4:
            case  5:
            {
                result =  4;
                break;
            }
            case  6:
            {
                result =  8;
                break;
            }
            case  7:
            {
                result =  8;
                break;
            }
            case  8:
            {
                result =  2;
                break;
            }
            case  9:
            case  10:
            {
                result =  4;
                break;
            }
            case  11:
            {
                // Type 11 reserves a fixed 512 bytes regardless of the actual string length.
                result =  512;
                break;
            }
            case  15:
            {
                result =  8;
                break;
            }
            default:
            {
                // Types without a fixed size, including 12 to 14 and anything unlisted, report 0
                // bytes; callers must not treat 0 as a real size.
                result =  0; 
                break;
            }
        }
        return result;
    }

    /** Returns the FieldValueType from the passed in Object.
     *
     * This is only looking for simple data types representable
     * by the classes Number, String, Boolean and Date.
     *
     * Any other class will result in an unknown field type being returned.
     *
     * @param value an object
     * @return to Field ValueType that the object supports
     */
    public static FieldValueType  getFieldValueTypeFromObject(Object value)
    {
        // The Double and Integer checks are already covered by Number, so every Number subclass
        // maps to numberField.
        if (value instanceof Number
            || value instanceof Double
            || value instanceof Integer)
        {
            return FieldValueType.numberField;
        }
        else if (value instanceof String)
        {
            return FieldValueType.stringField;
        }
        else if (value instanceof Boolean)
        {
            return FieldValueType.booleanField;
        }
        else if (value instanceof Date)
        {
            return FieldValueType.dateTimeField;
        }

        // Null and any other class end up here as unknownField.
        return FieldValueType.unknownField;
    }
    
    /**
     * Gets an int value from a field's current value.
     * The value can be a Number or a String object.
     * @param value value of the field
     * @return value of field as a int.
     * @throws NumberFormatException If the object is not a recognized type that can be converted to int
     */
    public static int getIntValueFromObject(Object value)
    {
        if (value instanceof Number)
        {
            // Double, Integer and Long are all subclasses of Number
            return ((Number)value).intValue();
        }
        else if (value instanceof String)
        {
            // A Number is truncated toward zero by intValue(), e.g. 3.9 gives 3, and out-of-range
            // longs wrap; a String with a decimal point such as "3.9" instead throws
            // NumberFormatException.
            return Integer.parseInt((String)value);
        }
        else
        {
            throw new NumberFormatException();
        }
    }

    /**
     * Gets an long value from a field's current value.
     * The value can be a Number or a String object.
     * @param value value of the field
     * @return value of field as a long.
     * @throws NumberFormatException If the object is not a recognized type that can be converted to long
     */
    public static long getLongValueFromObject(Object value)
    {
        if (value instanceof Number)
        {
            // Double, Integer and Long are all subclasses of Number
            return ((Number)value).longValue();
        }
        else if (value instanceof String)
        {
            // Like the int variant, a String must hold a whole number; "10.5" throws while a
            // Double of 10.5 yields 10.
            return Long.parseLong((String)value);
        }
        else
        {
            throw new NumberFormatException();
        }
    }
    //
    // Static final Strings for formula forms of fields:
    //
    /** Prefix of formula Field Names */
    public static final String FormulaFieldPrefix1 = "@";
    /** Second character prefix for formula field names */
    public static final String FormulaFieldPrefix2 = "%";
    /** Prefix of Running total field names */
    public static final String RunningTotalFieldPrefix = "#";
    /** Prefix of Parameter field names */
    public static final String ParameterFieldPrefix = "?";
    
    /** start of the formula string */
    public static final String FormulaFormStartStr = "{";
    /**
     * End of the formula string.
     */
    public static final String FormulaFormEndStr = "}";

    /** Prefix and suffix for the formula form of a Summary Field object. The operation type comes between the two. */
    public static final String SummaryOperationStartStr = "(";
    /**
     * The operation type of a summary comes between these two characters.
     */
    public static final String SummaryOperationEndStr = ")";
    
    /**
     * This method will guess the field type based on the string provided
     *
     * @param   FormulaForm the formula form
     * @return  FieldKind.unknownField if no match found or field type
     */
    public static FieldKind guessFieldTypeByFormulaForm(String FormulaForm)
    {
        // A null formula form is treated as length 0 and returns unknownField.
        int length = (null != FormulaForm ? FormulaForm.length() : 0);
        // At least two characters are needed to read the prefix after the opening brace, e.g.
        // "{@Total}" is a formula field; anything in braces without a known prefix counts as a
        // database field.
        if (length > 1)
        {
            if (FormulaForm.charAt(0) == '{')
            {
                switch (FormulaForm.charAt(1))
                {
                    case '@':
                    case '%':
                    {
                        return FieldKind.formulaField;
                    }
                    case '?':
                    {
                        return FieldKind.parameterField;
                    }
                    case '#':
                    {
                        return FieldKind.runningTotalField;
                    }
                    default:
                    {                
                        return FieldKind.DBField;
                    }
                }
            }
        }
        // Group name is tested before special fields and summaries, so "GroupName (...)" is never
        // classed as a summary despite its parentheses.
        if (length > 0)
        {
            if (FormulaForm.startsWith(GroupNameHelper.FormulaFormPrefix))
                return FieldKind.groupNameField;
            if (SpecialFieldHelper.isSpecialField(FormulaForm))
                return FieldKind.specialField;
            
            int index = FormulaForm.indexOf('(');
            int paren = FormulaForm.indexOf(')');

            // Any ')' after the first '(' counts as a summary, e.g. "Sum ({T.F})"; a lone '(' or
            // ")(" does not.
            if (index != -1 && paren > index)
                return FieldKind.summaryField;
            
        }
        return FieldKind.unknownField;
    }
    
    /**
     * Return whether the ValueType passed in is numeric (value types 0 to 7)
     * @param valueType
     * @return whether the valuetype passed in is numeric
     */
    public static boolean isNumericType(FieldValueType valueType)
    {
        // Values 0 to 7 are the numeric types; this range must match the numeric cases in
        // getFieldValueSize and updateFieldFormatWithFieldValueType.
        switch(valueType.value())
		{
			case  0:
			case  1:
			case  2:
			case  3:
			case  4:
			case  5:
			case  6:
            case  7:
            {
                return true;
            }
			default:
            {
                return false;
            }
        }
    }
    
    /**
     * Return whether the ValueType passed in is a date-time type.
     * @param valueType
     * @return true if the ValueType represents a date-time type object
     */
    public static boolean isDateTimeType(FieldValueType valueType)
    {
		// Values 9, 10 and 15 are the date, time and date-time types, the same grouping
		// updateFieldFormatWithFieldValueType uses when creating sub-formats.
		switch(valueType.value())
		{
			case  9:
			case  10:
			case  15:
            {
                return true;
            }
			default:
            {
                return false;
            }
        }
    }
    /**
     * Return whether this SummaryField has an operation that counts items.
     * @param sf a Summary field.
     * @return true for a counting operation. Otherwise returns false.
     */
    public static boolean hasCountingOperation(ISummaryFieldBase sf)
    {
        // These asserts only run with assertions enabled; otherwise a null summary or operation
        // throws NullPointerException at the switch.
        assert(sf != null);
        assert(sf.getOperation() != null);
        switch (sf.getOperation().value())
        {
            case 6:
            case 9:
            {
                return true;                
            }
            default:
            {
                return false;                
            }
        }
    }
    /**
     * return whether the ValueType passed in is a primitive type.
     * If a type cannot be represented by a primitive type in a java.lang class
     * return (false).
     * @param valueType
     * @return true if ValueType is primitive type
     */
    public static boolean isPrimitiveType(FieldValueType valueType)
    {
		// Primitive types are every sized type from getFieldValueSize, i.e. the ones given a
		// non-zero size there.
		switch(valueType.value())
		{
			case  0:
			case  1:
			case  2:
			case  3:
			case  4:
			case  5:
			case  6:
			case  7:
			case  8:
			case  9:
			case  10:
			case  11:
            case  15:
            {
                return true;
            }
			default:
            {
                return false;
            }
        }
    }

    /**
     * Return whether the ValueTypes passed in are compatible.
     * @param valueType
     * @param valueTypeOther
     * @return true if <b>valueTypeOther</b> is compatible with <b>valueType</b> (<b>valueType</b> is source; <b>valueTypeOther</b> is target)
     */
    public static boolean isValueTypeCompatible(FieldValueType valueType, FieldValueType valueTypeOther)
    {
        // Any numeric type is compatible with any other numeric type, e.g. an integer source with
        // a currency target; likewise any date or time type with any other.
        if (FieldHelper.isNumericType(valueType))
            return FieldHelper.isNumericType(valueTypeOther);
        if (FieldHelper.isDateTimeType(valueType))
            return FieldHelper.isDateTimeType(valueTypeOther);
        // All other types must match exactly.
        return  (valueType.value() == valueTypeOther.value());
    }
    
    /**
     * Return whether the ValueType passed in is convertible as a final target type.
     * A string value will only result in a numeric field type if it can be parsed into a double.
     * @param valueType
     * @param value
     * @return true if <b>valueType</b> is convertible to <b>value</b> (<b>valueType</b> is the target; <b>value</b> is the source)
     */
    public static boolean isValueTypeConvertible(FieldValueType valueType, Object value)
    {
        // Null or an unsupported object maps to unknownField and is then only convertible to an
        // unknownField target.
        FieldValueType valueTypeOther = getFieldValueTypeFromObject(value);
        // A numeric target accepts a numeric value, or a string that parses as a double; a
        // non-numeric, non-string value falls through to the later checks and, since numeric types
        // are neither string nor date-time, ends in the exact-match test.
        if (FieldHelper.isNumericType(valueType))
        {
            if (FieldHelper.isNumericType(valueTypeOther))
                return true;
            
            // a string converts to a number only if it parses as one
            if (valueTypeOther == FieldValueType.stringField)
            {
                try
                {
                    Double.parseDouble((String)value);
                    return true;
                }
                catch (NumberFormatException ex)
                {
                    return false;
                }
            }
        }
        // A string target accepts numbers as well as strings, but not booleans or dates.
        if (valueType == FieldValueType.stringField)
        {
            return (FieldHelper.isNumericType(valueTypeOther)
                || valueTypeOther == FieldValueType.stringField);
        }
            
        if (FieldHelper.isDateTimeType(valueType))
            return FieldHelper.isDateTimeType(valueTypeOther);
        
        return  (valueType.value() == valueTypeOther.value());
    }
    
    /**
     * Return if the passed in Field can be used for Grouping.
     * The criteria of what constitutes a group field is:
     * 
     * 1. DBFields that are of a primitive data type are OK
     * 2. Formula fields that are recurring are OK
     * 3. All other fields are not supported
     * 
     * @param field
     * @return true if field can be grouped on
     */
    public static boolean canGroupOn(IField field)
    {
        if (field == null)
            return false;

        // Only database and formula fields can be grouped on; any other field kind, and null,
        // returns false.
        if (field instanceof IDBField)
            return isPrimitiveType(((IDBField)field).getType());
        else if (field instanceof IFormulaField)
            return ((IFormulaField)field).getIsRecurring();
        else
            return false;
    }
    
    /**
     * Make a parameter field's FormulaForm from the name passed in
     * @param parameterFieldName
     * @return parameter field's FormulaForm as a string
     */
    public final static String makeParameterFieldFormulaFormByName(String parameterFieldName)
    {
        // A null name returns null rather than an empty formula form.
        String field = null;
        if (null != parameterFieldName)
        {
            ParameterField pf = new ParameterField();
            pf.setName(parameterFieldName);
            field = pf.getFormulaForm();
        }
        return field;
    }

    /**
     * Checks whether two summary field definitions (SummaryField and RunningTotalField) are the same in meaning.
     * For running totals, this just compares the names, for summary fields it uses the FormulaForm.
     * @param summaryField1
     * @param summaryField2
     * @return true if the summary fields are the same.
     */
    public static boolean isSameSummary(ISummaryFieldBase summaryField1, ISummaryFieldBase summaryField2)
    {
        // Both fields must be of the same kind; mixing a running total and a summary always
        // returns false.
        if (summaryField1 instanceof IRunningTotalField && summaryField2 instanceof IRunningTotalField)
        {
            // Running Total Fields are just names.
            return (summaryField1.getName().equalsIgnoreCase(summaryField2.getName()));
        }
        else if (summaryField1 instanceof ISummaryField && summaryField2 instanceof ISummaryField)
        {
            ISummaryField summary1 = (ISummaryField)summaryField1;
            ISummaryField summary2 = (ISummaryField)summaryField2;

            // FormulaForms have a group in them, so compare it with the correct groups.
            IGroup origGroup1 = summary1.getGroup();
            // The formula form embeds the group, so summary1 briefly takes summary2's group to
            // compare the rest; it is restored straight after, and summary1 is left changed if
            // getFormulaForm throws.
            summary1.setGroup(summary2.getGroup());
            boolean result = summaryField1.getFormulaForm().equalsIgnoreCase(summaryField2.getFormulaForm());
            summary1.setGroup(origGroup1);

            return result;
        }
        else
        {
            // Different summary types are different.
            return false;
        }
    }

    /**
     * Updates a field format with the correct, non-null sub-format
     * for a particular field.
     *
     * @param fieldFormat to update
     * @param valueType of the field
     * @param locale to use in creating formats
     */
    public static  void updateFieldFormatWithFieldValueType(IFieldFormat fieldFormat,
                                                                    FieldValueType valueType,
                                                                    Locale locale)
    {

        assert fieldFormat != null;
        // With assertions off, a null format is ignored rather than failing.
        if (fieldFormat == null)
        {
            return;
        }


        //
        // Gotta insert the proper formatting too
        //
        if (fieldFormat.getCommonFormat() == null)
        {
            // Every field gets a common format, whatever its value type.
            fieldFormat.setCommonFormat(new CommonFieldFormat());
        }

        // Each sub-format is created only if missing, so formats already set by the caller are
        // never overwritten.
        switch (valueType.value())
        {
            case 8:
            {
                if (fieldFormat.getBooleanFormat() == null)
                {
                    fieldFormat.setBooleanFormat(new BooleanFieldFormat());
                }
                break;
            }

            case 11:
            case 12:
            case 13:
            {
                if (fieldFormat.getStringFormat() == null)
                {
                    fieldFormat.setStringFormat(new StringFieldFormat());
                }
                break;
            }

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {

                if (fieldFormat.getNumericFormat() == null)
                {
                    // Decimal places and rounding are set only when the numeric format is newly
                    // created; an existing format keeps its own settings.
                    fieldFormat.setNumericFormat(new NumericFieldFormat(locale));

                    // Implicitly expose currency automagically
                    if (valueType == FieldValueType.currencyField)
                    {
                        fieldFormat.getNumericFormat().setCurrencySymbolFormat(CurrencySymbolType.fixedSymbol);
                    }

                    // Number and currency default to 2 decimals rounded to hundredths, e.g. 1.005
                    // shows with two places; other numeric types default to whole numbers.
                    if (valueType == FieldValueType.numberField || valueType == FieldValueType.currencyField)
                    {
                        // Favor precision (for defaults only...)
                        fieldFormat.getNumericFormat().setNDecimalPlaces(2);
                        fieldFormat.getNumericFormat().setRoundingFormat(RoundingType.roundToHundredth);
                    }
                    else
                    {
                        // Whole numbers by default
                        fieldFormat.getNumericFormat().setNDecimalPlaces(0);
                        fieldFormat.getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
                    }
                }
                break;
            }

            case 9:
            {
                if (fieldFormat.getDateFormat() == null)
                {
                    fieldFormat.setDateFormat(new DateFieldFormat(locale));
                }
                break;
            }

            case 10:
            {
                if (fieldFormat.getTimeFormat() == null)
                {
                    fieldFormat.setTimeFormat(new TimeFieldFormat(locale));
                }
                break;
            }

            // Date-time fields need all three of time, date and date-time formats filled in.
            case  15:
            {
                if (fieldFormat.getTimeFormat() == null)
                {
                    fieldFormat.setTimeFormat(new TimeFieldFormat(locale));
                }
                if (fieldFormat.getDateFormat() == null)
                {
                    fieldFormat.setDateFormat(new DateFieldFormat(locale));
                }
                if (fieldFormat.getDateTimeFormat() == null)
                {
                    fieldFormat.setDateTimeFormat(new DateTimeFieldFormat(locale));
                }

                break;
            }

            // Other types, such as unknown, get only the common format.
            default:
            {
                break;
            }
        }

    }    /* updateFieldFormatWithFieldValueType() */

}
