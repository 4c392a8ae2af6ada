/*
 * Wraps a ResourceBundle for string lookup and message formatting. loadMessage gets its pattern
 * through loadString and fills it with MessageFormat. A missing key is logged and the key itself
 * is returned, so callers get text back instead of an exception.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class CrystalResources {
   private ResourceBundle bundle;

   protected CrystalResources(ResourceBundle bundle) {
      this.bundle = bundle;
   }

   public String loadString(String key) {
      try {
         return this.bundle.getString(key);
      } catch (MissingResourceException e) {
         // The message names the key and the bundle and is logged with the exception. Returning
         // the key keeps the failure visible in the user interface.
         String message = "Failed to load the resource '" + key + "' from the bundle " + this.bundle + ".";
         Logger.getLogger("com.dranetor.reports.common").error(message, e);
         return key;
      }
   }

   public Enumeration getKeys() {
      return this.bundle.getKeys();
   }

   public String loadMessage(String key, int argument) {
      // The int is boxed into a one-element array that fills {0}.
      return this.loadMessage(key, new Object[]{new Integer(argument)});
   }

   public String loadMessage(String key, String argument) {
      return this.loadMessage(key, new Object[]{argument});
   }

   public String loadMessage(String key, Object[] arguments) {
      String pattern = this.loadString(key);
      if (pattern != null && pattern.length() != 0) {
         // With null arguments the pattern comes back as is, so quotes and braces stay literal.
         // With arguments, MessageFormat quoting rules apply: the pattern "{0} rows" with 5 gives
         // "5 rows".
         return arguments == null ? pattern : MessageFormat.format(pattern, arguments);
      } else {
         // An empty pattern trips the assertion. If execution continues, the key is returned as
         // the text.
         Assert.assertTrue(false, "Failed to load a valid resource string");
         return key;
      }
   }
}
