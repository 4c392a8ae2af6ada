/*
 * Publishes the report's summary formula functions through the FunctionGroup interface. Each entry
 * pairs one evaluator class with one Comparator2 summary type. The evaluator's argument shape
 * (single field, field with condition field, numeric argument, or sorted and nested forms) decides
 * how a call is read and which client lookup it reaches. Callers get the shared registry from
 * getInstance and read entries by position with getFunctionCount and getFunction. The table is
 * built once when the class is initialized.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.reportdefinition.Comparator2;

public final class SummaryFunctionRegistry
  implements FunctionGroup
{
  /**
   * Filled once by the static block with 93 entries; the accessors only read it.
   */
  private static FormulaFunctionDefinition[] definitions;
  /**
   * Initialized before the static block runs. Its constructor does nothing, so an empty table at
   * that moment does no harm.
   */
  private static SummaryFunctionRegistry instance = new SummaryFunctionRegistry();
  
  public static FunctionGroup getInstance()
  {
    return instance;
  }
  
  public int getFunctionCount()
  {
    // Returns 93: 36 + 9 + 12 + 36 entries across the four groups listed in the static block.
    return definitions.length;
  }
  
  public FormulaFunctionDefinition getFunction(int index)
  {
    // No bounds check is made. For example, index 0 is SingleFieldFunction for SUM, index 36 is
    // FieldPairFunction for CORRELATION, and index 93 throws ArrayIndexOutOfBoundsException.
    return definitions[index];
  }
  
  /**
   * Four groups in a fixed order. Indexes 0 to 35 hold twelve types from SUM to DISTINCT_COUNT,
   * each with SingleFieldFunction, FieldPairPlainFunction and FieldStringLookupFunction. Indexes
   * 36 to 44 hold CORRELATION, COVARIANCE and WEIGHTED_AVERAGE, each with three two-field forms.
   * Indexes 45 to 56 hold PERCENTILE, NTH_LARGEST, NTH_SMALLEST and NTH_MOST_FREQUENT, each with
   * three numeric forms. Indexes 57 to 92 hold SUM, AVERAGE, MAXIMUM, MINIMUM, COUNT and
   * DISTINCT_COUNT, each with six sorted or nested forms. A summary type can recur, so SUM appears
   * in nine entries.
   */
  static
  {
    definitions = new FormulaFunctionDefinition[] { new SingleFieldFunction(Comparator2.SUM), new FieldPairPlainFunction(Comparator2.SUM), new FieldStringLookupFunction(Comparator2.SUM), new SingleFieldFunction(Comparator2.AVERAGE), new FieldPairPlainFunction(Comparator2.AVERAGE), new FieldStringLookupFunction(Comparator2.AVERAGE), new SingleFieldFunction(Comparator2.VARIANCE), new FieldPairPlainFunction(Comparator2.VARIANCE), new FieldStringLookupFunction(Comparator2.VARIANCE), new SingleFieldFunction(Comparator2.STANDARD_DEVIATION), new FieldPairPlainFunction(Comparator2.STANDARD_DEVIATION), new FieldStringLookupFunction(Comparator2.STANDARD_DEVIATION), new SingleFieldFunction(Comparator2.POPULATION_VARIANCE), new FieldPairPlainFunction(Comparator2.POPULATION_VARIANCE), new FieldStringLookupFunction(Comparator2.POPULATION_VARIANCE), new SingleFieldFunction(Comparator2.POPULATION_STANDARD_DEVIATION), new FieldPairPlainFunction(Comparator2.POPULATION_STANDARD_DEVIATION), new FieldStringLookupFunction(Comparator2.POPULATION_STANDARD_DEVIATION), new SingleFieldFunction(Comparator2.MEDIAN), new FieldPairPlainFunction(Comparator2.MEDIAN), new FieldStringLookupFunction(Comparator2.MEDIAN), new SingleFieldFunction(Comparator2.MODE), new FieldPairPlainFunction(Comparator2.MODE), new FieldStringLookupFunction(Comparator2.MODE), new SingleFieldFunction(Comparator2.MAXIMUM), new FieldPairPlainFunction(Comparator2.MAXIMUM), new FieldStringLookupFunction(Comparator2.MAXIMUM), new SingleFieldFunction(Comparator2.MINIMUM), new FieldPairPlainFunction(Comparator2.MINIMUM), new FieldStringLookupFunction(Comparator2.MINIMUM), new SingleFieldFunction(Comparator2.COUNT), new FieldPairPlainFunction(Comparator2.COUNT), new FieldStringLookupFunction(Comparator2.COUNT), new SingleFieldFunction(Comparator2.DISTINCT_COUNT), new FieldPairPlainFunction(Comparator2.DISTINCT_COUNT), new FieldStringLookupFunction(Comparator2.DISTINCT_COUNT), new FieldPairFunction(Comparator2.CORRELATION), new FieldTriplePlainFunction(Comparator2.CORRELATION), new FieldTripleStringFunction(Comparator2.CORRELATION), new FieldPairFunction(Comparator2.COVARIANCE), new FieldTriplePlainFunction(Comparator2.COVARIANCE), new FieldTripleStringFunction(Comparator2.COVARIANCE), new FieldPairFunction(Comparator2.WEIGHTED_AVERAGE), new FieldTriplePlainFunction(Comparator2.WEIGHTED_AVERAGE), new FieldTripleStringFunction(Comparator2.WEIGHTED_AVERAGE), new NumberFieldFunction(Comparator2.PERCENTILE), new RangeNumberFieldFunction(Comparator2.PERCENTILE), new NestedConditionSummary(Comparator2.PERCENTILE), new NumberFieldFunction(Comparator2.NTH_LARGEST), new RangeNumberFieldFunction(Comparator2.NTH_LARGEST), new NestedConditionSummary(Comparator2.NTH_LARGEST), new NumberFieldFunction(Comparator2.NTH_SMALLEST), new RangeNumberFieldFunction(Comparator2.NTH_SMALLEST), new NestedConditionSummary(Comparator2.NTH_SMALLEST), new NumberFieldFunction(Comparator2.NTH_MOST_FREQUENT), new RangeNumberFieldFunction(Comparator2.NTH_MOST_FREQUENT), new NestedConditionSummary(Comparator2.NTH_MOST_FREQUENT), new FieldPairSortedFunction(Comparator2.SUM), new FieldStringLookupSortedFunction(Comparator2.SUM), new NumberedConditionSummary(Comparator2.SUM), new InnerConditionSummary(Comparator2.SUM), new FieldTripleSortedFunction(Comparator2.SUM), new NestedOrderedSummary(Comparator2.SUM), new FieldPairSortedFunction(Comparator2.AVERAGE), new FieldStringLookupSortedFunction(Comparator2.AVERAGE), new NumberedConditionSummary(Comparator2.AVERAGE), new InnerConditionSummary(Comparator2.AVERAGE), new FieldTripleSortedFunction(Comparator2.AVERAGE), new NestedOrderedSummary(Comparator2.AVERAGE), new FieldPairSortedFunction(Comparator2.MAXIMUM), new FieldStringLookupSortedFunction(Comparator2.MAXIMUM), new NumberedConditionSummary(Comparator2.MAXIMUM), new InnerConditionSummary(Comparator2.MAXIMUM), new FieldTripleSortedFunction(Comparator2.MAXIMUM), new NestedOrderedSummary(Comparator2.MAXIMUM), new FieldPairSortedFunction(Comparator2.MINIMUM), new FieldStringLookupSortedFunction(Comparator2.MINIMUM), new NumberedConditionSummary(Comparator2.MINIMUM), new InnerConditionSummary(Comparator2.MINIMUM), new FieldTripleSortedFunction(Comparator2.MINIMUM), new NestedOrderedSummary(Comparator2.MINIMUM), new FieldPairSortedFunction(Comparator2.COUNT), new FieldStringLookupSortedFunction(Comparator2.COUNT), new NumberedConditionSummary(Comparator2.COUNT), new InnerConditionSummary(Comparator2.COUNT), new FieldTripleSortedFunction(Comparator2.COUNT), new NestedOrderedSummary(Comparator2.COUNT), new FieldPairSortedFunction(Comparator2.DISTINCT_COUNT), new FieldStringLookupSortedFunction(Comparator2.DISTINCT_COUNT), new NumberedConditionSummary(Comparator2.DISTINCT_COUNT), new InnerConditionSummary(Comparator2.DISTINCT_COUNT), new FieldTripleSortedFunction(Comparator2.DISTINCT_COUNT), new NestedOrderedSummary(Comparator2.DISTINCT_COUNT) };
  }
  
  /**
   * Private, so code outside this class can reach the registry only through getInstance.
   */
  private SummaryFunctionRegistry() {}
}
