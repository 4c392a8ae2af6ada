/*
 * Report exception raised while encapsulating; each constructor passes its arguments unchanged to
 * the matching ReportException constructor, so message lookup and cause chaining are handled
 * there.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class EncapsulationException extends ReportException {
   public EncapsulationException(CrystalResourcesFactory messageCatalog, String msgToUseOnlyIfNoIDCanBeFound) {
      super(messageCatalog, msgToUseOnlyIfNoIDCanBeFound);
   }

   public EncapsulationException(CrystalResourcesFactory messageCatalog, String msgToUseOnlyIfNoIDCanBeFound, Throwable cause) {
      super(messageCatalog, msgToUseOnlyIfNoIDCanBeFound, cause);
   }

   /**
    * Takes a message ID plus one argument for it; the overload below adds a chained cause.
    */
   public EncapsulationException(CrystalResourcesFactory messageCatalog, String localeID, Object argument1) {
      super(messageCatalog, localeID, argument1);
   }

   public EncapsulationException(CrystalResourcesFactory messageCatalog, String localeID, Object argument1, Throwable cause) {
      super(messageCatalog, localeID, argument1, cause);
   }

   /**
    * Wraps an existing CrystalException instead of building a message from the catalog.
    */
   public EncapsulationException(CrystalException exception) {
      super(exception);
   }
}
