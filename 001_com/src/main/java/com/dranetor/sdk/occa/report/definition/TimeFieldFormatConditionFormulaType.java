/*
 * Names the nine TimeFieldFormat settings that can carry a condition formula, as fixed instances
 * with codes 0 to 8 in the same order as the settings. Its constants are the keys that
 * TimeFieldFormatConditionFormulas uses to store and fetch formulas. from_int, from_string and
 * toString convert between instances, int codes and names, and the underscore ints repeat the
 * codes for use in switch statements.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class TimeFieldFormatConditionFormulaType extends ConditionFormulaType {
   public static final TimeFieldFormatConditionFormulaType timeBase = new TimeFieldFormatConditionFormulaType(0);
   public static final TimeFieldFormatConditionFormulaType AMPMFormat = new TimeFieldFormatConditionFormulaType(1);
   public static final TimeFieldFormatConditionFormulaType hourFormat = new TimeFieldFormatConditionFormulaType(2);
   public static final TimeFieldFormatConditionFormulaType minuteFormat = new TimeFieldFormatConditionFormulaType(3);
   public static final TimeFieldFormatConditionFormulaType secondFormat = new TimeFieldFormatConditionFormulaType(4);
   public static final TimeFieldFormatConditionFormulaType PMString = new TimeFieldFormatConditionFormulaType(5);
   public static final TimeFieldFormatConditionFormulaType AMString = new TimeFieldFormatConditionFormulaType(6);
   public static final TimeFieldFormatConditionFormulaType minuteSecondSeparator = new TimeFieldFormatConditionFormulaType(7);
   public static final TimeFieldFormatConditionFormulaType hourMinuteSeparator = new TimeFieldFormatConditionFormulaType(8);
   /**
    * Each of these equals value() of the constant with the same name; for example, _PMString is 5
    * and PMString.value() is 5.
    */
   public static final int _timeBase = 0;
   public static final int _AMPMFormat = 1;
   public static final int _hourFormat = 2;
   public static final int _minuteFormat = 3;
   public static final int _secondFormat = 4;
   public static final int _PMString = 5;
   public static final int _AMString = 6;
   public static final int _minuteSecondSeparator = 7;
   public static final int _hourMinuteSeparator = 8;
   private int code = 0;

   private TimeFieldFormatConditionFormulaType(int code) {
      this.code = code;
   }

   /**
    * Accepts only 0 to 8. from_int(9) or any negative value throws IndexOutOfBoundsException.
    */
   public static final TimeFieldFormatConditionFormulaType from_int(int value) {
      switch (value) {
         case 0:
            return timeBase;
         case 1:
            return AMPMFormat;
         case 2:
            return hourFormat;
         case 3:
            return minuteFormat;
         case 4:
            return secondFormat;
         case 5:
            return PMString;
         case 6:
            return AMString;
         case 7:
            return minuteSecondSeparator;
         case 8:
            return hourMinuteSeparator;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The accepted names are the strings toString returns, which are also the element names
    * TimeFieldFormat reads and writes, such as "MinuteSecondSeparator". The lowercase field name
    * "timeBase" is not accepted and throws IllegalArgumentException, as does any other name.
    */
   public static final TimeFieldFormatConditionFormulaType from_string(String name) {
      if (name.equals("TimeBase")) {
         return timeBase;
      } else if (name.equals("AMPMFormat")) {
         return AMPMFormat;
      } else if (name.equals("HourFormat")) {
         return hourFormat;
      } else if (name.equals("MinuteFormat")) {
         return minuteFormat;
      } else if (name.equals("SecondFormat")) {
         return secondFormat;
      } else if (name.equals("PMString")) {
         return PMString;
      } else if (name.equals("AMString")) {
         return AMString;
      } else if (name.equals("MinuteSecondSeparator")) {
         return minuteSecondSeparator;
      } else if (name.equals("HourMinuteSeparator")) {
         return hourMinuteSeparator;
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Returns the capitalised name, so from_string(t.toString()) gives back t for all nine
    * constants. The null branch is not reached, since every instance holds a code from 0 to 8.
    */
   public String toString() {
      switch (this.code) {
         case 0:
            return "TimeBase";
         case 1:
            return "AMPMFormat";
         case 2:
            return "HourFormat";
         case 3:
            return "MinuteFormat";
         case 4:
            return "SecondFormat";
         case 5:
            return "PMString";
         case 6:
            return "AMString";
         case 7:
            return "MinuteSecondSeparator";
         case 8:
            return "HourMinuteSeparator";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
