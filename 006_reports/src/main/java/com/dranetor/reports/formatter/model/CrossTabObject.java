/*
 * Exposes a formatted crosstab as a pooled content object whose area formatting comes from its
 * CrossTabFormatter. bind clears the inherited state through reset and stores the formatter and
 * the crosstab definition. The area-object queries all report an empty container with no contained
 * or container-level objects. release clears the inherited state and both references.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.ContainerFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.CrossTabFormatter;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMCrossTabObject;
import com.dranetor.reports.reportdefinition.ChangeContext;

/** Properties implementation for formatted crosstab object. */
class CrossTabObject extends FormattedObjectAdapter implements IRCMCrossTabObject
{


  /** Formatter object for this crosstab. */
  private CrossTabFormatter formatObject;

  /**
   * Crosstab definition from the report definition.
   */
  private ChangeContext crossTabDefinition;

  /**
   * Taken from the ObjectFactory singleton at construction and kept for the lifetime of the
   * instance.
   */
  private final CrossTabObject.Pool pool;

  private CrossTabObject()
  {
    formatObject = null;
    crossTabDefinition = null;
    pool = ObjectFactory.getInstance().getCrossTabObjectPool();
  }


  CrossTabObject bind(CrossTabFormatter formatObject, ChangeContext context)
  {
    // Clears the state inherited from the adapter first, so a reused instance starts fresh before
    // the new formatter is stored.
    super.reset();
    this.formatObject = formatObject;
    this.crossTabDefinition = context;
    return this;
  }


  /**
   * @see com.dranetor.reports.formatter.model.FormattedObjectAdapter#createAreaFormat()
   */
  protected ContainerFormatter createAreaFormat()
  {
    // The base adapter uses this formatter for its area format, so the crosstab formatter doubles
    // as the container formatter.
    return formatObject;
  }

  /** @see IRCMAreaObject#getContainedObjectCount() */
  public int getContainedObjectCount() throws CrystalException
  {
    // Reports an empty container, so callers iterating from 0 to count minus 1 never reach
    // getContainedObject.
    return 0;
  }

  /** @see IRCMAreaObject#getContainedObject(int) */
  public IRCMContentObject getContainedObject(int index) throws CrystalException
  {
    return null;
  }

  /** @see IRCMAreaObject#getContainerLevelObjectCount() */
  public int getContainerLevelObjectCount() throws CrystalException
  {
    return 0;
  }

  /**
   * @see IRCMAreaObject#getContainerLevelObject(int)
   */
  public IRCMContentObject getContainerLevelObject(int objIndex)
          throws CrystalException
  {
    return null;
  }

  protected void release()
  {
    super.release();
    crossTabDefinition = null;
    formatObject = null;
  }

  static class Pool extends ObjectPool
  {
    void release(CrossTabObject object)
    {
      super.release(object);
    }

    CrossTabObject get()
    {
      return (CrossTabObject)super.acquire();
    }

    protected PooledObject create()
    {
      return new CrossTabObject();
    }
  }
}
