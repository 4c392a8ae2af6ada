package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

/**
 * Marker for operand fields that stand for a hierarchy level.
 */
public interface HierarchyLevelOperand extends com.dranetor.reports.formulas.OperandField
{
}
