package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.definitions.FunctionDefinitionProvider;
import com.dranetor.reports.reportdefinition.SummaryOperation;

/**
 * Registry of summary formula functions. Each operation is listed once per argument shape, so the
 * array index is part of how callers find a definition.
 */
public final class SummaryFunctionRegistry
  implements FunctionDefinitionProvider
{
  /**
   * Assigned in the static block, which runs before instance below is built. Either order would
   * work, because the constructor does not touch definitions.
   */
  private static FormulaFunctionDefinition[] definitions;
  private static SummaryFunctionRegistry instance = new SummaryFunctionRegistry();
  
  public static FunctionDefinitionProvider getInstance()
  {
    return instance;
  }
  
  public int getFunctionCount()
  {
    return definitions.length;
  }
  
  /**
   * Throws ArrayIndexOutOfBoundsException for an index outside 0 to getFunctionCount() - 1.
   */
  public FormulaFunctionDefinition getFunction(int index)
  {
    return definitions[index];
  }
  
  static
  {
    // The entries come in groups. Sum through distinct count get three unsorted forms each: field
    // only, field plus condition field, and field plus condition field plus condition string.
    // Correlation, covariance and weighted average get two-field forms. The ranked operations get
    // a number form, a range form and a nested form. Sum, average, maximum, minimum, count and
    // distinct count then get six sorted forms each. That makes 94 entries in all.
    definitions = new FormulaFunctionDefinition[] { new SingleFieldFunction(SummaryOperation.SUM), new FieldPairPlainFunction(SummaryOperation.SUM), new FieldStringLookupFunction(SummaryOperation.SUM), new SingleFieldFunction(SummaryOperation.AVERAGE), new FieldPairPlainFunction(SummaryOperation.AVERAGE), new FieldStringLookupFunction(SummaryOperation.AVERAGE), new SingleFieldFunction(SummaryOperation.SAMPLE_VARIANCE), new FieldPairPlainFunction(SummaryOperation.SAMPLE_VARIANCE), new FieldStringLookupFunction(SummaryOperation.SAMPLE_VARIANCE), new SingleFieldFunction(SummaryOperation.SAMPLE_STD_DEV), new FieldPairPlainFunction(SummaryOperation.SAMPLE_STD_DEV), new FieldStringLookupFunction(SummaryOperation.SAMPLE_STD_DEV), new SingleFieldFunction(SummaryOperation.POPULATION_VARIANCE), new FieldPairPlainFunction(SummaryOperation.POPULATION_VARIANCE), new FieldStringLookupFunction(SummaryOperation.POPULATION_VARIANCE), new SingleFieldFunction(SummaryOperation.POPULATION_STD_DEV), new FieldPairPlainFunction(SummaryOperation.POPULATION_STD_DEV), new FieldStringLookupFunction(SummaryOperation.POPULATION_STD_DEV), new SingleFieldFunction(SummaryOperation.MEDIAN), new FieldPairPlainFunction(SummaryOperation.MEDIAN), new FieldStringLookupFunction(SummaryOperation.MEDIAN), new SingleFieldFunction(SummaryOperation.MODE), new FieldPairPlainFunction(SummaryOperation.MODE), new FieldStringLookupFunction(SummaryOperation.MODE), new SingleFieldFunction(SummaryOperation.MAXIMUM), new FieldPairPlainFunction(SummaryOperation.MAXIMUM), new FieldStringLookupFunction(SummaryOperation.MAXIMUM), new SingleFieldFunction(SummaryOperation.MINIMUM), new FieldPairPlainFunction(SummaryOperation.MINIMUM), new FieldStringLookupFunction(SummaryOperation.MINIMUM), new SingleFieldFunction(SummaryOperation.COUNT), new FieldPairPlainFunction(SummaryOperation.COUNT), new FieldStringLookupFunction(SummaryOperation.COUNT), new SingleFieldFunction(SummaryOperation.DISTINCT_COUNT), new FieldPairPlainFunction(SummaryOperation.DISTINCT_COUNT), new FieldStringLookupFunction(SummaryOperation.DISTINCT_COUNT), new FieldPairFunction(SummaryOperation.CORRELATION), new FieldTriplePlainFunction(SummaryOperation.CORRELATION), new FieldTripleStringFunction(SummaryOperation.CORRELATION), new FieldPairFunction(SummaryOperation.COVARIANCE), new FieldTriplePlainFunction(SummaryOperation.COVARIANCE), new FieldTripleStringFunction(SummaryOperation.COVARIANCE), new FieldPairFunction(SummaryOperation.WEIGHTED_AVERAGE), new FieldTriplePlainFunction(SummaryOperation.WEIGHTED_AVERAGE), new FieldTripleStringFunction(SummaryOperation.WEIGHTED_AVERAGE), new NumberFieldFunction(SummaryOperation.PTH_PERCENTILE), new RangeNumberFieldFunction(SummaryOperation.PTH_PERCENTILE), new NestedConditionSummary(SummaryOperation.PTH_PERCENTILE), new NumberFieldFunction(SummaryOperation.NTH_LARGEST), new RangeNumberFieldFunction(SummaryOperation.NTH_LARGEST), new NestedConditionSummary(SummaryOperation.NTH_LARGEST), new NumberFieldFunction(SummaryOperation.NTH_SMALLEST), new RangeNumberFieldFunction(SummaryOperation.NTH_SMALLEST), new NestedConditionSummary(SummaryOperation.NTH_SMALLEST), new NumberFieldFunction(SummaryOperation.NTH_MOST_FREQUENT), new RangeNumberFieldFunction(SummaryOperation.NTH_MOST_FREQUENT), new NestedConditionSummary(SummaryOperation.NTH_MOST_FREQUENT), new FieldPairSortedFunction(SummaryOperation.SUM), new FieldStringLookupSortedFunction(SummaryOperation.SUM), new NumberedConditionSummary(SummaryOperation.SUM), new InnerConditionSummary(SummaryOperation.SUM), new FieldTripleSortedFunction(SummaryOperation.SUM), new NestedOrderedSummary(SummaryOperation.SUM), new FieldPairSortedFunction(SummaryOperation.AVERAGE), new FieldStringLookupSortedFunction(SummaryOperation.AVERAGE), new NumberedConditionSummary(SummaryOperation.AVERAGE), new InnerConditionSummary(SummaryOperation.AVERAGE), new FieldTripleSortedFunction(SummaryOperation.AVERAGE), new NestedOrderedSummary(SummaryOperation.AVERAGE), new FieldPairSortedFunction(SummaryOperation.MAXIMUM), new FieldStringLookupSortedFunction(SummaryOperation.MAXIMUM), new NumberedConditionSummary(SummaryOperation.MAXIMUM), new InnerConditionSummary(SummaryOperation.MAXIMUM), new FieldTripleSortedFunction(SummaryOperation.MAXIMUM), new NestedOrderedSummary(SummaryOperation.MAXIMUM), new FieldPairSortedFunction(SummaryOperation.MINIMUM), new FieldStringLookupSortedFunction(SummaryOperation.MINIMUM), new NumberedConditionSummary(SummaryOperation.MINIMUM), new InnerConditionSummary(SummaryOperation.MINIMUM), new FieldTripleSortedFunction(SummaryOperation.MINIMUM), new NestedOrderedSummary(SummaryOperation.MINIMUM), new FieldPairSortedFunction(SummaryOperation.COUNT), new FieldStringLookupSortedFunction(SummaryOperation.COUNT), new NumberedConditionSummary(SummaryOperation.COUNT), new InnerConditionSummary(SummaryOperation.COUNT), new FieldTripleSortedFunction(SummaryOperation.COUNT), new NestedOrderedSummary(SummaryOperation.COUNT), new FieldPairSortedFunction(SummaryOperation.DISTINCT_COUNT), new FieldStringLookupSortedFunction(SummaryOperation.DISTINCT_COUNT), new NumberedConditionSummary(SummaryOperation.DISTINCT_COUNT), new InnerConditionSummary(SummaryOperation.DISTINCT_COUNT), new FieldTripleSortedFunction(SummaryOperation.DISTINCT_COUNT), new NestedOrderedSummary(SummaryOperation.DISTINCT_COUNT) };
  }
  
  private SummaryFunctionRegistry() {}
}
