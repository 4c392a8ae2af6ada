/*
 * A map of condition formulas for a time format. It adds typed accessors over ConditionFormulaMap
 * so that TimeFieldFormatConditionFormulaType keys are used for every get, put and remove.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class TimeFieldFormatConditionFormulas extends ConditionFormulaMap {
   public TimeFieldFormatConditionFormulas() {
   }

   public TimeFieldFormatConditionFormulas(TimeFieldFormatConditionFormulas formulas) {
      formulas.copyTo(this, true);
   }

   public IConditionFormula getFormula(TimeFieldFormatConditionFormulaType type) {
      return this.get(type);
   }

   /**
    * An ID element's text sets the inherited formulaType through from_string, so an unknown name
    * throws IllegalArgumentException. Other elements are ignored.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("ID")) {
         this.formulaType = TimeFieldFormatConditionFormulaType.from_string(value);
      }

   }

   public void remove(TimeFieldFormatConditionFormulaType type) {
      super.removeFormula(type);
   }

   public void setFormula(TimeFieldFormatConditionFormulaType type, IConditionFormula formula) {
      this.put(type, formula);
   }
}
