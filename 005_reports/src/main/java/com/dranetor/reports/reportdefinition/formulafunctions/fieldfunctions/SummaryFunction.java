package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormulaFormatter;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 *  Base class for all summary functions in the Crystal Reports formula
 *  language.
 * 
 */
abstract class SummaryFunction extends FieldFormulaFunctionBase {
    /**
     * Shared argument definitions; each subclass lists them in the order its evaluate method reads
     * inputParameters, so reordering an array here or there shifts every index.
     */
    static final FormulaFunctionArgumentDefinition numberArgument = new CommonArguments(
            "N", FormulaValueTypeReference.numberValue);

    static final FormulaFunctionArgumentDefinition percentArgument = new CommonArguments(
            "P", FormulaValueTypeReference.numberValue);

    static final FormulaFunctionArgumentDefinition condFieldArgument = new CommonArguments(
            "condFld", FormulaValueTypeReference.anyField);

    static final FormulaFunctionArgumentDefinition innerCondFieldArgument = new CommonArguments(
            "innerCondFld", FormulaValueTypeReference.anyField);

    static final FormulaFunctionArgumentDefinition outerCondFieldArgument = new CommonArguments(
            "outerCondFld", FormulaValueTypeReference.anyField);

    /**
     * The condition string defaults to an empty string, so a call may omit it and still reach
     * parseGroupingCondition.
     */
    static final FormulaFunctionArgumentDefinition condArgument = new CommonArguments(
            "cond", FormulaValueTypeReference.stringValue, "\"\"");

    static final FormulaFunctionArgumentDefinition innerCondArgument = new CommonArguments(
            "innerCond", FormulaValueTypeReference.stringValue, "\"\"");

    static final FormulaFunctionArgumentDefinition outerCondArgument = new CommonArguments(
            "outerCond", FormulaValueTypeReference.stringValue, "\"\"");

    /** The summary type that this function evaluates */
    Comparator2 summaryType;

    /** Whether this is a PercentOf* summary function */
    boolean percentOf;

    /**
     * Both names are derived from the summary type and the percentOf flag, so one subclass can
     * register several formula functions.
     */
    SummaryFunction(Comparator2 summaryType, boolean percentOf,
                    FormulaFunctionArgumentDefinition[] inputArguments)
    {
        // The display name and the lower-case name come from two parallel switches that must stay
        // in step when a summary type is added.
        super(getFunctionName(summaryType, percentOf),
              getLowerCaseName(summaryType, percentOf), inputArguments);
        this.summaryType = summaryType;
        this.percentOf = percentOf;
    }

    /**
     * Types 2, 3, 7, 8 and 10 through 18 ignore percentOf, so a PercentOf variant of them gets the
     * plain name.
     */
    private static String getFunctionName(Comparator2 summaryType, boolean percentOf) {
    	int t = summaryType.getCode();
        switch (t) {
        case 0:
            return percentOf ? "PercentOfSum" : "Sum";
        case 1:
            return percentOf ? "PercentOfAverage" : "Average";
        case 2:
            return "Variance";
        case 3:
            return "StdDev";
        case 4:
            return percentOf ? "PercentOfMaximum" : "Maximum";
        case 5:
            return percentOf ? "PercentOfMinimum" : "Minimum";
        case 6:
            return percentOf ? "PercentOfCount" : "Count";
        case 7:
            return "PopulationVariance";
        case 8:
            return "PopulationStdDev";
        case 9:
            return percentOf ? "PercentOfDistinctCount" : "DistinctCount";
        case 10:
            return "Correlation";
        case 11:
            return "Covariance";
        case 12:
            return "WeightedAverage";
        case 13:
            return "Median";
        case 14:
            return "PthPercentile";
        case 15:
            return "NthLargest";
        case 16:
            return "NthSmallest";
        case 17:
            return "Mode";
        case 18:
            return "NthMostFrequent";
        default:
            // An unknown type fails the assertion; if assertions do not stop execution, "?" is
            // returned as the name.
            CrystalAssert.check(false);
        }

        return "?";
    }

    /**
     * Must map each type to the same name as getFunctionName, only lower-cased, or lookup by the
     * lower-case name will not match.
     */
    private static String getLowerCaseName(Comparator2 summaryType,
                                           boolean percentOf)
    {
    	int t = summaryType.getCode();
        switch (t) {
        case 0:
            return percentOf ? "percentofsum" : "sum";
        case 1:
            return percentOf ? "percentofaverage" : "average";
        case 2:
            return "variance";
        case 3:
            return "stddev";
        case 4:
            return percentOf ? "percentofmaximum" : "maximum";
        case 5:
            return percentOf ? "percentofminimum" : "minimum";
        case 6:
            return percentOf ? "percentofcount" : "count";
        case 7:
            return "populationvariance";
        case 8:
            return "populationstddev";
        case 9:
            return percentOf ? "percentofdistinctcount" : "distinctcount";
        case 10:
            return "correlation";
        case 11:
            return "covariance";
        case 12:
            return "weightedaverage";
        case 13:
            return "median";
        case 14:
            return "pthpercentile";
        case 15:
            return "nthlargest";
        case 16:
            return "nthsmallest";
        case 17:
            return "mode";
        case 18:
            return "nthmostfrequent";
        default:
            CrystalAssert.check(false);
        }

        return "?";
    }

