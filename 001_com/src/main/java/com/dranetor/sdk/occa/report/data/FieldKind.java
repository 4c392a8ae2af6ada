/*
 * Typesafe enumeration of report field kinds. Each kind is a single shared instance that wraps an
 * int code, so kinds can be compared with ==. from_int and from_string map a code or a name back
 * to that shared instance, toString gives the name and value gives the code. Unknown input to
 * either factory throws IndexOutOfBoundsException rather than returning null.
 */
package com.dranetor.sdk.occa.report.data;

public final class FieldKind {

   public static final int _unknownField = 0;
   public static final int _DBField = 1;
   public static final int _formulaField = 2;
   public static final int _parameterField = 3;
   public static final int _specialField = 4;
   public static final int _summaryField = 5;
   public static final int _groupNameField = 6;
   public static final int _runningTotalField = 7;

   public static final FieldKind unknownField  = new FieldKind(_unknownField);
   public static final FieldKind DBField  = new FieldKind(_DBField);
   public static final FieldKind formulaField  = new FieldKind(_formulaField);
   public static final FieldKind parameterField  = new FieldKind(_parameterField);
   public static final FieldKind specialField  = new FieldKind(_specialField);
   public static final FieldKind summaryField  = new FieldKind(_summaryField);
   public static final FieldKind groupNameField  = new FieldKind(_groupNameField);
   public static final FieldKind runningTotalField  = new FieldKind(_runningTotalField);

   /**
    * The initial 1 is always overwritten by the constructor, so value only ever holds one of the
    * codes 0 to 7 used by the eight constants.
    */
   private int value = 1;

   /**
    * Private, so the eight static constants are the only instances and identity comparison between
    * kinds is sound.
    */
   private FieldKind(int i)
   {
     value = i;
   }

   /**
    * Returns the shared instance for a code, for example 5 gives summaryField; any code outside 0
    * to 7 throws IndexOutOfBoundsException.
    */
   public static final FieldKind from_int(int i)
   {
      switch (i) {
        case _unknownField:
          return unknownField;
        case _DBField:
          return DBField;
        case _formulaField:
          return formulaField;
        case _parameterField:
          return parameterField;
        case _specialField:
          return specialField;
        case _summaryField:
          return summaryField;
        case _groupNameField:
          return groupNameField;
        case _runningTotalField:
          return runningTotalField;
      }
      throw new IndexOutOfBoundsException();
   }

   /**
    * Matching is case-sensitive and uses the same names toString returns, so toString followed by
    * from_string gives back the same instance; "DatabaseField" maps to DBField. A null str throws
    * NullPointerException from equals.
    */
   public static final FieldKind from_string(String str) {
      if (str.equals("UnknownField"))
          return unknownField;
      if (str.equals("DatabaseField"))
          return DBField;
      if (str.equals("FormulaField"))
          return formulaField;
      if (str.equals("GroupNameField"))
          return groupNameField;
      if (str.equals("ParameterField"))
          return parameterField;
      if (str.equals("SummaryField"))
          return summaryField;
      if (str.equals("SpecialField"))
          return specialField;
      if (str.equals("RunningTotalField"))
          return runningTotalField;

      throw new IndexOutOfBoundsException();
   }

   /**
    * The null fallback is only reached for a code outside the switch, which none of the constants
    * hold.
    */
   public String toString() {
      switch (value) {
        case _unknownField:
          return "UnknownField";
        case _DBField:
          return "DatabaseField";
        case _formulaField:
          return "FormulaField";
        case _parameterField:
          return "ParameterField";
        case _specialField:
          return "SpecialField";
        case _summaryField:
          return "SummaryField";
        case _groupNameField:
          return "GroupNameField";
        case _runningTotalField:
          return "RunningTotalField";
      }
      return null;
   }

   public int value()
   {
     return value;
   }
}
