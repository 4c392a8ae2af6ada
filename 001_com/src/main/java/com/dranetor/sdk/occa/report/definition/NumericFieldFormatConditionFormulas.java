/*
 * Gives typed access, keyed by NumericFieldFormatConditionFormulaType, to a
 * ConditionFormulaCollection: get, set and remove pass to the base class's generic formula
 * methods. The copy constructor fills the new instance through copyTo, and readElement records the
 * formula type while XML is read.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class NumericFieldFormatConditionFormulas extends ConditionFormulaCollection
{

   public NumericFieldFormatConditionFormulas(NumericFieldFormatConditionFormulas numericfieldformatconditionformulas)
   {
      // A null source throws NullPointerException here.
      numericfieldformatconditionformulas.copyTo(this, true);
   }

   public NumericFieldFormatConditionFormulas()
   {
   }

   public IConditionFormula getFormula(NumericFieldFormatConditionFormulaType numericfieldformatconditionformulatype)
   {
      return getFormula3(numericfieldformatconditionformulatype);
   }

   @Override
   public void readElement(String s, String s1, Attributes attributes, Map map)
   {
      // Only the name "ID" is handled; any other element is ignored.
      if (s.equals("ID"))
         this.m_formulaType = NumericFieldFormatConditionFormulaType.from_string(s1);
   }

   public void remove(NumericFieldFormatConditionFormulaType numericfieldformatconditionformulatype)
   {
      super.removeFormula(numericfieldformatconditionformulatype);
   }

   public void setFormula(NumericFieldFormatConditionFormulaType numericfieldformatconditionformulatype, IConditionFormula iconditionformula)
   {
      setFormula3(numericfieldformatconditionformulatype, iconditionformula);
   }
}
