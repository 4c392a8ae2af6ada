/*
 * Operand filter that accepts only reference fields and SQL expression field definitions; any
 * other operand type, including null, is rejected.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.filter.OperandFieldFilter;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.dranetor.reports.reportdefinition.ReferenceField;

class KClosure5 extends OperandFieldFilter {
   private final DataEngineCore owner;

   KClosure5(DataEngineCore engine) {
      this.owner = engine;
   }

   public boolean accept(OperandField field) {
      return field instanceof ReferenceField || field instanceof SQLExpressionFieldDefinition;
   }
}
