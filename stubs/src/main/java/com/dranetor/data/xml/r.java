// Stand-in for the maker's XML data engine: the engine's error, carrying a driver error code and a message key.
package com.dranetor.data.xml;

import OCA.OCAdbdll.DbError;
import OCA.OCAdbdll.DbErrorInfo;

public class r extends RuntimeException {
   private final DbError error;
   private final String key;
   private final String detail;

   public r(DbError error, String key) {
      this(error, key, null);
   }

   public r(DbError error, String key, String detail) {
      super(key + (detail == null ? "" : ": " + detail));
      this.error = error;
      this.key = key;
      this.detail = detail;
   }

   /** The error as the driver reports it: its code and the bundle's message for its key. */
   public DbErrorInfo if_() {
      String text = d.message(key);
      if (detail != null) {
         text = text + " " + detail;
      }
      return new DbErrorInfo(new DbErrorInfo[0], error, text, 0);
   }
}
