package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.definition.BooleanFieldFormat;
import com.jalrolor.sdk.occa.report.definition.CommonFieldFormat;
import com.jalrolor.sdk.occa.report.definition.CurrencySymbolType;
import com.jalrolor.sdk.occa.report.definition.DateFieldFormat;
import com.jalrolor.sdk.occa.report.definition.DateTimeFieldFormat;
import com.jalrolor.sdk.occa.report.definition.FieldObject;
import com.jalrolor.sdk.occa.report.definition.HPageNumericFieldFormat;
import com.jalrolor.sdk.occa.report.definition.IFieldFormat;
import com.jalrolor.sdk.occa.report.definition.IFieldObject;
import com.jalrolor.sdk.occa.report.definition.NumericFieldFormat;
import com.jalrolor.sdk.occa.report.definition.RoundingType;
import com.jalrolor.sdk.occa.report.definition.StringFieldFormat;
import com.jalrolor.sdk.occa.report.definition.TimeFieldFormat;

import java.util.Date;
import java.util.Locale;

/**
 * This class adds all misc field related functionalities and wraps up many field related implementation details.
 */
public final class FieldHelper {

    public final static String FormulaFieldPrefix1 = "@";
    public final static String FormulaFieldPrefix2 = "%";
    public final static String RunningTotalFieldPrefix = "#";
    public final static String ParameterFieldPrefix = "?";
    public final static String FormulaFormStartStr = "{";
    public final static String FormulaFormEndStr = "}";
    public final static String SummaryOperationStartStr = "(";
    public final static String SummaryOperationEndStr = ")";

    /**
     * Create a field object based on the information of the given field.
     * <pre> If there is uncompleted or corrupted field information, this internal
     * helper function will not try to fill in the holes by deducing the info from
     * the underlying dataSupplier, nor will it check for the correctness of the
     * created fieldObject against the field definition.
     * </pre>
     *
     *
     * @param field (IN) this must not be null.
     *
     * @return the new IFieldObject object.
     * @exception IllegalArgumentException if field is null.
     */
    public static IFieldObject createFieldObject(IField field)
    {
        // Field must not be null
        if (field == null)
        {
            throw new IllegalArgumentException();
        }

        IFieldObject fieldObject = new FieldObject();

        // set the defaults for the field object.
        fieldObject.setFieldValueType(field.getType());

        // The formula form doubles as the data source name, so the object is bound to the field by
        // that string.
        fieldObject.setDataSourceName(field.getFormulaForm());

        // The horizontal page number gets a dedicated numeric format and repeats on every
        // horizontal page by default.
        if ("HPageNumber".equals(field.getFormulaForm()))
        {
            // Horizontal field: set the default to repeat on horizontal pages.

            fieldObject.getFieldFormat().setNumericFormat(new HPageNumericFieldFormat());
            fieldObject.getFormat().setEnableRepeatOnHorizontalPages(true);
        }

        // Lets the new field grow as default if this new field is of memo type.
        if (field.getType() == FieldValueType.persistentMemoField || field.getType() == FieldValueType.transientMemoField)
        {
            fieldObject.getFormat().setEnableCanGrow(true);
        }

        return fieldObject;
    }

    /**
     * Get the double value out of the given value object.
     * @param value the input object.
     * @return the double value out of the given value object.
     */
    public static double getDoubleValueFromObject(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        else if (value instanceof String)
        {
            // A string that is not a valid double throws NumberFormatException from parseDouble,
            // matching the exception thrown below for other types.
            return Double.parseDouble((String) value);
        }
        else
        {
            // Null and non-numeric objects are rejected with the same exception type the string
            // parsing throws, so callers catch only one kind.
            throw new NumberFormatException();
        }
    }

    /**
     * Get the size of the given field value type.
     * @param fieldValueType the IN field value type.
     * @return the size of the given field value type.
     */
    public static int getFieldValueSize(FieldValueType fieldValueType)
    {
        int size = 0;

        // Sizes are in bytes per value type code; codes with no case, such as 12 to 14, yield 0.
        switch (fieldValueType.value())
        {
        case 0:
        case 1:
            size = 1;
            break;

        case 2:
        case 3:
            size = 2;
            break;

        case 4:
        case 5:
            size = 4;
            break;

        case 6:
            size = 8;
            break;

        case 7:
            size = 8;
            break;

        case 8:
            size = 2;
            break;

        case 9:
        case 10:
            size = 4;
            break;

        case 11:
            // The string type code reserves a fixed 512 bytes rather than the actual string
            // length.
            size = 512;
            break;

        case 15:
            size = 8;
            break;

        default:
            size = 0;
            break;
        }
        return size;
    }

