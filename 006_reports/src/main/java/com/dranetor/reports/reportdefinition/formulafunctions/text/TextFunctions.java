/*
 * Supplies the ToText and CStr formula functions as overloads, one for each argument list in a
 * table; CStr behaves the same as ToText and differs only in its name. Evaluation branches on the
 * type of the first argument. Strings come back unchanged, booleans and numbers go through
 * ValueFormatter, and dates, times and date-times are formatted with either a pattern or the
 * default settings. Default format settings come from a per-thread cache keyed by value type and
 * built from the JVM default locale, while the output locale comes from the formula client.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.text;

import com.dranetor.reports.common.enums.RoundingType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.StringPatternFormatter;
import com.dranetor.reports.formulas.functions.ArgumentTypes;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.reportdefinition.ChangeFormatter;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The ToText and CStr conversion functions.
 * Most of the functions need the FormulaEnvironment in order to
 * obtain the current locale to use for the conversion.
 */
public class TextFunctions implements FormulaFunctionProvider
{

  /**
   * Filled by the static block below: all ToText overloads first, then all CStr overloads in the
   * same row order. It must be declared before that block so it exists when the block runs.
   */
  private static ArrayList functions = new ArrayList();
  private static TextFunctions instance = new TextFunctions();

  /**
   * Gives each thread its own FormatCache, so the unsynchronized HashMap inside it is never shared
   * between threads.
   */
  private static ThreadLocal formatCache = new ThreadLocal() {
    public Object initialValue()
    {
      return new FormatCache();
    }
  };

  // the argument lists of the ToText and CStr variants
  private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
  	// ToText(any value)
  	{ArgumentTypes.ANY_VALUE},

    // ToText (boolean value)
    {ArgumentTypes.BOOLEAN},

    // ToText(number value)
    {ArgumentTypes.NUMBER},

    // ToText(number value, decimals)
    {ArgumentTypes.NUMBER, ArgumentTypes.DECIMAL_PLACES},

    // ToText(number value, decimals, thousands separator)
    {ArgumentTypes.NUMBER, ArgumentTypes.DECIMAL_PLACES, ArgumentTypes.ROUNDING_TYPE},

    // ToText(number value, decimals, thousands separator, decimal separator)
    {ArgumentTypes.NUMBER, ArgumentTypes.DECIMAL_PLACES, ArgumentTypes.ROUNDING_TYPE, ArgumentTypes.USE_CURRENCY_SYMBOL},

    // ToText(currency value)
    {ArgumentTypes.CURRENCY},

    // ToText(currency value, decimals)
    {ArgumentTypes.CURRENCY, ArgumentTypes.DECIMAL_PLACES},

    // ToText(currency value, decimals, thousands separator)
    {ArgumentTypes.CURRENCY, ArgumentTypes.DECIMAL_PLACES, ArgumentTypes.ROUNDING_TYPE},

    // ToText(currency value, decimals, thousands separator, decimal separator)
    {ArgumentTypes.CURRENCY, ArgumentTypes.DECIMAL_PLACES, ArgumentTypes.ROUNDING_TYPE, ArgumentTypes.USE_CURRENCY_SYMBOL},

    // ToText(number value, string format)
    {ArgumentTypes.NUMBER, ArgumentTypes.FORMAT},

    // ToText(number value, string format, decimals)
    {ArgumentTypes.NUMBER, ArgumentTypes.FORMAT, ArgumentTypes.SEPARATOR},

    // ToText(number value, string format, decimals, thousands separator)
    {ArgumentTypes.NUMBER, ArgumentTypes.FORMAT, ArgumentTypes.SEPARATOR, ArgumentTypes.USE_CURRENCY_SYMBOL},

    // ToText(number value, string format, decimals, thousands separator, decimal separator)
    {ArgumentTypes.NUMBER, ArgumentTypes.FORMAT, ArgumentTypes.SEPARATOR, ArgumentTypes.USE_CURRENCY_SYMBOL, ArgumentTypes.LEADING_ZEROS},

