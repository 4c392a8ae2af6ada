/*
 * Keeps every summary function definition in one fixed static table and exposes it through the
 * FormulaFunctionFactory interface. getInstance returns a single instance created eagerly. Callers
 * enumerate the table by asking getNFunctionInstances for its size and then calling
 * getFunctionInstance for each index from 0 up to that size minus one. Each operation is listed
 * once for each argument shape it supports, so one operation has several definitions that differ
 * in argument count and argument types. The same definition objects are handed to every caller.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.sdk.enums.SummaryOperation;

public final class SummaryFieldFunctionFactory implements FormulaFunctionFactory
{
    /**
     * This is created during class initialization, before any call to getInstance can run, and the
     * private constructor means no code outside this class can create another.
     */
    private static SummaryFieldFunctionFactory instance = new SummaryFieldFunctionFactory();
    /**
     * A public text constant made of a comma, a space and the quoted word hierarchical.
     */
    public static final String HIERARCHICAL_SUFFIX = ", \"hierarchical\"";
    
    /**
     * Callers see the entries in this order through getFunctionInstance, and an entry's index is
     * its position in the list. There are 93 entries: twelve operations with three one-field
     * shapes each (36), three two-field operations with three shapes each (9), four numbered
     * operations with three shapes each (12), and six operations with six shapes each (36). In
     * each one-field group the shapes grow from one argument, to a field with a condition field,
     * to a field with a condition field and a string.
     */
    private static FormulaFunctionDefinition[] functions = { 
        // Sum: 3 definições
        new SingleFieldSummary(SummaryOperation.sum),
        new PairedOrderFieldSummary(SummaryOperation.sum),
        new OrderedFieldSummary(SummaryOperation.sum),
        
        // Average: 3 definições
        new SingleFieldSummary(SummaryOperation.average),
        new PairedOrderFieldSummary(SummaryOperation.average),
        new OrderedFieldSummary(SummaryOperation.average),
        
        // Median: 3 definições
        new SingleFieldSummary(SummaryOperation.median),
        new PairedOrderFieldSummary(SummaryOperation.median),
        new OrderedFieldSummary(SummaryOperation.median),

        // Mode: 3 definições
        new SingleFieldSummary(SummaryOperation.mode),
        new PairedOrderFieldSummary(SummaryOperation.mode),
        new OrderedFieldSummary(SummaryOperation.mode),

        // Standard deviation: 3 definições
        new SingleFieldSummary(SummaryOperation.standardDeviation),
        new PairedOrderFieldSummary(SummaryOperation.standardDeviation),
        new OrderedFieldSummary(SummaryOperation.standardDeviation),

        // Pop standard deviation: 3 definições
        new SingleFieldSummary(SummaryOperation.popStandardDeviation),
        new PairedOrderFieldSummary(SummaryOperation.popStandardDeviation),
        new OrderedFieldSummary(SummaryOperation.popStandardDeviation),

        // Variance: 3 definições
        new SingleFieldSummary(SummaryOperation.variance),
        new PairedOrderFieldSummary(SummaryOperation.variance),
        new OrderedFieldSummary(SummaryOperation.variance),

        // Pop variance: 3 definições
        new SingleFieldSummary(SummaryOperation.popVariance),
        new PairedOrderFieldSummary(SummaryOperation.popVariance),
        new OrderedFieldSummary(SummaryOperation.popVariance),
        
        // Maximum: 3 definições
        new SingleFieldSummary(SummaryOperation.maximum),
        new PairedOrderFieldSummary(SummaryOperation.maximum),
        new OrderedFieldSummary(SummaryOperation.maximum),

        // Minimum: 3 definições
        new SingleFieldSummary(SummaryOperation.minimum),
        new PairedOrderFieldSummary(SummaryOperation.minimum),
        new OrderedFieldSummary(SummaryOperation.minimum),

        // Count: 3 definições
        new SingleFieldSummary(SummaryOperation.count),
        new PairedOrderFieldSummary(SummaryOperation.count),
        new OrderedFieldSummary(SummaryOperation.count),

        // Distinct count: 3 definições
        new SingleFieldSummary(SummaryOperation.distinctCount),
        new PairedOrderFieldSummary(SummaryOperation.distinctCount),
        new OrderedFieldSummary(SummaryOperation.distinctCount),

        // Correlation: 3 definições
        new PairedFieldSummary(SummaryOperation.correlation),
        new ThreeFieldSummaryFunction(SummaryOperation.correlation),
        new OrderedPairFieldSummary(SummaryOperation.correlation),

        // Covariance: 3 definições
        new PairedFieldSummary(SummaryOperation.covariance),
        new ThreeFieldSummaryFunction(SummaryOperation.covariance),
        new OrderedPairFieldSummary(SummaryOperation.covariance),

        // Weighted Average: 3 definições
        new PairedFieldSummary(SummaryOperation.weightedAvg),
        new ThreeFieldSummaryFunction(SummaryOperation.weightedAvg),
        new OrderedPairFieldSummary(SummaryOperation.weightedAvg),

        // Percentile: 3 definições
        new NumberedFieldSummary(SummaryOperation.percentile),
        new RankedFieldSummary(SummaryOperation.percentile),
        new NumberedSummaryFunction(SummaryOperation.percentile),

        // Nth Largest: 3 definições
        new NumberedFieldSummary(SummaryOperation.nthLargest),
        new RankedFieldSummary(SummaryOperation.nthLargest),
        new NumberedSummaryFunction(SummaryOperation.nthLargest),

        // Nth Smallest: 3 definições
        new NumberedFieldSummary(SummaryOperation.nthSmallest),
        new RankedFieldSummary(SummaryOperation.nthSmallest),
        new NumberedSummaryFunction(SummaryOperation.nthSmallest),

        // Nth Most Frequent: 3 definições
        new NumberedFieldSummary(SummaryOperation.nthMostFrequent),
        new RankedFieldSummary(SummaryOperation.nthMostFrequent),
        new NumberedSummaryFunction(SummaryOperation.nthMostFrequent),
        
        // Sum: 6 definições
        new HierarchicalPairedFieldSummary(SummaryOperation.sum),
        new HierarchicalOrderedFieldSummary(SummaryOperation.sum),
        new NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation.sum),
        new FieldPairSummaryFunction2(SummaryOperation.sum),
        new HierarchicalOrderedPairFieldSummary(SummaryOperation.sum),
        new FieldPairWithStringSummaryFunction(SummaryOperation.sum),
        
        // Average: 6 definições
        new HierarchicalPairedFieldSummary(SummaryOperation.average),
        new HierarchicalOrderedFieldSummary(SummaryOperation.average),
        new NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation.average),
        new FieldPairSummaryFunction2(SummaryOperation.average),
        new HierarchicalOrderedPairFieldSummary(SummaryOperation.average),
        new FieldPairWithStringSummaryFunction(SummaryOperation.average),
        
        // Maximum: 6 definições
        new HierarchicalPairedFieldSummary(SummaryOperation.maximum),
        new HierarchicalOrderedFieldSummary(SummaryOperation.maximum),
        new NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation.maximum),
        new FieldPairSummaryFunction2(SummaryOperation.maximum),
        new HierarchicalOrderedPairFieldSummary(SummaryOperation.maximum),
        new FieldPairWithStringSummaryFunction(SummaryOperation.maximum),
        
        // Minimum: 6 definições
        new HierarchicalPairedFieldSummary(SummaryOperation.minimum),
        new HierarchicalOrderedFieldSummary(SummaryOperation.minimum),
        new NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation.minimum),
        new FieldPairSummaryFunction2(SummaryOperation.minimum),
        new HierarchicalOrderedPairFieldSummary(SummaryOperation.minimum),
        new FieldPairWithStringSummaryFunction(SummaryOperation.minimum),
        
        // Count: 6 definições
        new HierarchicalPairedFieldSummary(SummaryOperation.count),
        new HierarchicalOrderedFieldSummary(SummaryOperation.count),
        new NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation.count),
        new FieldPairSummaryFunction2(SummaryOperation.count),
        new HierarchicalOrderedPairFieldSummary(SummaryOperation.count),
        new FieldPairWithStringSummaryFunction(SummaryOperation.count),
        
        // Distinct Count: 6 definições
        new HierarchicalPairedFieldSummary(SummaryOperation.distinctCount),
        new HierarchicalOrderedFieldSummary(SummaryOperation.distinctCount),
        new NestedConditionalPercentSummaryWithoutStringFunction(SummaryOperation.distinctCount),
        new FieldPairSummaryFunction2(SummaryOperation.distinctCount),
        new HierarchicalOrderedPairFieldSummary(SummaryOperation.distinctCount),
        new FieldPairWithStringSummaryFunction(SummaryOperation.distinctCount)
    };
    
    /**
     * The constructor is private, so the static instance above is the only one.
     */
    private SummaryFieldFunctionFactory() {
    }
    
    /**
     * The same object is returned on every call, and the interface return type limits callers to
     * the factory methods.
     */
    public static FormulaFunctionFactory getInstance() {
        return SummaryFieldFunctionFactory.instance;
    }
    
    @Override
    public int getNFunctionInstances() {
        // This is the length of the static table, 93 with the entries as listed; adding or
        // removing an entry changes the count with no other edit.
        return SummaryFieldFunctionFactory.functions.length;
    }
    
    @Override
    public FormulaFunctionDefinition getFunctionInstance(final int n) {
        // n must be from 0 to getNFunctionInstances() minus 1, or the array access throws
        // ArrayIndexOutOfBoundsException; each valid n always yields the same shared definition
        // object.
        return SummaryFieldFunctionFactory.functions[n];
    }
}
