/*
 * Stores condition formulas keyed by NumericFieldFormatConditionFormulaType on top of
 * ConditionFormulaMap, with typed get, set and remove methods, and reads each formula's type from
 * its ID element during XML load.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class NumericFieldFormatConditionFormulas extends ConditionFormulaMap {
   /**
    * Deep-copies the given set; passing null fails with NullPointerException.
    */
   public NumericFieldFormatConditionFormulas(NumericFieldFormatConditionFormulas formulas) {
      formulas.copyTo(this, true);
   }

   public NumericFieldFormatConditionFormulas() {
   }

   public IConditionFormula getFormula(NumericFieldFormatConditionFormulaType type) {
      return this.get(type);
   }

   public void readElement(String name, String value, Attributes attributes, Map map) {
      // An ID that is not one of the fifteen type names makes from_string throw
      // IllegalArgumentException.
      if (name.equals("ID")) {
         this.currentType = NumericFieldFormatConditionFormulaType.from_string(value);
      }

   }

   public void remove(NumericFieldFormatConditionFormulaType type) {
      super.removeEntry(type);
   }

   public void setFormula(NumericFieldFormatConditionFormulaType type, IConditionFormula formula) {
      this.put(type, formula);
   }
}