    // ToText(currency value, string format)
    {ArgumentTypes.CURRENCY, ArgumentTypes.FORMAT},

    // ToText(currency value, string format, decimals)
    {ArgumentTypes.CURRENCY, ArgumentTypes.FORMAT, ArgumentTypes.SEPARATOR},

    // ToText(currency value, string format, decimals, thousands separator)
    {ArgumentTypes.CURRENCY, ArgumentTypes.FORMAT, ArgumentTypes.SEPARATOR, ArgumentTypes.USE_CURRENCY_SYMBOL},

    // ToText(currency value, string format, decimals, thousands separator, decimal separator)
    {ArgumentTypes.CURRENCY, ArgumentTypes.FORMAT, ArgumentTypes.SEPARATOR, ArgumentTypes.USE_CURRENCY_SYMBOL, ArgumentTypes.LEADING_ZEROS},

    // ToText(date)
    {ArgumentTypes.DATE},

    // ToText(date, string)
    {ArgumentTypes.DATE, ArgumentTypes.FORMAT},

    // ToText(time)
    {ArgumentTypes.TIME},

    // ToText(time, string)
    {ArgumentTypes.TIME, ArgumentTypes.FORMAT},

    // ToText(time, string, string)
    {ArgumentTypes.TIME, ArgumentTypes.FORMAT, ArgumentTypes.ROUNDING_TYPE},

    // ToText(time, string, string, string)
    {ArgumentTypes.TIME, ArgumentTypes.FORMAT, ArgumentTypes.ROUNDING_TYPE, ArgumentTypes.USE_CURRENCY_SYMBOL},

    // ToText(datetime)
    {ArgumentTypes.DATE_TIME},

    // ToText(datetime, string)
    {ArgumentTypes.DATE_TIME, ArgumentTypes.FORMAT},

    // ToText(datetime, string, string)
    {ArgumentTypes.DATE_TIME, ArgumentTypes.FORMAT, ArgumentTypes.ROUNDING_TYPE},

