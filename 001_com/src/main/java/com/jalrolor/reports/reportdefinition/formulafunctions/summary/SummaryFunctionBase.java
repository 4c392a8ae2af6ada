/*
 * Holds the shared machinery for the summary formula functions. The constructor derives a display
 * name and an internal name from the operation and the percent flag. It stores both values for the
 * subclasses' evaluate methods. Those methods check their arguments with validateCount,
 * validateSummarizedField and parseGroupingOption, in that order where each applies. They then
 * call one of the two createSummaryField overloads, which hand the work to the report's formula
 * client and turn a missing group into a formula call error.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FieldFormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.GroupOptionsHelper;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

abstract class SummaryFunctionBase extends FieldFormulaFunctionBase {
    SummaryFunctionBase(SummaryOperation operation, boolean percent, FormulaFunctionArgumentDefinition[] arguments) {
        super(displayName(operation, percent), internalName(operation, percent), arguments);
        this.operation = operation;
        this.percent = percent;
    }

    /**
     * Maps the operation code to the user-facing function name. The percent flag changes the name
     * only for codes 0, 1, 4, 5, 6 and 9. For example, code 4 with percent true gives
     * "PercentOfMaximum". An unknown code trips the assertion and yields "?".
     */
    private static final String displayName(SummaryOperation operation, boolean percent) {
        switch (operation.getCode()) {
            case 2:
                return "Variance";
            case 7:
                return "PopulationVariance";
            case 3:
                return "StdDev";
            case 8:
                return "PopulationStdDev";
            case 10:
                return "Correlation";
            case 11:
                return "Covariance";
            case 12:
                return "WeightedAverage";
            case 13:
                return "Median";
            case 17:
                return "Mode";
            case 14:
                return "PthPercentile";
            case 18:
                return "NthMostFrequent";
            case 9:
                return percent ? "PercentOfDistinctCount" : "DistinctCount";
            case 16:
                return "NthSmallest";
            case 15:
                return "NthLargest";
            case 0:
                return percent ? "PercentOfSum" : "Sum";
            case 1:
                return percent ? "PercentOfAverage" : "Average";
            case 5:
                return percent ? "PercentOfMinimum" : "Minimum";
            case 4:
                return percent ? "PercentOfMaximum" : "Maximum";
            case 6:
                return percent ? "PercentOfCount" : "Count";
            default:
                CrystalAssert.a(false);
                return "?";
        }
    }

    /**
     * Uses the same code-to-name table as displayName, but every name is lower case. For example,
     * code 0 with percent true gives "percentofsum". Keep the two switches in step when adding an
     * operation.
     */
    private static final String internalName(SummaryOperation operation, boolean percent) {
        switch (operation.getCode()) {
            case 2:
                return "variance";
            case 7:
                return "populationvariance";
            case 3:
                return "stddev";
            case 8:
                return "populationstddev";
            case 10:
                return "correlation";
            case 11:
                return "covariance";
            case 12:
                return "weightedaverage";
            case 13:
                return "median";
            case 17:
                return "mode";
            case 14:
                return "pthpercentile";
            case 18:
                return "nthmostfrequent";
            case 9:
                return percent ? "percentofdistinctcount" : "distinctcount";
            case 16:
                return "nthsmallest";
            case 15:
                return "nthlargest";
            case 0:
                return percent ? "percentofsum" : "sum";
            case 1:
                return percent ? "percentofaverage" : "average";
            case 5:
                return percent ? "percentofminimum" : "minimum";
            case 4:
                return percent ? "percentofmaximum" : "maximum";
            case 6:
                return percent ? "percentofcount" : "count";
            default:
                CrystalAssert.a(false);
                return "?";
        }
    }

    /**
     * Running-summary overload, used by the inner/outer condition functions. It takes no count, no
     * percent flag and no second field, so the percent flag only affects naming and validation for
     * those functions.
     */
    static final SummaryFieldDefinition createSummaryField(FormulaEnvironment environment, SummaryOperation operation, FieldDefinition field, FieldDefinition innerConditionField, int innerCondition, FieldDefinition outerConditionField, int outerCondition) throws FormulaFunctionCallException {
        try {
            return ((ReportFormulaClient)environment.getFormulaClient()).createRunningSummaryField(operation, field, innerConditionField, innerCondition, outerConditionField, outerCondition);
        } catch (AreaPair.GroupAreaPair.NotFoundException e) {
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
        }
    }

    /**
     * Conditional-summary overload, used by the count-based and field-pair functions. It forwards
     * the count, the optional second field and one parsed condition to the client. It converts a
     * missing group in the same way as the other overload.
     */
    static final SummaryFieldDefinition createSummaryField(FormulaEnvironment environment, SummaryOperation operation, boolean percent, int count, FieldDefinition field, FieldDefinition secondField, FieldDefinition conditionField, int condition) throws FormulaFunctionCallException {
        try {
            return ((ReportFormulaClient)environment.getFormulaClient()).createConditionalSummaryField(operation, percent, count, field, secondField, conditionField, condition);
        } catch (AreaPair.GroupAreaPair.NotFoundException e) {
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
        }
    }

    // Checks the N or P argument: an integer between the minimum and 100.
    static void validateCount(SummaryOperation operation, NumberValue value, int argumentIndex) throws FormulaFunctionCallException {
        String messageKey;
        double minimum;
        // Only codes 14, 15, 16 and 18 take a count. Code 14 allows zero, while the others start
        // at one. Any other code trips the assertion and returns without checking the value.
        switch (operation.getCode()) {
            case 14:
                messageKey = "NonNegativeIntegerNeeded";
                minimum = 0.0;
                break;
            case 15:
            case 16:
            case 18:
                messageKey = "PositiveIntegerNeeded";
                minimum = 1.0;
                break;
            default:
                CrystalAssert.a(false);
                return;
        }

        int number = value.getInt();
        // Worked cases: P = 0 passes for code 14. N = 0 fails for codes 15, 16 and 18, because
        // their minimum is 1. A value of 101 fails for every code. A value of 2.5 fails on
        // isIntegerValue, even though getInt yields a whole number.
        if (!value.isIntegerValue() || (double)number < minimum || number > 100) {
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), messageKey, argumentIndex);
        }
    }

    /**
     * The checks run from general to specific. Range or array formula values are rejected first,
     * then fields that cannot be summarized while records are read. Only after both pass is the
     * field checked against the rule for its operation. The first failure decides the message, at
     * the caller's argument index.
     */
    static void validateSummarizedField(SummaryOperation operation, boolean percent, FieldDefinition field, int argumentIndex) throws FormulaFunctionCallException {
        if (field.getFormulaValueType().isRange() || field.getFormulaValueType().isArray()) {
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "RangeOrArrayValueNotAllowed", argumentIndex);
        } else if (!field.isEvaluatedWhileReadingScalar()) {
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "FieldCannotBeSummarized", argumentIndex);
        } else {
            ValueType valueType;
            switch (operation.getCode()) {
                // For these codes, a field for which isArrayType is false is rejected as
                // non-numeric, whatever its value type.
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
                    if (!field.isArrayType()) {
                        throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argumentIndex);
                    }
                    break;
                case 4:
                case 5:
                    // For codes 4 and 5, the percent flag adds the non-numeric check. Without
                    // percent, these codes skip it and go straight to the ordered-type check
                    // below.
                    if (percent && !field.isArrayType()) {
                        throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argumentIndex);
                    }
                    // Maximum and minimum also need an ordered field type.
                case 15:
                case 16:
                case 17:
                case 18:
                    // When isArrayType is false, the value type must be one of the five listed
                    // here, or the field is rejected as not ordered.
                    if (!field.isArrayType()) {
                        valueType = field.getValueType();
                        if (valueType != ValueType.booleanType && valueType != ValueType.dateType && valueType != ValueType.timeType && valueType != ValueType.dateTimeType && valueType != ValueType.stringType) {
                            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "NonOrderedSummarizedField", argumentIndex);
                        }
                    }
                    break;
                // Count and distinct count accept any field that passed the earlier range, array
                // and scalar checks.
                case 6:
                case 9:
                    break;
                default:
                    CrystalAssert.a(false);
            }

        }
    }

    /**
     * Turns a condition string into the integer option that the summary field stores. The parsing
     * is left to GroupOptionsHelper, using the condition field's value type.
     */
    static int parseGroupingOption(FieldDefinition conditionField, String condition, int argumentIndex) throws FormulaFunctionCallException {
        int option = 0;
        // Only formula value types 8, 9, 10 and 15 allow a condition string. A condition field of
        // any other type is rejected whatever the string holds.
        switch (conditionField.getFormulaValueType().value()) {
            case 8:
            case 9:
            case 10:
            case 15:
                try {
                    option = GroupOptionsHelper.parseCondition(condition, conditionField.getFormulaValueType().toValueType());
                } catch (IllegalArgumentException e) {
                    throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "InvalidGroupingConditionString", argumentIndex);
                }

                return option;
            default:
                throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "GroupingConditionStringNotAllowed", argumentIndex);
        }
    }

    /**
     * These argument definitions are shared by the subclasses' argument arrays. Only cond,
     * innerCond and outerCond are built with a third, default-text argument.
     */
    static final FormulaFunctionArgumentDefinition nArgument = new CommonArguments("N", FormulaValueTypeReference.numberValue);
    static final FormulaFunctionArgumentDefinition pArgument = new CommonArguments("P", FormulaValueTypeReference.numberValue);
    static final FormulaFunctionArgumentDefinition condFieldArgument = new CommonArguments("condFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition innerCondFieldArgument = new CommonArguments("innerCondFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition outerCondFieldArgument = new CommonArguments("outerCondFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition condArgument = new CommonArguments("cond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition innerCondArgument = new CommonArguments("innerCond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition outerCondArgument = new CommonArguments("outerCond", FormulaValueTypeReference.stringValue, "\"\"");
    /**
     * Both fields are set once by the constructor and read by the subclasses' evaluate methods
     * when validating and creating the summary.
     */
    SummaryOperation operation;
    boolean percent;
}
