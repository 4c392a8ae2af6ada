/*
 * A typed view over ConditionFormulaMap keyed by CommonFieldFormatConditionFormulaType. get, set
 * and remove delegate to the parent map, and loading an ID element stores its parsed type in the
 * inherited currentType.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class CommonFieldFormatConditionFormulas extends ConditionFormulaMap {
   public CommonFieldFormatConditionFormulas() {
   }

   public IConditionFormula getFormula(CommonFieldFormatConditionFormulaType fft) {
      return this.get(fft);
   }

   /**
    * An ID text outside the three known names makes from_string throw IllegalArgumentException,
    * which propagates out of this method. The parent's readElement is not called, so other element
    * names get no handling here.
    */
   public void readElement(String elementName, String elementValue, Attributes attributes, Map objRefTable) {
      if(elementName.equals("ID")) {
         this.currentType = CommonFieldFormatConditionFormulaType.from_string(elementValue);
      }

   }

   public void setFormula(CommonFieldFormatConditionFormulaType fft, IConditionFormula formula) {
      this.put(fft, formula);
   }

   public void remove(CommonFieldFormatConditionFormulaType fft) {
      super.removeEntry(fft);
   }

   /**
    * Deep-copies map into the new object via map.copyTo(this, true). A null argument throws
    * NullPointerException.
    */
   public CommonFieldFormatConditionFormulas(CommonFieldFormatConditionFormulas map) {
      map.copyTo(this, true);
   }
}
