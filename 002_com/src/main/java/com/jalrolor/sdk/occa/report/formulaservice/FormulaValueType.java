/*
 * Defines integer codes for formula value kinds and wraps one code per instance, with one shared
 * instance for each known code. A code is a base kind, optionally ORed with 0x1000, 0x2000 or both
 * to mark the range, array or range-array form. from_int and from_string map a code or a name to
 * the shared instance, toString maps an instance back to its name, and value() gives the raw code.
 * isValidValue accepts exactly the codes that from_int maps to a shared instance; any other code
 * gets a fresh instance.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

public class FormulaValueType
{
  // value types
  public static final int _number = 6;
  public static final int _currency = 7;
  public static final int _boolean = 8;
  public static final int _date = 9;
  public static final int _time = 10;
  /**
   * The base codes are not a dense run: dateTime takes 15 while string takes 11, and 12 to 14 are
   * unused here.
   */
  public static final int _dateTime = 15;
  public static final int _string = 11;
  /**
   * 255 is the largest base code and every base code is below 0x1000, so ORing a modifier simply
   * adds it without touching the base bits.
   */
  public static final int _unknown = 255;

  // range modifier is 0x1000 | valueType
  private static final int range = 4096;
  // array modifier is 0x2000 | valueType
  private static final int array = 8192;
  // rangeArray modifier is 0x1000 | 0x2000 | valueType
  private static final int rangeArray = 12288;

  /**
   * Example: number is 6, so numberRange is 0x1000 | 6 = 4102, and masking 4102 with 0xFF gives
   * back 6; dateTimeRange is 4096 | 15 = 4111.
   */
  public static final int _numberRange = range | _number;
  public static final int _currencyRange = range | _currency;
  public static final int _dateRange = range | _date;
  public static final int _timeRange = range | _time;
  public static final int _dateTimeRange = range | _dateTime;
  public static final int _stringRange = range | _string;
  /**
   * Boolean has no range form, so 4104 (0x1000 | 8) is not among the recognised codes.
   */
  public static final int _unknownRange = range | _unknown;

  /**
   * Array codes use 0x2000 instead: numberArray is 8192 | 6 = 8198 and unknownArray is 8192 | 255
   * = 8447.
   */
  public static final int _numberArray = array | _number;
  public static final int _currencyArray = array | _currency;
  public static final int _booleanArray = array | _boolean;
  public static final int _dateArray = array | _date;
  public static final int _timeArray = array | _time;
  public static final int _dateTimeArray = array | _dateTime;
  public static final int _stringArray = array | _string;
  public static final int _unknownArray = array | _unknown;

  /**
   * Range-array codes set both modifier bits (0x3000): numberRangeArray is 12288 | 6 = 12294, and
   * as with ranges boolean has no such code.
   */
  public static final int _numberRangeArray = rangeArray | _number;
  public static final int _currencyRangeArray = rangeArray | _currency;
  public static final int _dateRangeArray = rangeArray | _date;
  public static final int _timeRangeArray = rangeArray | _time;
  public static final int _dateTimeRangeArray = rangeArray | _dateTime;
  public static final int _stringRangeArray = rangeArray | _string;
  public static final int _unknownRangeArray = rangeArray | _unknown;


    /**
     * Returns true for exactly the 30 codes declared above (8 base, 7 range, 8 array, 7
     * range-array), with every case falling through to one return; any other int, including 0 and
     * negatives, gives false.
     */
    public static boolean isValidValue (int i)
    {
        switch (i)
        {
        case _number:
        case _currency:
        case _boolean:
        case _date:
        case _time:
        case _dateTime:
        case _string:
        case _unknown:

        case _numberRange:
        case _currencyRange:
        case _dateRange:
        case _timeRange:
        case _dateTimeRange:
        case _stringRange:
        case _unknownRange:

        case _numberArray:
        case _currencyArray:
        case _booleanArray:
        case _dateArray:
        case _timeArray:
        case _dateTimeArray:
        case _stringArray:
        case _unknownArray:

        case _numberRangeArray:
        case _currencyRangeArray:
        case _dateRangeArray:
        case _timeRangeArray:
        case _dateTimeRangeArray:
        case _stringRangeArray:
        case _unknownRangeArray:
            return true;
        }
        return false;
    }

    /**
     * For a known code this returns the shared instance, so results can be compared by reference;
     * its cases match those accepted by isValidValue one for one.
     */
    public static FormulaValueType from_int (int i)
    {
        switch (i)
        {
        case _number:
            return number;
        case _currency:
            return currency;
        case _boolean:
            return bool;
        case _date:
            return date;
        case _time:
            return time;
        case _dateTime:
            return dateTime;
        case _string:
            return string;
        case _unknown:
            return unknown;

        case _numberRange:
            return numberRange;
        case _currencyRange:
            return currencyRange;
        case _dateRange:
            return dateRange;
        case _timeRange:
            return timeRange;
        case _dateTimeRange:
            return dateTimeRange;
        case _stringRange:
            return stringRange;
        case _unknownRange:
            return unknownRange;

        case _numberArray:
            return numberArray;
        case _currencyArray:
            return currencyArray;
        case _booleanArray:
            return booleanArray;
        case _dateArray:
            return dateArray;
        case _timeArray:
            return timeArray;
        case _dateTimeArray:
            return dateTimeArray;
        case _stringArray:
            return stringArray;
        case _unknownArray:
            return unknownArray;

        case _numberRangeArray:
            return numberRangeArray;
        case _currencyRangeArray:
            return currencyRangeArray;
        case _dateRangeArray:
            return dateRangeArray;
        case _timeRangeArray:
            return timeRangeArray;
        case _dateTimeRangeArray:
            return dateTimeRangeArray;
        case _stringRangeArray:
            return stringRangeArray;
        case _unknownRangeArray:
            return unknownRangeArray;
        }
        // An unrecognised code still yields an object, but a new one on each call, so two calls
        // with the same unknown code give distinct instances; value() returns that code and
        // toString gives "?".
        return new FormulaValueType(i);
    }

    /**
     * Returns the raw code, modifier bits included; for a code outside the known set this is
     * exactly the int that was passed to from_int.
     */
    public int value()
    {
        return intVal;
    }

    /**
     * Private, so instances come only from the shared constants below or from the fallback in
     * from_int.
     */
    private FormulaValueType(int newVal)
    {
        intVal = newVal;
    }

    /**
     * Set once in the constructor; value, toString and every comparison in this class read only
     * this field.
     */
    private final int intVal; // the int value associated with this object

    /**
     * Shared instances are created once, in declaration order, when the class initialises; for
     * known codes and names, from_int and from_string hand back these same objects.
     */
    public static final FormulaValueType number = new FormulaValueType(_number);
    public static final FormulaValueType currency = new FormulaValueType(_currency);
    public static final FormulaValueType bool = new FormulaValueType(_boolean);
    public static final FormulaValueType date = new FormulaValueType(_date);
    public static final FormulaValueType time = new FormulaValueType(_time);
    public static final FormulaValueType dateTime = new FormulaValueType(_dateTime);
    public static final FormulaValueType string = new FormulaValueType(_string);
    public static final FormulaValueType unknown = new FormulaValueType(_unknown);

    public static final FormulaValueType numberRange = new FormulaValueType(_numberRange);
    public static final FormulaValueType currencyRange = new FormulaValueType(_currencyRange);
    public static final FormulaValueType dateRange = new FormulaValueType(_dateRange);
    public static final FormulaValueType timeRange = new FormulaValueType(_timeRange);
    public static final FormulaValueType dateTimeRange = new FormulaValueType(_dateTimeRange);
    public static final FormulaValueType stringRange = new FormulaValueType(_stringRange);
    public static final FormulaValueType unknownRange = new FormulaValueType(_unknownRange);

    public static final FormulaValueType numberArray = new FormulaValueType(_numberArray);
    public static final FormulaValueType currencyArray = new FormulaValueType(_currencyArray);
    public static final FormulaValueType booleanArray = new FormulaValueType(_booleanArray);
    public static final FormulaValueType dateArray = new FormulaValueType(_dateArray);
    public static final FormulaValueType timeArray = new FormulaValueType(_timeArray);
    public static final FormulaValueType dateTimeArray = new FormulaValueType(_dateTimeArray);
    public static final FormulaValueType stringArray = new FormulaValueType(_stringArray);
    public static final FormulaValueType unknownArray = new FormulaValueType(_unknownArray);

    public static final FormulaValueType numberRangeArray = new FormulaValueType(_numberRangeArray);
    public static final FormulaValueType currencyRangeArray = new FormulaValueType(_currencyRangeArray);
    public static final FormulaValueType dateRangeArray = new FormulaValueType(_dateRangeArray);
    public static final FormulaValueType timeRangeArray = new FormulaValueType(_timeRangeArray);
    public static final FormulaValueType dateTimeRangeArray = new FormulaValueType(_dateTimeRangeArray);
    public static final FormulaValueType stringRangeArray = new FormulaValueType(_stringRangeArray);
    public static final FormulaValueType unknownRangeArray = new FormulaValueType(_unknownRangeArray);


    /**
     * Each known code yields the same name that from_string accepts, so from_string(t.toString())
     * returns t for every shared instance.
     */
    public String toString()
    {
        switch (intVal)
        {
        case _number:
            return "number";
        case _currency:
            return "currency";
        case _boolean:
            return "boolean";
        case _date:
            return "date";
        case _time:
            return "time";
        case _dateTime:
            return "dateTime";
        case _string:
            return "string";
        case _unknown:
            return "unknown";
        case _numberRange:
            return "numberRange";
        case _currencyRange:
            return "currencyRange";
        case _dateRange:
            return "dateRange";
        case _timeRange:
            return "timeRange";
        case _dateTimeRange:
            return "dateTimeRange";
        case _stringRange:
            return "stringRange";
        case _unknownRange:
            return "unknownRange";
        case _numberArray:
            return "numberArray";
        case _currencyArray:
            return "currencyArray";
        case _booleanArray:
            return "booleanArray";
        case _dateArray:
            return "dateArray";
        case _timeArray:
            return "timeArray";
        case _dateTimeArray:
            return "dateTimeArray";
        case _stringArray:
            return "stringArray";
        case _unknownArray:
            return "unknownArray";
        case _numberRangeArray:
            return "numberRangeArray";
        case _currencyRangeArray:
            return "currencyRangeArray";
        case _dateRangeArray:
            return "dateRangeArray";
        case _timeRangeArray:
            return "timeRangeArray";
        case _dateTimeRangeArray:
            return "dateTimeRangeArray";
        case _stringRangeArray:
            return "stringRangeArray";
        case _unknownRangeArray:
            return "unknownRangeArray";
        }
        // Codes outside the known set, such as the 4104 a boolean range would have, print as "?",
        // which from_string does not recognise and turns into unknown.
        return "?";
    }

    public static FormulaValueType from_string (String s)
    {
        // Names are compared case-insensitively, one after another, so "NUMBERRANGE" returns
        // numberRange; a null argument throws NullPointerException at this first comparison.
        if (s.equalsIgnoreCase("number"))
            return number;
        else if (s.equalsIgnoreCase("currency"))
            return currency;
        else if (s.equalsIgnoreCase("boolean"))
            return bool;
        else if (s.equalsIgnoreCase("date"))
            return date;
        else if (s.equalsIgnoreCase("time"))
            return time;
        else if (s.equalsIgnoreCase("dateTime"))
            return dateTime;
        else if (s.equalsIgnoreCase("string"))
            return string;
        else if (s.equalsIgnoreCase("unknown"))
            return unknown;

        else if (s.equalsIgnoreCase("numberRange"))
            return numberRange;
        else if (s.equalsIgnoreCase("currencyRange"))
            return currencyRange;
        else if (s.equalsIgnoreCase("dateRange"))
            return dateRange;
        else if (s.equalsIgnoreCase("timeRange"))
            return timeRange;
        else if (s.equalsIgnoreCase("dateTimeRange"))
            return dateTimeRange;
        else if (s.equalsIgnoreCase("stringRange"))
            return stringRange;
        else if (s.equalsIgnoreCase("unknownRange"))
            return unknownRange;

        else if (s.equalsIgnoreCase("numberArray"))
            return numberArray;
        else if (s.equalsIgnoreCase("currencyArray"))
            return currencyArray;
        else if (s.equalsIgnoreCase("booleanArray"))
            return booleanArray;
        else if (s.equalsIgnoreCase("dateArray"))
            return dateArray;
        else if (s.equalsIgnoreCase("timeArray"))
            return timeArray;
        else if (s.equalsIgnoreCase("dateTimeArray"))
            return dateTimeArray;
        else if (s.equalsIgnoreCase("stringArray"))
            return stringArray;
        else if (s.equalsIgnoreCase("unknownArray"))
            return unknownArray;

        else if (s.equalsIgnoreCase("numberRangeArray"))
            return numberRangeArray;
        else if (s.equalsIgnoreCase("currencyRangeArray"))
            return currencyRangeArray;
        else if (s.equalsIgnoreCase("dateRangeArray"))
            return dateRangeArray;
        else if (s.equalsIgnoreCase("timeRangeArray"))
            return timeRangeArray;
        else if (s.equalsIgnoreCase("dateTimeRangeArray"))
            return dateTimeRangeArray;
        else if (s.equalsIgnoreCase("stringRangeArray"))
            return stringRangeArray;
        else if (s.equalsIgnoreCase("unknownRangeArray"))
            return unknownRangeArray;

        // An unmatched name falls back to the shared unknown instance (code 255) rather than
        // failing, so a misspelt name gives the same result as "unknown".
        return unknown;
    }
}
