// Stand-in for the maker's XML data engine: the engine's logger and message bundle.
package com.dranetor.data.xml;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class d {
   public static final Logger u = Logger.getLogger("com.dranetor.data.xml");

   /** The XML driver's message bundle, set by the driver when it starts. */
   public static ResourceBundle z;

   static String message(String key) {
      if (z != null && z.containsKey(key)) {
         return z.getString(key);
      }
      return key;
   }
}
