/*
 * Manages the parameter fields of a report's data definition: it adds, inserts, modifies and
 * removes them, sets their current values and builds the list of fields to prompt for. Public
 * edits first pass validateField, which checks names, parameter and value types, range kinds,
 * min/max bounds, default and current values and sort settings. Accepted edits are then recorded
 * as actions through the shared DataDefController, which owns the data definition and a bag of
 * per-subreport ParameterValueHolder objects that several methods read and fill. Subreport
 * parameters held outside this definition are changed through updateParameterField and a
 * ModifyParameterValuesAction instead of the field list. Prompt lookups may first send a request
 * through the controller to reload parameter information and register subreport fields, then copy
 * the filtered fields and return clones.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.reports.common.MaskBase;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldType;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.ParameterSortOrder;
import com.dranetor.sdk.occa.report.data.ParameterValueRangeKind;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IParameterFieldController;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.PropertyBags;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKInvalidParameterFieldCurrentValueException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;

import java.sql.Time;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps no field list of its own: every read and write goes to dataDefController's data
 * definition, and the locale captured at construction is used for every error message and for
 * number and date formatting.
 */
public class ParameterFieldController implements IParameterFieldController
{
    /**
     * Owns the data definition, action recording, design-rights checks and the subreport value
     * holders; the constructor dereferences it at once, so a null controller fails at
     * construction.
     */
    private DataDefController dataDefController = null;
    /**
     * Copied once from the controller; Locale is immutable, so later locale changes on the
     * controller are not seen by this instance.
     */
    private Locale locale = null;

    private final static int ZERO_VALUE = 0;

    /**
     * Upper limit for string-length bounds in validateRange, and the default maximum length when a
     * string parameter has no maximum value.
     */
    private final static int MAX_STRING_LENGTH = 65534;

    /**
     * Float limits held as doubles so bounds parsed as doubles can be compared without narrowing;
     * for example a bound of 1e39 exceeds Float.MAX_VALUE (about 3.4e38) and is rejected.
     */
    private final static double MAX_FLOAT_VALUE = Float.MAX_VALUE;
    private final static double MIN_FLOAT_VALUE = -Float.MAX_VALUE;

    /**
     * Epoch-millisecond limits for date-typed bounds; the static block and minDate/maxDate below
     * turn them into Date objects.
     */
    private final static long MIN_DATE_MILLIS = -6847776000000l;
    private final static long MAX_DATE_MILLIS = 253402156800000l;

    /**
     * Used only to turn the millisecond limits into Date objects; Calendar.getTime returns the
     * same instant whatever the default time zone, so the zone of getInstance does not change the
     * limits.
     */
    private static Calendar minCalendar = Calendar.getInstance();
    private static Calendar maxCalendar = Calendar.getInstance();

    /**
     * Static initializers run in textual order, so this block must stay above minDate and maxDate;
     * otherwise getTime would read the calendars' creation time instead of the limits.
     */
    static
    {
        minCalendar.setTimeInMillis(MIN_DATE_MILLIS);
        maxCalendar.setTimeInMillis(MAX_DATE_MILLIS);
    }

    /**
     * Default bounds and outer limits for date checks in validateRange; Date is mutable, so these
     * shared instances must not be modified by callers.
     */
    private final static Date minDate = minCalendar.getTime();
    private final static Date maxDate = maxCalendar.getTime();

