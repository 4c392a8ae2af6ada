/*
 * Publishes a fixed table of named numeric constants as formula functions through the
 * FunctionGroup interface. Callers get the shared registry from getInstance, read the table size
 * from getFunctionCount and fetch entries by position with getFunction. The table is built once
 * when the class is initialized, and each accessor only reads it.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class AlignmentFunctionRegistry
  implements FunctionGroup
{
  /**
   * The single shared registry. Its constructor is empty, so creating it before the static block
   * fills the table never touches the table.
   */
  private static FunctionGroup instance = new AlignmentFunctionRegistry();
  /**
   * Holds 18 entries in the order written in the static block, so index 0 is crDefaultHorAligned
   * and index 17 is CenteredVertically.
   */
  private static final FormulaFunctionDefinition[] definitions;
  
  public static FunctionGroup getInstance()
  {
    return instance;
  }
  
  /**
   * Returns 18, the length of the table built in the static block.
   */
  public int getFunctionCount()
  {
    return definitions.length;
  }
  
  /**
   * No bounds check is made: an index outside 0 to 17 throws ArrayIndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunction(int index)
  {
    return definitions[index];
  }
  
  /**
   * Only the horizontal "cr" constants omit the extra true flag; every vertical "cr" entry and
   * every unprefixed entry passes it. The unprefixed names are registered for
   * FormulaInfo.Syntax.basicSyntax only.
   */
  static
  {
    // "cr"-prefixed constants first, then the same values under their unprefixed names
    definitions = new FormulaFunctionDefinition[] { new ConstantFunction("crDefaultHorAligned", "crdefaulthoraligned", 0.0D), new ConstantFunction("crLeftAligned", "crleftaligned", 1.0D), new ConstantFunction("crRightAligned", "crrightaligned", 3.0D), new ConstantFunction("crCenteredHorizontally", "crcenteredhorizontally", 2.0D), new ConstantFunction("crJustified", "crjustified", 4.0D), new ConstantFunction("crDefaultVerAligned", "crdefaultveraligned", 0.0D, true), new ConstantFunction("crTopAligned", "crtopaligned", 6.0D, true), new ConstantFunction("crBottomAligned", "crbottomaligned", 8.0D, true), new ConstantFunction("crCenteredVertically", "crcenteredvertically", 7.0D, true), new ConstantFunction("DefaultHorAligned", "defaulthoraligned", 0.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("LeftAligned", "leftaligned", 1.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("RightAligned", "rightaligned", 3.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("CenteredHorizontally", "centeredhorizontally", 2.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("Justified", "justified", 4.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("DefaultVerAligned", "defaultveraligned", 0.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("TopAligned", "topaligned", 6.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("BottomAligned", "bottomaligned", 8.0D, true, FormulaInfo.Syntax.basicSyntax), new ConstantFunction("CenteredVertically", "centeredvertically", 7.0D, true, FormulaInfo.Syntax.basicSyntax) };
  }
  
  /**
   * Private, so code outside this class can reach the registry only through getInstance.
   */
  private AlignmentFunctionRegistry() {}
}
