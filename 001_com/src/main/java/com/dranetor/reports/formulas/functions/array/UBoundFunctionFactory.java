/*
 * Provides the UBound formula function, which reports how many elements an array argument holds.
 * The factory exposes a single UBoundFunction at index 0. validate rejects anything that is
 * neither an array nor a range array, and evaluate calls validate before reading the length, so a
 * non-array argument throws before any cast.
 */
package com.dranetor.reports.formulas.functions.array;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class UBoundFunctionFactory implements FormulaFunctionFactory
{
   private static UBoundFunctionFactory instance = new UBoundFunctionFactory();
   /**
    * One argument of any type is declared; validate performs the real type check.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.anyValue}};
   private static FormulaFunctionDefinition[] functions;

   private UBoundFunctionFactory()
   {
   }

   public static UBoundFunctionFactory getInstance()
   {
      return instance;
   }

   public FormulaFunctionDefinition getFunctionInstance(int index)
   {
      return functions[index];
   }

   public int getNFunctionInstances()
   {
      return functions.length;
   }

   static
   {
      // Only one definition exists, so getNFunctionInstances returns 1 and index 0 is the only
      // valid index.
      functions = new FormulaFunctionDefinition[]{new UBoundFunction(argumentDefinitions[0])};
   }

   private static class UBoundFunction extends FormulaFunctionBase
   {
      public UBoundFunction(FormulaFunctionArgumentDefinition[] definitions)
      {
         super("UBound", "ubound", definitions);
      }

      public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         FormulaValueType valueType = references[0].getFormulaValueType();
         // Both plain arrays and range arrays are accepted; any other type throws
         // FormulaFunctionCallException with the ArrayRequired key.
         if(!valueType.isArray() && !valueType.isRangeArray())
         {
            throw new FormulaFunctionCallException("JRC00002274", "", FormulaResources.getResources(), "ArrayRequired");
         }
         else
         {
            return FormulaValueType.number;
         }
      }

      public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
      {
         this.validate(references, environment);
         // The length is returned as a number. A three-element array yields 3, and an empty array
         // yields 0 with no error.
         return NumberValue.fromLong(((ArrayValue)references[0].getFormulaValue()).getLength());
      }
   }
}
