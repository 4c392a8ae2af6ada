/*
 * Gives formulas named colour numbers and an RGB-building function, and turns colour values back
 * into formula text. Three static tables feed the factory protocol: two RgbFunction entries,
 * seventeen cr-prefixed constants, and seventeen unprefixed crystalSyntax constants holding the
 * same numbers. getFunctionInstance lays the three tables end to end. The static helpers work in
 * the other direction: makeFormulaTextForColour first looks for a cr constant equal to the
 * colour's ColorRef, otherwise writes a call chosen by syntax, and getValueFromIdentifier turns a
 * cr identifier into a ColourValue.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.common.value.ColourValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo.Syntax;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;

import java.awt.Color;

public class ColourFunctionFactory implements FormulaFunctionFactory {
   /**
    * Created before the definition arrays in textual static order, which works only while the
    * private constructor reads none of them.
    */
   private static FormulaFunctionFactory instance = new ColourFunctionFactory();
   private static final NumberConstantFunction[] crDefinitions = new NumberConstantFunction[]{new NumberConstantFunction("crBlack", "crblack", 0.0D), new NumberConstantFunction("crMaroon", "crmaroon", 128.0D), new NumberConstantFunction("crGreen", "crgreen", 32768.0D), new NumberConstantFunction("crOlive", "crolive", 32896.0D), new NumberConstantFunction("crNavy", "crnavy", 8388608.0D), new NumberConstantFunction("crPurple", "crpurple", 8388736.0D), new NumberConstantFunction("crTeal", "crteal", 8421376.0D), new NumberConstantFunction("crGray", "crgray", 8421504.0D), new NumberConstantFunction("crSilver", "crsilver", 1.2632256E7D), new NumberConstantFunction("crRed", "crred", 255.0D), new NumberConstantFunction("crLime", "crlime", 65280.0D), new NumberConstantFunction("crYellow", "cryellow", 65535.0D), new NumberConstantFunction("crBlue", "crblue", 1.671168E7D), new NumberConstantFunction("crFuchsia", "crfuchsia", 1.6711935E7D), new NumberConstantFunction("crAqua", "craqua", 1.677696E7D), new NumberConstantFunction("crWhite", "crwhite", 1.6777215E7D), new NumberConstantFunction("crNoColor", "crnocolor", -1.0D)};
   private static final NumberConstantFunction[] crystalDefinitions;
   private static final RgbFunction[] colourModelDefinitions;

   static {
      crystalDefinitions = new NumberConstantFunction[]{new NumberConstantFunction("Black", "black", 0.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Maroon", "maroon", 128.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Green", "green", 32768.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Olive", "olive", 32896.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Navy", "navy", 8388608.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Purple", "purple", 8388736.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Teal", "teal", 8421376.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Gray", "gray", 8421504.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Silver", "silver", 1.2632256E7D, true, Syntax.crystalSyntax), new NumberConstantFunction("Red", "red", 255.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Lime", "lime", 65280.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Yellow", "yellow", 65535.0D, true, Syntax.crystalSyntax), new NumberConstantFunction("Blue", "blue", 1.671168E7D, true, Syntax.crystalSyntax), new NumberConstantFunction("Fuchsia", "fuchsia", 1.6711935E7D, true, Syntax.crystalSyntax), new NumberConstantFunction("Aqua", "aqua", 1.677696E7D, true, Syntax.crystalSyntax), new NumberConstantFunction("White", "white", 1.6777215E7D, true, Syntax.crystalSyntax), new NumberConstantFunction("NoColor", "nocolor", -1.0D, true, Syntax.crystalSyntax)};
      // crystalSyntax is served by Color and basicSyntax by RGB; getColourModelName takes the
      // first matching entry, so this order decides if two entries ever share a syntax.
      colourModelDefinitions = new RgbFunction[]{new ColourFunctionFactory.RgbFunction("Color", "color", Syntax.crystalSyntax), new ColourFunctionFactory.RgbFunction("RGB", "rgb", Syntax.basicSyntax)};
   }

   private ColourFunctionFactory() {
   }

   public static String makeFormulaTextForColour(ColourValue colourValue, Syntax syntax) {
      // A cr name wins even under crystalSyntax, so a matched colour comes back as a cr-prefixed
      // name such as crMaroon, never an unprefixed one.
      String returnedCrFunction = getCrColourFunctionName(colourValue);
      if (returnedCrFunction != null) {
         return returnedCrFunction;
      } else {
         String colourModelName = getColourModelName(syntax);
         Color colour = colourValue.getColor();
         // Take a colour that matches no constant and has components 10, 20 and 30: crystalSyntax
         // gives "Color(10, 20, 30)" and basicSyntax gives "RGB(10, 20, 30)", provided that entry
         // is not hidden.
         return colourModelName + '(' + colour.getRed() + ", " + colour.getGreen() + ", " + colour.getBlue() + ')';
      }
   }

   public static String getCrColourFunctionName(ColourValue colourValue) {
      for(int i = 0; i < crDefinitions.length; ++i) {
         // Compares with ==, so only an exact ColorRef match counts, and the first match in table
         // order is returned.
         if (crDefinitions[i].getDoubleValue() == ColourValue.getColorRef(colourValue)) {
            return crDefinitions[i].getName();
         }
      }

      return null;
   }

   public static ColourValue getValueFromIdentifier(String identifier) {
      for(int i = 0; i < crDefinitions.length; ++i) {
         // Only the cr table is searched, and equals is case-sensitive, so an identifier found
         // only among the unprefixed constants returns null.
         if (crDefinitions[i].getIdentifier().equals(identifier)) {
            // The double is cast back to int, so crNoColor's -1.0 reaches fromColorRef as -1.
            return ColourValue.fromColorRef((int)crDefinitions[i].getDoubleValue());
         }
      }

      return null;
   }

   private static String getColourModelName(Syntax syntax) {
      for(int i = 0; i < colourModelDefinitions.length; ++i) {
         // An entry matches when its syntax is null or equal to the requested one and it is not
         // hidden for that syntax. With the two entries built above, any other syntax reaches the
         // message-less IllegalArgumentException, which propagates out of
         // makeFormulaTextForColour.
         if ((colourModelDefinitions[i].getSyntax() == null || colourModelDefinitions[i].getSyntax() == syntax) && !colourModelDefinitions[i].isHidden(syntax)) {
            return colourModelDefinitions[i].getName();
         }
      }

      throw new IllegalArgumentException();
   }

   public static FormulaFunctionFactory getInstance() {
      return instance;
   }

   @Override
   public int getNFunctionInstances() {
      // 2 + 17 + 17 = 36, so valid indexes run from 0 to 35.
      return colourModelDefinitions.length + crDefinitions.length + crystalDefinitions.length;
   }

   // Index order: colour model functions, cr-prefixed constants, then crystal syntax constants.
   @Override
   public FormulaFunctionDefinition getFunctionInstance(int index) {
      // Indexes 0 and 1 give Color and RGB. Indexes 2 to 18 give crDefinitions[index - 2], so
      // index 2 is crBlack. Indexes 19 to 35 give crystalDefinitions[index - 19], so index 19 is
      // Black.
      if (index >= 0 && index < colourModelDefinitions.length) {
         return colourModelDefinitions[index];
      } else if (index < colourModelDefinitions.length + crDefinitions.length) {
         // A negative index fails the first test but passes this one, so the array access throws
         // ArrayIndexOutOfBoundsException before the explicit throw is reached.
         return crDefinitions[index - colourModelDefinitions.length];
      } else if (index < this.getNFunctionInstances()) {
         return crystalDefinitions[index - (colourModelDefinitions.length + crDefinitions.length)];
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Formula function that takes three numbers and returns the single number
    * ColourValue.getColorRefFromRGB builds from them, not a ColourValue.
    */
   private static class RgbFunction extends FormulaFunctionBase {
      private static final FormulaFunctionArgumentDefinition redArgument;
      private static final FormulaFunctionArgumentDefinition greenArgument;
      private static final FormulaFunctionArgumentDefinition blueArgument;
      private static FormulaFunctionArgumentDefinition[] arguments;

      static {
         redArgument = new CommonArguments("red", FormulaValueTypeReference.numberValue);
         greenArgument = new CommonArguments("green", FormulaValueTypeReference.numberValue);
         blueArgument = new CommonArguments("blue", FormulaValueTypeReference.numberValue);
         arguments = new FormulaFunctionArgumentDefinition[]{redArgument, greenArgument, blueArgument};
      }

      public RgbFunction(String identifier, String functionName, Syntax syntax) {
         super(identifier, functionName, arguments, false, syntax);
      }

      @Override
      public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment fe) throws FormulaFunctionCallException {
         // Reports a number result without inspecting the arguments or counting them.
         return FormulaValueType.number;
      }

      @Override
      public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment fe) throws FormulaFunctionCallException {
         // The casts assume each argument already holds a NumberValue; anything else throws
         // ClassCastException here.
         NumberValue red = (NumberValue)arguments[0].getFormulaValue();
         NumberValue green = (NumberValue)arguments[1].getFormulaValue();
         NumberValue blue = (NumberValue)arguments[2].getFormulaValue();
         // Each component is reduced with getInt, and the int result is wrapped by
         // NumberValue.fromDouble, so RGB(...) and the named constants both produce plain numbers.
         return NumberValue.fromDouble(ColourValue.getColorRefFromRGB(red.getInt(), green.getInt(), blue.getInt()));
      }
   }
}
