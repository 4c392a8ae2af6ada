/*
 * Condition formula map keyed by BorderConditionFormulaType, with typed get, set and remove calls
 * and reading of formula IDs from XML.
 */
package com.dranetor.sdk.occa.report.definition;

import java.util.Map;

import org.xml.sax.Attributes;

public class BorderConditionFormulas extends ConditionFormulaMap
{
   /**
    * Deep-copies from the source; a null source throws NullPointerException.
    */
   public BorderConditionFormulas( BorderConditionFormulas formulas )
   {
      formulas.copyTo( this, true );
   }

   public BorderConditionFormulas()
   {
   }

   public IConditionFormula getFormula( BorderConditionFormulaType type )
   {
      return get( type );
   }

   public void readElement( String elementName, String value, Attributes attributes, Map map )
   {
      // An "ID" element names the type; an unknown name throws IllegalArgumentException from
      // from_string.
      if ( elementName.equals( "ID" ) )
      {
         this.formulaType = BorderConditionFormulaType.from_string( value );
      }
   }

   public void remove( BorderConditionFormulaType type )
   {
      super.removeFormula( type );
   }

   public void setFormula( BorderConditionFormulaType type, IConditionFormula formula )
   {
      this.put( type, formula );
   }
}