    /**
     * Return the field value type that best maps the value object.
     *
     * @param value value object
     *
     * @return the field value type that best maps the value object
     */
    public static FieldValueType getFieldValueTypeFromObject(Object value)
    {
        // Every Double and Integer is already a Number, so the first test alone decides this
        // branch; any Number maps to numberField.
        if ((value instanceof Number) || (value instanceof Double) || (value instanceof Integer))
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

        // Null and any unrecognized class map to unknownField.
        return FieldValueType.unknownField;
    }

    /**
     * Get the int value out of the given value object.
     * @param value the input object.
     * @return the int value out of the given value object.
     */
    public static int getIntValueFromObject(Object value)
    {
        if (value instanceof Number)
        {
            // Wider numbers are narrowed by intValue, so a long beyond the int range wraps and a
            // double loses its fraction.
            return ((Number) value).intValue();
        }
        else if (value instanceof String)
        {
            // Decimal strings such as "1.5" are not accepted here and throw NumberFormatException,
            // while a Number input is truncated by intValue.
            return Integer.parseInt((String) value);
        }
        else
        {
            throw new NumberFormatException();
        }
    }

    /**
     * Get the long value out of the given value object.
     * @param value the input object.
     * @return the long value out of the given value object.
     */
    public static long getLongValueFromObject(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        else if (value instanceof String)
        {
            return Long.parseLong((String) value);
        }
        else
        {
            throw new NumberFormatException();
        }
    }

    /**
     * Make a guess on the type of the field from the formulaForm.
     * If the formula form is corrupted, a best guess based on its prefix is attempted.
     * @param formulaForm IN the formula form of type String.
     * @return the type of the field.
     */
    public static FieldKind guessFieldTypeByFormulaForm(String formulaForm)
    {
        // A null formula form is handled as an empty one and falls through to unknownField.
        int len = (formulaForm != null) ? formulaForm.length() : 0;

        // A field formula form looks like "{@name}": the character after the opening brace picks
        // the kind, and any other character after the brace is taken as a database field.
        if ((len > 1) && (formulaForm.charAt(0) == FormulaFormStartStr.charAt(0)))
        {
            switch (formulaForm.charAt(1))
            {
            case '#':
                return FieldKind.runningTotalField;

            case '?':
                return FieldKind.parameterField;

            case '@':
            case '%':
                return FieldKind.formulaField;

            default:
                return FieldKind.DBField;
            }
        }

        // it is not a field, it may be either:
        // 1. special field
        // 2. summary fields
        // 3. recurring chart internal groupName field
        // check for special field and group name fields first before it returns unknownField.

        if (len > 0)
        {
            // 3. group name field.
            if (formulaForm.startsWith("GroupName")) //$NON-NLS-1$
            {
                return FieldKind.groupNameField;
            }

            // 1. special field.
            if (SpecialFieldHelper.isSpecialField(formulaForm))
            {
                return FieldKind.specialField;
            }

            // 2. summary field
            int iStart = formulaForm.indexOf(SummaryOperationStartStr.charAt(0));
            int iEnd = formulaForm.indexOf(SummaryOperationEndStr.charAt(0));
            // A summary form needs an opening parenthesis before the first closing one, e.g. "Sum
            // ({t.a}, {t.b})" has start 4 and end 17; a form with only ")" or ")(" stays unknown.
            if (iStart != -1 && iEnd > iStart)
            {
                return FieldKind.summaryField;
            }
        }

        return FieldKind.unknownField;
    }

