/*
 * Provides the URLDecode formula function in three overloads: the encoded string, optionally a
 * plus mode, and optionally a charset index. validate range-checks the numeric arguments. evaluate
 * runs validate again, maps the charset index to a Java charset name and hands the input to
 * decode. decode turns percent escapes into raw bytes with a three-state scanner, then builds the
 * result string from those bytes in the chosen charset. Malformed input raises a
 * FormulaFunctionCallException instead of returning a partial result.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;

import java.io.UnsupportedEncodingException;

/**
 * Decodes URL-encoded strings.
 */
class UrlDecodeFunctions implements FunctionGroup
{
  private static UrlDecodeFunctions INSTANCE = new UrlDecodeFunctions();

  public static UrlDecodeFunctions getInstance()
  {
    return INSTANCE;
  }

  
  /**
   * FUNCTIONS holds one overload per row, in the same order, so getFunction(i) takes i + 1
   * arguments.
   */
  private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS =
  {
    // UrlDecode(string)
    {
      StandardArguments.inputStringArgument
    },
    // UrlDecode(string, plusMode)
    {
      StandardArguments.inputStringArgument,
      StandardArguments.plusModeArgument
    },
    // UrlDecode(string, plusMode, charset)
    {
      StandardArguments.inputStringArgument,
      StandardArguments.plusModeArgument,
      StandardArguments.charsetArgument
    }
  };

  
  private static final FormulaFunctionDefinition[] FUNCTIONS =
  {
    new UrlDecodeFunction(ARGUMENT_DEFINITIONS[0]),
    new UrlDecodeFunction(ARGUMENT_DEFINITIONS[1]),
    new UrlDecodeFunction(ARGUMENT_DEFINITIONS[2])
  };
  

  private UrlDecodeFunctions()
  {
  }

  
  /**
   * Get the function with the given index.
   *
   * @param index The index to return.
   * @return The function that defines the formula function.
   */
  public FormulaFunctionDefinition getFunction(int index)
  {
    return FUNCTIONS[index];
  }
  
  
  /**
   * Get the number of functions defined by this group.
   *
   * @return The number of functions.
   */
  public int getFunctionCount()
  {
    return FUNCTIONS.length;
  }


  private static class UrlDecodeFunction extends FormulaFunctionBase
  {
    /**
     * Charset indexes accepted in the third argument; evaluate turns them into charset names.
     */
    private static final int ENCODING_UTF8        = 0;
    private static final int ENCODING_ISO8859_15  = 1;
    private static final int ENCODING_SHIFT_JIS   = 2;
    private static final String HEX_DIGITS        = "0123456789ABCDEF";

    
    public UrlDecodeFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
    {
      super("URLDecode", "urldecode", argumentDefinitions);
    }


    public FormulaValueType validate(
      FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Both optional numeric arguments are checked against the bounds 0 and 2 passed to
      // checkRange. When all three arguments are given, the charset argument is checked first.
      if (arguments.length == 3)
      {
        StandardArguments.checkRange(arguments, 2, 0, 2, "ArgumentOutOfRange");
      }

      if (arguments.length >= 2)
      {
        StandardArguments.checkRange(arguments, 1, 0, 2, "ArgumentOutOfRange");
      }

      return FormulaValueType.string;
    }

    
    public FormulaValue evaluate(
      FormulaValueReference[] arguments, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      validate(arguments, environment);

      String inputString  = ((StringValue)arguments[0].getFormulaValue()).getString();
      int plusDecode      = 0;
      // Defaults when arguments are omitted: plus mode 0, which leaves '+' unchanged, and UTF-8.
      int encoding        = ENCODING_UTF8;
      if (arguments.length >= 2)
      {
        plusDecode = ((NumberValue)arguments[1].getFormulaValue()).getInt();
      }
      if (arguments.length == 3)
      {
        encoding = ((NumberValue)arguments[2].getFormulaValue()).getInt();
      }

      // Any charset index other than the ones handled below is treated as UTF-8.
      String charset;
      switch (encoding)
      {
      case ENCODING_UTF8:
        charset = "UTF-8";
        break;
      case ENCODING_ISO8859_15:
        charset = "ISO8859-15";
        break;
      case ENCODING_SHIFT_JIS:
        charset = "Shift_JIS";
        break;
      default:
        charset = "UTF-8";
        break;
      }

      return StringValue.fromString(decode(inputString, plusDecode, charset));
    }

    private String decode(
        final String           urlencoded, 
        final int              plusDecode, 
        final String           charset) 
      throws FormulaFunctionCallException
    {
      // state 0 reads plain characters, state 1 expects the first hex digit after '%', and state 2
      // expects the second; bi counts bytes written. The byte array is sized to the input length,
      // which is enough because each input char yields at most one byte.
      int state = 0;
      byte[] bstring = new byte[urlencoded.length()];
      int bi = 0;
      byte bchar = 0;
      
      for (int ci = 0; ci < urlencoded.length(); ++ci)
      {
        final char c = urlencoded.charAt(ci);
        // Only ASCII input is accepted, because each char is stored as a single byte below. Any
        // char at or above 128 is reported together with the offending character.
        if (c >= 128)
        {
          String[] msgArgs = new String[] { Character.toString(c) };
          throw new FormulaFunctionCallException(FormulaResources.getResources(),
            "InvalidCharacterInEncodedString", msgArgs);
        }
        switch (state)
        {
        case 0:
          if (c == '%')
          {
            state = 1;
          }
          else if (c == '+' && plusDecode == 1)
          {
            // Only plus mode 1 turns '+' into a space; modes 0 and 2 copy it through.
            bstring[bi++] = ' ';
          }
          else
          {
            bstring[bi++] = (byte)c;
          }
          break;
        case 1:
          {
            // Hex digits are matched case-insensitively by upper-casing before the lookup, so
            // "%4a" and "%4A" decode alike.
            int i = HEX_DIGITS.indexOf(Character.toUpperCase(c));
            if (i == -1)
            {
              throw new FormulaFunctionCallException(FormulaResources.getResources(),
                "InvalidEscapeSequence");
            }
            // The first digit fills the high four bits. For "%C3" this gives 12 << 4 = 192, stored
            // as the byte -64, and adding 3 in the next state gives -61, which is the byte 0xC3.
            bchar = (byte)(i << 4);
            state = 2;
          }
          break;
        case 2:
          {
            int i = HEX_DIGITS.indexOf(Character.toUpperCase(c));
            if (i == -1)
            {
              throw new FormulaFunctionCallException(FormulaResources.getResources(),
                "InvalidEscapeSequence");
            }
            bchar += (byte)i;
            bstring[bi++] = bchar;
            state = 0;
          }
          break;
        default:
          com.dranetor.reports.common.diagnostics.Assertions.check(false);
          return "";
        }
      }
      // A '%', or a '%' followed by one digit, at the end of the input leaves the scanner
      // mid-escape. That is raised as an error rather than copied literally.
      if (state != 0)
      {
        throw new FormulaFunctionCallException(FormulaResources.getResources(),
          "IncompleteEscapeSequence");
      }
      try
      {
        // Only the first bi bytes are used, because escapes make the output shorter than the
        // array.
        return new String(bstring, 0, bi, charset);
      }
      catch (UnsupportedEncodingException e)
      {
        // An unknown charset name is reported as a formula error that names the charset.
        String[] msgArgs = new String[] { charset };
        throw new FormulaFunctionCallException(FormulaResources.getResources(),
          "UnsupportedCharacterSet", msgArgs);
      }
    }
  }
}
