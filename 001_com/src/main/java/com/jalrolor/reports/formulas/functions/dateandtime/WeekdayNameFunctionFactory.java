/*
 * Implements the WeekdayName formula function as three overloads taking one, two or three
 * arguments: weekday number, abbreviate flag and first day of week. The static block creates the
 * singleton and one definition per row of argumentDefinitions, which callers reach through
 * getNFunctionInstances and getFunctionInstance. validate range-checks any argument values that
 * are present and reports a string result. evaluate re-validates, fills in defaults for missing
 * arguments, shifts the weekday by the first day and asks DateTimeUtil for the name.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class WeekdayNameFunctionFactory implements FormulaFunctionFactory
{
   private static WeekdayNameFunctionFactory instance;

   public static WeekdayNameFunctionFactory getInstance()
   {
      return instance;
   }

   /**
    * Index 0 is the weekday-only overload, 1 adds the abbreviate flag and 2 adds the first day of
    * week; any other index throws ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int i)
   {
      return instances[i];
   }

   public int getNFunctionInstances()
   {
      return instances.length;
   }

   private WeekdayNameFunctionFactory()
   {
   }

   /**
    * Row k lists the parameters of the overload with k+1 arguments, each row extending the
    * previous one. It must stay above the static block, because static initializers run in textual
    * order and the block reads these rows.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {{CommonArguments.weekdayName},{CommonArguments.weekdayName,CommonArguments.abbreviate},{CommonArguments.weekdayName,CommonArguments.abbreviate,CommonArguments.firstDayOfWeek}};

   private static FormulaFunctionDefinition[] instances;

   static
   {
      instance = new WeekdayNameFunctionFactory();
      WeekdayNameFunctionFactory.instances = new FormulaFunctionDefinition[] {new WeekdayNameFunctionFactory.WeekdayNameFunction(WeekdayNameFunctionFactory.argumentDefinitions[0]),new WeekdayNameFunctionFactory.WeekdayNameFunction(WeekdayNameFunctionFactory.argumentDefinitions[1]),new WeekdayNameFunctionFactory.WeekdayNameFunction(WeekdayNameFunctionFactory.argumentDefinitions[2])};
   }

   private static class WeekdayNameFunction extends FormulaFunctionBase
   {
      public WeekdayNameFunction(FormulaFunctionArgumentDefinition[] args)
      {
         super("WeekdayName","weekdayname",args);
      }

      /**
       * Only non-null argument values are checked. The weekday must be 1..7 and the first day
       * 0..7, and the exception carries the argument position, 0 or 2. The abbreviate flag is not
       * checked.
       */
      public FormulaValueType validate(FormulaValueReference[] args,FormulaEnvironment env) throws FormulaFunctionCallException
      {
         NumberValue weekday = (NumberValue)args[0].getFormulaValue();
         if ( weekday!= null) {
            int wk = weekday.getInt();
            if (wk<1 || wk > 7) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),"ArgumentOutOfRange",0);
            }
         }
         if (args.length == 3 && args[2].getFormulaValue() != null) {
            NumberValue firstday = (NumberValue)args[2].getFormulaValue();
            int fw = firstday.getInt();
            if (fw <0 || fw > 7) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(),"ArgumentOutOfRange",2);
            }
         }

         return FormulaValueType.string;
      }

      public FormulaValue evaluate(FormulaValueReference[] args,FormulaEnvironment env) throws FormulaFunctionCallException
      {
         this.validate(args,env);
         NumberValue weekday = (NumberValue)args[0].getFormulaValue();
         int wk = weekday.getInt();

         boolean abrev = false;
         if (args.length >= 2) {
            BooleanValue ab = (BooleanValue)args[1].getFormulaValue();
            abrev = ab.getBoolean();
         }

         // With no third argument the shift below leaves the weekday unchanged: wk=3 gives
         // (3+5+1)%7+1 = 3. With a first day of 2, wk=3 gives 4 and wk=7 wraps to (7+5+2)%7+1 = 1.
         int firstday = 1;
         if (args.length >= 3) {
            NumberValue first = (NumberValue)args[2].getFormulaValue();
            firstday = first.getInt();
         }

         // 0 means the default first day of the week
         if (firstday == 0) {
            firstday = DateTimeUtil.firstDayOfWeek();
         }

         // weekday counted from the given first day of the week
         return StringValue.fromString(DateTimeUtil.weekdayName((wk+5+firstday)%7+1,abrev));
      }
   }
}
