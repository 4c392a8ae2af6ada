/*
 * Publishes color formula functions through the function-provider interface: two functions that
 * build a color number from red, green and blue parts, plus named color constants. Callers get the
 * single shared provider from getInstance, ask getFunctionCount for the table size, then fetch
 * each entry by position with getFunction. The table is a static array built once when the class
 * loads and is only read by index afterwards. Each named color appears twice, once with a cr
 * prefix and once without; the unprefixed copy also passes a true flag and a syntax rule set to
 * ConstantFunction, which the cr copy omits.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.SimpleArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;

import java.awt.Color;

public class ColorFunctions implements com.dranetor.reports.formulas.functions.FormulaFunctionProvider
{
  /**
   * Created eagerly at class load and never reassigned. It is initialized before the functions
   * table below, which does no harm because the constructor is empty and the table is read only
   * later, at call time; a constructor that used the table would see null.
   */
  private static com.dranetor.reports.formulas.functions.FormulaFunctionProvider instance = new ColorFunctions();

  /**
   * Thirty-six entries: two RgbFunction instances, seventeen cr constants and seventeen unprefixed
   * ones. The two RGB entries differ only in their names and the syntax rule set they are
   * registered with. crNoColor and NoColor carry a plain -1.0 rather than a ColourValue constant.
   * getFunctionCount and getFunction both read this one array, so entries can be added or
   * reordered without touching those methods.
   */
  private static final FormulaFunctionDefinition[] functions =
  {
    new RgbFunction("Color","color",FormulaInfo.Syntax.crystalSyntax),
    new RgbFunction("RGB","rgb",FormulaInfo.Syntax.basicSyntax),

    // cr-prefixed color constants
    new com.dranetor.reports.formulas.functions.ConstantFunction("crBlack", "crblack", com.dranetor.reports.common.value.ColourValue.black),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crMaroon", "crmaroon", com.dranetor.reports.common.value.ColourValue.maroon),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crGreen", "crgreen", com.dranetor.reports.common.value.ColourValue.green),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crOlive", "crolive", com.dranetor.reports.common.value.ColourValue.olive),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNavy", "crnavy", com.dranetor.reports.common.value.ColourValue.navy),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crPurple", "crpurple", com.dranetor.reports.common.value.ColourValue.purple),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crTeal", "crteal", com.dranetor.reports.common.value.ColourValue.teal),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crGray", "crgray", com.dranetor.reports.common.value.ColourValue.gray),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crSilver", "crsilver", com.dranetor.reports.common.value.ColourValue.silver),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crRed", "crred", com.dranetor.reports.common.value.ColourValue.red),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crLime", "crlime", com.dranetor.reports.common.value.ColourValue.lime),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crYellow", "cryellow", com.dranetor.reports.common.value.ColourValue.yellow),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crBlue", "crblue", com.dranetor.reports.common.value.ColourValue.blue),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crFuchsia", "crfuchsia", com.dranetor.reports.common.value.ColourValue.fuchsia),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crAqua", "craqua", com.dranetor.reports.common.value.ColourValue.aqua),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crWhite", "crwhite", com.dranetor.reports.common.value.ColourValue.white),
    new com.dranetor.reports.formulas.functions.ConstantFunction("crNoColor", "crnocolor", -1.0),

    // unprefixed color names
    new com.dranetor.reports.formulas.functions.ConstantFunction("Black", "black", com.dranetor.reports.common.value.ColourValue.black, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Maroon", "maroon", com.dranetor.reports.common.value.ColourValue.maroon, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Green", "green", com.dranetor.reports.common.value.ColourValue.green, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Olive", "olive", com.dranetor.reports.common.value.ColourValue.olive, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Navy", "navy", com.dranetor.reports.common.value.ColourValue.navy, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Purple", "purple", com.dranetor.reports.common.value.ColourValue.purple, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Teal", "teal", com.dranetor.reports.common.value.ColourValue.teal, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Gray", "gray", com.dranetor.reports.common.value.ColourValue.gray, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Silver", "silver", com.dranetor.reports.common.value.ColourValue.silver, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Red", "red", com.dranetor.reports.common.value.ColourValue.red, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Lime", "lime", com.dranetor.reports.common.value.ColourValue.lime, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Yellow", "yellow", com.dranetor.reports.common.value.ColourValue.yellow, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Blue", "blue", com.dranetor.reports.common.value.ColourValue.blue, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Fuchsia", "fuchsia", com.dranetor.reports.common.value.ColourValue.fuchsia, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("Aqua", "aqua", com.dranetor.reports.common.value.ColourValue.aqua, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("White", "white", com.dranetor.reports.common.value.ColourValue.white, true, FormulaInfo.Syntax.crystalSyntax),
    new com.dranetor.reports.formulas.functions.ConstantFunction("NoColor", "nocolor", -1.0, true, FormulaInfo.Syntax.crystalSyntax)
  };

  /**
   * Private so that the static instance is the only object of this class.
   */
  private ColorFunctions() {}

  /**
   * Returns the same provider object on every call.
   */
  public static com.dranetor.reports.formulas.functions.FormulaFunctionProvider getInstance() { return instance; }

  public int getFunctionCount()
  {
    // Returns 36, which sets the exclusive upper bound for getFunction indexes.
    return functions.length;
  }

  public FormulaFunctionDefinition getFunction(int index)
  {
    // Valid indexes run from 0 to 35; any other index throws ArrayIndexOutOfBoundsException
    // instead of returning null.
    return functions[index];
  }

  /**
   * Formula function that turns three numeric arguments into a color number. It keeps no
   * per-instance state, so both table entries share the same static argument definitions.
   */
  private static class RgbFunction extends FormulaFunctionBase
  {
    // arguments
    private static final FormulaFunctionArgumentDefinition redArgument = new SimpleArgumentDefinition("red", FormulaValueTypeReference.numberValue);
    private static final FormulaFunctionArgumentDefinition greenArgument = new SimpleArgumentDefinition("green", FormulaValueTypeReference.numberValue);
    private static final FormulaFunctionArgumentDefinition blueArgument = new SimpleArgumentDefinition("blue", FormulaValueTypeReference.numberValue);

    /**
     * This order fixes argument positions: evaluate reads red at index 0, green at 1 and blue at
     * 2. Reordering this array without changing evaluate would swap color channels.
     */
    private static FormulaFunctionArgumentDefinition[] arguments =
    {
      redArgument, greenArgument, blueArgument
    };

    /**
     * name and shortName are the display and lookup forms used in the table, and ruleSet is passed
     * to the base class unchanged.
     */
    public RgbFunction(String name, String shortName, FormulaInfo.Syntax ruleSet)
    {
      // Here arguments is the static definition array, because the constructor has no parameter by
      // that name.
      super(name, shortName, arguments, false, ruleSet);
    }

    /**
     * Reports a number result without looking at the arguments. The parameter named arguments
     * hides the static definitions, and neither is read, so this check never rejects a call.
     */
    public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      return FormulaValueType.number;
    }

    /**
     * Casts each argument value to NumberValue, takes getInt of each, builds a java.awt.Color and
     * converts it with ColorValues.fromColor before wrapping the result in a NumberValue. A value
     * that is not a NumberValue fails the cast with ClassCastException. The Color constructor
     * throws IllegalArgumentException when any part falls outside 0 to 255: for example RGB(256,
     * 0, 0) fails there. Neither exception is caught here or turned into a
     * FormulaFunctionCallException.
     */
    public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
      // arguments here means this call's value references, not the static definition array.
      NumberValue red = (NumberValue)arguments[0].getFormulaValue();
      NumberValue green = (NumberValue)arguments[1].getFormulaValue();
      NumberValue blue = (NumberValue)arguments[2].getFormulaValue();
      // the color is returned as its numeric color value
      return NumberValue.fromDouble(com.dranetor.reports.common.value.ColorValues.fromColor(new Color(red.getInt(), green.getInt(), blue.getInt())));
    }
  }
}