    // ToText(datetime, string, string, string)
    {ArgumentTypes.DATE_TIME, ArgumentTypes.FORMAT, ArgumentTypes.ROUNDING_TYPE, ArgumentTypes.USE_CURRENCY_SYMBOL},

  };

  /**
   * Runs after argumentDefinitions is initialized because it comes later in the source, and 28
   * rows give getFunctionCount a result of 56.
   */
  static
  {
    // add the ToText functions
    for (int i=0;i<argumentDefinitions.length; ++i) {
      functions.add(new TextConversionFunction("ToText", "totext", argumentDefinitions[i]));
    }

    // add the CStr functions (same as ToText except for the name)
    for (int i=0;i<argumentDefinitions.length; ++i) {
      functions.add(new TextConversionFunction("CStr", "cstr", argumentDefinitions[i]));
    }

  }

  private TextFunctions()
  {
    super();
  }

  public static TextFunctions getInstance()
  {
    return instance;
  }


  public FormulaFunctionDefinition getFunction(int index)
  {
    // Indices run from 0 to getFunctionCount() - 1; anything outside that range throws
    // IndexOutOfBoundsException.
    return (TextConversionFunction) functions.get(index);
  }


  public int getFunctionCount()
  {
    return functions.size();
  }

  /**
   * Per-thread map from ValueType to default FormatSettings. Entries are never removed, so for a
   * given thread and value type the settings built on first use are kept for good.
   */
  private static class FormatCache {
    private HashMap formatters = new HashMap();

    /**
     * Returns the default format settings for the value type, creating and caching them on first use.
     */
    FormatSettings getFormatter(ValueType valueType)
    {
      // A miss builds settings from Locale.getDefault(), so changing the default locale later does
      // not affect entries this thread has already cached. The cached object is reused on every
      // call, and evaluate builds a separate FormatSettings for its overrides.
      FormatSettings fs = (FormatSettings)formatters.get(valueType);
      if (fs == null) {
        fs = ChangeFormatter.getFormat(Locale.getDefault(), valueType, new FormatSettings());
        formatters.put(valueType, fs);
      }

      return fs;
    }

  }

  /**
   * Formula function used for the ToText and CStr families of functions.
   */
  private static class TextConversionFunction extends BaseFormulaFunction
  {

    public TextConversionFunction(String functionName, String compiledName, FormulaFunctionArgumentDefinition[] argumentDefinitions)
    {
      super(functionName, compiledName, argumentDefinitions);
    }

    public boolean isStringResult()
    {
      // Every overload yields a string, whatever type its first argument has.
      return true;
    }

    public FormulaValueType getResultType(FormulaValueReference[] argumentValues, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      return FormulaValueType.string;
    }

    public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment environment)
      throws FormulaFunctionCallException
    {
      // Fetches this thread's cache, creating it through initialValue the first time the thread
      // asks.
      FormatCache cache = (FormatCache)TextFunctions.formatCache.get();
      int argc = argumentValues.length;
      // Every row in the table has at least one argument, so argumentValues[0] is always present
      // here.
      CrystalAssert.check(argc >= 1);
      FormulaValueReference firstArg = argumentValues[0];

      // handle string first
      if (firstArg.getFormulaValueType() == FormulaValueType.string) {
        // A string input is returned as the same value, with no formatting.
        return firstArg.getFormulaValue();
      } 

      // get the default format
      FormatSettings fs = cache.getFormatter(firstArg.getFormulaValueType().toValueType());

      // get some things to use
      Locale locale = environment.getFormulaClient().getLocale();

      // handle booleans next
      if (firstArg.getFormulaValueType() == FormulaValueType.bool) {
        ValueFormatter valueFormatter = ValueFormatter.create(firstArg.getFormulaValue(), firstArg.getFormulaValueType().toValueType(), fs, locale, false);
        return StringValue.fromString(valueFormatter.getFormattedText());
      }
      
      // handle numbers next
      if (firstArg.getFormulaValueType().isNumeric()) {
        ValueFormatter valueFormatter;
        FormatSettings fsLocal;
        String result;

        // simplest case, just one argument
        if (argc == 1) {
          // With a single argument the cached default settings are used unchanged.
          valueFormatter = ValueFormatter.create(firstArg.getFormulaValue(), firstArg.getFormulaValueType().toValueType(), fs, locale, false);
          result = valueFormatter.getFormattedText();
        } else {
          FormulaValue secondArgValue = argumentValues[1].getFormulaValue();
          // argn is the 1-based position of the next optional argument, so argumentValues[argn-1]
          // is read next. For ToText(x, "##", 2) the format string moves argn to 3, 2 is read as
          // the decimal count, and argn becomes 4, which is beyond argc 3, so reading stops.
          int argn = 2;
      
          // extract some needed info and set some initial state
          boolean returnCurrency = false;
          String thousandSep;
          String decimalSep;

          FormulaValue value = firstArg.getFormulaValue();
          if (value instanceof CurrencyValue) {
            returnCurrency = true;
          }
         
          RoundingType roundingType;
          int decimalPlaces;

          // Currency values draw their defaults from the secondary format and other numbers from
          // the primary format data; the same choice decides which side nfp replaces further down.
          if (returnCurrency) {
            thousandSep = fs.getSecondaryFormat().getThousandSymbol();
            decimalSep = fs.getSecondaryFormat().getDecimalSymbol();
            roundingType = fs.getSecondaryFormat().getRoundingType();
            decimalPlaces = fs.getSecondaryFormat().getDecimalPlaces();
          } else {
            thousandSep = fs.getFormatData().getThousandSymbol();
            decimalSep = fs.getFormatData().getDecimalSymbol();
            roundingType = fs.getFormatData().getRoundingType();
            decimalPlaces = fs.getFormatData().getDecimalPlaces();
          } 

          boolean numberFormatGiven = false; 
          String currentNumberFormat = null;
          // The caller's separators are kept apart from the ones given to ValueFormatter, because
          // a format string overlay needs them while the intermediate text must not contain them.
          String originalThousandSep = thousandSep;
          String originalDecimalSep = decimalSep;

          // get the number format  (optional)
          if (secondArgValue.getFormulaValueType() == FormulaValueType.string) {
            currentNumberFormat = ((StringValue)secondArgValue).getString();
            numberFormatGiven = true;

            thousandSep = "";
            decimalSep = ".";
            argn+=1;
          } 

          // get the decimal places (optional)
          if (argn <= argc) {
            NumberValue defaultValue = (NumberValue)(argumentValues[argn-1].getFormulaValue());
            int argValue = defaultValue.getInt();
            // A negative count is rejected with argument index argn-1, the zero-based position of
            // that argument. A valid count also switches rounding to toDecimalPlaces, replacing
            // the default rounding type.
            if (argValue < 0) {
              throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "InvalidNumberOfDecimalPlaces",(argn-1));
            }
            decimalPlaces = argValue;
            roundingType = RoundingType.toDecimalPlaces;
            argn+=1;
          }

          // get the thousant seperator (optional)
          if (argn <= argc) {
            FormulaValue thousandSepValue = argumentValues[argn-1].getFormulaValue();
            // A non-string value in this position leaves the default separator in place.
            if (thousandSepValue.getFormulaValueType() == FormulaValueType.string) {
              originalThousandSep = ((StringValue)thousandSepValue).getString();
            }
            // With a format string, the caller's separator is used only by the overlay, not by
            // ValueFormatter.
            if (!numberFormatGiven) {                
              thousandSep = originalThousandSep;
            }
            argn+=1;
          }

          // get the decimal seperator (optional)
          if (argn <= argc) {
            FormulaValue decimalSepValue = argumentValues[argn-1].getFormulaValue();
            if (decimalSepValue.getFormulaValueType() == FormulaValueType.string) {
              originalDecimalSep = ((StringValue)decimalSepValue).getString();
            }
            // Same rule as for the thousand separator: with a format string, the caller's decimal
            // separator reaches only the overlay.
            if (!numberFormatGiven) {                
              decimalSep = originalDecimalSep;
            }
            argn+=1;
          }

          // apply our settings
          NumericFieldProperties nfp = new NumericFieldProperties(returnCurrency ? fs.getSecondaryFormat() : fs.getFormatData(), thousandSep, decimalSep,
            decimalPlaces, roundingType);
 
          // and now construct the new format
          fsLocal = new FormatSettings(
            fs.getCommonSettings(), false,
            returnCurrency ? fs.getFormatData() : nfp,
            returnCurrency ? nfp : fs.getSecondaryFormat(),
            fs.getBorderSettings(), fs.getHyperlinkSettings(),
            fs.getParagraphSettings(),
            fs.getBodySettings(),
            fs.getExtraSettings());


          // now format the number using our numeric formatting
          valueFormatter = ValueFormatter.create(firstArg.getFormulaValue(), firstArg.getFormulaValueType().toValueType(), fsLocal, locale, false);
          result = valueFormatter.getFormattedText();

          // now overlay our number format if given
          if (numberFormatGiven) {
            // A null result means the pattern was rejected, which is reported against argument
            // index 1, the format string.
            result = StringPatternFormatter.format(currentNumberFormat, originalThousandSep, originalDecimalSep, result);
            if (result == null) {
              throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "BadNumberFormatString",1);
            }
          }
        }

        // add the sign stuff
        String retval = new StringBuffer().append(valueFormatter.getLeftPrefixSign())
        .append(valueFormatter.getLeftNegativeSign())
        .append(result)
        .append(valueFormatter.getRightNegativeSign())
        .append(valueFormatter.getRightSuffixSign())
        .toString();

        return StringValue.fromString(retval);
      
      }
      
      // next dates
      if (firstArg.getFormulaValueType() == FormulaValueType.date) {
        DateValue dateValue = (DateValue)firstArg.getFormulaValue();
        String textValue = null;

        // A zero-length pattern skips formatting and leaves textValue null, so it raises
        // BadDateFormatString just as a pattern the formatter rejects by returning null does.
        if (argc >= 2) {
          // we have a formatting pattern
          String pattern = ((StringValue)argumentValues[1].getFormulaValue()).getString();
          if (pattern.length() > 0) {
            StringPatternFormatter formatter = new StringPatternFormatter();
            textValue = formatter.format(dateValue, pattern);
          }
          if (textValue == null) {
            throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "BadDateFormatString",1);
          }
        }
        else {
          // we just use the default formatting
          if (dateValue != null) {
            ValueFormatter valueFormatter = ValueFormatter.create(dateValue, dateValue.getValueType(), fs, locale, false);
            textValue = valueFormatter.getFormattedText();
          } else {
          	textValue = "";
          }
          
        }

        return StringValue.fromString(textValue);
        
      }

      
      // next times
      if (firstArg.getFormulaValueType() == FormulaValueType.time) {
        TimeValue timeValue = (TimeValue)firstArg.getFormulaValue();
        String textValue = null;

        if (argc >= 2) {
          // we have a formatting pattern
          String pattern = ((StringValue)argumentValues[1].getFormulaValue()).getString();

          // get the defaults
          String[] ampm = new DateFormatSymbols(locale).getAmPmStrings();
          String am = ampm[0];
          String pm = ampm[1];
          
          // check for the a.m. and p.m. trings
          if (argc >= 3) {
            am = ((StringValue)argumentValues[2].getFormulaValue()).getString();
          }

          if (argc >= 4) {
            pm = ((StringValue)argumentValues[3].getFormulaValue()).getString();
          }

          // As with dates, a zero-length pattern or a null result from the formatter raises
          // BadTimeFormatString.
          if (pattern.length() > 0) {
            StringPatternFormatter formatter = new StringPatternFormatter();
            textValue = formatter.format(timeValue, pattern, am, pm);
          }
          if (textValue == null) {
            throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "BadTimeFormatString",1);
          }
        }
        else {
          // we just use the default formatting
          if (timeValue != null) {
            ValueFormatter valueFormatter = ValueFormatter.create(timeValue, timeValue.getValueType(), fs, locale, false);
            textValue = valueFormatter.getFormattedText();
          } else {
          	textValue = "";
          }
          
        }

        return StringValue.fromString(textValue);
      }

      // next date times
      if (firstArg.getFormulaValueType() == FormulaValueType.dateTime) {
        DateTimeValue dateTimeValue = (DateTimeValue)firstArg.getFormulaValue();
        String textValue = null;

        // Date-times follow the same steps as times: a pattern, optional AM and PM overrides from
        // arguments 3 and 4, and BadDateTimeFormatString when no text comes back.
        if (argc >= 2) {
          // we have a formatting pattern
          String pattern = ((StringValue)argumentValues[1].getFormulaValue()).getString();

          // get the defaults
          String[] ampm = new DateFormatSymbols(locale).getAmPmStrings();
          String am = ampm[0];
          String pm = ampm[1];

          // check for the a.m. and p.m. trings
          if (argc >= 3) {
            am = ((StringValue)argumentValues[2].getFormulaValue()).getString();
          }

          if (argc >= 4) {
            pm = ((StringValue)argumentValues[3].getFormulaValue()).getString();
          }


          if (pattern.length() > 0) {
            StringPatternFormatter formatter = new StringPatternFormatter();
            textValue = formatter.format(dateTimeValue, pattern, am, pm);
          }
          if (textValue == null) {
            throw new FormulaFunctionArgumentException(FormulaResources.getFactory(), "BadDateTimeFormatString",1);
          }
        }
        else {
          // we just use the default formatting
          if (dateTimeValue != null) {
            ValueFormatter valueFormatter = ValueFormatter.create(dateTimeValue, dateTimeValue.getValueType(), fs, locale, false);
            textValue = valueFormatter.getFormattedText();
          } else {
          	textValue = "";
          }
          
        }

        return StringValue.fromString(textValue);        
      }

      // fail
      CrystalAssert.check(false);
      return firstArg.getFormulaValue();
    }
  }
}
