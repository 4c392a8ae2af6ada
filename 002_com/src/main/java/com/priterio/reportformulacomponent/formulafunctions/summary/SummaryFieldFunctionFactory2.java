/*
 * Defines the report-formula summary functions, such as Sum, Average, NthLargest and the PercentOf
 * variants, and turns each call into a summary field definition. A static initializer builds the
 * argument signatures for every operation once, into a fixed array of SummaryFieldFunction entries
 * that getFunctionInstance and getNFunctionInstances expose. At call time getOperandField walks
 * the arguments by position and type. It validates the summarized field with checkSummarizedField
 * and any numeric parameter with checkSummaryParameter, turns condition strings into codes with
 * getGroupCondition, and asks the RFCFormulaClient held by the FormulaEnvironment for the matching
 * summary. A NotFoundException from the client comes out as a FormulaFunctionCallException with
 * the NoGroupMatchesField message.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FieldFormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.NotFoundException;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.RFCGroupOptionsHelper;
import com.priterio.reportformulacomponent.RFCSummaryFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;
import com.priterio.sdk.enums.SummaryOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SummaryFieldFunctionFactory2 implements FormulaFunctionFactory
{
    /**
     * Keyword that a trailing string argument must equal, exactly and case-sensitively, for
     * getOperandField to request a summary across the hierarchy; the parsing code compares against
     * the same literal text.
     */
    public static final String SUM_ACROSS_HIERARCHY = "hierarchical";
    /**
     * The same keyword as it appears appended to a formula call: a comma, a space and the keyword
     * in double quotes.
     */
    public static final String SUM_ACROSS_HIERARCHY_FORMULA_FORM = ", \"" + SUM_ACROSS_HIERARCHY + "\"";
    /**
     * Argument definitions shared by every signature built in createSummaryFunctions. They must
     * stay above the static block at the end, because static initializers run in textual order and
     * the signatures would otherwise hold nulls.
     */
    static final FormulaFunctionArgumentDefinition nthValueArgument = new CommonArguments("N", FormulaValueTypeReference.numberValue);
    static final FormulaFunctionArgumentDefinition pthPercentileArgument = new CommonArguments("P", FormulaValueTypeReference.numberValue);
    static final FormulaFunctionArgumentDefinition conditionFieldArgument = new CommonArguments("condFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition innerConditionFieldArgument = new CommonArguments("innerCondFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition outerConditionFieldArgument = new CommonArguments("outerCondFld", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition conditionStringArgument = new CommonArguments("cond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition innerConditionStringArgument = new CommonArguments("innerCond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition outerConditionStringArgument = new CommonArguments("outerCond", FormulaValueTypeReference.stringValue, "\"\"");
    static final FormulaFunctionArgumentDefinition hierarchicalArgument = new CommonArguments("hierarchical", FormulaValueTypeReference.stringValue, "\"\"");
    /**
     * Three separate definitions that share the name summarizedField; single-field signatures use
     * the first, and two-field operations use the other two in order.
     */
    static final FormulaFunctionArgumentDefinition summarizedFieldArgument = new CommonArguments("summarizedField", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition firstSummarizedFieldArgument = new CommonArguments("summarizedField", FormulaValueTypeReference.anyField);
    static final FormulaFunctionArgumentDefinition secondSummarizedFieldArgument = new CommonArguments("summarizedField", FormulaValueTypeReference.anyField);

    /**
     * Singleton created in the static initializer and returned by getInstance.
     */
    private static SummaryFieldFunctionFactory2 summaryFieldFactory;
    /**
     * Every function definition, in the order the static initializer creates them; the array
     * position is the index that getFunctionInstance takes.
     */
    private static final FormulaFunctionDefinition[] summaryFieldFunctions;

    public static FormulaFunctionFactory getInstance()
    {
        return summaryFieldFactory;
    }

    /**
     * Valid indices run from 0 to getNFunctionInstances() - 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return summaryFieldFunctions[index];
    }

    /**
     * With the static initializer as written this is 230: 19 plain operations with 7 signatures
     * each, 6 percentage operations with 15 each, and the delegated operation with 7.
     */
    public int getNFunctionInstances()
    {
        return summaryFieldFunctions.length;
    }

    /**
     * One callable overload, made of an operation, whether it is the percentage form, and one
     * argument signature. Many instances share a name and differ only in signature, and acceptCall
     * rejects calls whose summarized argument is a range or an array.
     */
    private static final class SummaryFieldFunction extends FieldFormulaFunctionBase implements SelectiveFormulaFunctionDefinition
    {
        /**
         * Which summary to compute; set by the constructor and used both for the function's name
         * and for choosing how getOperandField parses arguments.
         */
        SummaryOperation operation;
        /**
         * True for the PercentOf functions, which getOperandField parses with their own layout
         * that allows a second group level.
         */
        boolean isPercentage;

        /**
         * Builds the display name. Only sum, maximum, minimum, average, count and distinctCount
         * have a percentage form; for the rest the flag is ignored, so passing true for median
         * still yields Median. An operation without a case trips the assertion and falls through
         * to "?".
         */
        private static String getSummaryName(SummaryOperation op, boolean ipercentage)
        {
            switch (op)
            {                
                case sum:
                    return ipercentage ? "PercentOfSum" : "Sum";
                
                case maximum:
                    return ipercentage ? "PercentOfMaximum" : "Maximum";
                
                case minimum:
                    return ipercentage ? "PercentOfMinimum" : "Minimum";
                    
                case average:
                    return ipercentage ? "PercentOfAverage" : "Average";
                    
                case count:
                    return ipercentage ? "PercentOfCount" : "Count";

                case distinctCount:
                    return ipercentage ? "PercentOfDistinctCount" : "DistinctCount";
                    
                case median:
                    return "Median";
                    
                case mode:
                    return "Mode";
                    
                case standardDeviation:
                    return "StdDev";
                    
                case popStandardDeviation:
                    return "PopulationStdDev";
                    
                case covariance:
                    return "Covariance";

                case correlation:
                    return "Correlation";
                    
                case variance:
                    return "Variance";
                    
                case popVariance:
                    return "PopulationVariance";

                case weightedAvg:
                    return "WeightedAverage";

                case nthLargest:
                    return "NthLargest";

                case nthSmallest:
                    return "NthSmallest";

                case nthMostFrequent:
                    return "NthMostFrequent";

                case percentile:
                    return "PthPercentile";

                case delegated:
                    return "Delegated";

                default:
                    CrystalAssert.ASSERT(false);
            }
            return "?";
        }

        /**
         * Lower-cases with Locale.ENGLISH so the identifier does not depend on the default locale;
         * for example sum with the percentage flag gives percentofsum.
         */
        private static String getSummaryIdentifier(SummaryOperation op, boolean ipercentage)
        {
            return getSummaryName(op, ipercentage).toLowerCase(Locale.ENGLISH);
        }

        /**
         * The base class receives the display name, its lower-case identifier, the argument
         * signature and the delegated flag.
         */
        SummaryFieldFunction(SummaryOperation aoperationIn, boolean apercentageIn, FormulaFunctionArgumentDefinition[] arggdefs, boolean isdelegatedIn)
        {
            super(getSummaryName(aoperationIn, apercentageIn), getSummaryIdentifier(aoperationIn, apercentageIn), arggdefs, isdelegatedIn);
            operation = aoperationIn;
            isPercentage = apercentageIn;
        }

        /**
         * Resolves a call to a summary field. The percentage form is handled first and always
         * returns or throws, so the later switch only sees non-percentage calls. Each branch
         * consumes arguments with the cursor ii, so the optional parts of a signature are
         * recognized only in their listed order.
         */
        public OperandField getOperandField(FormulaValueReference[] args, FormulaEnvironment formulaenvironment) throws FormulaFunctionCallException
        {
            if(isPercentage)
            {
                // Only the six operations that have a PercentOf name may get past this switch; any
                // other throws before an argument is read.
                switch (operation)
                {
                case sum:
                case average:
                case maximum:
                case minimum:
                case count:
                case distinctCount:
                    break;

                default:
                    throw new FormulaFunctionCallException("JRC00004916", "Invalid summary operation for percentage of.", FormulaFunctionResources.getFactory(), "RangeOrArrayValueNotAllowed");
                }
                // Percentage layout: summarized field, then an optional group field, inner
                // condition string, outer group field, outer condition string and hierarchical
                // keyword, each taken only if present and of the expected kind.
                int ii = 0;
                RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)args[ii++]).getOperandField();
                // Position 0 is the argument reported if the field fails validation.
                checkSummarizedField(operation, isPercentage, summarizedField, 0);
                OperandField groupByField = null;
                int conditionIndex = 0;
                OperandField subGroupByField = null;
                int subConditionIndex = 0;
                HierarchicalSummaryType hierarchicalSummaryType = HierarchicalSummaryType.none;
                // A field in second position is the first grouping level; otherwise groupByField
                // stays null.
                if(args.length > ii && (args[ii] instanceof OperandFieldReference))
                    groupByField = ((OperandFieldReference)args[ii++]).getOperandField();
                // A string right after the group field, other than "hierarchical", is the inner condition. A field in this
                // position is instead taken as the outer group-by field, so every argument after
                // the first group field is optional and is matched by its type.
                if(args.length > ii && args[ii].getFormulaValue() instanceof StringValue && !((StringValue)args[ii].getFormulaValue()).getString().equals("hierarchical"))
                    conditionIndex = getGroupCondition(groupByField, ((StringValue)args[ii].getFormulaValue()).getString(), ii++);
                // Example: PercentOfSum({f}, {g}, {h}) leaves conditionIndex at 0, skips the
                // string test because args[2] is a field, and takes {h} here as the outer group
                // field.
                if(args.length > ii && (args[ii] instanceof OperandFieldReference))
                    subGroupByField = ((OperandFieldReference)args[ii++]).getOperandField();
                // Whatever remains is read as a string, either the outer condition or the
                // hierarchical keyword directly. Example: in PercentOfSum({f}, {g},
                // "hierarchical") the keyword was not taken as an inner condition, so it arrives
                // here and sets sumAcrossHierarchy.
                if(args.length > ii)
                {
                    String subConditionString = ((StringValue)args[ii++].getFormulaValue()).getString();
                    if(!subConditionString.equals("hierarchical"))
                    {
                        // ii - 1 is the position of the condition string just consumed, so an
                        // invalid condition is reported against that argument.
                        subConditionIndex = getGroupCondition(subGroupByField, subConditionString, ii - 1);
                        // After an outer condition, only a following keyword argument can turn on
                        // the hierarchical summary.
                        if(args.length > ii && ((StringValue)args[ii++].getFormulaValue()).getString().equals("hierarchical"))
                            hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                    } else
                    {
                        hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                    }
                }
                // With a single grouping level the client is asked directly, with the percentage
                // flag set and an N parameter of 0.
                if(subGroupByField == null)
                {
                    RFCFormulaClient formulaClient = (RFCFormulaClient)formulaenvironment.getFormulaClient();
                    try
                    {
                        return formulaClient.getSummaryField(operation, true, 0, summarizedField, null, groupByField, conditionIndex, hierarchicalSummaryType, formulaenvironment);
                    }
                    catch(NotFoundException e)
                    {
                        throw new FormulaFunctionCallException("JRC00004915", "Unable to find summary field.", FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
                    }
                } else
                {
                    // Two grouping levels go through the helper that passes both group fields and
                    // both condition codes.
                    return getSummaryField(formulaenvironment, operation, summarizedField, groupByField, conditionIndex, subGroupByField, subConditionIndex, hierarchicalSummaryType);
                }
            }
            // Non-percentage calls, split into three argument layouts: one summarized field, two
            // summarized fields, or a numeric parameter before one field.
            switch(operation)
            {
            case sum:
            case average:
            case maximum:
            case minimum:
            case count:
            case distinctCount:
            case median:
            case mode:
            case standardDeviation:
            case popStandardDeviation:
            case variance:
            case popVariance:
            case delegated:
            {
                // Layout: field, then an optional group field, a condition or the keyword, and the
                // keyword.
                int ii = 0;
                HierarchicalSummaryType hierarchicalSummaryType = HierarchicalSummaryType.none;
                RFCFormulaClient formulaClient = (RFCFormulaClient)formulaenvironment.getFormulaClient();
                RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)args[ii++]).getOperandField();
                checkSummarizedField(operation, isPercentage, summarizedField, 0);
                // Only the field was given: an ungrouped summary with N 0, no second field and no
                // hierarchy.
                if(args.length <= ii)
                    return formulaClient.getSummaryField(operation, 0, summarizedField, null, hierarchicalSummaryType, formulaenvironment);
                FormulaValueReference secondArg = args[ii++];
                // A string second argument has no group field to apply to, so only the keyword
                // yields a result, an ungrouped hierarchical summary; any other string returns
                // null.
                if(secondArg.getFormulaValue() instanceof StringValue)
                {
                    String subConditionString = ((StringValue)secondArg.getFormulaValue()).getString();
                    return subConditionString.equals("hierarchical") ? formulaClient.getSummaryField(operation, 0, summarizedField, null, HierarchicalSummaryType.sumAcrossHierarchy, formulaenvironment) : null;
                }
                // Otherwise the second argument is the group field.
                OperandField subGroupByField = ((OperandFieldReference)secondArg).getOperandField();
                int subConditionIndex = 0;
                // The third argument is either the condition for that group or the keyword itself;
                // a bad condition is reported at position 2.
                if(args.length > ii)
                {
                    String subConditionString = ((StringValue)args[ii++].getFormulaValue()).getString();
                    if(!subConditionString.equals("hierarchical"))
                        subConditionIndex = getGroupCondition(subGroupByField, subConditionString, 2);
                    else
                        hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                }
                // A fourth argument after a condition can still request the hierarchical summary.
                if(args.length > ii && ((StringValue)args[ii++].getFormulaValue()).getString().equals("hierarchical"))
                    hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                // isPercentage is false here, since the percentage branch never falls through.
                return getSummaryField(formulaenvironment, operation, isPercentage, 0, summarizedField, null, subGroupByField, subConditionIndex, hierarchicalSummaryType);
            }

            case correlation:
            case covariance:
            case weightedAvg:
            {
                // Same shape as the one-field layout shifted by one: two fields, then the group
                // field at position 2 and its condition at position 3.
                int ii = 0;
                HierarchicalSummaryType hierarchicalSummaryType = HierarchicalSummaryType.none;
                RFCFormulaClient formulaClient = (RFCFormulaClient)formulaenvironment.getFormulaClient();
                RFCFieldDefinition summarizedField1 = (RFCFieldDefinition)((OperandFieldReference)args[ii++]).getOperandField();
                RFCFieldDefinition summarizedField2 = (RFCFieldDefinition)((OperandFieldReference)args[ii++]).getOperandField();
                // Each field is validated and reported at its own position, 0 and 1.
                checkSummarizedField(operation, isPercentage, summarizedField1, 0);
                checkSummarizedField(operation, isPercentage, summarizedField2, 1);
                // Without grouping, both fields go to the client with N 0.
                if(args.length <= ii)
                    return formulaClient.getSummaryField(operation, 0, summarizedField1, summarizedField2, hierarchicalSummaryType, formulaenvironment);
                // A third argument is read as the group field.
                OperandField subGroupByField = ((OperandFieldReference)args[ii++]).getOperandField();
                int subConditionIndex = 0;
                if(args.length > ii)
                {
                    String subConditionString = ((StringValue)args[ii++].getFormulaValue()).getString();
                    if(!subConditionString.equals("hierarchical"))
                        subConditionIndex = getGroupCondition(subGroupByField, subConditionString, 3);
                    else
                        hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                }
                if(args.length > ii && ((StringValue)args[ii++].getFormulaValue()).getString().equals("hierarchical"))
                    hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                return getSummaryField(formulaenvironment, operation, isPercentage, 0, summarizedField1, summarizedField2, subGroupByField, subConditionIndex, hierarchicalSummaryType);
            }

            case percentile:
            case nthLargest:
            case nthSmallest:
            case nthMostFrequent:
            {
                // Layout: N or P first, then the field, then an optional group field at position 2
                // and its condition at position 3.
                int ii = 0;
                RFCFormulaClient formulaClient = (RFCFormulaClient)formulaenvironment.getFormulaClient();
                NumberValue summaryParam = (NumberValue)args[ii++].getFormulaValue();
                RFCFieldDefinition summarizedField = (RFCFieldDefinition)((OperandFieldReference)args[ii++]).getOperandField();
                // The parameter is checked before the field, so a bad parameter is reported even
                // when the field is also invalid.
                checkSummaryParameter(operation, summaryParam, 0);
                checkSummarizedField(operation, isPercentage, summarizedField, 1);
                // Without grouping, the integer value of the parameter becomes the client's N
                // argument, with no hierarchy.
                if(args.length <= ii)
                    return formulaClient.getSummaryField(operation, summaryParam.getInt(), summarizedField, null, HierarchicalSummaryType.none, formulaenvironment);
                OperandField subGroupByField = ((OperandFieldReference)args[ii++]).getOperandField();
                HierarchicalSummaryType hierarchicalSummaryType = HierarchicalSummaryType.none;
                int subConditionIndex = 0;
                if(args.length > ii)
                {
                    String subConditionString = ((StringValue)args[ii++].getFormulaValue()).getString();
                    if(!subConditionString.equals("hierarchical"))
                        subConditionIndex = getGroupCondition(subGroupByField, subConditionString, 3);
                    else
                        hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                }
                if(args.length > ii && ((StringValue)args[ii++].getFormulaValue()).getString().equals("hierarchical"))
                    hierarchicalSummaryType = HierarchicalSummaryType.sumAcrossHierarchy;
                // The same integer parameter is passed on in the grouped case.
                return getSummaryField(formulaenvironment, operation, isPercentage, summaryParam.getInt(), summarizedField, null, subGroupByField, subConditionIndex, hierarchicalSummaryType);
            }
            }
            // Reached only for an operation that none of the cases name.
            return null;
        }

        /**
         * Accepts a call only when its first summarized-field argument is neither a range nor an
         * array; for percentile and the Nth operations that argument follows the numeric
         * parameter. Example: NthLargest(3, {f}) inspects args[1], while Sum({f}) inspects
         * args[0].
         */
        public boolean acceptCall(FormulaValueReference args[])
        {
            byte iIndex = 0;
            if (operation.equals(SummaryOperation.percentile) || operation.equals(SummaryOperation.nthLargest) || operation.equals(SummaryOperation.nthSmallest) || operation.equals(SummaryOperation.nthMostFrequent))
                iIndex++;
            FormulaValueType avtFormulaValueType = args[iIndex].getFormulaValueType();
            return !avtFormulaValueType.isRange() && !avtFormulaValueType.isArray();
        }
    }

    /**
     * Builds every overload of one operation. The base signature is the optional leading parameter
     * plus one or two summarized fields. Longer signatures append grouping arguments, and each
     * longer one then gets a variant ending in the hierarchical keyword. A non-percentage
     * operation ends with 7 signatures and a percentage one with 15, each wrapped in its own
     * SummaryFieldFunction.
     */
    private static Collection<FieldFormulaFunctionBase> createSummaryFunctions(SummaryOperation operationIn, FormulaFunctionArgumentDefinition extraArg, int nfields, boolean ppercentageOf, boolean isdelegatedIn)
    {
        FormulaFunctionArgumentDefinition freeFeatureArguments[] = null;
        FormulaFunctionArgumentDefinition allowedArguments[] = null;
        // Only one or two summarized fields are supported; with assertions off, any other count
        // leaves the base holding just the leading parameter, if there is one.
        assert nfields > 0 && nfields <= 2;
        ArrayList<FormulaFunctionArgumentDefinition> args = new ArrayList<FormulaFunctionArgumentDefinition>(8);
        if(extraArg != null)
            args.add(extraArg);
        if(nfields == 1)
            args.add(summarizedFieldArgument);
        else
        if(nfields == 2)
        {
            args.add(firstSummarizedFieldArgument);
            args.add(secondSummarizedFieldArgument);
        }
        // Copies the list into an array of exactly the base length, which the loop below uses to
        // tell the base from extended signatures.
        allowedArguments = new FormulaFunctionArgumentDefinition[args.size()];
        allowedArguments = (FormulaFunctionArgumentDefinition[])args.toArray(allowedArguments);
        // Base followed only by the hierarchical keyword, for an ungrouped hierarchical summary.
        freeFeatureArguments = extendSignature(allowedArguments, hierarchicalArgument);
        ArrayList<FormulaFunctionArgumentDefinition[]> signatures = new ArrayList<FormulaFunctionArgumentDefinition[]>();
        signatures.add(allowedArguments);
        signatures.add(freeFeatureArguments);
        // Base plus one group field; the next signature adds that group's condition string.
        FormulaFunctionArgumentDefinition innerFeatureArguments[] = extendSignature(allowedArguments, conditionFieldArgument);
        signatures.add(innerFeatureArguments);
        FormulaFunctionArgumentDefinition freeAndWorkingSetInnerFeatureArguments[] = extendSignature(innerFeatureArguments, conditionStringArgument);
        signatures.add(freeAndWorkingSetInnerFeatureArguments);
        // The percentage form also accepts an outer group field, with or without an outer
        // condition, after either the group field alone or the group field with its condition:
        // four more signatures.
        if(ppercentageOf)
        {
            FormulaFunctionArgumentDefinition workingSetOuterArguments[] = extendSignature(innerFeatureArguments, outerConditionFieldArgument);
            signatures.add(workingSetOuterArguments);
            FormulaFunctionArgumentDefinition workingSetOuterStringArguments[] = extendSignature(workingSetOuterArguments, outerConditionStringArgument);
            signatures.add(workingSetOuterStringArguments);
            FormulaFunctionArgumentDefinition freeAndWorkingSetOuterArguments[] = extendSignature(freeAndWorkingSetInnerFeatureArguments, outerConditionFieldArgument);
            signatures.add(freeAndWorkingSetOuterArguments);
            FormulaFunctionArgumentDefinition freeAndWorkingSetOuterStringArguments[] = extendSignature(freeAndWorkingSetOuterArguments, outerConditionStringArgument);
            signatures.add(freeAndWorkingSetOuterStringArguments);
        }
        // every signature with grouping arguments also gets a variant ending in the hierarchical flag
        int ii = 0;
        // The loop bound is fixed before appending, so the variants added here are not revisited
        // and the loop ends; each of the first size signatures that is longer than the base gets
        // one keyword variant.
        for(int size = signatures.size(); ii < size; ii++)
        {
            FormulaFunctionArgumentDefinition as[] = signatures.get(ii);
            if(as.length > allowedArguments.length)
                signatures.add(extendSignature(signatures.get(ii), hierarchicalArgument));
        }
        ArrayList<FieldFormulaFunctionBase> factories = new ArrayList<FieldFormulaFunctionBase>(signatures.size());
        ii = 0;
        // One SummaryFieldFunction per signature; all of them share the operation, the percentage
        // flag and the delegated flag, and so the same name.
        for(int size = signatures.size(); ii < size; ii++)
        {
            FormulaFunctionArgumentDefinition as[] = (FormulaFunctionArgumentDefinition[])signatures.get(ii);
            factories.add(new SummaryFieldFunction(operationIn, ppercentageOf, as, isdelegatedIn));
        }
        return factories;
    }

    /**
     * Returns a new array one element longer, with extension last. The base is left unchanged, so
     * the same prefix can be extended several times, as createSummaryFunctions does.
     */
    private static final FormulaFunctionArgumentDefinition[] extendSignature(FormulaFunctionArgumentDefinition baseSignature[], FormulaFunctionArgumentDefinition extension)
    {
        FormulaFunctionArgumentDefinition extendedSignature[] = new FormulaFunctionArgumentDefinition[baseSignature.length + 1];
        System.arraycopy(baseSignature, 0, extendedSignature, 0, baseSignature.length);
        extendedSignature[extendedSignature.length - 1] = extension;
        return extendedSignature;
    }

    /**
     * Two-level lookup, used by the percentage form when an outer group field is given; it passes
     * both group fields and both condition codes, but no percentage flag or N value. A
     * NotFoundException from the client becomes a FormulaFunctionCallException with the
     * NoGroupMatchesField message.
     */
    static final RFCSummaryFieldDefinition getSummaryField(FormulaEnvironment formulaenvironment, SummaryOperation operation, RFCFieldDefinition summarizedField, OperandField groupByField, int condition, OperandField subGroupByField, int subCondition, HierarchicalSummaryType hierarchicalSummaryType) throws FormulaFunctionCallException
    {
        try
        {
            RFCFormulaClient formulaClient = (RFCFormulaClient)formulaenvironment.getFormulaClient();
            return formulaClient.getSummaryField(operation, summarizedField, groupByField, condition, subGroupByField, subCondition, hierarchicalSummaryType, formulaenvironment);
        }
        catch(NotFoundException e)
        {
            throw new FormulaFunctionCallException("JRC00005550", "", FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
        }
    }

    /**
     * One-level lookup, used by the non-percentage layouts. It forwards the percentage flag, the N
     * or P value and the optional second field, and translates NotFoundException the same way as
     * the two-level helper.
     */
    static final RFCSummaryFieldDefinition getSummaryField(FormulaEnvironment formulaenvironment, SummaryOperation summarizationType, boolean ppercentageOf, int nParam, RFCFieldDefinition summarizedField, RFCFieldDefinition summarizedField2, OperandField groupByField, int condition, HierarchicalSummaryType hierarchicalSummaryType) throws FormulaFunctionCallException
    {
        try
        {
            RFCFormulaClient formulaClient = (RFCFormulaClient)formulaenvironment.getFormulaClient();
            return formulaClient.getSummaryField(summarizationType, ppercentageOf, nParam, summarizedField, summarizedField2, groupByField, condition, hierarchicalSummaryType, formulaenvironment);
        }
        catch(NotFoundException e)
        {
            throw new FormulaFunctionCallException("JRC00002574", "", FormulaFunctionResources.getFactory(), "NoGroupMatchesField");
        }
    }

    /**
     * Validates the numeric leading argument: it must be an integer, at least 0 for percentile or
     * at least 1 for the Nth operations, and at most 100 for both. Examples: PthPercentile(0, {f})
     * passes, NthLargest(0, {f}) fails with PositiveIntegerNeeded, and PthPercentile(101, {f})
     * fails with NonNegativeIntegerNeeded, because the message is chosen by operation and not by
     * which bound was broken.
     */
    static void checkSummaryParameter(SummaryOperation operationIn, NumberValue value, int argIndex) throws FormulaFunctionCallException
    {
        double minimumValue = 0.0D;
        String messageID = null;
        switch(operationIn)
        {
        case percentile:
            minimumValue = 0.0D;
            messageID = "NonNegativeIntegerNeeded";
            break;

        case nthLargest:
        case nthSmallest:
        case nthMostFrequent:
            minimumValue = 1.0D;
            messageID = "PositiveIntegerNeeded";
            break;

        // Other operations take no parameter and are not range-checked; the assertion marks such a
        // call as unexpected.
        default:
            CrystalAssert.ASSERT(false);
            return;
        }
        // getInt is read before the integer test, but isIntegerValue rejects a fractional value
        // such as 2.5 whatever getInt returns for it.
        int valueAsInt = value.getInt();
        if(!value.isIntegerValue() || (double)valueAsInt < minimumValue || valueAsInt > 100)
            throw new FormulaFunctionArgumentException("JRC00002575", "", FormulaFunctionResources.getFactory(), messageID, argIndex);
    }

    /**
     * The checks apply in order: range or array, then whether the field can be summarized, then
     * the type the operation needs, so a field failing several checks is reported with the first
     * failure. argIndex is the argument position named in the error.
     */
    static void checkSummarizedField(SummaryOperation operationIn, boolean isPercentage, RFCFieldDefinition summarizedField, int argIndex) throws FormulaFunctionCallException
    {
        if(summarizedField.getFormulaValueType().isRange() || summarizedField.getFormulaValueType().isArray())
            throw new FormulaFunctionArgumentException("JRC00002576", "", FormulaFunctionResources.getFactory(), "RangeOrArrayValueNotAllowed", argIndex);
        if(!summarizedField.canBeSummarized())
            throw new FormulaFunctionArgumentException("JRC00002577", "", FormulaFunctionResources.getFactory(), "FieldCannotBeSummarized", argIndex);
        switch(operationIn)
        {
        // Operations that compute with the values need a numeric field.
        case sum:
        case average:
        case median:
        case standardDeviation:
        case popStandardDeviation:
        case variance:
        case popVariance:
        case correlation:
        case covariance:
        case weightedAvg:
        case percentile:
            if(!summarizedField.isNumericField())
                throw new FormulaFunctionArgumentException("JRC00002578", "", FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argIndex);
            break;

        // Operations that only rank or compare values also accept boolean, date, time, date-time
        // and string fields.
        case mode:
        case maximum:
        case minimum:
        case nthLargest:
        case nthSmallest:
        case nthMostFrequent:
            // The percentage forms of maximum and minimum require a numeric field, although the
            // plain forms accept the ordered types below.
            if((operationIn == SummaryOperation.maximum || operationIn == SummaryOperation.minimum) && isPercentage && !summarizedField.isNumericField())
                throw new FormulaFunctionArgumentException("JRC00002579", "", FormulaFunctionResources.getFactory(), "NonNumericSummarizedField", argIndex);
            if(!summarizedField.isNumericField())
            {
                ValueType summarizedType = summarizedField.getFullValueType();
                if(summarizedType != ValueType.bool && summarizedType != ValueType.date && summarizedType != ValueType.time && summarizedType != ValueType.dateTime && summarizedType != ValueType.string)
                    throw new FormulaFunctionArgumentException("JRC00002580", "", FormulaFunctionResources.getFactory(), "NonOrderedSummarizedField", argIndex);
            }
            break;

        // Counting and delegated summaries accept any field that passed the earlier checks.
        case count:
        case distinctCount:
        case delegated:
            break;

        // An operation with no case is raised as CrystalIllegalArgumentException instead of as a
        // formula argument error.
        default:
            throw new CrystalIllegalArgumentException("JRC00004918", "Unknown summary operation: " + operationIn);
        }
    }

    /**
     * Converts a condition string into the numeric condition code for the group field's type,
     * using RFCGroupOptionsHelper.GetEnglishCondition. Only four value-type codes accept a
     * condition; any other type throws GroupingConditionStringNotAllowed. A string the helper
     * rejects with IllegalArgumentException becomes InvalidGroupingConditionString, with that
     * exception as its cause. conditionIndex is only the argument position used in these errors.
     */
    static int getGroupCondition(OperandField groupByField, String conditionString, int conditionIndex) throws FormulaFunctionCallException
    {
        int retVal = 0;
        switch(groupByField.getFormulaValueType().value())
        {
        case 8:
        case 9:
        case 10:
        case 15:
            try
            {
                retVal = RFCGroupOptionsHelper.GetEnglishCondition(conditionString, groupByField.getFormulaValueType().toValueType());
            }
            catch(IllegalArgumentException e)
            {
                throw new FormulaFunctionArgumentException("JRC00002581", "", FormulaFunctionResources.getFactory(), "InvalidGroupingConditionString", e, conditionIndex);
            }
            break;

        default:

            throw new FormulaFunctionArgumentException("JRC00002582", "", FormulaFunctionResources.getFactory(), "GroupingConditionStringNotAllowed", conditionIndex);
        }
        return retVal;
    }

    /**
     * Runs after the argument definitions above, in textual order, and fills the function table;
     * the order of these calls fixes the index of every function.
     */
    static 
    {
        summaryFieldFactory = new SummaryFieldFunctionFactory2();
        List<FieldFormulaFunctionBase> allFactories = new ArrayList<FieldFormulaFunctionBase>();
        // Plain single-field operations, 7 signatures each.
        allFactories.addAll(createSummaryFunctions(SummaryOperation.sum, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.average, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.median, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.mode, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.standardDeviation, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.popStandardDeviation, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.variance, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.popVariance, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.maximum, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.minimum, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.count, null, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.distinctCount, null, 1, false, false));
        // Two-field operations, whose fields are validated at positions 0 and 1.
        allFactories.addAll(createSummaryFunctions(SummaryOperation.correlation, null, 2, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.covariance, null, 2, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.weightedAvg, null, 2, false, false));
        // Operations whose first argument is P or N, checked at call time by
        // checkSummaryParameter.
        allFactories.addAll(createSummaryFunctions(SummaryOperation.percentile, pthPercentileArgument, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.nthLargest, nthValueArgument, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.nthSmallest, nthValueArgument, 1, false, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.nthMostFrequent, nthValueArgument, 1, false, false));
        // PercentOf forms, 15 signatures each; their names differ from those above because
        // getSummaryName adds the PercentOf prefix.
        allFactories.addAll(createSummaryFunctions(SummaryOperation.sum, null, 1, true, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.average, null, 1, true, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.maximum, null, 1, true, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.minimum, null, 1, true, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.count, null, 1, true, false));
        allFactories.addAll(createSummaryFunctions(SummaryOperation.distinctCount, null, 1, true, false));
        // The delegated summary is the only one created with the delegated flag set.
        allFactories.addAll(createSummaryFunctions(SummaryOperation.delegated, null, 1, false, true));
        // Copies into a list of the interface type so it can become the FormulaFunctionDefinition
        // array; the zero-length array makes toArray allocate one of the right size.
        ArrayList<FormulaFunctionDefinition> allFunctions = new ArrayList<FormulaFunctionDefinition>();
        allFunctions.addAll(allFactories);
        FormulaFunctionDefinition arrayFn[] = new FormulaFunctionDefinition[0];
        arrayFn = (FormulaFunctionDefinition[])allFunctions.toArray(arrayFn);
        summaryFieldFunctions = arrayFn;
    }
}
