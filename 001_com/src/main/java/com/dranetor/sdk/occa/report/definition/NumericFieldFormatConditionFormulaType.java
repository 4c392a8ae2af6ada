/*
 * Maps each condition-formula key of a numeric field format between three forms: an int code, a
 * single shared instance and a name string. from_int turns a code into its instance and value()
 * turns it back. from_string turns a name into its instance and toString turns it back, so both
 * pairs round-trip. All instances are built once when the class loads, and no others can exist, so
 * instances can be compared with ==. Nothing changes an instance after construction, so the
 * lookups can be called in any order.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

/**
 * Type-safe enumeration of the keys for condition formulas on a numeric format. There are 15
 * values, 0 to 14, and there is no key for useAccountingFormat. The int constants, the instances,
 * from_int, from_string and toString must all change together.
 */
public final class NumericFieldFormatConditionFormulaType extends ConditionFormulaType {
   /**
    * Public compile-time int codes, usable as switch case labels; each equals value() of the
    * instance of the same name, for example _thousandSymbol and thousandSymbol.value() are both 7.
    */
   public static final int _nDecimalPlaces = 0;
   public static final int _roundingFormat = 1;
   public static final int _enableUseLeadZero = 2;
   public static final int _negativeFormat = 3;
   public static final int _currencySymbolFormat = 4;
   public static final int _enableSuppressIfZero = 5;
   public static final int _thousandsSeparator = 6;
   public static final int _thousandSymbol = 7;
   public static final int _decimalSymbol = 8;
   public static final int _currencySymbol = 9;
   public static final int _oneCurrencySymbolPerPage = 10;
   public static final int _currencyPosition = 11;
   public static final int _displayReverseSign = 12;
   public static final int _zeroValueString = 13;
   /**
    * The highest code, where the range in from_int and the cases in toString stop, so a new key
    * would take code 15 and need a matching case in from_int, from_string and toString.
    */
   public static final int _allowFieldClipping = 14;
   /**
    * Each instance takes the ordinal of the matching int constant, so value() equals that
    * constant. For example, currencyPosition.value() is 11.
    */
   public static final NumericFieldFormatConditionFormulaType nDecimalPlaces = new NumericFieldFormatConditionFormulaType(0);
   public static final NumericFieldFormatConditionFormulaType roundingFormat = new NumericFieldFormatConditionFormulaType(1);
   public static final NumericFieldFormatConditionFormulaType enableUseLeadZero = new NumericFieldFormatConditionFormulaType(2);
   public static final NumericFieldFormatConditionFormulaType negativeFormat = new NumericFieldFormatConditionFormulaType(3);
   public static final NumericFieldFormatConditionFormulaType currencySymbolFormat = new NumericFieldFormatConditionFormulaType(4);
   public static final NumericFieldFormatConditionFormulaType enableSuppressIfZero = new NumericFieldFormatConditionFormulaType(5);
   public static final NumericFieldFormatConditionFormulaType thousandsSeparator = new NumericFieldFormatConditionFormulaType(6);
   public static final NumericFieldFormatConditionFormulaType thousandSymbol = new NumericFieldFormatConditionFormulaType(7);
   public static final NumericFieldFormatConditionFormulaType decimalSymbol = new NumericFieldFormatConditionFormulaType(8);
   public static final NumericFieldFormatConditionFormulaType currencySymbol = new NumericFieldFormatConditionFormulaType(9);
   public static final NumericFieldFormatConditionFormulaType oneCurrencySymbolPerPage = new NumericFieldFormatConditionFormulaType(10);
   public static final NumericFieldFormatConditionFormulaType currencyPosition = new NumericFieldFormatConditionFormulaType(11);
   public static final NumericFieldFormatConditionFormulaType displayReverseSign = new NumericFieldFormatConditionFormulaType(12);
   public static final NumericFieldFormatConditionFormulaType zeroValueString = new NumericFieldFormatConditionFormulaType(13);
   public static final NumericFieldFormatConditionFormulaType allowFieldClipping = new NumericFieldFormatConditionFormulaType(14);
   /**
    * These private names hold the same strings that toString returns and from_string matches, one
    * per key in code order.
    */
   private static final String nDecimalPlacesName = "NDecimalPlaces";
   private static final String roundingFormatName = "RoundingFormat";
   private static final String enableUseLeadZeroName = "EnableUseLeadZero";
   private static final String negativeFormatName = "NegativeFormat";
   private static final String currencySymbolFormatName = "CurrencySymbolFormat";
   private static final String enableSuppressIfZeroName = "EnableSuppressIfZero";
   private static final String thousandsSeparatorName = "ThousandsSeparator";
   private static final String thousandSymbolName = "ThousandSymbol";
   private static final String decimalSymbolName = "DecimalSymbol";
   private static final String currencySymbolName = "CurrencySymbol";
   private static final String oneCurrencySymbolPerPageName = "OneCurrencySymbolPerPage";
   private static final String currencyPositionName = "CurrencyPosition";
   private static final String displayReverseSignName = "DisplayReverseSign";
   private static final String zeroValueStringName = "ZeroValueString";
   private static final String allowFieldClippingName = "AllowFieldClipping";
   /**
    * Set only by the constructor and read by value() and toString; the initial 0 is always
    * overwritten, because the only constructor assigns it.
    */
   private int ordinal = 0;

