/*
 * Supplies a fixed list of summary formula functions through one instance that the static
 * initializer creates eagerly. getNFunctionInstances gives the count and getFunctionInstance gives
 * the definition at an index; both read the same array, built once at class load. Each entry pairs
 * one SummaryOperation with one argument-variant class from this package, so the same operation
 * appears in several entries.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

/**
 * final with a private constructor, so the object made in the static block is the only instance.
 */
public final class SummaryFieldFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Assigned in the static initializer before definitions is built, and returned by getInstance.
     */
    private static SummaryFieldFunctionFactory instance;
    /**
     * Holds 93 definitions once class initialization finishes, and is not reassigned afterwards.
     */
    private static FormulaFunctionDefinition[] definitions;

    /**
     * Private, so getInstance is the only way to obtain the factory.
     */
    private SummaryFieldFunctionFactory() {
    }
    
    /**
     * Calling this triggers class initialization, so the static block has already set instance by
     * the time it returns.
     */
    public static FormulaFunctionFactory getInstance() {
        return SummaryFieldFunctionFactory.instance;
    }
    
    @Override
    public int getNFunctionInstances() {
        // 36 entries come from twelve operations with three single-field variants each, 9 from
        // three pair operations, 12 from four numbered operations and 36 from six running
        // operations with six variants each: 93 in total.
        return SummaryFieldFunctionFactory.definitions.length;
    }
    
    @Override
    public FormulaFunctionDefinition getFunctionInstance(final int i) {
        // A valid i runs from 0 to 92, and any other value raises ArrayIndexOutOfBoundsException.
        // The shared definition object is returned itself.
        return SummaryFieldFunctionFactory.definitions[i];
    }
    
    static {
        // The instance is created before the array is filled. In the array, index 0 is
        // SingleFieldSummary(sum), 1 is FieldWithLevelSummary(sum) and 2 is
        // FieldWithKeySummary(sum). Pair operations use FieldPairSummary,
        // SummaryOfFieldPairWithCondition and FieldTripleWithKeySummary, and numbered operations
        // use NumberedFieldSummary, NumberedFieldPairSummary and ConditionalSummaryFunction. The
        // running block starts at index 57 with RunningFieldWithLevelSummary(sum).
        SummaryFieldFunctionFactory.instance = new SummaryFieldFunctionFactory();
        // Each summary operation is registered once per argument variant it supports.
        SummaryFieldFunctionFactory.definitions = new FormulaFunctionDefinition[] { new SingleFieldSummary(SummaryOperation.sum), new FieldWithLevelSummary(SummaryOperation.sum), new FieldWithKeySummary(SummaryOperation.sum), new SingleFieldSummary(SummaryOperation.average), new FieldWithLevelSummary(SummaryOperation.average), new FieldWithKeySummary(SummaryOperation.average), new SingleFieldSummary(SummaryOperation.sampleVariance), new FieldWithLevelSummary(SummaryOperation.sampleVariance), new FieldWithKeySummary(SummaryOperation.sampleVariance), new SingleFieldSummary(SummaryOperation.sampleStandardDeviation), new FieldWithLevelSummary(SummaryOperation.sampleStandardDeviation), new FieldWithKeySummary(SummaryOperation.sampleStandardDeviation), new SingleFieldSummary(SummaryOperation.populationVariance), new FieldWithLevelSummary(SummaryOperation.populationVariance), new FieldWithKeySummary(SummaryOperation.populationVariance), new SingleFieldSummary(SummaryOperation.populationStandardDeviation), new FieldWithLevelSummary(SummaryOperation.populationStandardDeviation), new FieldWithKeySummary(SummaryOperation.populationStandardDeviation), new SingleFieldSummary(SummaryOperation.median), new FieldWithLevelSummary(SummaryOperation.median), new FieldWithKeySummary(SummaryOperation.median), new SingleFieldSummary(SummaryOperation.mode), new FieldWithLevelSummary(SummaryOperation.mode), new FieldWithKeySummary(SummaryOperation.mode), new SingleFieldSummary(SummaryOperation.maximum), new FieldWithLevelSummary(SummaryOperation.maximum), new FieldWithKeySummary(SummaryOperation.maximum), new SingleFieldSummary(SummaryOperation.minimum), new FieldWithLevelSummary(SummaryOperation.minimum), new FieldWithKeySummary(SummaryOperation.minimum), new SingleFieldSummary(SummaryOperation.count), new FieldWithLevelSummary(SummaryOperation.count), new FieldWithKeySummary(SummaryOperation.count), new SingleFieldSummary(SummaryOperation.distinctCount), new FieldWithLevelSummary(SummaryOperation.distinctCount), new FieldWithKeySummary(SummaryOperation.distinctCount), new FieldPairSummary(SummaryOperation.correlation), new SummaryOfFieldPairWithCondition(SummaryOperation.correlation), new FieldTripleWithKeySummary(SummaryOperation.correlation), new FieldPairSummary(SummaryOperation.covariance), new SummaryOfFieldPairWithCondition(SummaryOperation.covariance), new FieldTripleWithKeySummary(SummaryOperation.covariance), new FieldPairSummary(SummaryOperation.weightedAverage), new SummaryOfFieldPairWithCondition(SummaryOperation.weightedAverage), new FieldTripleWithKeySummary(SummaryOperation.weightedAverage), new NumberedFieldSummary(SummaryOperation.pthPercentile), new NumberedFieldPairSummary(SummaryOperation.pthPercentile), new ConditionalSummaryFunction(SummaryOperation.pthPercentile), new NumberedFieldSummary(SummaryOperation.nthLargest), new NumberedFieldPairSummary(SummaryOperation.nthLargest), new ConditionalSummaryFunction(SummaryOperation.nthLargest), new NumberedFieldSummary(SummaryOperation.nthSmallest), new NumberedFieldPairSummary(SummaryOperation.nthSmallest), new ConditionalSummaryFunction(SummaryOperation.nthSmallest), new NumberedFieldSummary(SummaryOperation.nthMostFrequent), new NumberedFieldPairSummary(SummaryOperation.nthMostFrequent), new ConditionalSummaryFunction(SummaryOperation.nthMostFrequent), new RunningFieldWithLevelSummary(SummaryOperation.sum), new RunningFieldWithKeySummary(SummaryOperation.sum), new SummaryWithInnerOuterFields(SummaryOperation.sum), new SummaryWithInnerCondition(SummaryOperation.sum), new RunningFieldTripleWithKeySummary(SummaryOperation.sum), new SummaryWithInnerOuterConditions(SummaryOperation.sum), new RunningFieldWithLevelSummary(SummaryOperation.average), new RunningFieldWithKeySummary(SummaryOperation.average), new SummaryWithInnerOuterFields(SummaryOperation.average), new SummaryWithInnerCondition(SummaryOperation.average), new RunningFieldTripleWithKeySummary(SummaryOperation.average), new SummaryWithInnerOuterConditions(SummaryOperation.average), new RunningFieldWithLevelSummary(SummaryOperation.maximum), new RunningFieldWithKeySummary(SummaryOperation.maximum), new SummaryWithInnerOuterFields(SummaryOperation.maximum), new SummaryWithInnerCondition(SummaryOperation.maximum), new RunningFieldTripleWithKeySummary(SummaryOperation.maximum), new SummaryWithInnerOuterConditions(SummaryOperation.maximum), new RunningFieldWithLevelSummary(SummaryOperation.minimum), new RunningFieldWithKeySummary(SummaryOperation.minimum), new SummaryWithInnerOuterFields(SummaryOperation.minimum), new SummaryWithInnerCondition(SummaryOperation.minimum), new RunningFieldTripleWithKeySummary(SummaryOperation.minimum), new SummaryWithInnerOuterConditions(SummaryOperation.minimum), new RunningFieldWithLevelSummary(SummaryOperation.count), new RunningFieldWithKeySummary(SummaryOperation.count), new SummaryWithInnerOuterFields(SummaryOperation.count), new SummaryWithInnerCondition(SummaryOperation.count), new RunningFieldTripleWithKeySummary(SummaryOperation.count), new SummaryWithInnerOuterConditions(SummaryOperation.count), new RunningFieldWithLevelSummary(SummaryOperation.distinctCount), new RunningFieldWithKeySummary(SummaryOperation.distinctCount), new SummaryWithInnerOuterFields(SummaryOperation.distinctCount), new SummaryWithInnerCondition(SummaryOperation.distinctCount), new RunningFieldTripleWithKeySummary(SummaryOperation.distinctCount), new SummaryWithInnerOuterConditions(SummaryOperation.distinctCount) };
    }
}
