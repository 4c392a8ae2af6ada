/*
 * Singleton root directory that groups the built-in function directories. These cover math,
 * financial, string, date and time, date range, array, range, type conversion and
 * programming-shortcut functions. A private constructor and a static field built when the class
 * initializes give getInstance its single shared object. The root holds no functions itself in the
 * code shown; it only lists the category directories.
 */
package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDirectory;
import com.dranetor.reports.formulas.FormulaFunctionDirectoryBase;
import com.dranetor.reports.formulas.functions.array.ArrayFunctionDirectory;
import com.dranetor.reports.formulas.functions.dateandtime.DateAndTimeFunctionDirectory;
import com.dranetor.reports.formulas.functions.daterange.DateRangeFunctionDirectory;
import com.dranetor.reports.formulas.functions.financial.FinancialFunctionDirectory;
import com.dranetor.reports.formulas.functions.math.MathFunctionDirectory;
import com.dranetor.reports.formulas.functions.programmingshortcut.ProgrammingShortcutFunctionDirectory;
import com.dranetor.reports.formulas.functions.range.RangeFunctionDirectory;
import com.dranetor.reports.formulas.functions.string.StringFunctionDirectory;
import com.dranetor.reports.formulas.functions.typeconversion.TypeConversionFunctionDirectory;

public class PrimordialFunctionDirectory extends FormulaFunctionDirectoryBase {
   private PrimordialFunctionDirectory() {
   }

   public static PrimordialFunctionDirectory getInstance() {
      return instance;
   }

   @Override
   public String getIdentifier() {
      // A fixed identifier, the same for the one instance.
      return "PrimordialFunctionDirectory";
   }

   @Override
   public FormulaFunctionDirectory[] getDirectories() {
      // A new array is built on each call, so changes a caller makes to it don't reach later
      // calls. The elements are each category's own getInstance result, in this fixed order of
      // nine.
      return new FormulaFunctionDirectory[]{MathFunctionDirectory.getInstance(), FinancialFunctionDirectory.getInstance(), StringFunctionDirectory.getInstance(), DateAndTimeFunctionDirectory.getInstance(), DateRangeFunctionDirectory.getInstance(), ArrayFunctionDirectory.getInstance(), RangeFunctionDirectory.getInstance(), TypeConversionFunctionDirectory.getInstance(), ProgrammingShortcutFunctionDirectory.getInstance()};
   }

   /**
    * Assigned during class initialization, so getInstance never sees null once the class is
    * loaded.
    */
   private static PrimordialFunctionDirectory instance = new PrimordialFunctionDirectory();
}
