/*
 * Computes a four-character Soundex code: the first letter upper-cased in the formula locale, then
 * up to three digits for later consonant groups, padded with '0'. The factory offers exactly one
 * definition. evaluate walks the trimmed input and asks soundexCode for each character.
 * soundexCode maps letters, including several accented ones, to digit codes, other letters to '0',
 * and non-letters to 'n'.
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
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Locale;

/**
 * Function which lists Soundex functions.
 */
class SoundExFunctionFactory implements FormulaFunctionFactory {
  private SoundExFunctionFactory() {
  }

  private static SoundExFunctionFactory instance = new SoundExFunctionFactory();
  public static SoundExFunctionFactory getInstance() {
    return instance;
  }

  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
      { { CommonArguments.string } };

  private static final FormulaFunctionDefinition soundExFunction =
      new SoundExFunction(argumentDefinitions[0]);


  public int getNFunctionInstances() {
    return 1;
  }

  /**
   * Index 0 is the only valid one; any other index throws IndexOutOfBoundsException.
   */
  public FormulaFunctionDefinition getFunctionInstance(int i) {
    if (i != 0) {
      throw new IndexOutOfBoundsException();
    }
    return soundExFunction;
  }

  private static class SoundExFunction
  extends FormulaFunctionBase
  {
    public SoundExFunction(FormulaFunctionArgumentDefinition[] arguments)
    {
      super("SoundEx", "soundex", arguments);
    }

    /**
     * 'n' marks a non-letter; '0' marks a letter with no digit of its own, such as a vowel.
     */
    final char IGNORED_CODE = 'n';
    final char ZERO_CODE = '0';
    final char ONE_CODE = '1';
    final char TWO_CODE = '2';
    final char THREE_CODE = '3';
    final char FOUR_CODE = '4';
    final char FIVE_CODE = '5';
    final char SIX_CODE = '6';

    public FormulaValueType validate(FormulaValueReference[] arguments,FormulaEnvironment formula)
        throws FormulaFunctionCallException {
      return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] arguments,FormulaEnvironment formula)
        throws FormulaFunctionCallException {
      // validate the arguments
      validate(arguments, formula);
      // locale related properties
      Locale locale = formula.getFormulaContext().getLocale();
      String inString = ((StringValue)arguments[0].getFormulaValue()).getString();
      StringBuilder outString = new StringBuilder();
      // Starting at 'n' means an empty or blank-only string takes the non-letter path and yields
      // "0000".
      char prevCode = IGNORED_CODE;
      char currCode;

      inString = StringUtil.trimLeadingBlanks(inString);
      int inCount = 0;
      int outCount = 4;

      if (inString.length() > 0) {
        prevCode = soundexCode(inString.charAt(inCount), locale);
      }
      // If the first character is not a letter, "0" is written, the loop never runs, and the
      // result is "0000" whatever follows.
      if (prevCode == IGNORED_CODE) {
        outString.append(ZERO_CODE);
      } else {
        outString.append(StringUtil.toUpperCase(inString.charAt(inCount++), locale));
      }
      outCount--;

      // The first letter's code seeds prevCode, so a next letter with the same digit is not
      // written: "Pfister" gives "P236", not "P123".
      while ((prevCode != IGNORED_CODE) && (inCount < inString.length()) && (outCount > 0)) {
        currCode = soundexCode(inString.charAt(inCount), locale);
        if (currCode == IGNORED_CODE) {
          // A non-letter ends the encoding
          prevCode = currCode;
          // inCount is not advanced; prevCode 'n' ends the loop, so "Ab-cd" gives "A100".
          continue;
        }
        if (currCode != prevCode) {
          // A zero-code letter keeps the previous code, so equal digits separated by a vowel
          // merge. For "Robert": o keeps 6, b adds 1, e keeps 1, r adds 6, t adds 3, giving
          // "R163".
          if (currCode == ZERO_CODE) {
            currCode = prevCode;
          } else {
            outString.append(currCode);
            outCount--;
          }
        }
        prevCode = currCode;
        inCount++;
      } //end while
      // Pads with '0' until four characters are written in total.
      while (outCount-- > 0) {
        outString.append(ZERO_CODE);
      }
      return StringValue.fromString(outString.toString());
    } //end evaluate

    /**
     * This function returns Soundex code of given character.
     * @param c character
     * @param locale locale of the formula text
     * @return char Soundex code of given character
     */
    private char soundexCode(char c, Locale locale) {
      // check if character is alphabet
      if (!(Character.isLetter(c))) {
        return IGNORED_CODE;
      }
      // convert alphabet to lower-case using given locale
      c = StringUtil.toLowerCase(c, locale);

      // check soundex code and return it.
      switch (c) {
        // The character has already been lower-cased with the formula locale; letters not listed,
        // accented vowels included, return '0'.
        case 'b':
        case 'f':
        case 'p':
        case 'v':
          return ONE_CODE;
        case 'c':
        case 'g':
        case 'j':
        case 'k':
        case 'q':
        case 's':
        case 'x':
        case 'z':
        case '\u00df': // small sharp s
        case '\u00E7': // small c cedilla
        case '\u0161': // small s caron
          return TWO_CODE;
        case 'd':
        case 't':
        case '\u00FE': // small Thorn
        case '\u00F0': // small eth
          return THREE_CODE;
        case 'l':
          return FOUR_CODE;
        case 'm':
        case 'n':
        case '\u00F1': // small n tilde
          return FIVE_CODE;
        case 'r':
          return SIX_CODE;
        default:
          return ZERO_CODE;
      } //end switch
    } //end soundexCode

  } //end SoundexFunction


}
