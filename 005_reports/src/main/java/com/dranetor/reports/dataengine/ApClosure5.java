/*
 * Filters formula operands, accepting only special fields and special variable fields; accepts
 * does not consult the stored DataProcessor.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.SpecialVariableField;
import com.dranetor.reports.reportdefinition.SpecialField;

class ApClosure5 extends com.dranetor.reports.formulas.filter.OperandFilter {
   
   private final DataProcessor owner;
   
   ApClosure5(DataProcessor group) {
      this.owner = group;
   }
   
   public boolean accepts(OperandField operandField) {
      return operandField instanceof SpecialField || operandField instanceof SpecialVariableField;
   }
}
