/*
 * Supplies two no-argument date functions, CurrentDate and Today, through a singleton factory that
 * hands them out by index. Both are instances of the same nested class, so they behave the same at
 * run time. Validation marks the formula as depending on date and time and declares a date result.
 * Evaluation returns the date part of the context's date-time when one is set, or the current date
 * when none is. Today differs only in construction: it is built to recognize brace syntax and is
 * tied to one specific formula syntax.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class CurrentDateFunctionFactory
   implements FormulaFunctionFactory
{

   private CurrentDateFunctionFactory()
   {
   }

   public static FormulaFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * Index 0 yields CurrentDate and index 1 yields Today, which matches the count of 2 reported
    * below; any other index, including a negative one, throws IndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
   {
      switch(functionIndex)
      {
      case 0:
         return currentDateFunction;

      case 1:
         return todayFunction;
      }
      throw new IndexOutOfBoundsException();
   }

   public int getNFunctionInstances()
   {
      return 2;
   }

   private static FormulaFunctionFactory instance = new CurrentDateFunctionFactory();
   /**
    * Built through the two-argument constructor, so brace syntax is off and no syntax is given.
    */
   private static FormulaFunctionDefinition currentDateFunction = new CurrentDateFunction("CurrentDate", "currentdate");
   private static FormulaFunctionDefinition todayFunction = new CurrentDateFunction("Today", "today", true, FormulaInfo.Syntax.crystalSyntax);

   private static class CurrentDateFunction extends FormulaFunctionBase
   {

      public FormulaValueType validate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // Records on the formula info that this formula depends on the date and time; this is
         // done during validation, before any evaluation takes place.
         environment.getFormulaInfo().dependsOnDateTime(true);
         return FormulaValueType.date;
      }

      public FormulaValue evaluate(FormulaValueReference references[], FormulaEnvironment environment)
         throws FormulaFunctionCallException
      {
         // A date-time set on the formula context takes precedence, so a caller can fix the value
         // that both names return; with none set, the current date is used instead.
         DateTimeValue dateTime = environment.getFormulaContext().getDateTime();
         if(dateTime == null)
            return DateValue.now();
         else
            return dateTime.getDateValue();
      }

      /**
       * Both shorter constructors chain to the four-argument one, passing false and null for the
       * options they omit; every variant is built with no arguments.
       */
      public CurrentDateFunction(String functionName, String functionId)
      {
         this(functionName, functionId, false, null);
      }

      public CurrentDateFunction(String functionName, String functionId, boolean recognizeBraceSyntax)
      {
         this(functionName, functionId, recognizeBraceSyntax, null);
      }

      public CurrentDateFunction(String functionName, String functionId, boolean recognizeBraceSyntax, FormulaInfo.Syntax syntax)
      {
         super(functionName, functionId, CommonArguments.noArguments, recognizeBraceSyntax, syntax);
      }
   }

}
