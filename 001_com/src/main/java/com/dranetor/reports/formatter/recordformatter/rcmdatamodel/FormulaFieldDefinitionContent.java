/*
 * Exposes a formula field definition through the record-content model. Each accessor casts the
 * wrapped definition to FormulaFieldDefinitionBase and reads from it, so the constructor's
 * argument type is what keeps those casts valid.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinitionBase;

class FormulaFieldDefinitionContent extends RCMFieldDefinition implements IRCMFormulaFieldDefinition {
   FormulaFieldDefinitionContent(FormulaFieldDefinitionBase base) {
      super(base);
   }

   public String getFormulaText() {
      return ((FormulaFieldDefinitionBase)this.getDefinition()).getFormulaText();
   }

   public boolean isConstantField() {
      return ((FormulaFieldDefinitionBase)this.getDefinition()).isConstant();
   }

   public boolean isCustomFunction() {
      return ((FormulaFieldDefinitionBase)this.getDefinition()).isCustomFunction();
   }
}
