/*
 * Gives formulas colour support in two ways: a factory that lists two colour-building functions
 * and two sets of named colour constants, and a static helper that turns a ColourValue back into
 * formula text. makeFormulaTextForColour first looks up the colour's numeric reference among the
 * cr-prefixed constants. If none matches, it builds a call to whichever colour function fits the
 * requested syntax. The functions, Color for crystalSyntax and RGB for basicSyntax, take three
 * numeric arguments and return the number that ColourValue.getColorRefFromRGB computes.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueTypeReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

import java.awt.Color;

public class ColourFunctionFactory implements FormulaFunctionFactory
{

    private ColourFunctionFactory()
    {
    }

    /**
     * A named colour wins: a colour whose reference equals a cr constant's value comes back as
     * that constant's name, even when the requested syntax is crystalSyntax. Otherwise the text is
     * a function call, for example Color(10, 20, 30) when the Color entry is chosen.
     */
    public static String makeFormulaTextForColour(ColourValue cv, FormulaInfo.Syntax syntax)
    {
        String colourName = getColourName(cv);
        if(colourName != null)
            return colourName;
        // This runs only when no name matched, so an IllegalArgumentException for an unsupported
        // syntax appears only for unnamed colours.
        String syntaxName = getSyntaxName(syntax);
        Color c = cv.getColor();
        return syntaxName + "(" + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() + ")";
    }

    private static String getColourName(ColourValue cv)
    {
        // Scans only colourConstants, never crystalColourConstants, so a returned name always has
        // the cr prefix; the seventeen values all differ, so at most one entry can match, and null
        // means none did.
        for(int i = 0; i < colourConstants.length; i++)
            if(colourConstants[i].getDouble() == ColourValue.getColorRef(cv))
                return colourConstants[i].getName();

        return null;
    }

    private static String getSyntaxName(FormulaInfo.Syntax syntax)
    {
        // Takes the first function in array order whose syntax is null or equal to the requested
        // one and which isHidden does not exclude; with the current array that picks Color for
        // crystalSyntax and RGB for basicSyntax, unless isHidden rules them out.
        for(int i = 0; i < colourFunctions.length; i++)
            if((colourFunctions[i].getSyntax() == null || colourFunctions[i].getSyntax() == syntax) && !colourFunctions[i].isHidden(syntax))
                return colourFunctions[i].getName();

        throw new IllegalArgumentException();
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        // Two functions plus seventeen constants in each set gives 36 instances.
        return colourFunctions.length + colourConstants.length + crystalColourConstants.length;
    }

    // Instances are indexed as: colour functions, then colour constants, then Crystal syntax colour constants.
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // With 2 functions and 17 constants per set, indices 0 to 1 give the functions, 2 to 18
        // give colourConstants[i - 2] and 19 to 35 give crystalColourConstants[i - 19], so i = 20
        // returns Maroon; indices 36 and above throw IndexOutOfBoundsException.
        if(i >= 0 && i < colourFunctions.length)
            return colourFunctions[i];
        if(i < colourFunctions.length + colourConstants.length)
            return colourConstants[i - colourFunctions.length];
        if(i < getNFunctionInstances())
            return crystalColourConstants[i - (colourFunctions.length + colourConstants.length)];
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * instance is built before the arrays below, which causes no problem because the constructor
     * reads none of them.
     */
    private static FormulaFunctionFactory instance = new ColourFunctionFactory();
    private static final NumberConstantFunction colourConstants[] = {
        new NumberConstantFunction("crBlack", "crblack", 0.0D), new NumberConstantFunction("crMaroon", "crmaroon", 128D), new NumberConstantFunction("crGreen", "crgreen", 32768D), new NumberConstantFunction("crOlive", "crolive", 32896D), new NumberConstantFunction("crNavy", "crnavy", 8388608D), new NumberConstantFunction("crPurple", "crpurple", 8388736D), new NumberConstantFunction("crTeal", "crteal", 8421376D), new NumberConstantFunction("crGray", "crgray", 8421504D), new NumberConstantFunction("crSilver", "crsilver", 12632256D), new NumberConstantFunction("crRed", "crred", 255D), 
        new NumberConstantFunction("crLime", "crlime", 65280D), new NumberConstantFunction("crYellow", "cryellow", 65535D), new NumberConstantFunction("crBlue", "crblue", 16711680D), new NumberConstantFunction("crFuchsia", "crfuchsia", 1.6711935E+007D), new NumberConstantFunction("crAqua", "craqua", 1.6776960E+007D), new NumberConstantFunction("crWhite", "crwhite", 1.6777215E+007D), new NumberConstantFunction("crNoColor", "crnocolor", -1D)
    };
    private static final NumberConstantFunction crystalColourConstants[] = {
        new NumberConstantFunction("Black", "black", 0.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Maroon", "maroon", 128D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Green", "green", 32768D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Olive", "olive", 32896D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Navy", "navy", 8388608D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Purple", "purple", 8388736D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Teal", "teal", 8421376D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Gray", "gray", 8421504D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Silver", "silver", 12632256D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Red", "red", 255D, true, FormulaInfo.Syntax.crystalSyntax), 
        new NumberConstantFunction("Lime", "lime", 65280D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Yellow", "yellow", 65535D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Blue", "blue", 16711680D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Fuchsia", "fuchsia", 1.6711935E+007D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Aqua", "aqua", 1.6776960E+007D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("White", "white", 1.6777215E+007D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("NoColor", "nocolor", -1D, true, FormulaInfo.Syntax.crystalSyntax)
    };
    /**
     * Order here matters: getSyntaxName returns the first eligible entry, and getFunctionInstance
     * places these two at indices 0 and 1.
     */
    private static final ColourFormulaFunction colourFunctions[] = {
        new ColourFormulaFunction("Color", "color", FormulaInfo.Syntax.crystalSyntax), new ColourFormulaFunction("RGB", "rgb", FormulaInfo.Syntax.basicSyntax)
    };


    private static class ColourFormulaFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition arguments[];
        private static final FormulaFunctionArgumentDefinition redArgument;
        private static final FormulaFunctionArgumentDefinition greenArgument;
        private static final FormulaFunctionArgumentDefinition blueArgument;

        public ColourFormulaFunction(String name, String identifier, FormulaInfo.Syntax syntax)
        {
            // arguments is already filled by the static block, because the nested class finishes
            // initializing before its first constructor call.
            super(name, identifier, arguments, false, syntax);
        }

        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
        {
            // Always reports number, which matches evaluate, since that returns a NumberValue
            // whatever the inputs.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference arguments[], FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
        {
            // Each argument is cast straight to NumberValue, so a non-number value raises
            // ClassCastException; the three are read by position as red, green and blue.
            NumberValue red = (NumberValue)arguments[0].getFormulaValue();
            NumberValue green = (NumberValue)arguments[1].getFormulaValue();
            NumberValue blue = (NumberValue)arguments[2].getFormulaValue();
            // The channels are reduced to ints with getInt before getColorRefFromRGB combines
            // them, and the result is returned as a NumberValue, not a ColourValue.
            return NumberValue.fromDouble(ColourValue.getColorRefFromRGB(red.getInt(), green.getInt(), blue.getInt()));
        }

        static 
        {
            redArgument = new CommonArguments("red", FormulaValueTypeReference.numberValue);
            greenArgument = new CommonArguments("green", FormulaValueTypeReference.numberValue);
            blueArgument = new CommonArguments("blue", FormulaValueTypeReference.numberValue);
            // This order fixes the positions evaluate reads: index 0 is red, 1 is green and 2 is
            // blue.
            arguments = (new FormulaFunctionArgumentDefinition[] {
                redArgument, greenArgument, blueArgument
            });
        }
    }

}
