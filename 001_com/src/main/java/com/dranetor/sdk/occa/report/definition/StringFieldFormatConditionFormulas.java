/*
 * Condition formula map for string field formats, keyed by StringFieldFormatConditionFormulaType.
 * The typed get, set and remove methods hand the key to the inherited map operations. readElement
 * turns an ID element's text into the key held in the inherited formulaType field.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class StringFieldFormatConditionFormulas
   extends ConditionFormulaMap
{
   public StringFieldFormatConditionFormulas()
   {
   }

   public StringFieldFormatConditionFormulas(
      StringFieldFormatConditionFormulas originalStringFieldFormatConditionFormulas )
   {
      // Deep-copies the original into this new map through the original's copyTo.
      originalStringFieldFormatConditionFormulas.copyTo( this, true );
   }

   public IConditionFormula getFormula(StringFieldFormatConditionFormulaType formulaType)
   {
      return get(formulaType);
   }

   public void readElement(String name,
                           String value,
                           Attributes attributes,
                           Map mapOfObjectsSeen)
   {
      // Only the ID element is handled; its text must be a name accepted by from_string, or
      // IllegalArgumentException is thrown.
      if (name.equals("ID"))
      {
         formulaType =
            StringFieldFormatConditionFormulaType.from_string(value);
      }
   }

   public void remove(StringFieldFormatConditionFormulaType formulaType)
   {
      super.removeFormula( formulaType );
   }

   public void setFormula(StringFieldFormatConditionFormulaType formulaType, IConditionFormula formula)
   {
      put(formulaType, formula);
   }
}
