/*
 * Looks up a formatting formula by name and an index of any enum type.
 */
package com.dranetor.reports.reportdefinition;

public interface IFormatFormulaContainer {
   FormatFormulaFieldDefinition getFormattingFormula(String name, Enum formulaIndex);
}
