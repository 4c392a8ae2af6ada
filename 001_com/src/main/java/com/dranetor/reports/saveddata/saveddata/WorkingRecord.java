/*
 * Serves field values for one row to the formula engine. Aggregate fields come from a
 * ConstantRecord, database and SQL expression fields from the wrapped base row, and formula fields
 * from results stored with putFormulaValue. After setRow drops the stored formula results, each
 * must be stored again before it is read, or it comes back null or as a default. A null may be
 * replaced by its type's default, under one processing option for database and SQL expression
 * fields and another for the rest; treatNullAsNonNull reports the same choice.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.collections.OrderedFieldValueMap;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.NullVerifierContext;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.util.Locale;
import java.util.Map;

public class WorkingRecord implements IRow, FormulaContext, NullVerifierContext {

    private IRow         baseRow;
    /**
     * Source of aggregate summary values and of the date-time returned by getDateTime.
     */
    private ConstantRecord constants;
    /**
     * Formula results for the current row, keyed by field; emptied on every setRow.
     */
    private Map<IFormulaField,CrystalValue> formulaValues = new OrderedFieldValueMap<IFormulaField,CrystalValue>();
    private final FormulaState formulaState;
    private final ContextProcessingOptions processingOptions;

    /**
     * The base row can be replaced later by setRow; the constants are not set here.
     */
    public WorkingRecord(IRow row, ContextProcessingOptions processingOptions, FormulaState formulaState) {
        baseRow = row;
        this.processingOptions = processingOptions;
        this.formulaState      = formulaState;
    }

    /**
     * Clearing here stops formula results computed for the previous row from being returned for
     * the new one.
     */
    public void setRow(IRow row) {
        baseRow = row;
        formulaValues.clear();
    }

    public void putFormulaValue(IFormulaField field, CrystalValue value) {
        formulaValues.put(field, value);
    }

    @Override
    public CrystalValue getValue(IField field) throws FieldFetchException {
        if ( field == null ) {
            return null;
        }
        CrystalValue cv = null;

        // Aggregate is checked first, so an aggregate field is read from the constants whatever
        // other kind it also is.
        if (field.isAggregate()) {
            // get the aggregate summary value from the constant record.
            cv = constants.getValue(field);

        } else if ((field instanceof IDatabaseField) || (field instanceof ISQLExpressionField)) {
            // get the value from the input rowset.
            cv = baseRow.getValue(field);
        } else if (field instanceof IFormulaField) {
            // formula values are stored by putFormulaValue.
            cv = formulaValues.get(field);
        }
        // A null from any source, including a field of none of the handled kinds or a formula with
        // no stored value, may become its type's default; otherwise null is returned.
        if (cv == null) {
            if (field instanceof IDatabaseField || field instanceof ISQLExpressionField) {
                // a null database value becomes the default value of the field's type when the option is set.
                if (processingOptions.isIgnoreCase()) {
                    cv = CrystalValue.GetDefaultValueForType(field.getBaseValueType());
                }
            } else {
                // any other null value becomes the default value of the field's type when the option is set.
                if (processingOptions.isGrouped()) {
                    cv = CrystalValue.GetDefaultValueForType(field.getBaseValueType());
                }
            }
        }
        return cv;
    }

    @Override
    public FormulaState getGlobalFormulaState() {
        return formulaState;
    }

    @Override
    public DateTimeValue getDateTime() {
    	return constants.getDateTime();
    }

    @Override
    public FormulaValue getCurValue(OperandField field) throws FormulaClientException {

        // Only operands that are also IField can be looked up, since getValue takes an IField.
        if (!(field instanceof IField)) {
            throw new FormulaClientException(
                    "JRC00003585",
                    null,
                    SavedDataResources.getFactory(),
                    "OperandFieldIsNotField",
                    field);
        }
        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            throw new FormulaClientException(
                    "JRC00003586",
                    null,
                    SavedDataResources.getFactory(),
                    "UnknownFormulaValueType",
                    field);
        }
        // Runtime failures from the lookup are rewrapped as FormulaClientException.
        try {
            CrystalValue cv = getValue((IField) field);

            // NOTPROVIDED becomes null, and any other value, null included, is cast to
            // FormulaValue.
            if (cv == SpecialCrystalValue.NOTPROVIDED)
                return null;
            else
                return (FormulaValue) cv;
        } catch (CrystalRuntimeException re) {
            throw new FormulaClientException("JRC00003587", null, re);
        }
    }

    @Override
    public boolean isCurValueNull(OperandField field) throws FormulaClientException {

        if (!(field instanceof IField)) {
            throw new FormulaClientException(
                    "JRC00003588",
                    null,
                    SavedDataResources.getFactory(),
                    "OperandFieldIsNotField",
                    field);
        }
        try {
            CrystalValue cv = getValue((IField) field);

            // Both a missing value and NOTPROVIDED count as null; a value already replaced by its
            // type default in getValue does not.
            return (cv == null || cv == SpecialCrystalValue.NOTPROVIDED);
        } catch (CrystalRuntimeException re) {
            throw new FormulaClientException("JRC00003589", null, re);
        }
    }

    /**
     * Returns the same option that getValue uses to replace a null for this kind of field. When
     * this is true, a null value of that field already arrives as its type default.
     */
    @Override
    public boolean treatNullAsNonNull(OperandField field) {
        boolean isNullAsNull = true;

        // database fields and other fields each have their own null conversion option
        if (!((field instanceof IDatabaseField) || (field instanceof ISQLExpressionField))) {
            isNullAsNull = processingOptions.isGrouped();
        } else {
            isNullAsNull = processingOptions.isIgnoreCase();
        }
        return isNullAsNull;
    }

    @Override
    public Locale getLocale() {
        return processingOptions.getLocale();
    }

    @Override
    public StringComparisonMethod getStringComparisonMethod() {
        return processingOptions.getComparisonMethod();
    }

    /**
     * Must be called before any aggregate field or getDateTime is read, since both go through the
     * constants.
     */
    public void setConstants( ConstantRecord cr ) {
        constants = cr;
    }

}
