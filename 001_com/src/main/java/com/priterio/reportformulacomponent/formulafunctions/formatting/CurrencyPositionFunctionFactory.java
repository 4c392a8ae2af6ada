/*
 * Registers the four CurrencyPosition values as eight formula number constants, handed out by a
 * singleton through the count-then-index protocol of FormulaFunctionFactory. The first four
 * entries are cr-prefixed and use the three-argument constructor. The last four repeat the same
 * values in the same order without the prefix, passing true and crystalSyntax.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.CurrencyPosition;

public class CurrencyPositionFunctionFactory implements FormulaFunctionFactory {
   /**
    * Created during class loading; since the constructor is private, getInstance returns only this
    * object.
    */
   private static FormulaFunctionFactory instance = new CurrencyPositionFunctionFactory();
   private static final FormulaFunctionDefinition[] definitions;

   static {
      // Index i and index i + 4 hold the same enum value; for example
      // crTrailingCurrencyInsideNegative sits at 2 and TrailingCurrencyInsideNegative at 6. Adding
      // a position means extending both halves to keep that spacing.
      definitions = new FormulaFunctionDefinition[]{new NumberConstantFunction("crLeadingCurrencyInsideNegative", "crleadingcurrencyinsidenegative", CurrencyPosition.leadingCurrencyInsideNegative.intValue()), new NumberConstantFunction("crLeadingCurrencyOutsideNegative", "crleadingcurrencyoutsidenegative", CurrencyPosition.leadingCurrencyOutsideNegative.intValue()), new NumberConstantFunction("crTrailingCurrencyInsideNegative", "crtrailingcurrencyinsidenegative", CurrencyPosition.trailingCurrencyInsideNegative.intValue()), new NumberConstantFunction("crTrailingCurrencyOutsideNegative", "crtrailingcurrencyoutsidenegative", CurrencyPosition.trailingCurrencyOutsideNegative.intValue()), new NumberConstantFunction("LeadingCurrencyInsideNegative", "leadingcurrencyinsidenegative", CurrencyPosition.leadingCurrencyInsideNegative.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("LeadingCurrencyOutsideNegative", "leadingcurrencyoutsidenegative", CurrencyPosition.leadingCurrencyOutsideNegative.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("TrailingCurrencyInsideNegative", "trailingcurrencyinsidenegative", CurrencyPosition.trailingCurrencyInsideNegative.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("TrailingCurrencyOutsideNegative", "trailingcurrencyoutsidenegative", CurrencyPosition.trailingCurrencyOutsideNegative.intValue(), true, Syntax.crystalSyntax)};
   }

   private CurrencyPositionFunctionFactory() {
   }

   public static FormulaFunctionFactory getInstance() {
      return instance;
   }

   @Override
   public int getNFunctionInstances() {
      return definitions.length;
   }

   @Override
   public FormulaFunctionDefinition getFunctionInstance(int index) {
      // Only indexes 0 to 7 are valid; others throw ArrayIndexOutOfBoundsException.
      return definitions[index];
   }
}
