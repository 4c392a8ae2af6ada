package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;
import com.dranetor.reports.common.ReportException;

/**
 * Every constructor passes its arguments unchanged to ReportException.
 */
public class EncapsulationException extends ReportException {
   public EncapsulationException(MessageCatalog messageCatalog, String msgToUseOnlyIfNoIDCanBeFound) {
      super(messageCatalog, msgToUseOnlyIfNoIDCanBeFound);
   }

   public EncapsulationException(MessageCatalog messageCatalog, String msgToUseOnlyIfNoIDCanBeFound, Throwable cause) {
      super(messageCatalog, msgToUseOnlyIfNoIDCanBeFound, cause);
   }

   public EncapsulationException(MessageCatalog messageCatalog, String localeID, Object argument1) {
      super(messageCatalog, localeID, argument1);
   }

   public EncapsulationException(MessageCatalog messageCatalog, String localeID, Object argument1, Throwable cause) {
      super(messageCatalog, localeID, argument1, cause);
   }

   public EncapsulationException(LocalizableException exception) {
      super(exception);
   }
}
