package com.jalrolor.reports.common;

import com.jalrolor.reports.common.logging.ILoggerService;
import com.jalrolor.reports.common.logging.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Base pool that creates objects through createNewObject, which subclasses supply. The logger is
 * optional and may stay null.
 */
public abstract class AbstractObjectPool implements IObjectPoolingService {
    private final List available = new ArrayList();
    private ILoggerService logger = null;
    public static final boolean trackStatistics = false;
    protected final Class objectClass;

    public AbstractObjectPool() {
        this.objectClass = null;
    }

    public void setLogger( ILoggerService logger ) {
        this.logger = logger;
    }

    public ILoggerService getLogger() {
        return this.logger;
    }

    /**
     * Every call builds a new object through createNewObject; nothing is taken from the available
     * list here.
     */
    @Override // com.jalrolor.reports.common.IObjectPoolingService
    public Object borrow() {
        // The null check lets a pool with no logger set still work.
        if ( null != this.logger && this.logger.isEnabled( LogLevel.DEBUG ) ) {
            this.logger.logDebugMessage( "AbstractObjectPool.getObject() calling createNewObject()" );
        }
        return createNewObject();
    }

    protected abstract Object createNewObject();

    protected void onObjectAcquired( Object o ) {
    }

    protected void onObjectReleased( Object o ) throws Exception {
    }

    @Override // com.jalrolor.reports.common.IObjectPoolingService
    public void returnObject( Object o ) throws Exception {
    }

    @Override // com.jalrolor.reports.common.IObjectPoolingService
    public int getPoolSize() {
        return this.available.size();
    }

    @Override // com.jalrolor.reports.common.IObjectPoolingService
    public void drain() {
        this.available.clear();
    }
}
