/*
 * Keeps formula variables in a list in creation order. Variables are found by a linear scan that
 * matches the name ignoring case and the scope by identity. Creation and removal are protected,
 * while lookup and indexed access through getNVariables and getNthVariable are public.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.List;

public class FormulaVariableManager
{
   /**
    * Raw list holding only FormulaVariable objects; indices shift down after a removal.
    */
   private List variables;
   
   public FormulaVariableManager()
   {
      variables = new ArrayList();
   }
   
   /**
    * Returns the first match or null; a null name matches nothing because equalsIgnoreCase(null)
    * is false.
    */
   public FormulaVariable getVariable(String name, FormulaVariable.VariableScope scope)
   {
      for (int i = 0; i < variables.size(); i++ )
      {
         FormulaVariable var = (FormulaVariable)variables.get(i);
         if (var.getName().equalsIgnoreCase(name) && (var.getScope() == scope))
         {
            return var;
         }
      }
      
      return null;      
   }
   
   /**
    * Does not check for an existing variable with the same name and scope;
    * use getVariable first to avoid duplicates.
    */
   protected FormulaVariable createVariable(String name, 
         FormulaVariable.VariableScope scope, FormulaValueType valueType)
   {
      FormulaVariable var = new FormulaVariable( name, scope, valueType );
      variables.add( var );
      return var;
   }
   
   protected void removeVariable( FormulaVariable var )
   {
      // List.remove(Object) drops only the first element that is equal to var, and does nothing if
      // var is absent.
      variables.remove( var );
   }
   
   public int getNVariables()
   {
      return variables.size();
   }
   
   public FormulaVariable getNthVariable( int n )
   {
     // n must lie in 0..getNVariables()-1, otherwise ArrayList throws IndexOutOfBoundsException.
     return (FormulaVariable)variables.get( n );  
   }
}
