/*
 * Maps the three CurrencySymbolType values (none, fixed and floating) to six formula number
 * constants that a singleton factory hands out by index. Indexes 0 to 2 are cr-prefixed; indexes 3
 * to 5 are their unprefixed crystalSyntax counterparts with the same values.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.CurrencySymbolType;

public class CurrencySymbolFunctionFactory implements FormulaFunctionFactory {
   private static FormulaFunctionFactory instance = new CurrencySymbolFunctionFactory();
   private static final FormulaFunctionDefinition[] definitions;

   static {
      // For example index 1, crFixedCurrencySymbol, and index 4, FixedCurrencySymbol, both carry
      // CurrencySymbolType.fixed.intValue().
      definitions = new FormulaFunctionDefinition[]{new NumberConstantFunction("crNoCurrencySymbol", "crnocurrencysymbol", CurrencySymbolType.none.intValue()), new NumberConstantFunction("crFixedCurrencySymbol", "crfixedcurrencysymbol", CurrencySymbolType.fixed.intValue()), new NumberConstantFunction("crFloatingCurrencySymbol", "crfloatingcurrencysymbol", CurrencySymbolType.floating.intValue()), new NumberConstantFunction("NoCurrencySymbol", "nocurrencysymbol", CurrencySymbolType.none.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("FixedCurrencySymbol", "fixedcurrencysymbol", CurrencySymbolType.fixed.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("FloatingCurrencySymbol", "floatingcurrencysymbol", CurrencySymbolType.floating.intValue(), true, Syntax.crystalSyntax)};
   }

   private CurrencySymbolFunctionFactory() {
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
