/*
 * Reports rowset failures as a QueryEngineException that carries a resource factory and a message
 * key such as "PastEndOfRowset", optionally with an argument object and a cause; each constructor
 * passes its arguments straight to the matching superclass constructor.
 */
package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class RowsetException extends QueryEngineException
{
    public RowsetException(final CrystalResourcesFactory crystalResourcesFactory, final String s) {
        super(crystalResourcesFactory, s);
    }
    
    public RowsetException(final CrystalResourcesFactory crystalResourcesFactory, final String s, final Throwable t) {
        super(crystalResourcesFactory, s, t);
    }
    
    public RowsetException(final CrystalResourcesFactory crystalResourcesFactory, final String s, final Object o) {
        super(crystalResourcesFactory, s, o);
    }
    
    public RowsetException(final CrystalResourcesFactory crystalResourcesFactory, final String s, final Object o, final Throwable t) {
        super(crystalResourcesFactory, s, o, t);
    }
    
    public RowsetException(final CrystalException ex) {
        super(ex);
    }
}
