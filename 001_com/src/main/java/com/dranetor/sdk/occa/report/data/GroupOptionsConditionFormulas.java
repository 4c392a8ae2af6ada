package com.dranetor.sdk.occa.report.data;

import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Condition formulas keyed by GroupOptionsConditionFormulaType. The public methods are typed
 * wrappers over the base get, put and removeFormula.
 */
public class GroupOptionsConditionFormulas extends ConditionFormulas
{

   /**
    * Create a new GroupOptionsConditionFormulas object.
    * @param groupOptionsConditionFormulas
    *
    */
   public GroupOptionsConditionFormulas(GroupOptionsConditionFormulas groupOptionsConditionFormulas)
   {
      // Deep-copies the given set into this new instance.
      groupOptionsConditionFormulas.copyTo(this, true);
   }



   /**
    * Create a new GroupOptionsConditionFormulas object.
    *
    */
   public GroupOptionsConditionFormulas()
   {
   }



   // ====================================================================
   // public methods
   // ====================================================================


   /**
    * Get a DataConditionFormula out of the GroupOptionsConditionFormulas.
    * @param groupoptionsconditionformulatype formula type.
    * @return DataConditionFormula
    */
   public IDataConditionFormula getFormula(GroupOptionsConditionFormulaType groupoptionsconditionformulatype)
   {
      return get(groupoptionsconditionformulatype);
   }



   /**
    * Reads the formula type from the ID element.
    *
    * @param localName
    * @param text
    * @param attributes
    * @param map
    */
   @Override
   public void readElement(String localName, String text, Attributes attributes, Map map)
   {
      // The ID text must be one of the two XML tags. Any other value makes from_string throw
      // IllegalArgumentException.
      if (localName.equals("ID"))
      {
         conditionFormulaType = GroupOptionsConditionFormulaType.from_string(text);
      }
   }



   /**
    * Remove formula with a particular type.
    * @param groupoptionsconditionformulatype formula type.
    */
   public void remove(GroupOptionsConditionFormulaType groupoptionsconditionformulatype)
   {
      removeFormula(groupoptionsconditionformulatype);
   }



   /**
    * Set a particular DataConditionFormula into the GroupOptionsConditionFormulas.
    * @param groupoptionsconditionformulatype formula type.
    * @param idataconditionformula formula to be set.
    */
   public void setFormula(GroupOptionsConditionFormulaType groupoptionsconditionformulatype, IDataConditionFormula idataconditionformula)
   {
      // Stores the formula under its type through the base put.
      put(groupoptionsconditionformulatype, idataconditionformula);
   }
}
