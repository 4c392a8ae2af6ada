/*
 * Localizable exception for the totaller package: each constructor passes a message catalog and
 * key, with an optional argument and cause, straight to LocalizableException.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

public class TotallerException extends LocalizableException {
   public TotallerException(MessageCatalog catalog, String key) {
      super(catalog, key);
   }

   public TotallerException(MessageCatalog catalog, String key, Throwable cause) {
      super(catalog, key, cause);
   }

   public TotallerException(MessageCatalog catalog, String key, Object argument) {
      super(catalog, key, argument);
   }

   public TotallerException(MessageCatalog catalog, String key, Object argument, Throwable cause) {
      super(catalog, key, argument, cause);
   }

   /**
    * Built from another localizable exception, which is handed to the superclass as is.
    */
   public TotallerException(LocalizableException cause) {
      super(cause);
   }
}
