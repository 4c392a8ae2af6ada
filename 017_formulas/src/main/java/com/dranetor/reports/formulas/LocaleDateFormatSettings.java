/*
 * Supplies date-format helpers for one locale through the NameLookup interface. These are the
 * punctuation that counts as a date separator, a first-letter map from text to candidate month
 * numbers, the locale's AM/PM strings from ICU, and three flags fixed by the locale's country at
 * construction.
 */
package com.dranetor.reports.formulas;

import com.ibm.icu.text.DateFormatSymbols;

import java.util.Locale;

class LocaleDateFormatSettings implements NameLookup {
   private DateFormatSymbols symbols;
   private final boolean value;
   private final boolean locked;
   private final boolean editable;

   public LocaleDateFormatSettings(Locale locale) {
      this.symbols = new DateFormatSymbols(locale);
      // True for every locale except exactly Locale.US and the countries ZA, PH and ZW, compared
      // case-insensitively. For example, en_CA gives true and en_ZA gives false.
      this.value = !locale.equals(Locale.US) && !locale.getCountry().equalsIgnoreCase("ZA") && !locale.getCountry().equalsIgnoreCase("PH") && !locale.getCountry().equalsIgnoreCase("ZW");
      // False only for country ZA. editable is given the same value.
      this.locked = !locale.getCountry().equalsIgnoreCase("ZA");
      this.editable = this.locked;
   }

   public String getName() {
      return " ,./-:";
   }

   /**
    * Accepts space, comma, period, slash and hyphen. The colon listed in getName is not accepted.
    */
   public boolean isKnownName(String name) {
      String lname = name;
      return lname.equals(" ") || lname.equals(",") || lname.equals(".") || lname.equals("/") || lname.equals("-");
   }

   /**
    * True for colon, space and period only. Every other string gives false, including the comma,
    * slash and hyphen from getName.
    */
   public boolean isDefined(String name) {
      String lname = name;
      if (!lname.equals(":") && !lname.equals(" ")) {
         return lname.equals(".") ? true : false;
      } else {
         return true;
      }
   }

   /** Returns the month numbers whose names may start with the first letter of the given text. */
   public int[] getIndexes(String name) {
      // Empty text throws here because charAt(0) has no character to read.
      char lname = name.toLowerCase().charAt(0);
      int[] result = new int[0];
      int[] indexes1_7 = new int[]{1, 6, 7};
      int[] indexes2 = new int[]{2};
      int[] indexes3_5 = new int[]{3, 5};
      int[] indexes4_8 = new int[]{4, 8};
      int[] indexes9 = new int[]{9};
      int[] indexes10 = new int[]{10};
      int[] indexes11 = new int[]{11};
      int[] indexes12 = new int[]{12};
      // A letter shared by several English month names maps to all of them; for example, "june"
      // starts with 'j' and yields 1, 6 and 7. A letter that starts no month gives an empty array.
      if (lname == 'j') {
         result = indexes1_7;
      } else if (lname == 'f') {
         result = indexes2;
      } else if (lname == 'm') {
         result = indexes3_5;
      } else if (lname == 'a') {
         result = indexes4_8;
      } else if (lname == 's') {
         result = indexes9;
      } else if (lname == 'o') {
         result = indexes10;
      } else if (lname == 'n') {
         result = indexes11;
      } else if (lname == 'd') {
         result = indexes12;
      }

      return result;
   }

   public String[] getAllNames() {
      return this.symbols.getAmPmStrings();
   }

   public boolean isEmpty() {
      return this.value;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public boolean isReadOnly() {
      return this.editable;
   }

   public boolean isAllowed(String newText) {
      return false;
   }
}
