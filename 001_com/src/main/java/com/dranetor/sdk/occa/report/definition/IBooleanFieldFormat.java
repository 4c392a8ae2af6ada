/*
 * Formats a boolean field through an output format choice and its condition formulas. Each has a
 * getter and setter, and the format is cloneable.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IBooleanFieldFormat extends IClone {
   BooleanFieldFormatConditionFormulas getConditionFormulas();

   BooleanOutputFormat getOutputFormat();

   void setConditionFormulas(BooleanFieldFormatConditionFormulas conditionFormulas);

   void setOutputFormat(BooleanOutputFormat outputFormat);
}
