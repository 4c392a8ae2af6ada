/*
 * Supplies five trimming formula functions, Trim, TrimLeft, TrimRight, LTrim and RTrim, all as
 * TrimFunction objects that differ only in name and syntax. evaluate picks the kind of trimming
 * from the definition's identifier, so the lowercase name passed at construction decides the
 * behavior. Instances are reached by index into functions, in the order the array lists them.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class TrimFactory implements FormulaFunctionFactory
{
 private static class TrimFunction extends FormulaFunctionBase
 {
  private static FormulaFunctionArgumentDefinition[] parameters = new FormulaFunctionArgumentDefinition[]
  {
   CommonArguments.string,
  };

  public TrimFunction(String name, String lcName)
  {
   super(name, lcName, parameters);
  }
  public TrimFunction(String name, String lcName, FormulaInfo.Syntax syntax)
  {
   // Ties TrimLeft, TrimRight, LTrim and RTrim to one syntax each; Trim uses the two-argument
   // constructor instead.
   super(name, lcName, parameters, false, syntax);
  }
  // -- FormulaFunctionDefinition
  @Override
  public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
  {
   return FormulaValueType.string;
  }
  @Override
  public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
  {
   String str = ((StringValue)args[0].getFormulaValue()).getString();
   // Identifiers are compared with ==, by reference, which matches when getIdentifier returns the
   // same interned literal passed in as lcName; an identifier matching no branch leaves the string
   // unchanged. String.trim strips every leading and trailing character up to U+0020, not only
   // spaces.
   if (getIdentifier() == "trim"/*#trim#*/)
    str = str.trim();
   else if (getIdentifier() == "trimleft"/*#trimleft#*/ || getIdentifier() == "ltrim"/*#ltrim#*/)
    str = StringUtil.trimLeadingBlanks(str);
   else if (getIdentifier() == "trimright"/*#trimright#*/ || getIdentifier() == "rtrim"/*#rtrim*/)
    str = StringUtil.trimTrailingBlanks(str);
   return StringValue.fromString(str);
  }
 };

 /**
  * Declared before functions, so functions is still null while this constructor runs; the empty
  * constructor reads nothing from it.
  */
 private static TrimFactory sharedInstance = new TrimFactory();

 private TrimFactory()
 {
 }
 public static TrimFactory getInstance()
 {
  return sharedInstance;
 }
 // -- FormulaFunctionFactory
 @Override
 public FormulaFunctionDefinition getFunctionInstance(int i)
 {
  // No bounds check: valid indexes are 0 to 4, in the order of the functions array.
  return functions[i];
 }
 @Override
 public int getNFunctionInstances()
 {
  return functions.length;
 }

 private static final String TRIM_NAME="trim"/*#trim#*/;
 private static final String TRIM_LEFT_NAME="trimleft"/*#trimleft#*/;
 private static final String TRIM_RIGHT_NAME="trimright"/*#trimright#*/;
 /** this is basic syntax only */
 private static final String LTRIM_NAME="ltrim"/*#ltrim#*/;
 /** this is basicsyntax only */
 private static final String RTRIM_NAME="rtrim"/*#rtrim#*/;

 private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]
 {
  new TrimFunction("Trim"/*#Trim*/, TRIM_NAME),
  new TrimFunction("TrimLeft"/*#TrimLeft*/, TRIM_LEFT_NAME, FormulaInfo.Syntax.crystalSyntax),
  new TrimFunction("TrimRight"/*#TrimRight*/, TRIM_RIGHT_NAME, FormulaInfo.Syntax.crystalSyntax),
  // The following two functions are basic syntax only
  new TrimFunction("LTrim", LTRIM_NAME, FormulaInfo.Syntax.basicSyntax),
  new TrimFunction("RTrim", RTRIM_NAME, FormulaInfo.Syntax.basicSyntax),
 };
}
