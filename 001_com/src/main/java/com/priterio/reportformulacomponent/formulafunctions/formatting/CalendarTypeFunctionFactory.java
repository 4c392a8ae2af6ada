/*
 * Turns the three CalendarType values into six formula number constants, served by index from a
 * singleton factory. Indexes 0 to 2 hold the cr-prefixed names and 3 to 5 the unprefixed
 * crystalSyntax variants; each pair reads the same enum value.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.CalendarType;

public class CalendarTypeFunctionFactory implements FormulaFunctionFactory {
   private static FormulaFunctionFactory instance = new CalendarTypeFunctionFactory();
   private static final FormulaFunctionDefinition[] definitions;

   static {
      // Both GregorianEnglishCalendar names take their value from
      // CalendarType.gregorianUSCalendar, so a formula using either one gets that enum's integer.
      definitions = new FormulaFunctionDefinition[]{new NumberConstantFunction("crGregorianCalendar", "crgregoriancalendar", CalendarType.gregorianCalendar.intValue()), new NumberConstantFunction("crGregorianEnglishCalendar", "crgregorianenglishcalendar", CalendarType.gregorianUSCalendar.intValue()), new NumberConstantFunction("crJapaneseCalendar", "crjapanesecalendar", CalendarType.japaneseCalendar.intValue()), new NumberConstantFunction("GregorianCalendar", "gregoriancalendar", CalendarType.gregorianCalendar.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("GregorianEnglishCalendar", "gregorianenglishcalendar", CalendarType.gregorianUSCalendar.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("JapaneseCalendar", "japanesecalendar", CalendarType.japaneseCalendar.intValue(), true, Syntax.crystalSyntax)};
   }

   private CalendarTypeFunctionFactory() {
   }

   public static FormulaFunctionFactory getInstance() {
      return instance;
   }

   @Override
   public int getNFunctionInstances() {
      // Returns 6, the exclusive upper bound for getFunctionInstance.
      return definitions.length;
   }

   @Override
   public FormulaFunctionDefinition getFunctionInstance(int index) {
      // Indexes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
      return definitions[index];
   }
}