    /**
     * Package-private: instances are created by DataDefController, which passes itself in.
     */
    ParameterFieldController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
        this.locale = this.dataDefController.getLocale();
    }

    /**
     * The design-rights check runs before any validation, so a caller without rights fails even
     * for an invalid field; the action is then recorded as not silent.
     */
    public int add(IParameterField value) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        return addField(value, false);
    }

    /**
     * Adds the field with the add command executed silently.
     * @param field The field to be added.
     * @return The index of the parameter field added.
     * @throws ReportSDKException
     */
    int addFieldSilently(IParameterField field) throws ReportSDKException
    {
        // Unlike add, no checkDesignRights call is made here.
        return addField(field, true);
    }

    /**
     * Steps run in order: null check, subreport name adoption, duplicate check by formula form,
     * full validation, then recording a ParameterFieldHandler; any failing step throws before the
     * action is recorded, so the definition is left unchanged.
     */
    int addField(IParameterField field, boolean isSilent) throws ReportSDKException
    {
        if (field == null)
        {
            throw new NullPointerException();
        }

        // In a subreport document only parameters of that subreport can be added.
        if (dataDefController.isSubreport())
        {
            // In a subreport document a field with a null or empty report name is stamped with
            // this subreport's name; a different name, compared case-insensitively, is rejected as
            // an unknown subreport.
            String subreportName = field.getReportName();

            if (subreportName == null || subreportName.length() == 0)
            {
                field.setReportName(dataDefController.getReportName());
            }
            else if (!subreportName.equalsIgnoreCase(dataDefController.getReportName()))
            {
                Object[] sName = new Object[] { subreportName };
                ReportSDKException.throwReportSDKException(-2147213275,
                    SDKResourceManager.getStringWithParams("Error_SubreportNotFound", locale, sName));
            }
        }

        // Duplicates are found by formula form through indexOfField; a field with an empty formula
        // form gets -1 there and is never reported as a duplicate.
        if (indexOfField(field) >= 0)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213307,
                SDKResourceManager.getString("Error_ParameterFieldExist", locale));
        }

        // Passing null as the old field selects the add rules: the name must be non-empty and the
        // parameter type code must be 0.
        validateField(field, null);

        ParameterFieldHandler handler = new ParameterFieldHandler();
        handler.setController(dataDefController);
        // The handler is given position -1; the returned index is read from the handler after
        // recordAction has run it.
        handler.restoreObjectAt(-1, field);
        dataDefController.recordAction(handler, isSilent);
        return handler.getPosition();
    }

    /**
     * A procedure parameter in the database with the same formula form is preferred over the given
     * field; that matched object itself is inserted, otherwise a deep clone of the given field is
     * inserted, so the caller's object is not stored.
     */
    int insertField(int position, IParameterField field) throws ReportSDKException
    {
        if (field == null)
        {
            throw new IllegalArgumentException();
        }

        // Try to find a matching procedure parameter.
        IParameterField newField = (IParameterField) findMatchingProcedureParameter(field);
        if (newField == null)
        {
            newField = (IParameterField) field.clone(true);
        }
        // The cast requires the ParameterField implementation; the browse field is swapped for the
        // matching data-definition field, or an error is thrown if none exists.
        resolveBrowseField((ParameterField) newField);

        return insertIntoFields(this.dataDefController.dataDefinition.getParameterFields(), position, newField);
    }

    /**
     * Helper to insert a parameter field at a given position.
     */
    private int insertIntoFields(Fields fields, int position, IParameterField field)
    {
        int count = fields.size();
        // Use the count as default position
        if (position < 0 || position > count)
        {
            position = count;
        }

        fields.add(position, field);
        return position;
    }

    /**
     * True only when the holder bag exists and has a non-null holder under this subreport name.
     */
    private boolean hasSubreportEntry(String subreportName)
    {
        PropertyBag bag = this.dataDefController.getSubreportParameterHolders();
        if (bag != null)
        {
            ParameterValueHolder holder = (ParameterValueHolder) bag.get(subreportName);
            if (holder != null)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 
     * @param infos The PropertyBags having the subreports parameter fields info.
     * @param all If true, the subreport fields are registered and their values passed on.
     *            Main report fields always get their values updated.
     */
    private void registerSubreportFields(PropertyBags infos, boolean all)
    {
        int infoSize = infos.size();
        for (int index = 0; index < infoSize; index++)
        {
            PropertyBag info = infos.get(index);
            String subreportName = (String) info.get("ReportName");
            Fields subreportFields = (Fields) info.get("ParameterFields");
            boolean bOnDemand = ((Boolean) info.get("IsOnDemandSubreport")).booleanValue();

            // If subreportName is null/empty, the parameter is a main report parameter.
            if (subreportName == null || subreportName.length() == 0)
            {
                // copy the field value only.
                copyFieldValues(this.dataDefController.getDataDefinition().getParameterFields(), subreportFields);
                continue;
            }

            if (all)
            {
                // A first sighting of a subreport stores its fields in a new holder together with
                // the on-demand flag; later sightings copy the reported values onto the existing
                // holder's fields.
                PropertyBag valueHolders = dataDefController.getSubreportParameterHolders();
                ParameterValueHolder holder = (ParameterValueHolder) valueHolders.get(subreportName);
                if (holder == null)
                {
                    valueHolders.put(subreportName, new ParameterValueHolder(subreportFields, bOnDemand));
                }
                else
                {
                    // Copy the current values only.
                    copyFieldValues(holder.getFields(), subreportFields);
                }

                // Values are then pushed on: a subreport document copies them into its own
                // definition, while a main document applies them to the named subreport through
                // applyParameterFields.
                IReportClientDocument parentDoc = this.dataDefController.getClientDocument();
                if (parentDoc instanceof SubreportClientDocument)
                {
                    copyFieldValues(this.dataDefController.getDataDefinition().getParameterFields(), subreportFields);
                }
                else
                {
                    ((ReportClientDocument) parentDoc).applyParameterFields(subreportName, subreportFields);
                }
            }
        }
    }

    /**
     * A negative index is rejected without a lookup; otherwise the field at that index must exist
     * and be an IParameterField.
     */
    void checkParameterExists(int index) throws ReportSDKException
    {
        IField field = null;
        if (index > -1)
        {
            field = this.dataDefController.getDataDefinition().getParameterFields().getField(index);
        }
        if (field == null || !(field instanceof IParameterField))
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213310,
                SDKResourceManager.getString("Error_ParameterNotFound", this.locale));
        }
    }

    /*
     * Validate the minValue and maxValue. minValue and maxValue can be null.
     */
    private void validateRange(FieldValueType valueType, Object minValue, Object maxValue) throws ReportSDKException
    {
        // Checking MinValue and MaxValue is compatible to the ValueType.
        switch (valueType.value())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        {

            double dMinValue = -MAX_FLOAT_VALUE; // Defaults to the full float range.
            double dMaxValue = MAX_FLOAT_VALUE;

            try
            {
                if (minValue != null)
                {
                    dMinValue = FieldHelper.getDoubleValueFromObject(minValue);
                }
            }
            catch (NumberFormatException e)
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMinValueIncompatible", this.locale));
            }

            try
            {
                if (maxValue != null)
                {
                    dMaxValue = FieldHelper.getDoubleValueFromObject(maxValue);
                }
            }
            catch (NumberFormatException e)
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMaxValueIncompatible", this.locale));
            }

            // The negated form also rejects NaN, since every comparison with NaN is false.
            if (!((dMinValue >= MIN_FLOAT_VALUE) && (dMinValue <= MAX_FLOAT_VALUE)))
            {
                NumberFormat nf = java.text.NumberFormat.getInstance(this.locale);
                Object[] arg = new Object[] { nf.format(MIN_FLOAT_VALUE), nf.format(MAX_FLOAT_VALUE) };
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getStringWithParams("Error_ParameterInvalidMinValue", this.locale, arg));
            }

            // same check for maxValue
            if (!((dMaxValue >= MIN_FLOAT_VALUE) && (dMaxValue <= MAX_FLOAT_VALUE)))
            {
                NumberFormat nf = java.text.NumberFormat.getInstance(this.locale);
                Object[] arg = new Object[] { nf.format(MIN_FLOAT_VALUE), nf.format(MAX_FLOAT_VALUE) };
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getStringWithParams("Error_ParameterInvalidMaxValue", this.locale, arg));
            }

            // Order is checked after both range checks; for example min 5 and max 3 pass the range
            // checks and then fail here.
            if (dMinValue > dMaxValue)
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMinGTMax", this.locale));
            }

            break;
        }

        case 9:
        case 10:
        case 15:
        {
            Date dMinValue = minDate;
            Date dMaxValue = maxDate;

            if (minValue != null)
            {
                // A bound that is not a Date ends validation at once, so the other bound and the
                // order are not checked either.
                if (!(minValue instanceof Date))
                {
                    // Non-date bounds are not checked here.
                    return;
                }
                dMinValue = (Date) minValue;
            }

            if (maxValue != null)
            {
                if (!(maxValue instanceof Date))
                {
                    // Non-date bounds are not checked here.
                    return;
                }

                dMaxValue = (Date) maxValue;
            }

            // we are done verifying now if the value we got is a time type
            if (valueType == FieldValueType.timeField)
            {
                return;
            }

            // min Date ought to be valid
            if (dMinValue.before(minDate) || (dMinValue.after(maxDate)))
            {
                DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, this.locale);

                Object[] arg = new Object[] { df.format(minDate), df.format(maxDate) };
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getStringWithParams("Error_ParameterInvalidMinValue", this.locale, arg));
            }

            // max Date ought to be valid
            if (dMaxValue.before(minDate) || (dMaxValue.after(maxDate)))
            {
                DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, this.locale);

                Object[] arg = new Object[] { df.format(minDate), df.format(maxDate) };
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getStringWithParams("Error_ParameterInvalidMaxValue", this.locale, arg));
            }

            if (dMinValue.after(dMaxValue))
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMinGTMax", this.locale));
            }

            break;
        }

        case 11:
        {
            // Bounds for this group are string lengths, parsed as long; for example min 70000 and
            // max 10 fail the order check first, and min -1 with max 10 pass the order check but
            // fail the range check below.
            long dMinValue = 0l; // Min length defaults to zero.
            long dMaxValue = MAX_STRING_LENGTH; // Max length defaults to the maximum.

            try
            {
                if (minValue != null)
                {
                    dMinValue = FieldHelper.getLongValueFromObject(minValue);
                }
            }
            catch (NumberFormatException e)
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMinValueIncompatible", this.locale));
            }

            try
            {
                if (maxValue != null)
                {
                    dMaxValue = FieldHelper.getLongValueFromObject(maxValue);
                }
            }
            catch (NumberFormatException e)
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMaxValueIncompatible", this.locale));
            }

            if (dMinValue > dMaxValue)
            {
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterMinGTMax", this.locale));
            }

            if (dMinValue < 0 || dMinValue > MAX_STRING_LENGTH)
            {
                java.text.NumberFormat nf = java.text.NumberFormat.getInstance(this.locale);
                Object[] arg = new Object[] { nf.format(ZERO_VALUE), nf.format(MAX_STRING_LENGTH) };
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getStringWithParams("Error_ParameterInvalidMinValueStr", this.locale, arg));
            }

            if (dMaxValue < 0 || dMaxValue > MAX_STRING_LENGTH)
            {
                java.text.NumberFormat nf = java.text.NumberFormat.getInstance(this.locale);
                Object[] arg = new Object[] { nf.format(ZERO_VALUE), nf.format(MAX_STRING_LENGTH) };
                ReportSDKException.throwReportSDKException(
                    -2147213303,
                    SDKResourceManager.getStringWithParams("Error_ParameterInvalidMaxValueStr", this.locale, arg));
            }

            break;
        }

        default:
            break;
        }
    }

    /**
     * Validate the parameterField attributes. If the oldParameterField is not null, we assume we are replacing
     * oldParameterField with parameterField. Otherwise we are adding a new ParameterField.
     */
    private void validateField(IParameterField parameterField, IParameterField oldParameterField) throws ReportSDKException
    {
        if (oldParameterField != null)
        {
            // Connection parameters may not be changed.
            if (oldParameterField.getParameterType().value() == 3)
            {
                if (!isSameDefinition(parameterField, oldParameterField))
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_CannotModifyConnectionParameters", this.locale));
                }
            }
        }

        String parameterFieldName = parameterField.getName();

        if (oldParameterField != null)
        {
            // Renaming is refused, but only case-sensitive differences are allowed: "Amount"
            // replacing "amount" passes.
            if (parameterFieldName.compareToIgnoreCase(oldParameterField.getName()) != 0)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterNameNotAllowed", this.locale));
            }
        }
        else
        {
            if (parameterFieldName.length() == 0)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_NullParameterFieldName", this.locale));
            }
        }

        // The name text check applies to adds and modifies alike, after the emptiness and rename
        // checks.
        if (!DataDefController.isValidNameText(parameterFieldName))
        {
            ReportSDKException.throwReportSDKException(
                -2147213303,
                SDKResourceManager.getString("Error_InvalidFieldName", this.locale));
        }

        // A replaced parameter that is not a report parameter must keep its value type, length,
        // range kind and null/multi value flags.
        boolean fullValidation = true;
        ParameterFieldType parameterFieldType = parameterField.getParameterType();
        // The parameter type code must stay the same; when the old code is not 0, fullValidation
        // is turned off, so value type, length, range kind and the multi-value and null-value
        // flags must equal the old field's instead of being validated on their own.
        if (oldParameterField != null)
        {
            ParameterFieldType oldParameterFieldType = oldParameterField.getParameterType();
            if (oldParameterFieldType.value() != parameterFieldType.value())
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterTypeNotAllowed", this.locale));
            }

            if (oldParameterFieldType.value() != 0)
            {
                fullValidation = false;
            }

            String reportName = parameterField.getReportName();
            String oldReportName = oldParameterField.getReportName();
            // Report names are compared case-sensitively and only when both are non-null: "Sub1"
            // replacing "sub1" is refused, while null replacing "Sub1" passes.
            if (reportName != null && oldReportName != null && reportName.compareTo(oldReportName) != 0)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterReportNameNotAllowed", this.locale));
            }
        }
        else if (parameterFieldType.value() != 0)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_InvalidParameterType", this.locale));
        }

        FieldValueType fieldValueType = parameterField.getType();

        if (!fullValidation)
        {
            if (oldParameterField.getType() != fieldValueType)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterFieldTypeNotAllowed", this.locale));
            }

            if (oldParameterField.getLength() != parameterField.getLength())
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterFieldLengthNotAllowed", this.locale));
            }
        }
        else if (!isSupportedType(fieldValueType))
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_InvalidParameterType", this.locale));
        }

        ParameterValueRangeKind valueRangeKind = parameterField.getValueRangeKind();
        if (!fullValidation)
        {
            if (oldParameterField.getValueRangeKind() != valueRangeKind)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterRangeKindNotAllowed", this.locale));
            }
        }
        else
        {
            // Range kind codes 0 and 1 pass as they are; code 2 also needs AllowMultiValue; any
            // other code is rejected.
            switch (valueRangeKind.value())
            {
            case 0:
            case 1:
                break;
            case 2:
                {
                    if (!parameterField.getAllowMultiValue())
                    {
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                            -2147213303,
                            SDKResourceManager.getString("Error_WrongValueRangeKind", this.locale));
                    }
                }
                break;
            default:
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_InvalidValueRangeKind", this.locale));
                break;
            }
        }

        if (!fullValidation)
        {
            if (oldParameterField.getAllowMultiValue() != parameterField.getAllowMultiValue())
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterAllowMultiValueNotAllowed", this.locale));
            }

            if (oldParameterField.getAllowNullValue() != parameterField.getAllowNullValue())
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ChangeParameterAllowNullValueNotAllowed", this.locale));
            }
        }

        // A browse field, if present, must have a value type compatible with the parameter's type
        // as judged by FieldHelper.isValueTypeCompatible.
        IField browseField = parameterField.getBrowseField();

        if (browseField != null)
        {
            if (!FieldHelper.isValueTypeCompatible(browseField.getType(), fieldValueType))
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_InvalidParameterfieldBrowsefieldType", this.locale));
            }
        }

        Object minValue = null;
        Object maxValue = null;

        // Bounds are unwrapped to their inner values; a missing bound object stays null and means
        // unbounded in the checks below.
        IParameterFieldDiscreteValue minValueObject = parameterField.getMinimumValue();
        IParameterFieldDiscreteValue maxValueObject = parameterField.getMaximumValue();

        if (minValueObject != null)
        {
            minValue = minValueObject.getValue();
        }

        if (maxValueObject != null)
        {
            maxValue = maxValueObject.getValue();
        }

        // Validate min/max value significance
        validateRange(fieldValueType, minValue, maxValue);

        // Validate default and current values.
        validateDefaultValues(fieldValueType, parameterField.getDefaultValues(), minValue, maxValue);
        Values currentValues = parameterField.getCurrentValues();
        boolean allowNullValue = parameterField.getAllowNullValue();
        boolean isOptionalPrompt = parameterField.getIsOptionalPrompt();

        // Current values get the full check, with range-kind and convertibility tests turned on.
        validateCurrentValues(this.locale, fieldValueType, valueRangeKind, currentValues, minValue, maxValue, allowNullValue, isOptionalPrompt);

        ParameterSortOrder order = parameterField.getDefaultValueSortOrder();
        if (oldParameterField != null && (order != oldParameterField.getDefaultValueSortOrder()))
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_ChangeParameterDefaultValueSortOrderNotAllowed", this.locale));
        }

        // Sort order codes 0 to 6 are accepted; any other code is rejected, and on modify the
        // order must also equal the old one.
        switch (order.value())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        {
            // valid column sort order object passed in
            break;
        }
        default:
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_InvalidDefaultValueSortOrder", this.locale));
        }
        }

        ParameterSortMethod method = parameterField.getDefaultValueSortMethod();
        if (oldParameterField != null && (method != oldParameterField.getDefaultValueSortMethod()))
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_ChangeParameterDefaultValueSortMethodNotAllowed", this.locale));
        }

        // Only sort method codes 0 and 1 are accepted.
        switch (method.value())
        {
        case 0:
        case 1:
        {
            break;
        }
        default:
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_InvalidDefaultValueSortMethod", this.locale));
        }
        }
        
        // An optional prompt is allowed only on report parameters, and never together with
        // AllowNullValue.
        if (parameterField.getIsOptionalPrompt() && parameterField.getParameterType() != ParameterFieldType.reportParameter)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_OptionalPromptOnlyForReportParameters", this.locale));
        }

        if (parameterField.getAllowNullValue() && parameterField.getIsOptionalPrompt())
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_NullableAndOptionalPromptAreMutuallyExclusive", this.locale));
        }
    }

    /**
     * Helper to validate the current values.
     */
    static void validateCurrentValues(Locale locale, FieldValueType valueType, ParameterValueRangeKind valueRangeKind, Values currentValues, Object minValue, Object maxValue, boolean allowNullValue, boolean isOptionalPrompt)
            throws ReportSDKException
    {
        validateCurrentValuesInternal(locale, valueType, valueRangeKind, currentValues, minValue, maxValue, allowNullValue, false, isOptionalPrompt);
    }

    /**
     * Helper to validate the current values. When skipValidation is set, the range kind and type convertibility checks are skipped.
     */
    private static void validateCurrentValuesInternal(Locale locale, FieldValueType valueType, ParameterValueRangeKind valueRangeKind, Values currentValues, Object minValue, Object maxValue, boolean allowNullValue, boolean skipValidation, boolean isOptionalPrompt)
            throws ReportSDKException
    {
        Object obj;

        if (currentValues == null)
        {
            return;
        }

        if (currentValues.getIsNoValue() && !isOptionalPrompt)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_NoValueNotAllowed", locale));
        }

        int count = currentValues.size();
        for (int index = 0; index < count; index++)
        {
            IValue value = currentValues.getValue(index);

            // With nulls disallowed a null entry fails here; with nulls allowed it reaches the
            // discrete branch, which accepts only constant and discrete value objects.
            if (!allowNullValue && value == null)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
            }

            if (value instanceof IParameterFieldRangeValue)
            {
                // Range values are refused when the range kind code is 1, unless checks are
                // skipped; bound type codes 1 and 2 mean the bound value is validated, code 0
                // means that end is open, and any other code is invalid.
                if (!skipValidation && (valueRangeKind.value() == 1))
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_ParameterCannotHaveRangeCurrentValue", locale));
                }

                IParameterFieldRangeValue rangeValue = (IParameterFieldRangeValue) value;
                RangeValueBoundType endValueBoundType = rangeValue.getUpperBoundType();
                RangeValueBoundType beginValueBoundType = rangeValue.getLowerBoundType();

                int endValueBoundTypeValue = endValueBoundType.value();
                int beginValueBoundTypeValue = beginValueBoundType.value();

                if ((beginValueBoundTypeValue == 1) || (beginValueBoundTypeValue == 2))
                {
                    // Validate begin value.
                    obj = rangeValue.getBeginValue();

                    // A null bound value is allowed only for string fields; validateValueBounds
                    // then treats it as a string of length 0.
                    if (obj == null && valueType != FieldValueType.stringField)
                    {
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                                -2147213303,
                                SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
                    }

                    if (obj != null && !skipValidation && !FieldHelper.isValueTypeConvertible(valueType, obj))
                    {
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                                -2147213303,
                                SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
                    }

                    validateValueBounds(locale, valueType, obj, minValue, maxValue, false);
                }
                else if (beginValueBoundTypeValue != 0)
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_InvalidParameterCurrentValueBoundType", locale));
                }

                if ((endValueBoundTypeValue == 1) || (endValueBoundTypeValue == 2))
                {
                    // Validate end value.
                    obj = rangeValue.getEndValue();

                    if (obj == null && valueType != FieldValueType.stringField)
                    {
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                                -2147213303,
                                SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
                    }

                    if (obj != null && !skipValidation && !FieldHelper.isValueTypeConvertible(valueType, obj))
                    {
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                                -2147213303,
                                SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
                    }

                    validateValueBounds(locale, valueType, obj, minValue, maxValue, false);
                }
                else if (endValueBoundTypeValue != 0 || beginValueBoundTypeValue == 0)
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_InvalidParameterCurrentValueBoundType", locale));
                }
            }
            else
            {
                obj = null;

                // Discrete values are refused when the range kind code is 0, unless checks are
                // skipped.
                if (!skipValidation && (valueRangeKind.value() == 0))
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_ParameterCannotHaveDiscreteCurrentValue", locale));
                }

                if (value instanceof IConstantValue)
                {
                    IConstantValue constant = (IConstantValue) value;
                    obj = constant.getValue();
                }
                else if (value instanceof IParameterFieldDiscreteValue)
                {
                    IParameterFieldDiscreteValue constant = (IParameterFieldDiscreteValue) value;
                    obj = constant.getValue();
                }
                else
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_InvalidParameterCurrentValue", locale));
                }

                // A null discrete value passes only when nulls are allowed; it is still checked
                // against the bounds, so with a minimum of "1" a null counts as length 0 and is
                // too short.
                if (obj != null && !skipValidation && !FieldHelper.isValueTypeConvertible(valueType, obj))
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
                }
                else if (obj == null && !allowNullValue)
                {
                    ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                        -2147213303,
                        SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
                }

                validateValueBounds(locale, valueType, obj, minValue, maxValue, false);
            }
        }
    }

    /**
     * Helper to validate the default values.
     */
    private void validateDefaultValues(FieldValueType valueType, Values defaultValues, Object minValue, Object maxValue)  throws ReportSDKException
    {
        Object obj;

        if (defaultValues == null)
        {
            return;
        }

        int count = defaultValues.size();
        for (int index = 0; index < count; index++)
        {
            IValue value = defaultValues.getValue(index);
            obj = null;

            if (value instanceof IConstantValue)
            {
                IConstantValue constant = (IConstantValue) value;
                obj = constant.getValue();
            }
            else if (value instanceof IParameterFieldDiscreteValue)
            {
                IParameterFieldDiscreteValue constant = (IParameterFieldDiscreteValue) value;
                obj = constant.getValue();
            }
            else
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_InvalidParameterDefaultValue", locale));
            }

            if (obj == null && valueType != FieldValueType.stringField)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_DefaultValueNotCompatible", locale));
            }

            if (obj != null && !FieldHelper.isValueTypeConvertible(valueType, obj))
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_DefaultValueNotCompatible", locale));
            }

            // Passing true selects the default-value messages in validateValueBounds.
            validateValueBounds(locale, valueType, obj, minValue, maxValue, true);
        }
    }

    /**
     * Validate the given value against the minValue/maxValue and throw an exception if it is out of range.
     * For strings and null values the bounds are lengths. forDefaultValue selects the default value messages.
     */
    private static void validateValueBounds(
        Locale locale,
        FieldValueType valueType,
        Object value,
        Object minValue,
        Object maxValue,
        boolean forDefaultValue) throws ReportSDKException
    {
        if (minValue != null)
        {
            boolean bTooSmall = false;
            boolean bIncompatible = false;
            if ((value == null) ||
                (value instanceof String))
            {
                try
                {
                    // Example: min "3" with value "ab" gives length 2 < 3 and throws the too-short
                    // error at once; min "x" cannot be parsed and marks the pair incompatible
                    // instead.
                    long nMinValue = FieldHelper.getLongValueFromObject(minValue);
                    long nValue = 0;
                    if (value != null)
                    {
                        nValue = ((String)value).length();
                    }
                    if (nValue < nMinValue)
                    {
                        String errorName;
                        int errorCode;
                        if (forDefaultValue)
                        {
                            errorName = "Error_ParameterDefaultValueTooShort";
                            errorCode = -2147213303;
                        }
                        else
                        {
                            errorName = "Error_ParameterCurrentValueTooShort";
                            errorCode = -2147213303;
                        }
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(errorCode,
                            SDKResourceManager.getString(errorName, locale));
                    }
                }
                catch (NumberFormatException e)
                {
                    bIncompatible = true;
                }
            }
            else if (FieldHelper.isNumericType(FieldHelper.getFieldValueTypeFromObject(value)))
            {
                try
                {
                    double dMinValue = FieldHelper.getDoubleValueFromObject(minValue);
                    if (FieldHelper.getDoubleValueFromObject(value) < dMinValue)
                    {
                        bTooSmall = true;
                    }
                }
                catch (NumberFormatException e)
                {
                    bIncompatible = true;
                }
            }            
            else if (value instanceof Date)
            {
                if (minValue instanceof Date)
                {
                    Date dateValue = (Date)value;
                    Date minDateValue = (Date)minValue;

                    // Only hours, minutes and seconds are compared: java.sql.Time built from these
                    // fields lies on 1970-01-01, so a value of 08:30 on a later day is still too
                    // small against a 09:00 minimum, and milliseconds are dropped.
                    if (valueType == FieldValueType.timeField)
                    {
                        // we only want to check the time
                        Time timeValue = new Time(dateValue.getHours(), dateValue.getMinutes(), dateValue.getSeconds());
                        Time minTimeValue = new Time(minDateValue.getHours(), minDateValue.getMinutes(), minDateValue.getSeconds());

                        bTooSmall = timeValue.before(minTimeValue);
                    }
                    else
                    {
                        bTooSmall = dateValue.before(minDateValue);
                    }
                }
                else
                {
                    bIncompatible = true;
                }
            }

            if (bIncompatible)
            {
                String errorName;
                int errorCode;
                if (forDefaultValue)
                {
                    errorName = "Error_ParameterDefaultValueMinValueIncompatible";
                    errorCode = -2147213303;
                }
                else
                {
                    errorName = "Error_ParameterCurrentValueMinValueIncompatible";
                    errorCode = -2147213303;
                }
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(errorCode,
                SDKResourceManager.getString(errorName, locale));
            }
            if (bTooSmall)
            {
                String errorName;
                int errorCode;
                if (forDefaultValue)
                {
                    errorName = "Error_ParameterDefaultValueTooSmall";
                    errorCode = -2147213303;
                }
                else
                {
                    errorName = "Error_ParameterCurrentValueTooSmall";
                    errorCode = -2147213303;
                }
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(errorCode,
                SDKResourceManager.getString(errorName, locale));
            }
        }

        // The maximum check mirrors the minimum check, using greater-than comparisons and the
        // too-long, too-big and max-incompatible messages.
        if (maxValue != null)
        {
            boolean bTooBig = false;
            boolean bIncompatible = false;
            if ((value == null) ||
                (value instanceof String))
            {
                try
                {
                    long nMaxValue = FieldHelper.getLongValueFromObject(maxValue);
                    long nValue = 0;
                    if (value != null)
                    {
                        nValue = ((String)value).length();
                    }
                    // Example: max "4" with value "hello" gives length 5 > 4 and throws the
                    // too-long error.
                    if (nValue > nMaxValue)
                    {
                        String errorName;
                        int errorCode;
                        if (forDefaultValue)
                        {
                            errorName = "Error_ParameterDefaultValueTooLong";
                            errorCode = -2147213303;
                        }
                        else
                        {
                            errorName = "Error_ParameterCurrentValueTooLong";
                            errorCode = -2147213303;
                        }
                        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(errorCode,
                            SDKResourceManager.getString(errorName, locale));
                    }
                }
                catch (NumberFormatException e)
                {
                    bIncompatible = true;
                }
            }
            else if (FieldHelper.isNumericType(FieldHelper.getFieldValueTypeFromObject(value)))
            {
                try
                {
                    double dMaxValue = FieldHelper.getDoubleValueFromObject(maxValue);
                    if (FieldHelper.getDoubleValueFromObject(value) > dMaxValue)
                    {
                        bTooBig = true;
                    }
                }
                catch (NumberFormatException e)
                {
                    bIncompatible = true;
                }
            }            
            else if (value instanceof Date)
            {
                if (maxValue instanceof Date)
                {
                    Date dateValue = (Date)value;
                    Date maxDateValue = (Date)maxValue;

                    if (valueType == FieldValueType.timeField)
                    {
                        // we only want to check the time
                        Time timeValue = new Time(dateValue.getHours(), dateValue.getMinutes(), dateValue.getSeconds());
                        Time maxTimeValue = new Time(maxDateValue.getHours(), maxDateValue.getMinutes(), maxDateValue.getSeconds());

                        bTooBig = timeValue.after(maxTimeValue);
                    }
                    else
                    {
                        bTooBig = dateValue.after(maxDateValue);
                    }
                }
                else
                {
                    bIncompatible = true;
                }
            }

            if (bIncompatible)
            {
                String errorName;
                int errorCode;
                if (forDefaultValue)
                {
                    errorName = "Error_ParameterDefaultValueMaxValueIncompatible";
                    errorCode = -2147213303;
                }
                else
                {
                    errorName = "Error_ParameterCurrentValueMaxValueIncompatible";
                    errorCode = -2147213303;
                }
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(errorCode,
                SDKResourceManager.getString(errorName, locale));
            }
            if (bTooBig)
            {
                String errorName;
                int errorCode;
                if (forDefaultValue)
                {
                    errorName = "Error_ParameterDefaultValueTooBig";
                    errorCode = -2147213303;
                }
                else
                {
                    errorName = "Error_ParameterCurrentValueTooBig";
                    errorCode = -2147213303;
                }
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(errorCode,
                SDKResourceManager.getString(errorName, locale));
            }
        }
    }

    /**
     * Helper to copy the fields.
     */
    static void copyFields(Fields target, Fields source, ICopyFieldFilter filter)
    {
        int count = source.size();
        if (count > 0)
        {
            target.ensureCapacity(target.size() + count);
        }

        for (int i = 0; i < count; i++)
        {
            IField field = source.getField(i);
            if (filter == null || filter.NeedCopyField(field))
            {
                // Requires the target to have no enabled controller; the check runs only when
                // assertions are enabled.
                assert (!ControllableHelper.hasEnabledController(target));
                target.add(field);
            }
        }
    }

    /**
     * Finds a stored procedure parameter with the same formula form as the given procedure parameter field.
     */
    private IField findMatchingProcedureParameter(IParameterField oldField)
    {
        if (oldField == null)
        {
            return null;
        }

        int parameterFieldType = oldField.getParameterType().value();

        // If this is not a procedure parameter nothing to do.
        if (parameterFieldType != 1 && parameterFieldType != 2)
        {
            return null;
        }

        String rawFormula = oldField.getFormulaForm();
        if (0 == rawFormula.length())
        {
            return null;
        }

        // Walk the parameters of all procedures and find one that has a matching formula name.
        Tables tables = this.dataDefController.getDatabase().getTables();
        int tableCount = tables.size();
        for (int i = 0; i < tableCount; i++)
        {
            ITable table = tables.getTable(i);
            if (table instanceof IProcedure)
            {
                // get the parameters fields from this table
                IProcedure tempProcedure = (IProcedure) table;
                Fields parameters = tempProcedure.getParameters();
                int parameterCount = parameters.size();
                for (int j = 0; j < parameterCount; j++)
                {
                    IField field = parameters.getField(j);
                    // found match based on formula name when comparing case insensitive.
                    if (field.getFormulaForm().compareToIgnoreCase(rawFormula) == 0)
                    {
                        return field;
                    }
                }
            }
        }
        return null;
    }

    // Finds the index of the parameter field with the same formula form as the input field.
    int indexOfField(IParameterField field)
    {
        if (field == null)
        {
            return -1;
        }

        String name = field.getFormulaForm();
        if (name.length() == 0)
        {
            return -1;
        }

        return this.dataDefController.dataDefinition.getParameterFields().find(name, FieldDisplayNameType.formulaName, this.locale);
    }

    /**
     * Finds the first parameter field from the start index on whose browse field equals the given database field.
     * @param start
     * @param browseField
     * @return the index, or -1 if none is found
     */
    int findIndexByBrowseField(int start, IField browseField)
    {
        if (browseField instanceof IDBField)
        {
            Fields fields = this.dataDefController.dataDefinition.getParameterFields();
            int count = fields.size();
            for (int i = start; i < count; i++)
            {
                IField currentField = fields.getField(i);
                if (currentField instanceof IParameterField && DataDefinitionHelper.areEqualFields(browseField, ((IParameterField) currentField).getBrowseField()))
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Looks in two places: with a report name and the report app server "inproc:jrc", the
     * subreport's own data definition is searched by field name; then a holder entry with a field
     * of that name replaces that result. A ReportSDKException during the first lookup returns
     * null.
     */
    private IParameterField findParameterField(String reportName, String fieldName)
    {
        IParameterField paramField = null;
        try
        {
            // In process, look the field up in the subreport's data definition.
            if (reportName != null &&
                !reportName.equals("") &&
                ((ReportClientDocument)dataDefController.getClientDocument()).getReportAppServer().equals("inproc:jrc"))
            {
                paramField = (IParameterField) dataDefController.getReportDefController().getSubreportController().getSubreport(reportName).getDataDefController().getDataDefinition().getParameterFields().findField(fieldName, FieldDisplayNameType.fieldName,
                    this.locale);
            }
        }
        catch (ReportSDKException e)
        {
            //$JL-EXC$
            assert (false) : "Unexpected";
            return null;
        }

        ParameterValueHolder holder = (ParameterValueHolder) dataDefController.getSubreportParameterHolders().get(reportName);
        if (holder != null)
        {
            int index = holder.getFields().find(fieldName, FieldDisplayNameType.fieldName, this.locale);
            if (index >= 0)
            {
                paramField = (IParameterField) holder.getFields().getField(index);
            }
        }

        return paramField;
    }

    /**
     * The cast requires the field at that index to be an IParameterField.
     */
    IParameterField getParameterField(int index)
    {
        return (IParameterField) this.dataDefController.dataDefinition.getParameterFields().getField(index);
    }

    int indexOfParameter(IParameterField field) throws ReportSDKException
    {
        return indexOfField(field);
    }

    /**
     * Only the one listed error code triggers the retry, and only once; a second failure and any
     * other code are rethrown unchanged.
     */
    public Fields getPromptParameterFields(PropertyBag props) throws ReportSDKException
    {
        try
        {
            return getPromptFields(props);
        }
        catch (ReportSDKException e)
        {
            if (e.errorCode() == -2147217382)
            {
                // Try to get the prompt fields once more.
                return getPromptFields(props);
            }
            throw e;
        }
    }

    /**
     * Returns clones of the parameter fields to prompt for. Without props it takes the ALL option
     * for the main report; it may reload parameter information from the request path first, then
     * copies fields through an option-dependent filter.
     */
    private Fields getPromptFields(PropertyBag props) throws ReportSDKException
    {
        boolean bIncludeOnDemandSubreport = false;
        boolean all = true;
        String subreportName = "";
        boolean bIncludeDynamicOnly = false;
        Fields newFields = new Fields();
        PromptOption promptOption = PromptOption.ALL;

        if (props != null)
        {
            // The "All" key wins: true gives ALL and false ONLY_ALLOW_NULL. Without it "Options"
            // is used, and if that is missing the IncludeDynamicOnly flag decides; when that flag
            // is true the option stays null, but that path always returns early after the reload.
            Boolean flag = (Boolean) props.get("All");
            if (flag != null)
            {
                promptOption = flag.booleanValue() ? PromptOption.ALL : PromptOption.ONLY_ALLOW_NULL;
            }
            else
            {
                promptOption = (PromptOption) props.get("Options");
                // Without options, examine the IncludeDynamicOnly flag.
                if (promptOption == null)
                {
                    bIncludeDynamicOnly = props.getBooleanValue("IncludeDynamicOnly");
                    if (!bIncludeDynamicOnly)
                    {
                        promptOption = PromptOption.ALL;
                    }
                }
            }
            Boolean bOnDemand = (Boolean) props.get("IncludeOndemandSubreport");
            if (bOnDemand != null)
            {
                bIncludeOnDemandSubreport = bOnDemand.booleanValue();
            }

            // If subreportName is null/empty, the parameter should be main report parameter.
            subreportName = (String) props.get("ReportName");
            if (subreportName == null)
            {
                subreportName = "";
            }
        }

        boolean bHasSubreports = this.dataDefController.hasSubreports();
        boolean bHasDynamicSource = this.dataDefController.hasDynamicSource();
        boolean bHasLinkedSubreports = this.dataDefController.hasLinkedSubreports();

        boolean bShouldReloadParameter = false;

        // For ALL-like options a reload is needed only when the named subreport has no holder yet,
        // or when the main report with subreports is not registered yet; ONLY_ALLOW_NULL and
        // ONLY_USED reload whenever a dynamic source, subreports or linked subreports exist.
        if (promptOption != PromptOption.ONLY_ALLOW_NULL && promptOption != PromptOption.ONLY_USED)
        {
            if (subreportName.length() != 0)
            {
                // Naming a subreport in a report with no subreports fails before any request is
                // sent.
                if (!bHasSubreports)
                {
                    Object[] oSubreportNames = new Object[] { subreportName };
                    ReportSDKException.throwReportSDKException(-2147213275,
                        SDKResourceManager.getStringWithParams("Error_SubreportNotFound", locale, oSubreportNames));
                }

                // Subreport name is specified.
                if (!hasSubreportEntry(subreportName))
                {
                    bShouldReloadParameter = true;
                }
            }
            else if (bHasSubreports)
            {
                if (!this.dataDefController.isMainReportParameterRegistered())
                {
                    bShouldReloadParameter = true;
                }
            }
        }
        else
        {
            bShouldReloadParameter = bHasDynamicSource || bHasSubreports || bHasLinkedSubreports;
        }

        if (bIncludeDynamicOnly)
        {
            bShouldReloadParameter = true;
        }

        if (bShouldReloadParameter)
        {
            boolean bAll;
            boolean bIncludeOnDemand;
            // Filtered and dynamic-only loads ask for a partial result and honour the caller's
            // on-demand flag; full loads always include on-demand subreports.
            if (promptOption == PromptOption.ONLY_ALLOW_NULL || promptOption == PromptOption.ONLY_USED || bIncludeDynamicOnly)
            {
                bAll = false;
                bIncludeOnDemand = bIncludeOnDemandSubreport;
            }
            else
            {
                bAll = true;
                bIncludeOnDemand = true;
            }

            PropertyBag bag = new PropertyBag();
            bag.putBooleanValue("All", bAll);
            bag.put("ReportName", subreportName);
            bag.putBooleanValue("IncludeOndemandSubreport", bIncludeOnDemand);

            if (bIncludeDynamicOnly)
            {
                bag.putBooleanValue("IncludeDynamicOnly", bIncludeDynamicOnly);
            }

            // The reply bag must hold ParameterInfos, or IncludeDynamicOnlyResult when the
            // dynamic-only flag was sent.
            bag = (PropertyBag) this.dataDefController.sendRequest(211, 0, bag).getResultObj();

            if (bIncludeDynamicOnly)
            {
                // The dynamic-only result is returned as a deep clone at once, with no
                // registration and no filtering.
                return (Fields) ((Fields) bag.get("IncludeDynamicOnlyResult")).clone(true);
            }
            
            PropertyBags infos = (PropertyBags) bag.get("ParameterInfos");

            // Register the subreport's fields first
            registerSubreportFields(infos, bAll);

            // Set only after a full main report load, so later ALL-like calls for the main report
            // skip the reload.
            if (bAll && subreportName.length() == 0)
            {
                this.dataDefController.setMainReportParameterRegistered(true);
            }

            // Partial loads build the result straight from the reply; only ONLY_ALLOW_NULL uses
            // the no-value filter here, so ONLY_USED keeps every reported field.
            if (!bAll)
            {
                int count = infos.size();
                ICopyFieldFilter filter = null;
                if (promptOption == PromptOption.ONLY_ALLOW_NULL)
                {
                    filter = new ParameterFieldNoValueFilter();
                }
                for (int index = 0; index < count; index++)
                {
                    copyFields(newFields, (Fields) infos.get(index).get("ParameterFields"), filter);
                }

                // newFields have references to the temporary fields they contain must clone them
                return (Fields) newFields.clone(true);
            }
        }

        ICopyFieldFilter filter = null;
        // Option code 1 uses the no-value filter; codes 2 and 3 use the usage and unused filters
        // only when the report has neither a dynamic source nor subreports; any other code copies
        // all fields.
        switch (promptOption.getValue())
        {
        case 1:
        {
            filter = new ParameterFieldNoValueFilter();
            break;
        }

        case 2:
        {
            if (!bHasDynamicSource && !bHasSubreports)
            {
                filter = new ParameterFieldUsageFilter();
            }
            break;
        }

        case 3:
        {
            if (!bHasDynamicSource && !bHasSubreports)
            {
                filter = new UnusedParameterFieldFilter();
            }
            break;
        }
        default:
            // For other options, no need to do additional filter.
            break;
        }

        // A named subreport is read from its holder alone; a missing holder is reported as an
        // unknown subreport.
        if (subreportName.length() > 0)
        {
            PropertyBag valueHolders = dataDefController.getSubreportParameterHolders();
            ParameterValueHolder holder = (ParameterValueHolder) valueHolders.get(subreportName);
            if (holder == null)
            {
                Object[] oSubreportNames = new Object[] { subreportName };
                ReportSDKException.throwReportSDKException(-2147213275,
                    SDKResourceManager.getStringWithParams("Error_SubreportNotFound", locale, oSubreportNames));
            }
            else
            {
                copyFields(newFields, holder.getFields(), filter);
            }
        }
        else
        {
            // Main report fields come first, then each holder's fields in the bag's key order;
            // holders whose isEnabled is true are skipped unless on-demand subreports were
            // requested.
            copyFields(newFields, this.dataDefController.getDataDefinition().getParameterFields(), filter);
            PropertyBag valueHolders = dataDefController.getSubreportParameterHolders();
            for (Object key : valueHolders.keySet())
            {
                ParameterValueHolder holder = (ParameterValueHolder) valueHolders.get(key);
                if (!bIncludeOnDemandSubreport && holder.isEnabled())
                {
                    continue;
                }
                copyFields(newFields, holder.getFields(), filter);
            }
        }

        // newFields have references to the temporary fields they contain must clone them
        return (Fields) newFields.clone(true);
    }

    /*
     * Returns true if the value type may be used for a parameter field.
     */
    private boolean isSupportedType(FieldValueType valueType)
    {
        switch (valueType.value())
        {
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
            return true;
        default :
            return false;
        }

    }

    /**
     * Validate the type of a ParameterField.
     * @param type The ParameterField type.
     * @return True, the type is valid.
     */
    public boolean isValidType(FieldValueType type)
    {
        return isSupportedType(type);
    }

    /**
     * Modifies the parameter at the given index.
     */
    public void modify(int index, IParameterField value) throws ReportSDKException
    {
        checkParameterExists(index);

        if (value == null)
            throw new NullPointerException();

        IParameterField currentParameter = (IParameterField) this.dataDefController.getDataDefinition().getParameterFields().getField(index);

        // do validation first
        validateField(value, currentParameter);

        // Only the current values differ.
        if (isSameDefinition(currentParameter, value))
        {
            // do validation first
            validateField(value, currentParameter);

            // When bit value 4 is set in the field's usage, the controller is put into refreshing
            // mode before the request is recorded.
            if (currentParameter instanceof ParameterField && 0 != (((ParameterField) currentParameter).getUsage() & 4))
            {
                this.dataDefController.setRefreshing(true);
            }

            this.dataDefController.refreshParameterFieldIfNeeded(currentParameter);

            ParameterFieldRequestHandler request = new ParameterFieldRequestHandler();
            request.setController(this.dataDefController);
            request.initialize(index, value);
            this.dataDefController.recordAction(request, false);
        }
        else
        {
            // do validation first
            validateField(value, currentParameter);

            this.dataDefController.checkDesignRights();
            ParameterFieldModifier action = new ParameterFieldModifier();
            action.setController(this.dataDefController);
            action.setModifyInfo(index, value);
            this.dataDefController.recordAction(action, true);
        }
    }

    /**
     * Replaces the old parameter field with the new one. Subreport parameters not in this
     * data definition get their values modified.
     * @param oldValue the field to be replaced.
     * @param newValue the new field.
     */
    public void modify(IParameterField oldValue, IParameterField newValue) throws ReportSDKException
    {
        int index = indexOfParameter(oldValue);
        if (index >= 0)
        {
            modify(index, newValue);
        }
        else
        {
            this.dataDefController.refreshParameterFieldIfNeeded(oldValue);

            String subName = oldValue.getReportName();
            if (subName != null && subName.length() > 0)
            {
                updateParameterField(oldValue, newValue);
            }
            else
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213310,
                    SDKResourceManager.getString("Error_ParameterNotFound", locale));
            }
        }
    }

    /**
     * Copies the new field into the parameter field at the given index.
     * @param index
     * @param newField
     */
    void replaceParameterField(int index, IParameterField newField) throws ReportSDKException
    {
        Fields fields = this.dataDefController.dataDefinition.getParameterFields();
        if ((index >= 0) && (index < fields.size()))
        {
            IParameterField oldField = (IParameterField) fields.get(index);
            IParameterField clonedObj = (IParameterField) oldField.clone(true);
            if (newField != null)
            {
                newField.copyTo(oldField, true);
                resolveBrowseField((ParameterField) oldField);

                ReportDefController reportController = this.dataDefController.getReportDefController();
                if (!reportController.isAreaEmpty() && !isSameDefinition(clonedObj, newField))
                {
                    // Apply the changed definition to the field references in the report definition.
                    reportController.replaceFieldReferences(clonedObj, newField);
                }
            }
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Delegate to a Modify action for the parameter values.
     * @param clonedObj the previous field, may be null
     * @param modifiedField the modified field
     */
    private void updateParameterField(IParameterField clonedObj, IParameterField modifiedField) throws ReportSDKException
    {
        // Without a previous field only a minimal validation is done.
        if (null == clonedObj)
        {
            validateCurrentValuesInternal(this.locale, modifiedField.getType(), modifiedField.getValueRangeKind(),
            modifiedField.getCurrentValues(), modifiedField.getMinimumValue(), modifiedField.getMaximumValue(),
            modifiedField.getAllowNullValue(), true, false);
        }
        else
        {
            // if the oldField is not null then we do the full validation.
            validateField(modifiedField, clonedObj);
        }

        ModifyParameterValuesAction action = new ModifyParameterValuesAction();
        action.setController(this.dataDefController);
        action.saveFieldCopies(clonedObj, modifiedField);
        this.dataDefController.recordAction(action, false);
    }

    /**
     * Copy the current values of the newField to the field of the same name in the old field's subreport.
     * @param oldField
     * @param newField
     */
    void syncCurrentValues(IParameterField oldField, IParameterField newField)
    {
        if (oldField == null)
        {
            return;
        }

        String subName = oldField.getReportName();
        IParameterField field = findParameterField(subName, oldField.getName());

        if (newField == null)
        {
            return;
        }

        newField.getCurrentValues().copyTo(field.getCurrentValues(), true);

        if (field instanceof ParameterField)
        {
            ParameterField field1 = (ParameterField) field;
            field1.setUsage(field1.getUsage() & ~4);
        }

        // Pass the new field on to the client document.
        ReportClientDocument clientDoc = (ReportClientDocument) this.dataDefController.getClientDocument();
        if (clientDoc != null)
        {
            Fields tempFields = new Fields();
            tempFields.add(newField);
            clientDoc.applyParameterFields(subName, tempFields);
        }
    }

    /**
     * Returns true if two field's definitions are the same, ignoring the current values.
     */
    private boolean isSameDefinition(IParameterField field1, IParameterField field2)
    {
        IParameterField nonCVField1 = (IParameterField) field1.clone(true);
        IParameterField nonCVField2 = (IParameterField) field2.clone(true);
        // do not check Current Values, so ignore that
        nonCVField1.setCurrentValues(null);
        nonCVField2.setCurrentValues(null);

        return nonCVField1.hasContent(nonCVField2);
    }

    /**
     * Public removal: design rights first, then existence, then a non-internal removal, so
     * subreport links are checked.
     */
    public void remove(int index) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        checkParameterExists(index);
        removeParameterAt(index, false);
    }

    /**
     * The field is located by formula form; a field not in this definition is reported as not
     * found.
     */
    public void remove(IParameterField field) throws ReportSDKException
    {
        this.dataDefController.checkDesignRights();
        int index = this.indexOfParameter(field);
        if (index < 0)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213310,
                SDKResourceManager.getString("Error_ParameterNotFound", locale));
        }
        removeParameterAt(index, false);
    }

    /**
     * Internal removal: no design-rights check, no subreport link check, and the action is
     * recorded silently.
     */
    void removeParameterField(IParameterField field) throws ReportSDKException
    {
        int index = this.indexOfParameter(field);
        if (index < 0)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213310,
                SDKResourceManager.getString("Error_ParameterNotFound", locale));
        }
        removeParameterAt(index, true);
    }

    /**
     * The type and link checks run before any reference is touched, so a refused removal changes
     * nothing. With a non-empty report area the result field and references are removed through
     * the report controller, otherwise through the data definition controller; the removal itself
     * is then recorded as an action on the report controller.
     */
    void removeParameterAt(int index, boolean forInternalUse) throws ReportSDKException
    {
        IParameterField removed = getParameterField(index);
        if (removed == null)
        {
            throw new IllegalArgumentException();
        }

        checkSubreportLinks(removed, forInternalUse);

        ReportDefController defController = this.dataDefController.getReportDefController();
        if (!defController.isAreaEmpty())
        {
            // Clean resultFields.
            int resultIndex = dataDefController.getResultFieldController().indexOfField(removed);
            if (resultIndex >= 0)
            {
                defController.removeResultField(resultIndex);
            }
            defController.removeFieldReferences(removed);
        }
        else
        {
            this.dataDefController.removeFieldReferences(removed);
        }

        DefaultRequestSettings request = new DefaultRequestSettings();
        request.setController(this.dataDefController);
        request.loadObjectAt(index);
        this.dataDefController.getReportDefController().recordAction(request, forInternalUse);
    }

    /**
     * Only parameters with type code 0 may be removed, even internally. For a public removal
     * inside a subreport, every subreport object of the main report is scanned, and a link whose
     * linked parameter name has the same formula form, compared case-insensitively, blocks the
     * removal.
     */
    private void checkSubreportLinks(IParameterField field, boolean forInternalUse) throws ReportSDKException
    {
        // Only report parameters can be removed.
        if (field.getParameterType().value() != 0)
        {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                -2147213303,
                SDKResourceManager.getString("Error_CannotRemoveDataSourceParameterField", locale));
        }

        if (!forInternalUse)
        {
            // Look for any subreport links depending on this parameter and report that remove is not allowed.
            // First check we have a subreport.
            if (this.dataDefController != null && this.dataDefController.isSubreport())
            {
                SubreportClientDocument subSDK = (SubreportClientDocument) this.dataDefController.getClientDocument();
                ReportClientDocument mainDoc = subSDK.getMainReport();
                // get the links for all the subreports found
                SubreportController subController = mainDoc.getSubreportController();
                
                ReportObjects objs = mainDoc.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.subreport);
                for (int i=0; i<objs.size();i++)
                {
                    SubreportLinks subLinks = subController.getSubreportLinks(((SubreportObject)objs.getReportObject(i)).getSubreportName());
                    
                    for (int j = 0; j < subLinks.size(); j++)
                    {
                        // check if a link is created on the field that we are trying to remove.
                        ISubreportLink link = subLinks.getSubreportLink(j);
    
                        if (link.getLinkedParameterName() == null || link.getLinkedParameterName().length() == 0)
                        {
                            continue;
                        }
    
                        // The linked name is turned into a formula form by setting it on a fresh
                        // ParameterField, so it is compared in the same form as the field being
                        // removed.
                        IParameterField otherField = new ParameterField();
                        otherField.setName(link.getLinkedParameterName());
    
                        // Compare the formula forms of the linked parameter and the field.
                        if (otherField.getFormulaForm().equalsIgnoreCase(field.getFormulaForm()))
                        {
                            Object[] parameterNames = new Object[] { field.getDisplayName(FieldDisplayNameType.shortName, subSDK.getLocale()) };
                            String parameterMessage = SDKResourceManager.getStringWithParams("Error_SubreportLinkExisting", subSDK.getLocale(), parameterNames);
                            ReportSDKException.throwReportSDKException(-2147213303, parameterMessage);
                        }
                    }
                }  
            }
        }
    }

    /**
     * Remove from the parameter fields collection.
     * @param index
     */
    void removeFromFields(int index)
    {
        this.dataDefController.dataDefinition.getParameterFields().remove(index);
    }

    /**
     * Set a parameter field's current values. Plain objects are wrapped in discrete values.
     * @param subreportName
     * @param parameterName
     * @param values the values to set.
     * @throws ReportSDKException
     */
    public void setCurrentValues(String subreportName, String parameterName, Object[] values) throws ReportSDKException
    {
        if (this.dataDefController.dataDefinition == null)
        {
            return;
        }

        if (values.length == 0)
        {
            // nothing to do return
            return;
        }

        if (subreportName != null && subreportName.length() != 0)
        {
            // oldField may be null.
            IParameterField oldField = findParameterField(subreportName, parameterName);
            this.dataDefController.refreshParameterFieldIfNeeded(oldField);

            IParameterField newField = null;
            if (oldField != null)
            {
                newField = (IParameterField) oldField.clone(true);
            }
            else
            {
                newField = new ParameterField();
                newField.setName(parameterName);
                newField.setReportName(subreportName);
            }

            // Each entry is handled by type: a Values entry is passed to setCurrentValues in place
            // of the values built so far, an IValue is appended as it is, and any other object is
            // wrapped in a ParameterFieldDiscreteValue.
            newField.getCurrentValues().clear();
            for (Object value : values)
            {
                if (value instanceof Values)
                {
                    newField.setCurrentValues((Values) value);
                }
                else if (value instanceof IValue)
                {
                    newField.getCurrentValues().add((IValue) value);
                }
                else
                {
                    // just an object.
                    ParameterFieldDiscreteValue tmpVal = new ParameterFieldDiscreteValue();
                    tmpVal.setValue(value);
                    newField.getCurrentValues().add(tmpVal);
                }
            }

            updateParameterField(oldField, newField);
        }
        else
        {
            // Main report lookup uses the field name, not the formula form; a miss throws the
            // invalid current value exception.
            Fields fields = this.dataDefController.dataDefinition.getParameterFields();
            int index = fields.find(parameterName, FieldDisplayNameType.fieldName, this.locale);
            if (index < 0)
            {
                ReportSDKInvalidParameterFieldCurrentValueException
                    .throwInvalidParameterFieldCurrentValueException(
                        -2147213310,
                        SDKResourceManager.getString("Error_FieldNotFound", this.locale));
            }

            IParameterField oldField = (IParameterField) fields.get(index);
            this.dataDefController.refreshParameterFieldIfNeeded(oldField);

            IParameterField newField = (IParameterField) oldField.clone(true);
            newField.getCurrentValues().clear();
            for (Object value : values)
            {
                if (value instanceof Values)
                {
                    newField.setCurrentValues((Values) value);
                }
                else if (value instanceof IValue)
                {
                    newField.getCurrentValues().add((IValue) value);
                }
                else
                {
                    // just an object.
                    ParameterFieldDiscreteValue tmpVal = new ParameterFieldDiscreteValue();
                    tmpVal.setValue(value);
                    newField.getCurrentValues().add(tmpVal);
                }
            }

            modify(oldField, newField);
        }
    }

    /**
     * The double is boxed and then handled like any other plain object, becoming one discrete
     * value.
     */
    public void setCurrentValue(String subreportName, String parameterName, double value) throws ReportSDKException
    {
        setCurrentValue(subreportName, parameterName, new Double(value));
    }
    
    public void setCurrentValue(String subreportName, String parameterName, Object value) throws ReportSDKException
    {
        // A one-element array is never empty, so even a null value is passed on and wrapped as a
        // discrete value holding null.
        Object values[] = new Object[1];
        values[0] = value;
        setCurrentValues(subreportName, parameterName, values);
    }

    public boolean isValidString(String str, String mask)
    {
        // Note the swapped order: MaskBase.isValidString takes the mask first and the string
        // second.
        return MaskBase.isValidString(mask, str);
    }

    /**
     * Copies each original field into the updated field that has the same formula form, so
     * updatedFields receives the values; a null original collection does nothing.
     */
    void copyFieldValues(Fields updatedFields, Fields originalFields)
    {
        if (originalFields == null)
        {
            return;
        }
        
        // Copy each field onto the field with the same formula form.
        int count = originalFields.size();
        for (int index = 0; index < count; index++)
        {
            IParameterField originalField = (IParameterField) originalFields.getField(index);

            IField newField = updatedFields.getField(updatedFields.find(originalField.getFormulaForm(), FieldDisplayNameType.formulaName, this.locale));      
            originalField.copyTo(newField, true);
        }
    }

    /**
     * A field without a browse field is left unchanged; otherwise the browse field is replaced by
     * the matching field from the data definition, or an error is thrown when none matches, and
     * bit value 4 of the usage is cleared.
     */
    void resolveBrowseField(ParameterField parameterField) throws ReportSDKException
    {
        IField originalBrowseField = parameterField.getBrowseField();
        if (originalBrowseField != null)
        {
            IField existingBrowseField = this.dataDefController.findMatchingField(originalBrowseField);
            if (existingBrowseField == null)
            {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(
                    -2147213303,
                    SDKResourceManager.getString("Error_ParameterfieldBrowsefieldNotFound", this.locale));
            }

            // Use the browse field found in the data definition.
            parameterField.setBrowseField(existingBrowseField);
            parameterField.setUsage(parameterField.getUsage() & ~4);
        }
    }
}
