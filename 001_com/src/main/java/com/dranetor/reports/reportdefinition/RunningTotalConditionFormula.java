/*
 * Decides whether a running total's start or end condition holds by turning a formula's result
 * into a boolean. A non-strict formula must yield a boolean value, and any other type raises a
 * FieldFetchException. A strict formula accepts numbers, strings, times, dates and date-times,
 * reduces each to a signed 16-bit value and treats exactly 1 as true. The strict flag is kept in
 * its own nested record: writeRecord places it after the base formula record, and loadFormula
 * reads it back right after the base formula has been read.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

public class RunningTotalConditionFormula extends FormulaFieldDefinition
{
    /**
     * Controls both the value type the formula must produce and how evaluateCondition reads a
     * result that is not a boolean; only setStrict or loading turns it on.
     */
    private boolean strict = false;

    RunningTotalConditionFormula(FieldManagerBase fieldManagerBase, String formulaText)
    {
        super(fieldManagerBase, formulaText, FormulaType.runningTotalConditionFormula);
    }

    private RunningTotalConditionFormula(FormulaFieldDefinition formulaDef)
    {
        super(formulaDef);
        assert formulaDef.getFormulaType() == FormulaType.runningTotalConditionFormula;
    }

    @Override
    public FormulaValueType getRequiredFormulaValueType()
    {
        // Non-strict formulas must yield a boolean; strict ones are accepted whatever their type,
        // since evaluateCondition converts them.
        if(!strict)
            return FormulaValueType.bool;
        else
            return FormulaValueType.unknown;
    }

    public void setStrict()
    {
        strict = true;
    }

    public boolean isStrict()
    {
        return strict;
    }

    public boolean evaluateCondition(FormulaValue formulaValue)
        throws FieldFetchException
    {
        // A missing value counts as false rather than as an error.
        if(formulaValue == null)
            return false;
        FormulaValueType fvt = formulaValue.getFormulaValueType();
        if(fvt == FormulaValueType.bool)
            return ((BooleanValue)formulaValue).getBoolean();
        // In non-strict mode only boolean results are allowed, so anything else ends evaluation
        // here.
        if(!strict)
            throw new FieldFetchException("JRC00003273", null, ReportDefinitionResources.getFactory(), "StrictRunningTotalConditionFormulaValueIsNotBoolean", new Object[] {
                getName(), formulaValue
            });
        int b;
        if(fvt.isNumeric())
        {
            NumericValue numericValue = (NumericValue)formulaValue;
            NumericValue normalizedVal = numericValue.getNormalizedNumericValue();
            // The scaled double is written into eight bytes and only the first two are read back
            // as a signed 16-bit value, so the result is true only when those two bytes encode 1.
            byte as[] = new byte[8];
            RawData.DoubleToData(normalizedVal.getScaledDouble(), as, 0);
            b = RawData.Int16sFromData(as, 0);
        } else
        if(fvt == FormulaValueType.string)
        {
            StringValue stringValue = (StringValue)formulaValue;
            String s = stringValue.getString();
            // The array starts zeroed, so an empty string leaves both bytes at 0, which gives b =
            // 0 and a false result.
            byte as1[] = new byte[2];
            if(s.length() > 0)
                RawData.charToData(s.charAt(0), as1, 0);
            b = RawData.Int16sFromData(as1, 0);
        } else
        if(fvt == FormulaValueType.time)
        {
            TimeValue timeValue = (TimeValue)formulaValue;
            byte as2[] = new byte[4];
            LERawData.Int32sToData(timeValue.getCRTime(), as2, 0);
            b = LERawData.Int16sFromData(as2, 0);
        } else
        if(fvt == FormulaValueType.date)
        {
            DateValue dateValue = (DateValue)formulaValue;
            byte as3[] = new byte[4];
            LERawData.Int32sToData(dateValue.getCRDate(), as3, 0);
            b = LERawData.Int16sFromData(as3, 0);
        } else
        if(fvt == FormulaValueType.dateTime)
        {
            DateTimeValue dateTimeValue = (DateTimeValue)formulaValue;
            // Only the date part is converted; the time of day has no effect on the result.
            DateValue dateval = dateTimeValue.getDateValue();
            byte as4[] = new byte[4];
            LERawData.Int32sToData(dateval.getCRDate(), as4, 0);
            b = LERawData.Int16sFromData(as4, 0);
        } else
        {
            throw new FieldFetchException("JRC00003274", null, ReportDefinitionResources.getFactory(), "UnsupportedValueForLenientRunningTotalConditionFormula", new Object[] {
                getName(), formulaValue
            });
        }
        // Every supported type ends here, and any value other than exactly 1, including negatives
        // and larger numbers, is false.
        return b == 1;
    }

    static RunningTotalConditionFormula loadFormula(FormulaFieldDefinition formulaDef, ITslvInputRecordArchive archive)
        throws ArchiveException
    {
        // The copy constructor keeps the generic formula already read from the archive, and the
        // strict flag has to be read from the record that follows it.
        RunningTotalConditionFormula returnVal = new RunningTotalConditionFormula(formulaDef);
        returnVal.loadStrictFlag(archive);
        return returnVal;
    }

    private void loadStrictFlag(ITslvInputRecordArchive inputRecordArchive)
        throws ArchiveException
    {
        inputRecordArchive.loadNextRecord(8060, 3072, 8001);
        strict = inputRecordArchive.loadBoolean();
        // Skipping the rest of the record lets reading continue at the next record even when this
        // one holds more than the flag.
        inputRecordArchive.skipRestOfRecord();
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive rptDocOutputRecArch)
        throws ArchiveException
    {
        // The outer record wraps the base formula record and the nested strict-flag record; the
        // two endRecord calls close the inner record first, then the outer one.
        rptDocOutputRecArch.startRecord(8059, 3072, 4);
        super.writeFormulaRecord(rptDocOutputRecArch);
        rptDocOutputRecArch.startRecord(8060, 3072, 4);
        rptDocOutputRecArch.storeBoolean(strict);
        rptDocOutputRecArch.endRecord();
        rptDocOutputRecArch.endRecord();
    }

}
