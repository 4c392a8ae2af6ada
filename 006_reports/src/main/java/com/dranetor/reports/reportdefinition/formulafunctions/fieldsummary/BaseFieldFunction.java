/*
 * Validates and names the summary formula functions (Sum, NthLargest, PercentOfMaximum and the
 * rest), each built from a Comparator2 value plus a percent flag. The constructor turns that pair
 * into a display name and a lowercase name and passes both, with the argument list, to
 * FormulaFunction. The pair is also kept in the summary and percent fields for the subclasses'
 * evaluate methods. Those methods run the static checks here before asking the report client for a
 * summary. Each check receives the argument's position, so a thrown exception points at the right
 * argument.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.GroupOptionsHelper;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

abstract class BaseFieldFunction extends FormulaFunction
{

    /**
     * These argument definitions are shared by the subclasses' argument arrays. N and P take
     * numbers and the condition-field arguments take any field. The three condition arguments take
     * strings and have a default argument text.
     */
    static final FormulaFunctionArgumentDefinition nArg = new CommonArguments("N", FormulaValueTypeReference.numberValue);
    static final FormulaFunctionArgumentDefinition pArg = new CommonArguments("P", FormulaValueTypeReference.numberValue);
    static final FormulaFunctionArgumentDefinition condFieldArg = new CommonArguments("condFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition innerCondFieldArg = new CommonArguments("innerCondFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition outerCondFieldArg = new CommonArguments("outerCondFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition condArg = new CommonArguments("cond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition innerCondArg = new CommonArguments("innerCond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition outerCondArg = new CommonArguments("outerCond", FormulaValueTypeReference.stringValue, "\"\"");
    /**
     * Assigned in the constructor and read by the subclasses' evaluate methods, which pass it to
     * the checks and to the report client.
     */
    Comparator2 summary; 
    boolean percent; 

    BaseFieldFunction(Comparator2 stype, boolean ptype, FormulaFunctionArgumentDefinition[] arguments)
    {
        // The names come from static helpers because super must run before summary and percent can
        // be assigned.
        super(functionName(stype, ptype), lowerFunctionName(stype, ptype), arguments);
        this.summary = stype;
        this.percent = ptype;
    }

    /**
     * The percent flag changes the name only for kinds that have a PercentOf form, so Variance
     * with percent true is still "Variance". For example, value 0 with percent true gives
     * "PercentOfSum". An unlisted value fails the assertion and, if execution continues, yields
     * "?".
     */
    private static String functionName(Comparator2 summary, boolean percent)
    {
        switch(summary.value())
        {
            case 0: return percent ? "PercentOfSum" : "Sum";
            case 1: return percent ? "PercentOfAverage" : "Average";
            case 2: return "Variance";
            case 3: return "StdDev";
            case 4: return percent ? "PercentOfMaximum" : "Maximum";
            case 5: return percent ? "PercentOfMinimum" : "Minimum";
            case 6: return percent ? "PercentOfCount" : "Count";
            case 7: return "PopulationVariance";
            case 8: return "PopulationStdDev";
            case 9: return percent ? "PercentOfDistinctCount" : "DistinctCount";
            case 11: return "Covariance";
            case 10: return "Correlation";
            case 12: return "WeightedAverage";
            case 13: return "Median";
            case 14: return "PthPercentile";
            case 15: return "NthLargest";
            case 16: return "NthSmallest";
            case 17: return "Mode";
            case 18: return "NthMostFrequent";
        }
        CrystalAssert.check(false);
        return "?";
    }

    /**
     * This must stay in step with functionName case by case, because both results are handed to
     * the superclass together. Each entry is the lowercase form of the matching display name.
     */
    private static String lowerFunctionName(Comparator2 summary, boolean percent)
    {
        switch(summary.value())
        {
            case 0: return percent ? "percentofsum" : "sum";
            case 1: return percent ? "percentofaverage" : "average";
            case 2: return "variance";
            case 3: return "stddev";
            case 4: return percent ? "percentofmaximum" : "maximum";
            case 5: return percent ? "percentofminimum" : "minimum";
            case 6: return percent ? "percentofcount" : "count";
            case 7: return "populationvariance";
            case 8: return "populationstddev";
            case 9: return percent ? "percentofdistinctcount" : "distinctcount";
            case 11: return "covariance";
            case 10: return "correlation";
            case 12: return "weightedaverage";
            case 13: return "median";
            case 14: return "pthpercentile";
            case 15: return "nthlargest";
            case 16: return "nthsmallest";
            case 17: return "mode";
            case 18: return "nthmostfrequent";
        }
        CrystalAssert.check(false);
        return "?";
    }

    // The N or P argument must be an integer between the lower bound and 100.
    static void checkNumberArgument(Comparator2 summary, NumberValue n, int argn) throws FormulaFunctionCallException
    {
        // Only PthPercentile (14) allows 0; NthLargest, NthSmallest and NthMostFrequent (15, 16,
        // 18) need at least 1. Any other kind trips the assertion and returns without checking n
        // at all.
        double low;
        String msgId;
        switch(summary.value())
        {
            case 14:
                low = 0.0;
                msgId = "NonNegativeIntegerNeeded";
                break;
            case 15:
            case 16:
            case 18:
                low = 1.0;
                msgId = "PositiveIntegerNeeded";
                break;
            default:
                CrystalAssert.check(false);
                return;
        }
        int rounded = n.getInt();
        // The value must be whole and its integer form must lie in [low, 100]. For example, P =
        // 100 passes, and N = 0 for NthLargest fails with PositiveIntegerNeeded. A fractional
        // value fails whatever getInt returns for it.
        if (n.isIntegerValue() && !((rounded < low) || (rounded > 100))) 
            return;
        throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), msgId, argn);
    }

    static void checkFieldArgument(Comparator2 summary, boolean percent, FieldDefinition2 fld, int argn) throws FormulaFunctionCallException
    {
        // Range and array fields are refused for every summary kind, before any kind-specific rule
        // runs.
        if (fld.getFormulaValueType().isRange() || fld.getFormulaValueType().isArray())
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "RangeOrArrayValueNotAllowed", argn);
        switch(summary.value())
        {
            // Sum, average, the variances and deviations, correlation, covariance, weighted
            // average, median and percentile all need a field passing isDoType. Otherwise they
            // fail with NonNumericSummarizedField.
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                if (!fld.isDoType())
                    throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argn);
                break;
            // Maximum and Minimum accept a field failing isDoType only in their plain form; their
            // PercentOf forms require isDoType.
            case 4:
            case 5:
                if (percent && !fld.isDoType())
                    throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argn);
                // falls through: a non-numeric field still needs an ordered type
            case 15:
            case 16:
            case 17:
            case 18:
                // A field failing isDoType is accepted only with a string, date, time, date-time
                // or boolean value type. For example, a date field passes NthLargest, while any
                // other type fails with NonOrderedSummarizedField.
                if (!fld.isDoType())
                {
                    ValueType type = fld.getValueType();
                    if (type != ValueType.stringType && type != ValueType.dateType && type != ValueType.timeType && type != ValueType.dateTimeType && type != ValueType.booleanType)
                        throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "NonOrderedSummarizedField", argn);
                }
                break;
            // Count and DistinctCount accept any field that is not a range or an array.
            case 6:
            case 9:
                break;
            default:
                CrystalAssert.check(false);
                break;
        }
    }

    /**
     * Converts a condition string into the integer code that the report client takes for a
     * grouping condition on conditionField. The field's formula value type must be one of the four
     * listed codes. Any other type is refused before the string is looked at.
     */
    static int toGroupingCondition(FieldDefinition2 conditionField, String s, int argn) throws FormulaFunctionCallException
    {
        switch(conditionField.getFormulaValueType().value())
        {
            case 15: 
            case 8: 
            case 9: 
            case 10: 
                break;
            default:
                throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "GroupingConditionStringNotAllowed", argn);
        }
        try
        {
            // The string is parsed against the field's value type. A parse failure surfaces as
            // InvalidGroupingConditionString at position argn rather than as
            // IllegalArgumentException.
            return GroupOptionsHelper.parseCondition(s, conditionField.getFormulaValueType().toValueType());
        }
        catch(IllegalArgumentException e)
        {
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "InvalidGroupingConditionString", argn);
        }

    }

}
