package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.MessageCatalog;

public class FormatException extends LocalizableException
{
    public FormatException(final MessageCatalog messageCatalog, final String s) {
        super(messageCatalog, s);
    }
    
    public FormatException(final MessageCatalog messageCatalog, final String s, final Throwable t) {
        super(messageCatalog, s, t);
    }
    
    public FormatException(final MessageCatalog messageCatalog, final String s, final Object o) {
        super(messageCatalog, s, o);
    }
    
    public FormatException(final MessageCatalog messageCatalog, final String s, final Object o, final Throwable t) {
        super(messageCatalog, s, o, t);
    }
    
    public FormatException(final LocalizableException ex) {
        super(ex);
    }
}