   /**
    * Private, so only the instances above exist, and from_int and from_string return those same
    * instances.
    */
   private NumericFieldFormatConditionFormulaType(int ordinal) {
      // Stores the code as given with no range check, so the 0 to 14 range rests only on the
      // fifteen calls above.
      this.ordinal = ordinal;
   }

   /**
    * Inverse of value(). Anything outside 0 to 14, such as 15 or -1, throws
    * IndexOutOfBoundsException.
    */
   public static final NumericFieldFormatConditionFormulaType from_int(int value) {
      // Each case returns a shared static instance rather than a new object, so from_int(5) ==
      // enableSuppressIfZero holds by reference.
      switch (value) {
         case 0:
            return nDecimalPlaces;
         case 1:
            return roundingFormat;
         case 2:
            return enableUseLeadZero;
         case 3:
            return negativeFormat;
         case 4:
            return currencySymbolFormat;
         case 5:
            return enableSuppressIfZero;
         case 6:
            return thousandsSeparator;
         case 7:
            return thousandSymbol;
         case 8:
            return decimalSymbol;
         case 9:
            return currencySymbol;
         case 10:
            return oneCurrencySymbolPerPage;
         case 11:
            return currencyPosition;
         case 12:
            return displayReverseSign;
         case 13:
            return zeroValueString;
         case 14:
            return allowFieldClipping;
         default:
            // Out-of-range codes fail here instead of giving null, so code that reads stored codes
            // must pass only 0 to 14 or catch this exception.
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Exact, case-sensitive match on the names toString returns, so from_string(t.toString())
    * returns t. An unknown name throws IllegalArgumentException, and null throws
    * NullPointerException.
    */
   public static final NumericFieldFormatConditionFormulaType from_string(String name) {
      // equals is called on name, so a null name throws before any comparison. The checks run in
      // code order and stop at the first match. For example, "CurrencySymbol" fails the fifth
      // test, because equals needs the whole string to match "CurrencySymbolFormat", and it
      // matches at the tenth test.
      if (name.equals("NDecimalPlaces")) {
         return nDecimalPlaces;
      } else if (name.equals("RoundingFormat")) {
         return roundingFormat;
      } else if (name.equals("EnableUseLeadZero")) {
         return enableUseLeadZero;
      } else if (name.equals("NegativeFormat")) {
         return negativeFormat;
      } else if (name.equals("CurrencySymbolFormat")) {
         return currencySymbolFormat;
      } else if (name.equals("EnableSuppressIfZero")) {
         return enableSuppressIfZero;
      } else if (name.equals("ThousandsSeparator")) {
         return thousandsSeparator;
      } else if (name.equals("ThousandSymbol")) {
         return thousandSymbol;
      } else if (name.equals("DecimalSymbol")) {
         return decimalSymbol;
      } else if (name.equals("CurrencySymbol")) {
         return currencySymbol;
      } else if (name.equals("OneCurrencySymbolPerPage")) {
         return oneCurrencySymbolPerPage;
      } else if (name.equals("CurrencyPosition")) {
         return currencyPosition;
      } else if (name.equals("DisplayReverseSign")) {
         return displayReverseSign;
      } else if (name.equals("ZeroValueString")) {
         return zeroValueString;
      } else if (name.equals("AllowFieldClipping")) {
         return allowFieldClipping;
      } else {
         // Reached only when none of the fifteen names matched, including for case variants such
         // as "ndecimalplaces" or names with surrounding spaces, which are not trimmed.
         throw new IllegalArgumentException();
      }
   }

   /**
    * Gives the serialized ID name. The null default is never reached, because the private
    * constructor is only called with 0 to 14.
    */
   public String toString() {
      // Switches on the stored ordinal, so oneCurrencySymbolPerPage, with code 10, yields
      // "OneCurrencySymbolPerPage", the exact name that from_string maps back to it.
      switch (this.ordinal) {
         case 0:
            return "NDecimalPlaces";
         case 1:
            return "RoundingFormat";
         case 2:
            return "EnableUseLeadZero";
         case 3:
            return "NegativeFormat";
         case 4:
            return "CurrencySymbolFormat";
         case 5:
            return "EnableSuppressIfZero";
         case 6:
            return "ThousandsSeparator";
         case 7:
            return "ThousandSymbol";
         case 8:
            return "DecimalSymbol";
         case 9:
            return "CurrencySymbol";
         case 10:
            return "OneCurrencySymbolPerPage";
         case 11:
            return "CurrencyPosition";
         case 12:
            return "DisplayReverseSign";
         case 13:
            return "ZeroValueString";
         case 14:
            return "AllowFieldClipping";
         default:
            return null;
      }
   }

   /**
    * Returns the stored code unchanged, so from_int(t.value()) gives back the same instance t for
    * every key.
    */
   public int value() {
      return this.ordinal;
   }
}