    /**
     * Validate a numeric argument to an ordered summary.
     * 
     * @param summaryType The summary type being evaluated.
     * @param argumentValue The value of the number argument.
     * @param argumentNumber The index of the argument being evaluated.
     * @throws FormulaFunctionCallException
     */
    static void validateNumberArgument(Comparator2 summaryType,
                                       NumberValue argumentValue,
                                       int argumentNumber)
            throws FormulaFunctionCallException
    {
        String resourceName;
        double minimumValue;
        int t = summaryType.getCode();

        switch (t) {
        case 14:
            resourceName = "NonNegativeIntegerNeeded";
            minimumValue = 0;
            break;

        case 15:
        case 16:
        case 18:
            resourceName = "PositiveIntegerNeeded";
            minimumValue = 1;
            break;

        // Only types 14, 15, 16 and 18 take a number argument; any other type asserts and returns
        // without checking.
        default:
            CrystalAssert.check(false);
            return;
        }

        // The integer conversion is taken before the isInteger check, so a fractional value such
        // as 2.5 is rejected by isInteger, not by the range test.
        int i = argumentValue.getInt();

        if (!argumentValue.isIntegerValue()
                || i < minimumValue || i > 100)
        {
            throw new FormulaFunctionArgumentException(
                    FormulaFunctionResources.getFactory(), resourceName,
                    argumentNumber);
        }
    }

    /**
     * Validate the field passed into a summary. Summarizations do not support
     * certain field types on which they can be performed.
     * 
     * @param summaryType The summary type being evaluated.
     * @param percentOf Whether the summary is a PercentOf* summary.
     * @param summarizedField The field that will be summarized
     * @param argumentNumber The index of the argument being evaluated.
     * @throws FormulaFunctionCallException
     */
    static void validateSummarizedField(Comparator2 summaryType,
                                        boolean percentOf,
                                        CellValue summarizedField,
                                        int argumentNumber)
            throws FormulaFunctionCallException
    {
        // Range and array values are rejected for every summary type before the per-type checks.
        if (summarizedField.getFormulaValueType().isRange()
                || summarizedField.getFormulaValueType().isArray())
        {
            throw new FormulaFunctionArgumentException(
                    FormulaFunctionResources.getFactory(),
                    "RangeOrArrayValueNotAllowed", argumentNumber);
        }

        switch (summaryType.getCode()) {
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
            // These summary types must have a numeric field.
            if (!summarizedField.getValueTypeRef().isNumeric()) {
                throw new FormulaFunctionArgumentException(
                        FormulaFunctionResources.getFactory(),
                        "NonNumericSummarizedField", argumentNumber);
            }
            break;

        // Maximum and minimum fall through to the ordered-field check, so a non-percent Maximum on
        // a non-numeric field must still be an ordered type.
        case 4:
        case 5:
            // Max and min only need a numeric field when used as a
            // percent of.
            if (percentOf && !summarizedField.getValueTypeRef().isNumeric()) {
                throw new FormulaFunctionArgumentException(
                        FormulaFunctionResources.getFactory(),
                        "NonNumericSummarizedField", argumentNumber);
            }
            // intentional fall-through

        case 15:
        case 16:
        case 17:
        case 18:
            // These summary types need an ordered field: a non-numeric
            // field must be of one of the ordered value types.
            if (!summarizedField.getValueTypeRef().isNumeric()) {
                ValueType valueType = summarizedField.getValueTypeRef();
                if (valueType != ValueType.DATE
                        && valueType != ValueType.TIME
                        && valueType != ValueType.DATE_TIME
                        && valueType != ValueType.STRING
                        && valueType != ValueType.BOOLEAN)
                    throw new FormulaFunctionArgumentException(
                            FormulaFunctionResources.getFactory(),
                            "NonOrderedSummarizedField", argumentNumber);
            }
            break;

        case 6:
        case 9:
            // These summaries can be summarized on any field type.
            break;

        // An unknown summary type asserts and otherwise accepts the field.
        default:
            CrystalAssert.check(false);
        }
    }

    /**
     * Validate the grouping condition argument of a summary.
     * 
     * @param condField The field the grouping condition will be based on.
     * @param condArgument A string describing the condition
     * @param argumentNumber The index of the argument being evaluated.
     * @return An integer constant describing the grouping condition.
     * @throws FormulaFunctionCallException
     */
    static int parseGroupingCondition(CellValue condField,
                                      String condArgument,
                                      int argumentNumber)
            throws FormulaFunctionCallException
    {
        // Only value types 8, 9, 10 and 15 accept a condition string; any other type rejects even
        // the default empty string.
        switch (condField.getFormulaValueType().value()) {
        // Only these value types accept a grouping condition string.
        case 8:
        case 9:
        case 10:
        case 15:
            try {
                return FormulaFormatter.parseConditionName(condArgument,
                                                   condField
                                                           .getFormulaValueType()
                                                           .toValueType());
            }
            catch (IllegalArgumentException e) {
                throw new FormulaFunctionArgumentException(
                        FormulaFunctionResources.getFactory(),
                        "InvalidGroupingConditionString", argumentNumber);
            }

        default:
            throw new FormulaFunctionArgumentException(
                    FormulaFunctionResources.getFactory(),
                    "GroupingConditionStringNotAllowed", argumentNumber);
        }
    }
}
