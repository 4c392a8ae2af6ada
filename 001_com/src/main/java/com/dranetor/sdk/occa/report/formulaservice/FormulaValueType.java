/*
 * Maps the integer codes of formula value types to shared instances and display names, and back
 * again. Eight base codes (6 to 11, 15 and 255) are combined with a range offset of 4096, an array
 * offset of 8192, or both (12288), so each composite code is its base code plus that offset.
 * Boolean has an array form but no range or range-array form. The public constants, from_int and
 * from_string all hand out the same singleton for each named code. toString and from_string use
 * matching names, so a named type survives a round trip through its string.
 */
package com.dranetor.sdk.occa.report.formulaservice;

public class FormulaValueType {
   /**
    * Base codes; the composite codes below add 4096, 8192 or 12288 to these, e.g. currency 7
    * becomes currencyRange 4103, currencyArray 8199 and currencyRangeArray 12295.
    */
   public static final int _number = 6;
   public static final int _currency = 7;
   public static final int _boolean = 8;
   public static final int _date = 9;
   public static final int _time = 10;
   public static final int _dateTime = 15;
   public static final int _string = 11;
   public static final int _unknown = 255;
   /**
    * 4096 is bit 12 (0x1000) and 8192 is bit 13 (0x2000); 12288 has both bits set, and since every
    * base code is below 4096 the offsets never collide with it, e.g. 12543 is 12288 + 255.
    */
   private static final int rangeFlag = 4096;
   private static final int arrayFlag = 8192;
   private static final int rangeArrayFlag = 12288;
   /**
    * Range codes are the base code plus 4096; there is no 4104, so boolean has no range form.
    */
   public static final int _numberRange = 4102;
   public static final int _currencyRange = 4103;
   public static final int _dateRange = 4105;
   public static final int _timeRange = 4106;
   public static final int _dateTimeRange = 4111;
   public static final int _stringRange = 4107;
   public static final int _unknownRange = 4351;
   /**
    * Array codes are the base code plus 8192, e.g. booleanArray 8200 = 8192 + 8.
    */
   public static final int _numberArray = 8198;
   public static final int _currencyArray = 8199;
   public static final int _booleanArray = 8200;
   public static final int _dateArray = 8201;
   public static final int _timeArray = 8202;
   public static final int _dateTimeArray = 8207;
   public static final int _stringArray = 8203;
   public static final int _unknownArray = 8447;
   /**
    * Range-array codes are the base code plus 12288; as with ranges, there is no boolean entry.
    */
   public static final int _numberRangeArray = 12294;
   public static final int _currencyRangeArray = 12295;
   public static final int _dateRangeArray = 12297;
   public static final int _timeRangeArray = 12298;
   public static final int _dateTimeRangeArray = 12303;
   public static final int _stringRangeArray = 12299;
   public static final int _unknownRangeArray = 12543;
   /**
    * One shared instance per named code; from_int and from_string return these same objects, so ==
    * comparisons work for named types.
    */
   public static final FormulaValueType number = new FormulaValueType(6);
   public static final FormulaValueType currency = new FormulaValueType(7);
   public static final FormulaValueType bool = new FormulaValueType(8);
   public static final FormulaValueType date = new FormulaValueType(9);
   public static final FormulaValueType time = new FormulaValueType(10);
   public static final FormulaValueType dateTime = new FormulaValueType(15);
   public static final FormulaValueType string = new FormulaValueType(11);
   public static final FormulaValueType unknown = new FormulaValueType(255);
   public static final FormulaValueType numberRange = new FormulaValueType(4102);
   public static final FormulaValueType currencyRange = new FormulaValueType(4103);
   public static final FormulaValueType dateRange = new FormulaValueType(4105);
   public static final FormulaValueType timeRange = new FormulaValueType(4106);
   public static final FormulaValueType dateTimeRange = new FormulaValueType(4111);
   public static final FormulaValueType stringRange = new FormulaValueType(4107);
   public static final FormulaValueType unknownRange = new FormulaValueType(4351);
   public static final FormulaValueType numberArray = new FormulaValueType(8198);
   public static final FormulaValueType currencyArray = new FormulaValueType(8199);
   public static final FormulaValueType booleanArray = new FormulaValueType(8200);
   public static final FormulaValueType dateArray = new FormulaValueType(8201);
   public static final FormulaValueType timeArray = new FormulaValueType(8202);
   public static final FormulaValueType dateTimeArray = new FormulaValueType(8207);
   public static final FormulaValueType stringArray = new FormulaValueType(8203);
   public static final FormulaValueType unknownArray = new FormulaValueType(8447);
   public static final FormulaValueType numberRangeArray = new FormulaValueType(12294);
   public static final FormulaValueType currencyRangeArray = new FormulaValueType(12295);
   public static final FormulaValueType dateRangeArray = new FormulaValueType(12297);
   public static final FormulaValueType timeRangeArray = new FormulaValueType(12298);
   public static final FormulaValueType dateTimeRangeArray = new FormulaValueType(12303);
   public static final FormulaValueType stringRangeArray = new FormulaValueType(12299);
   public static final FormulaValueType unknownRangeArray = new FormulaValueType(12543);
   /**
    * The raw code, fixed at construction and returned by value().
    */
   private final int code;

   /**
    * Private, so apart from the static constants, new instances come only from the default branch
    * of from_int.
    */
   private FormulaValueType(int code) {
      this.code = code;
   }

