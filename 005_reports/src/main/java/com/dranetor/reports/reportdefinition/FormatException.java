/*
 * An exception type whose five constructors pass their arguments unchanged to the matching
 * superclass constructor. They take a message catalog with a string, optionally adding an extra
 * object, a cause, or both, or they wrap an existing exception.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class FormatException extends CrystalException
{
    public FormatException(final CrystalResourcesFactory messageCatalog, final String s) {
        super(messageCatalog, s);
    }
    
    public FormatException(final CrystalResourcesFactory messageCatalog, final String s, final Throwable t) {
        super(messageCatalog, s, t);
    }
    
    public FormatException(final CrystalResourcesFactory messageCatalog, final String s, final Object o) {
        super(messageCatalog, s, o);
    }
    
    public FormatException(final CrystalResourcesFactory messageCatalog, final String s, final Object o, final Throwable t) {
        super(messageCatalog, s, o, t);
    }
    
    public FormatException(final CrystalException ex) {
        super(ex);
    }
}
