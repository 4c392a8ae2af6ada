/*
 * Supplies formula constants for the five BooleanOutputType values, so a formula can name an
 * output style as a number. The table holds ten definitions: the cr-prefixed set first, then the
 * same five values unprefixed, tied to crystalSyntax with the extra true flag. Callers enumerate
 * them by asking for the count and then indexing from zero.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.BooleanOutputType;

public class BooleanOutputTypeFunctionFactory implements FormulaFunctionFactory {
   private static FormulaFunctionFactory instance = new BooleanOutputTypeFunctionFactory();
   private static final FormulaFunctionDefinition[] definitions;

   static {
      // Each cr name and its unprefixed twin sit five slots apart and read the same enum value;
      // for example crTOrF at index 1 and TOrF at index 6 both use BooleanOutputType.tOrF. Keep
      // both halves aligned when adding a value.
      definitions = new FormulaFunctionDefinition[]{new NumberConstantFunction("crTrueOrFalse", "crtrueorfalse", BooleanOutputType.trueOrFalse.intValue()), new NumberConstantFunction("crTOrF", "crtorf", BooleanOutputType.tOrF.intValue()), new NumberConstantFunction("crYesOrNo", "cryesorno", BooleanOutputType.yesOrNo.intValue()), new NumberConstantFunction("crYOrN", "cryorn", BooleanOutputType.yOrN.intValue()), new NumberConstantFunction("crOneOrZero", "croneorzero", BooleanOutputType.oneOrZero.intValue()), new NumberConstantFunction("TrueOrFalse", "trueorfalse", BooleanOutputType.trueOrFalse.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("TOrF", "torf", BooleanOutputType.tOrF.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("YesOrNo", "yesorno", BooleanOutputType.yesOrNo.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("YOrN", "yorn", BooleanOutputType.yOrN.intValue(), true, Syntax.crystalSyntax), new NumberConstantFunction("OneOrZero", "oneorzero", BooleanOutputType.oneOrZero.intValue(), true, Syntax.crystalSyntax)};
   }

   private BooleanOutputTypeFunctionFactory() {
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
      // Only indexes 0 to 9 are valid; others throw ArrayIndexOutOfBoundsException.
      return definitions[index];
   }
}