   /**
    * True for exactly the 30 codes that have named constants; any other code is rejected,
    * including combinations such as 4104 that the flag layout could form.
    */
   public static boolean isValidValue(int value) {
      switch(value) {
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 15:
      case 255:
      case 4102:
      case 4103:
      case 4105:
      case 4106:
      case 4107:
      case 4111:
      case 4351:
      case 8198:
      case 8199:
      case 8200:
      case 8201:
      case 8202:
      case 8203:
      case 8207:
      case 8447:
      case 12294:
      case 12295:
      case 12297:
      case 12298:
      case 12299:
      case 12303:
      case 12543:
         return true;
      default:
         return false;
      }
   }

   /**
    * Returns the shared instance for a named code. An unlisted code is not rejected: it gets a
    * fresh instance carrying that code, e.g. from_int(999).value() is 999 but its toString() is
    * "?".
    */
   public static FormulaValueType from_int(int value) {
      switch(value) {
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
      case 11:
         return string;
      case 15:
         return dateTime;
      case 255:
         return unknown;
      case 4102:
         return numberRange;
      case 4103:
         return currencyRange;
      case 4105:
         return dateRange;
      case 4106:
         return timeRange;
      case 4107:
         return stringRange;
      case 4111:
         return dateTimeRange;
      case 4351:
         return unknownRange;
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
      case 8203:
         return stringArray;
      case 8207:
         return dateTimeArray;
      case 8447:
         return unknownArray;
      case 12294:
         return numberRangeArray;
      case 12295:
         return currencyRangeArray;
      case 12297:
         return dateRangeArray;
      case 12298:
         return timeRangeArray;
      case 12299:
         return stringRangeArray;
      case 12303:
         return dateTimeRangeArray;
      case 12543:
         return unknownRangeArray;
      default:
         // This creates a new object on every call, and the class overrides neither equals nor
         // hashCode, so two from_int(999) results are distinct and unequal; check isValidValue
         // first when only named types are wanted.
         return new FormulaValueType(value);
      }
   }

   /**
    * Returns the code as given at construction, including unlisted codes that came through
    * from_int.
    */
   public int value() {
      return this.code;
   }

   @Override
   public String toString() {
      // These names match the strings from_string accepts, so from_string(t.toString()) gives back
      // t for each named type; note that the bool constant prints as "boolean".
      switch(this.code) {
      case 6:
         return "number";
      case 7:
         return "currency";
      case 8:
         return "boolean";
      case 9:
         return "date";
      case 10:
         return "time";
      case 11:
         return "string";
      case 15:
         return "dateTime";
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
      default:
         // Codes without a name, which only from_int can produce, all print as "?".
         return "?";
      }
   }

   /**
    * Case-insensitive lookup, e.g. "NUMBERARRAY" yields numberArray. A name that matches nothing,
    * including "?", falls back to unknown (255) instead of failing, so an unnamed code's value is
    * lost on a round trip. A null name throws NullPointerException at the first equalsIgnoreCase
    * call.
    */
   public static FormulaValueType from_string(String name) {
      if(name.equalsIgnoreCase("number")) {
         return number;
      } else if(name.equalsIgnoreCase("currency")) {
         return currency;
      } else if(name.equalsIgnoreCase("boolean")) {
         return bool;
      } else if(name.equalsIgnoreCase("date")) {
         return date;
      } else if(name.equalsIgnoreCase("time")) {
         return time;
      } else if(name.equalsIgnoreCase("dateTime")) {
         return dateTime;
      } else if(name.equalsIgnoreCase("string")) {
         return string;
      } else if(name.equalsIgnoreCase("unknown")) {
         return unknown;
      } else if(name.equalsIgnoreCase("numberRange")) {
         return numberRange;
      } else if(name.equalsIgnoreCase("currencyRange")) {
         return currencyRange;
      } else if(name.equalsIgnoreCase("dateRange")) {
         return dateRange;
      } else if(name.equalsIgnoreCase("timeRange")) {
         return timeRange;
      } else if(name.equalsIgnoreCase("dateTimeRange")) {
         return dateTimeRange;
      } else if(name.equalsIgnoreCase("stringRange")) {
         return stringRange;
      } else if(name.equalsIgnoreCase("unknownRange")) {
         return unknownRange;
      } else if(name.equalsIgnoreCase("numberArray")) {
         return numberArray;
      } else if(name.equalsIgnoreCase("currencyArray")) {
         return currencyArray;
      } else if(name.equalsIgnoreCase("booleanArray")) {
         return booleanArray;
      } else if(name.equalsIgnoreCase("dateArray")) {
         return dateArray;
      } else if(name.equalsIgnoreCase("timeArray")) {
         return timeArray;
      } else if(name.equalsIgnoreCase("dateTimeArray")) {
         return dateTimeArray;
      } else if(name.equalsIgnoreCase("stringArray")) {
         return stringArray;
      } else if(name.equalsIgnoreCase("unknownArray")) {
         return unknownArray;
      } else if(name.equalsIgnoreCase("numberRangeArray")) {
         return numberRangeArray;
      } else if(name.equalsIgnoreCase("currencyRangeArray")) {
         return currencyRangeArray;
      } else if(name.equalsIgnoreCase("dateRangeArray")) {
         return dateRangeArray;
      } else if(name.equalsIgnoreCase("timeRangeArray")) {
         return timeRangeArray;
      } else if(name.equalsIgnoreCase("dateTimeRangeArray")) {
         return dateTimeRangeArray;
      } else {
         // The last two names are tested in one conditional expression, with unknown as the final
         // fallback.
         return (name.equalsIgnoreCase("stringRangeArray")?stringRangeArray:(name.equalsIgnoreCase("unknownRangeArray")?unknownRangeArray:unknown));
      }
   }
}