    /**
     * Is the given field value type a date related type.
     * @param fieldValueType the IN field value type.
     * @return true if the given field value type is one of the date types; false otherwise.
     */
    public static boolean isDateTimeType(FieldValueType fieldValueType)
    {
        boolean result = false;

        switch (fieldValueType.value())
        {
        // Codes 9, 10 and 15 are the date, time and date-time types; they are treated as one
        // family in compatibility checks.
        case 9:
        case 10:
        case 15:
            result = true;
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Is the given field type anything that can be summed.
     * @param fieldValueType the IN field value type.
     * @return true if the given field value type is one of the numeric types.
     */
    public static boolean isNumericType(FieldValueType fieldValueType)
    {
        boolean result = false;

        switch (fieldValueType.value())
        {
        // Codes 0 to 7 are the numeric family, which shares one format path in
        // updateFieldFormatWithFieldValueType.
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            result = true;
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Does the given field value type belong to the primitive types:
     * the numeric, boolean, date, time, date-time and string types.
     * - does not include the memo types.
     * @param fieldValueType the IN field value type.
     * @return true if the given field type belongs to the primitive types.
     */
    public static boolean isPrimitiveType(FieldValueType fieldValueType)
    {
        boolean result = false;

        switch (fieldValueType.value())
        {
        // Memo codes 12 to 14 are left out, so memo fields cannot be grouped on through
        // canGroupOn.
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 15:
            result = true;
            break;

        default:
            break;
        }

        return result;
    }

    /**
     * Is the first type compatible with the 2nd type.
     * @param leftValueType the LHS field value type.
     * @param rightValueType the RHS field value type.
     * @return true if the LHS type is compatible with the RHS type; ie, they will be treated the same in the
     * space of ciFormula.
     */
    public static boolean isValueTypeCompatible(FieldValueType leftValueType, FieldValueType rightValueType)
    {
        boolean result = false;

        // Any two numeric types are compatible with each other, and likewise any two date or time
        // types, even if their codes differ.
        if (FieldHelper.isNumericType(leftValueType))
        {
            return FieldHelper.isNumericType(rightValueType);
        }

        if (FieldHelper.isDateTimeType(leftValueType))
        {
            return FieldHelper.isDateTimeType(rightValueType);
        }

        // all other types must match exactly.
        switch (leftValueType.value())
        {
        default:
            result = (leftValueType.value() == rightValueType.value());
            break;
        }

        return result;
    }

    /**
     * Is the first type convertable to the second type.
     * @param leftValueType The LHS field value type.
     * @param rightObj The RHS object.
     * @return true if the LHS value type is convertable to the RHS type; ie, they will be treated the same in the
     * space of NRO (not the same type though).
     */
    public static boolean isValueTypeConvertible(FieldValueType leftValueType, Object rightObj)
    {
        boolean result = false;

        FieldValueType rightValueType = FieldHelper.getFieldValueTypeFromObject(rightObj);

        // A numeric type accepts numbers and strings that parse as doubles; other right-hand
        // values fall through to the exact-match check below.
        if (FieldHelper.isNumericType(leftValueType))
        {
            if (FieldHelper.isNumericType(rightValueType))
            {
                return true;
            }
            else if (rightValueType == FieldValueType.stringField)
            {
                // check whether the string holds a numeric value.
                try
                {
                    // The parsed value is discarded; the call only tests whether the string is
                    // numeric.
                    Double.parseDouble((String) rightObj);
                    return true;
                }
                catch (NumberFormatException e)
                {
                    return false;
                }
            }
        }

        if (leftValueType == FieldValueType.stringField)
        {
            // A string left side accepts numbers as well as strings, but not booleans or dates.
            return (FieldHelper.isNumericType(rightValueType) || rightValueType == FieldValueType.stringField);
        }

        if (FieldHelper.isDateTimeType(leftValueType))
        {
            return FieldHelper.isDateTimeType(rightValueType);
        }

        // all other types must match exactly.
        switch (leftValueType.value())
        {
        default:
            result = (leftValueType.value() == rightValueType.value());
            break;
        }

        return result;
    }

    /**
     * Can we group on the given field.
     * @param fieldObj the IN field object to be checked for its group-able state.
     * @return true if the given field is a primitive DB field or a recurring formula field; false otherwise.
     */
    public static boolean canGroupOn(IField fieldObj)
    {
        if (fieldObj == null)
        {
            return false;
        }

        // 1. DBField and primitive type.
        // 2. Formula and recurring.
        if (fieldObj instanceof IDBField)
        {
            // A database field is groupable only if its value type is primitive; a formula field
            // only if it is recurring; any other kind never is.
            return FieldHelper.isPrimitiveType(((IDBField) fieldObj).getType());
        }
        else if (fieldObj instanceof IFormulaField)
        {
            return (((IFormulaField) fieldObj).getIsRecurring());
        }

        return false;
    }

    /**
     * Make up a parameter field formula form string by the name of the parameter field.
     * @param paramName the IN parameter field string.
     * @return the parameter field formula form string by the name of the parameter field.
     */
    public final static String makeParameterFieldFormulaFormByName(String paramName)
    {
        String result = null;

        if (paramName != null)
        {
            // A temporary parameter field is built only so its own getFormulaForm produces the
            // form, keeping the prefix and braces in one place.
            ParameterField param = new ParameterField();
            param.setName(paramName);
            result = param.getFormulaForm();
        }

        return result;
    }

    /**
     * Check if the 1st parameter matches the second parameter
     * @param sumField IN sumField as the base field to check with.
     * @param field IN the sumField to be checked if it matches.
     * @return true the 1st field matches the second in terms of summary field sumField (group, summary name/operation).
     */
    public static boolean isSameSummary(ISummaryFieldBase sumField, ISummaryFieldBase field)
    {
        if (sumField instanceof IRunningTotalField && field instanceof IRunningTotalField)
        {
            // Running totals are matched by name alone, ignoring case; a running total is never
            // the same as a plain summary.
            return sumField.getName().equalsIgnoreCase(field.getName());
        }
        else if (sumField instanceof ISummaryField && field instanceof ISummaryField)
        {
            ISummaryField ssf1 = (ISummaryField) sumField;
            ISummaryField ssf2 = (ISummaryField) field;

            IGroup grp1 = ssf1.getGroup();
            // The summary's own group is swapped for the other's only while the formula forms are
            // compared, so two summaries that differ only by group count as the same; every path
            // restores the original group before returning.
            ssf1.setGroup(ssf2.getGroup());

            if (!sumField.getFormulaForm().equalsIgnoreCase(field.getFormulaForm()))
            {
                // Restore the caller's group before reporting a mismatch, or the field would be
                // left pointing at the other summary's group.
                ssf1.setGroup(grp1);
                return false;
            }

            ssf1.setGroup(grp1);

            return true;
        }
        return false;
    }

    /**
     * Fill in the missing format parts of the given field format according to the field value type.
     * @param fieldFormat the field format to update.
     * @param fieldValueType the field value type the format is for.
     */
    public static void updateFieldFormatWithFieldValueType(IFieldFormat fieldFormat, FieldValueType fieldValueType)
    {
        assert fieldFormat != null;
        // The guard keeps the method a no-op on null when assertions are disabled.
        if (fieldFormat == null)
        {
            return;
        }
        // common format
        if (fieldFormat.getCommonFormat() == null)
        {
            // Missing formats are created with the JVM default locale; existing parts are never
            // overwritten.
            fieldFormat.setCommonFormat(new CommonFieldFormat(Locale.getDefault()));
        }

        switch (fieldValueType.value())
        {
        // numeric types
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            // numeric format properties for number and currency
            if (fieldFormat.getNumericFormat() == null)
            {
                fieldFormat.setNumericFormat(new NumericFieldFormat(Locale.getDefault()));

                // Currency fields get a fixed currency symbol, and only number and currency types
                // get two decimal places with rounding to hundredths; the other numeric types show
                // whole units.
                if (fieldValueType == FieldValueType.currencyField)
                {
                    fieldFormat.getNumericFormat().setCurrencySymbolFormat(CurrencySymbolType.fixedSymbol);
                }

                if (fieldValueType == FieldValueType.numberField || fieldValueType == FieldValueType.currencyField)
                {
                    // enable rounding and decimal places
                    fieldFormat.getNumericFormat().setNDecimalPlaces(2);
                    fieldFormat.getNumericFormat().setRoundingFormat(RoundingType.roundToHundredth);
                }
                else
                {
                    // disable rounding and decimal places
                    fieldFormat.getNumericFormat().setNDecimalPlaces(0);
                    fieldFormat.getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
                }
            }

            break;
        // boolean
        case 8:
            if (fieldFormat.getBooleanFormat() == null)
            {
                fieldFormat.setBooleanFormat(new BooleanFieldFormat());
            }
            break;
        // date
        case 9:
            if (fieldFormat.getDateFormat() == null)
            {
                fieldFormat.setDateFormat(new DateFieldFormat(Locale.getDefault()));
            }
            break;
        // time
        case 10:
            if (fieldFormat.getTimeFormat() == null)
            {
                fieldFormat.setTimeFormat(new TimeFieldFormat(Locale.getDefault()));
            }
            break;
        // string types
        case 11:
        case 12:
        case 13:
            if (fieldFormat.getStringFormat() == null)
            {
                fieldFormat.setStringFormat(new StringFieldFormat());
            }
            break;
        // date-time
        case 15:
            if (fieldFormat.getTimeFormat() == null)
            {
                fieldFormat.setTimeFormat(new TimeFieldFormat(Locale.getDefault()));
            }
            if (fieldFormat.getDateFormat() == null)
            {
                fieldFormat.setDateFormat(new DateFieldFormat(Locale.getDefault()));
            }
            if (fieldFormat.getDateTimeFormat() == null)
            {
                fieldFormat.setDateTimeFormat(new DateTimeFieldFormat(Locale.getDefault()));
            }
            break;
        default:
            break;
        }
    }
}
