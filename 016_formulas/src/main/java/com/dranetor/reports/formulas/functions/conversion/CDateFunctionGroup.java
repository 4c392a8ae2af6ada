package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

/**
 * <p>Title: CDateFunctionGroup</p>
 */
class CDateFunctionGroup implements FunctionGroup
{
   /**
    * Arguments
    */
   private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
      new FormulaFunctionArgumentDefinition[][] {
         {
            //CDate(number)
            CommonArguments.number
         },
         {
            //CDate(string)
            CommonArguments.string
         },
         {
            //CDate(dateTime)
            CommonArguments.dateTime
         },
         {
            //CDate(numberYYYY, numberMonth, numberDD)
            CommonArguments.numberYYYY, CommonArguments.numberMMonth, CommonArguments.numberDD
         }
      };

   /**
    * Five entries: the four CDate overloads in table order, then DateTimeToDate, which reuses the
    * dateTime row and so behaves like CDate(dateTime). This array reads argumentDefinitions while
    * being built, so it must stay below it.
    */
   private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{
      new DateFunction("CDate", "cdate", argumentDefinitions[0]),
      new DateFunction("CDate", "cdate", argumentDefinitions[1]),
      new DateFunction("CDate", "cdate", argumentDefinitions[2]),
      new DateFunction("CDate", "cdate", argumentDefinitions[3]),
      new DateFunction("DateTimeToDate", "datetimetodate", argumentDefinitions[2]),
   };



   /**
    * The singleton instance of the class.
    */
   private static CDateFunctionGroup instance = new CDateFunctionGroup();

   /**
    * Constructs the CDate function group.
    */
   private CDateFunctionGroup() {
   }

   /**
    * Return the instance of CDateFunctionGroup.
    * @return com.dranetor.reports.formulas.functions.conversion.CDateFunctionGroup
    */
   public static CDateFunctionGroup getInstance(){
      return instance;
   }

   /**
    * Get the function at the index.
    * @return com.dranetor.reports.formulas.FormulaFunctionDefinition
    * @param int index
    */
   public FormulaFunctionDefinition getFunction(int index){
      // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
      return functions[index];
   }

   /**
    * Get the number of functions in the function group.
    * @return int
    */
   public int getFunctionCount(){
      // Five, counting DateTimeToDate.
      return functions.length;
   }
}
