/*
 * Hands out objects by delegating each getCurrent call to the subclass's createNewObject, so
 * nothing is reused from the list held here. An optional logger set through setLoggerService gets
 * a debug line before each creation when its DEBUG level is on. getCount reports the size of that
 * list and reset empties it.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObjectPool implements Cursor
{
  public static final boolean LOGGING_ENABLED = false;    
  private final List available;
  protected final Class objectClass;
  private ILoggerService loggerService = null;

  public AbstractObjectPool()
  {
    available = new ArrayList();
    this.objectClass = null;
  }
  
    
    public void setLoggerService(ILoggerService loggerService)
    {
        this.loggerService = loggerService;
    }
    
    public ILoggerService getLoggerService()
    {
        return this.loggerService;
    }
  
  /**
   * Creates a new object for the caller; objects are not taken from the pool.
   */
  public Object getCurrent()
  {
    // Both checks are needed: with no logger set, the debug line is skipped instead of failing on
    // a null reference.
    if (null != loggerService && loggerService.isEnabled(LogLevel.DEBUG))
    {
        loggerService.logDebugMessage("AbstractObjectPool.getObject() calling createNewObject()");
    }
    return createNewObject();
  }

  public void setCurrent(Object obj) throws Exception
  {
  }

  protected abstract Object createNewObject();

  protected void onObjectBorrowed(Object obj)
  {
  }

  protected void onObjectDestroyed(Object obj) throws Exception
  {
  }

  public int getCount()
  {
    return available.size();
  }

  public void reset()
  {
    available.clear();
  }
}
