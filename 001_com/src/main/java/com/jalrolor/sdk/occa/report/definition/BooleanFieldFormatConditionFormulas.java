/*
 * Condition formula map keyed by BooleanFieldFormatConditionFormulaType. It adds typed get, set
 * and remove wrappers over the inherited map operations. During XML loading it reads the formula
 * key from an ID element.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class BooleanFieldFormatConditionFormulas extends ConditionFormulaMap {
   public BooleanFieldFormatConditionFormulas(BooleanFieldFormatConditionFormulas source) {
      // The source copies into this new map with deep copying.
      source.copyTo(this, true);
   }

   public BooleanFieldFormatConditionFormulas() {
   }

   public IConditionFormula getFormula(BooleanFieldFormatConditionFormulaType whichFormula) {
      return this.get(whichFormula);
   }

   public void readElement(String name, String text, Attributes attributes, Map references) {
      if (name.equals("ID")) {
         // Records in the inherited currentType which formula the following content belongs to; an
         // unknown ID throws IllegalArgumentException from from_string.
         this.currentType = BooleanFieldFormatConditionFormulaType.from_string(text);
      }

   }

   public void remove(BooleanFieldFormatConditionFormulaType whichFormula) {
      super.removeEntry(whichFormula);
   }

   public void setFormula(BooleanFieldFormatConditionFormulaType whichFormula, IConditionFormula value) {
      this.put(whichFormula, value);
   }
}
