/*
 * Enum-style class for the value type of a verified or evaluated formula, built on integer codes.
 * Thirty shared instances are created from static int constants. from_int and from_string map
 * codes and names to those instances, toString maps codes back to names, and isValidValue tests
 * whether a code is one of the thirty. The codes fall into four groups (scalar, range, array and
 * range-array), and each non-scalar code is its scalar code plus a fixed offset. An unlisted code
 * or name does not throw; each mapping falls back in its own way.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

/**
 * Enum which specifies the return value types of a verified/evaluated formula.
 */
public class FormulaValueType
{
  /**
   * Because the constructor is private, outside code gets instances only from the constants or
   * from from_int, which can also build unregistered ones.
   */
  private FormulaValueType(int value)
  {
          code = value;
  }

  /**
   * Determine whether or not the specified value is known.
   */
  public static boolean isValidValue(int value)
  {
    // Case labels must be compile-time constants, which the static final int fields are. The
    // labels cover exactly the thirty codes that have a shared instance, so isValidValue(4102) is
    // true and isValidValue(4104) is false.
    switch (value)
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
    case _stringArray:
    case _dateTimeArray:
    case _unknownArray:
    case _numberRangeArray:
    case _currencyRangeArray:
    case _dateRangeArray:
    case _timeRangeArray:
    case _dateTimeRangeArray :
    case _stringRangeArray:
    case _unknownRangeArray:
            return true;
    }
    // Any other int, including 0 and negative values, returns false.
    return false;
  }

  /**
   * Returns enum from the value passed in.
   */
  public static FormulaValueType from_int(int value)
  {
          switch (value)
          {
          // A code with no constant still yields an object, a new one on each call, so two results
          // of from_int(16) are not ==. Identity comparison, as in FormulaResult.hasContent with
          // !=, treats such an object as different from every shared value, so call isValidValue
          // first when only known types are wanted.
          default:
                  return new FormulaValueType(value);

          // A known code returns the shared instance; for example, from_int(8) gives bool, whose
          // toString is "boolean".
          case 6:
                  return number;

          case 7:
                  return currency;

          case 8:
                  return bool;

          case 9:
                  return date;

          case 10:
                  return time;

          case 15:
                  return dateTime;

          case 11:
                  return string;

          case 255:
                  return unknown;

          // Range codes are the scalar code plus 4096: 4102 = 4096 + 6 for number, and 4351 = 4096
          // + 255 for unknown.
          case 4102:
                  return numberRange;

          case 4103:
                  return currencyRange;

          case 4105:
                  return dateRange;

          case 4106:
                  return timeRange;

          case 4111:
                  return dateTimeRange;

          case 4107:
                  return stringRange;

          case 4351:
                  return unknownRange;

          // Array codes add 8192 to the scalar code; for example, 8200 = 8192 + 8 for boolean.
          case 8198:
                  return numberArray;

          case 8199:
                  return currencyArray;

          case 8200:
                  return booleanArray;

          case 8201:
                  return dateArray;

          case 8202:
                  return timeArray;

          case 8207:
                  return dateTimeArray;

          case 8203:
                  return stringArray;

          case 8447:
                  return unknownArray;

          // Range-array codes add 12288, which is the range offset plus the array offset: 12294 =
          // 12288 + 6.
          case 12294:
                  return numberRangeArray;

          case 12295:
                  return currencyRangeArray;

          case 12297:
                  return dateRangeArray;

          case 12298:
                  return timeRangeArray;

          case 12303:
                  return dateTimeRangeArray;

          case 12299:
                  return stringRangeArray;

          case 12543:
                  return unknownRangeArray;
          }
  }

  /**
   * Returns the value of this enum.
   */
  public int value()
  {
          return code;
  }

  /**
   * Returns the value of this enum as a String
   */
  public String toString()
  {
          switch (code)
          {
          // A code with no name, such as one made by from_int(16), prints as "?". from_string("?")
          // then gives unknown (255), so the original code is lost on a round trip through a
          // string.
          default:
                  return "?";

          case 6:
                  return "number";

          case 7:
                  return "currency";

          case 8:
                  // The name is "boolean" while the constant is bool, because boolean is a Java
                  // keyword; from_string("boolean") maps back to bool.
                  return "boolean";

          case 9:
                  return "date";

          case 10:
                  return "time";

          case 15:
                  return "dateTime";

          case 11:
                  return "string";

          case 255:
                  return "unknown";

          case 4102:
                  return "numberRange";

          case 4103:
                  return "currencyRange";

          case 4105:
                  return "dateRange";

          case 4106:
                  return "timeRange";

          case 4107:
                  return "stringRange";

          case 4111:
                  return "dateTimeRange";

          case 4351:
                  return "unknownRange";

          case 8198:
                  return "numberArray";

          case 8199:
                  return "currencyArray";

          case 8200:
                  return "booleanArray";

          case 8201:
                  return "dateArray";

          case 8202:
                  return "timeArray";

          case 8203:
                  return "stringArray";

          case 8207:
                  return "dateTimeArray";

          case 8447:
                  return "unknownArray";

          case 12294:
                  return "numberRangeArray";

          case 12295:
                  return "currencyRangeArray";

          case 12297:
                  return "dateRangeArray";

          case 12298:
                  return "timeRangeArray";

          case 12299:
                  return "stringRangeArray";

          case 12303:
                  return "dateTimeRangeArray";

          case 12543:
                  return "unknownRangeArray";
          }
  }

  /**
   * Returns enum from the string passed in.
   */
  public static FormulaValueType from_string(String value)
  {
          // Matching ignores case, so "NUMBER" and "number" both give number, and a null argument
          // throws NullPointerException from equalsIgnoreCase. The tests run in order and the
          // first match wins.
          if (value.equalsIgnoreCase("number"))
                  return number;
          if (value.equalsIgnoreCase("currency"))
                  return currency;
          if (value.equalsIgnoreCase("boolean"))
                  return bool;
          if (value.equalsIgnoreCase("date"))
                  return date;
          if (value.equalsIgnoreCase("time"))
                  return time;
          if (value.equalsIgnoreCase("dateTime"))
                  return dateTime;
          if (value.equalsIgnoreCase("string"))
                  return string;
          if (value.equalsIgnoreCase("unknown"))
                  return unknown;
          if (value.equalsIgnoreCase("numberRange"))
                  return numberRange;
          if (value.equalsIgnoreCase("currencyRange"))
                  return currencyRange;
          if (value.equalsIgnoreCase("dateRange"))
                  return dateRange;
          if (value.equalsIgnoreCase("timeRange"))
                  return timeRange;
          if (value.equalsIgnoreCase("dateTimeRange"))
                  return dateTimeRange;
          if (value.equalsIgnoreCase("stringRange"))
                  return stringRange;
          if (value.equalsIgnoreCase("unknownRange"))
                  return unknownRange;
          if (value.equalsIgnoreCase("numberArray"))
                  return numberArray;
          if (value.equalsIgnoreCase("currencyArray"))
                  return currencyArray;
          if (value.equalsIgnoreCase("booleanArray"))
                  return booleanArray;
          if (value.equalsIgnoreCase("dateArray"))
                  return dateArray;
          if (value.equalsIgnoreCase("timeArray"))
                  return timeArray;
          if (value.equalsIgnoreCase("dateTimeArray"))
                  return dateTimeArray;
          if (value.equalsIgnoreCase("stringArray"))
                  return stringArray;
          if (value.equalsIgnoreCase("unknownArray"))
                  return unknownArray;
          if (value.equalsIgnoreCase("numberRangeArray"))
                  return numberRangeArray;
          if (value.equalsIgnoreCase("currencyRangeArray"))
                  return currencyRangeArray;
          if (value.equalsIgnoreCase("dateRangeArray"))
                  return dateRangeArray;
          if (value.equalsIgnoreCase("timeRangeArray"))
                  return timeRangeArray;
          if (value.equalsIgnoreCase("dateTimeRangeArray"))
                  return dateTimeRangeArray;
          if (value.equalsIgnoreCase("stringRangeArray"))
                  return stringRangeArray;
          // An unrecognized name falls back to unknown instead of throwing, unlike
          // FormulaLanguageRequestType.from_string, so a misspelled name cannot be told apart from
          // a real unknown value.
          if (value.equalsIgnoreCase("unknownRangeArray"))
                  return unknownRangeArray;
          else
                  return unknown;
  }

  /**
   * The field is final, so an instance's code never changes after construction, and value()
   * returns it as is.
   */
  private final int code;
  /**
   * Each int constant pairs with the instance built from the same code, so keep the two equal. A
   * new type also needs its code added to isValidValue, from_int, toString and from_string.
   */
  public static final int _number = 6;
  public static final FormulaValueType number = new FormulaValueType(6);
  public static final int _currency = 7;
  public static final FormulaValueType currency = new FormulaValueType(7);
  public static final int _boolean = 8;
  public static final FormulaValueType bool = new FormulaValueType(8);
  public static final int _date = 9;
  public static final FormulaValueType date = new FormulaValueType(9);
  public static final int _time = 10;
  public static final FormulaValueType time = new FormulaValueType(10);
  /**
   * dateTime is 15, outside the 6 to 11 run of the other scalar codes, so its group codes are
   * 4111, 8207 and 12303.
   */
  public static final int _dateTime = 15;
  public static final FormulaValueType dateTime = new FormulaValueType(15);
  public static final int _string = 11;
  public static final FormulaValueType string = new FormulaValueType(11);
  public static final int _unknown = 255;
  public static final FormulaValueType unknown = new FormulaValueType(255);
  /**
   * These offsets describe the range, array and range-array groups: each group code below equals
   * its scalar code plus the offset, for example 4103 = 4096 + 7 for currencyRange.
   */
  private static final int rangeFlag = 4096;
  private static final int arrayFlag = 8192;
  /**
   * 12288 is rangeFlag plus arrayFlag (4096 + 8192).
   */
  private static final int rangeArrayFlag = 12288;
  public static final int _numberRange = 4102;
  public static final FormulaValueType numberRange = new FormulaValueType(4102);
  public static final int _currencyRange = 4103;
  public static final FormulaValueType currencyRange = new FormulaValueType(4103);
  public static final int _dateRange = 4105;
  public static final FormulaValueType dateRange = new FormulaValueType(4105);
  public static final int _timeRange = 4106;
  public static final FormulaValueType timeRange = new FormulaValueType(4106);
  public static final int _dateTimeRange = 4111;
  public static final FormulaValueType dateTimeRange = new FormulaValueType(4111);
  public static final int _stringRange = 4107;
  public static final FormulaValueType stringRange = new FormulaValueType(4107);
  public static final int _unknownRange = 4351;
  public static final FormulaValueType unknownRange = new FormulaValueType(4351);
  public static final int _numberArray = 8198;
  public static final FormulaValueType numberArray = new FormulaValueType(8198);
  public static final int _currencyArray = 8199;
  public static final FormulaValueType currencyArray = new FormulaValueType(8199);
  public static final int _booleanArray = 8200;
  public static final FormulaValueType booleanArray = new FormulaValueType(8200);
  public static final int _dateArray = 8201;
  public static final FormulaValueType dateArray = new FormulaValueType(8201);
  public static final int _timeArray = 8202;
  public static final FormulaValueType timeArray = new FormulaValueType(8202);
  public static final int _dateTimeArray = 8207;
  public static final FormulaValueType dateTimeArray = new FormulaValueType(8207);
  public static final int _stringArray = 8203;
  public static final FormulaValueType stringArray = new FormulaValueType(8203);
  /**
   * unknownArray is 8447 = 8192 + 255.
   */
  public static final int _unknownArray = 8447;
  public static final FormulaValueType unknownArray = new FormulaValueType(8447);
  public static final int _numberRangeArray = 12294;
  public static final FormulaValueType numberRangeArray = new FormulaValueType(12294);
  public static final int _currencyRangeArray = 12295;
  public static final FormulaValueType currencyRangeArray = new FormulaValueType(12295);
  public static final int _dateRangeArray = 12297;
  public static final FormulaValueType dateRangeArray = new FormulaValueType(12297);
  public static final int _timeRangeArray = 12298;
  public static final FormulaValueType timeRangeArray = new FormulaValueType(12298);
  public static final int _dateTimeRangeArray = 12303;
  public static final FormulaValueType dateTimeRangeArray = new FormulaValueType(12303);
  public static final int _stringRangeArray = 12299;
  public static final FormulaValueType stringRangeArray = new FormulaValueType(12299);
  /**
   * unknownRangeArray is 12543 = 12288 + 255, the largest code in the set.
   */
  public static final int _unknownRangeArray = 12543;
  public static final FormulaValueType unknownRangeArray = new FormulaValueType(12543);
}
