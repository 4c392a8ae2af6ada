/*
 * Checks that LocaleID turns the Java locales en-IE and ru-MD into their constant values, and that
 * the matching LocaleID constants turn back into the same locales.
 */
package com.dranetor.client.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocaleIDTest {
   @Test
   void mapsIrelandAndMoldovaBothWays() {
      assertEquals(LocaleID._localeEnglishIreland, new LocaleID(new Locale("en", "IE")).value());
      assertEquals(new Locale("en", "IE"), LocaleID.localeEnglishIreland.toLocale());
      assertEquals(LocaleID._localeRussianMoldova, new LocaleID(new Locale("ru", "MD")).value());
      assertEquals(new Locale("ru", "MD"), LocaleID.localeRussianMoldova.toLocale());
   }
}
