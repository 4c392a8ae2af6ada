/*
 * A typesafe enumeration of the two string comparison modes. Each mode is a shared instance paired
 * with an int code: 0 for case sensitive and 1 for case insensitive. fromInt and value convert
 * between instances and codes.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

public final class StringComparisonMethod {
   public static final int _caseSensitive = 0;
   public static final int _caseInsensitive = 1;
   /**
    * Shared instances, so code from fromInt can be compared with ==.
    */
   public static final StringComparisonMethod caseSensitive = new StringComparisonMethod(0);
   public static final StringComparisonMethod caseInsensitive = new StringComparisonMethod(1);
   private final int code;

   private StringComparisonMethod(int code) {
      this.code = code;
   }

   public static StringComparisonMethod fromInt(int value) {
      switch(value) {
      case 0:
         return caseSensitive;
      case 1:
         return caseInsensitive;
      default:
         // An unknown code fails the assertion. If execution continues, a new instance carrying
         // that code is returned, and its toString gives "?".
         Assert.assertTrue(false);
         return new StringComparisonMethod(value);
      }
   }

   public int value() {
      return this.code;
   }

   public String toString() {
      switch(this.code) {
      case 0:
         return "caseSensitive";
      case 1:
         return "caseInsensitive";
      default:
         return "?";
      }
   }
}
