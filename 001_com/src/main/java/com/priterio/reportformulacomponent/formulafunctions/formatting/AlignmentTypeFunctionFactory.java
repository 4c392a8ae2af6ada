/*
 * Exposes the five AlignmentType values as ten formula number constants, read by index on the
 * shared singleton through getNFunctionInstances and getFunctionInstance. Entries 0 to 4 carry the
 * cr prefix and use the plain constructor. Entries 5 to 9 repeat the same values in the same order
 * without the prefix, passing true and crystalSyntax.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.AlignmentType;

public class AlignmentTypeFunctionFactory implements FormulaFunctionFactory {
   /**
    * Built once during class loading; because the constructor is private, getInstance hands out
    * only this object.
    */
   private static FormulaFunctionFactory instance = new AlignmentTypeFunctionFactory();
   private static final FormulaFunctionDefinition[] definitions;

   static {
      definitions = new FormulaFunctionDefinition[]{new NumberConstantFunction("crDefaultHorAligned", "crdefaulthoraligned", AlignmentType.defaultAligned.intValue()), new NumberConstantFunction("crLeftAligned", "crleftaligned", AlignmentType.left.intValue()), new NumberConstantFunction("crRightAligned", "crrightaligned", AlignmentType.right.intValue()), new NumberConstantFunction("crCenteredHorizontally", "crcenteredhorizontally", AlignmentType.centred.intValue()), new NumberConstantFunction("crJustified", "crjustified", AlignmentType.justified.intValue()), new NumberConstantFunction("DefaultHorAligned", "defaulthoraligned", AlignmentType.defaultAligned.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("LeftAligned", "leftaligned", AlignmentType.left.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("RightAligned", "rightaligned", AlignmentType.right.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("CenteredHorizontally", "centeredhorizontally", AlignmentType.centred.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("Justified", "justified", AlignmentType.justified.intValue(), true, Syntax.crystalSyntax)};
   }

   private AlignmentTypeFunctionFactory() {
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
      // The index goes straight into the array, so with ten entries only 0 to 9 are valid; for
      // example index 7 yields RightAligned, and index 2 yields crRightAligned with the same
      // value.
      return definitions[index];
   }
}
