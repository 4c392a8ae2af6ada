/*
 * Mutable holder for a typed value description: a value type, eight boolean flags, an int, pairs
 * of double, date, time and date-time values, and a string. The constructor resets every field to
 * a default and then stores the given type. Each factory sets the type and copies in only the
 * fields for that kind of value, so the rest keep their defaults. There are no accessors; the
 * fields are package-visible.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

class ValueSpec {
   ValueType valueType;
   boolean flagA;
   boolean flagB;
   boolean flagC;
   boolean flagD;
   boolean flagE;
   boolean flagF;
   int intValue;
   boolean flagG;
   boolean flagH;
   double doubleValue1;
   double doubleValue2;
   DateValue dateValue1;
   DateValue dateValue2;
   TimeValue timeValue1;
   TimeValue timeValue2;
   DateTimeValue dateTimeValue1;
   DateTimeValue dateTimeValue2;
   String stringValue;

   /**
    * Defaults: all flags are false except flagG, which starts true; numbers are zero, object
    * values null and stringValue empty. valueType is first set to UNKNOWN, then replaced by the
    * argument.
    */
   private ValueSpec(ValueType type) {
      this.valueType = ValueType.UNKNOWN;
      this.flagA = false;
      this.flagB = false;
      this.flagC = false;
      this.flagD = false;
      this.flagE = false;
      this.flagF = false;
      this.intValue = 0;
      this.flagG = true;
      this.flagH = false;
      this.doubleValue1 = 0.0D;
      this.doubleValue2 = 0.0D;
      this.dateValue1 = null;
      this.dateValue2 = null;
      this.timeValue1 = null;
      this.timeValue2 = null;
      this.dateTimeValue1 = null;
      this.dateTimeValue2 = null;
      this.stringValue = "";
      this.valueType = type;
   }

   /**
    * Stored with type BOOLEAN. flagF, intValue and flagG come from the arguments, flagC is always
    * turned on, and flags A, B, D, E and H stay false.
    */
   static ValueSpec createIntFlag(boolean flagF, int intValue, boolean flagG) {
      ValueSpec spec = new ValueSpec(ValueType.BOOLEAN);
      spec.flagF = flagF;
      spec.intValue = intValue;
      spec.flagG = flagG;
      spec.flagC = true;
      return spec;
   }

   /**
    * The currency, number, date, date-time and time range factories take flags A to E and H plus a
    * pair of values of their kind; the value pairs they do not use stay at their defaults.
    */
   static ValueSpec createCurrencyRange(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagH, double doubleValue1, double doubleValue2) {
      ValueSpec spec = new ValueSpec(ValueType.CURRENCY);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.flagH = flagH;
      spec.doubleValue1 = doubleValue1;
      spec.doubleValue2 = doubleValue2;
      return spec;
   }

   static ValueSpec createDateRange(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagH, DateValue dateValue1, DateValue dateValue2) {
      ValueSpec spec = new ValueSpec(ValueType.DATE);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.flagH = flagH;
      spec.dateValue1 = dateValue1;
      spec.dateValue2 = dateValue2;
      return spec;
   }

   static ValueSpec createDateTimeRange(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagH, DateTimeValue dateTimeValue1, DateTimeValue dateTimeValue2) {
      ValueSpec spec = new ValueSpec(ValueType.DATE_TIME);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.flagH = flagH;
      spec.dateTimeValue1 = dateTimeValue1;
      spec.dateTimeValue2 = dateTimeValue2;
      return spec;
   }

   static ValueSpec createDoubleRange(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagH, double doubleValue1, double doubleValue2) {
      ValueSpec spec = new ValueSpec(ValueType.NUMBER);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.flagH = flagH;
      spec.doubleValue1 = doubleValue1;
      spec.doubleValue2 = doubleValue2;
      return spec;
   }

   /**
    * Stored with type STRING, not NUMBER; flagH is forced true and stringValue stays empty.
    */
   static ValueSpec createDoubleNumber(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, double doubleValue1, double doubleValue2) {
      ValueSpec spec = new ValueSpec(ValueType.STRING);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.flagH = true;
      spec.doubleValue1 = doubleValue1;
      spec.doubleValue2 = doubleValue2;
      return spec;
   }

   /**
    * Also type STRING, but with flagH left false and the doubles at zero, unlike
    * createDoubleNumber.
    */
   static ValueSpec createString(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, String stringValue) {
      ValueSpec spec = new ValueSpec(ValueType.STRING);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.stringValue = stringValue;
      return spec;
   }

   static ValueSpec createTimeRange(boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagH, TimeValue timeValue1, TimeValue timeValue2) {
      ValueSpec spec = new ValueSpec(ValueType.TIME);
      spec.flagA = flagA;
      spec.flagB = flagB;
      spec.flagC = flagC;
      spec.flagD = flagD;
      spec.flagE = flagE;
      spec.flagH = flagH;
      spec.timeValue1 = timeValue1;
      spec.timeValue2 = timeValue2;
      return spec;
   }

   /**
    * Returns a spec holding only the type, with every other field at its constructor default.
    */
   static ValueSpec create(ValueType type) {
      return new ValueSpec(type);
   }
}
