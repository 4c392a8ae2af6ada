/*
 * Publishes four number constants to the formula engine through the FormulaFunctionFactory
 * protocol: a caller asks getNFunctionInstances for the count, then fetches each definition by
 * index. Each AMPMType value appears twice. The first copy has a cr-prefixed name and uses the
 * three-argument constructor. The second is unprefixed and passes true and crystalSyntax.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.AMPMType;

public class AMPMTypeFunctionFactory implements FormulaFunctionFactory {
   private static FormulaFunctionFactory instance = new AMPMTypeFunctionFactory();
   private static final FormulaFunctionDefinition[] definitions;

   static {
      definitions = new FormulaFunctionDefinition[]{new NumberConstantFunction("crAMPMBefore", "crampmbefore", AMPMType.before.intValue()), new NumberConstantFunction("crAMPMAfter", "crampmafter", AMPMType.after.intValue()), new NumberConstantFunction("AMPMBefore", "ampmbefore", AMPMType.before.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("AMPMAfter", "ampmafter", AMPMType.after.intValue(), true, Syntax.crystalSyntax)};
   }

   private AMPMTypeFunctionFactory() {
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
      // Valid indexes are 0 to 3; any other index makes the array access throw
      // ArrayIndexOutOfBoundsException.
      return definitions[index];
   }
}
