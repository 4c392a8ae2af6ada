/*
 * Returns its text argument unchanged, so no translation takes place.
 */
package com.dranetor.reports.formulas.functions;

public class Localizer {
   public static String localize(String text) {
      return text;
   }
}
