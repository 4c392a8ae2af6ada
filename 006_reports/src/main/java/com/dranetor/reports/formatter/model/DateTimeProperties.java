/*
 * Answers date-time order and separator queries for the record content model by passing them to a
 * bound DateTimeFormat. Instances are pooled: acquire, bind, query and then release, which clears
 * the format and returns the object; queries outside that window fail on the null reference.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeProperties;
import com.dranetor.reports.reportdefinition.DateTimeFormat;

/**
 * Object to describe the time formatting requested for a field.
 *
 */
final class DateTimeProperties extends PooledObject implements IRCMDateTimeProperties
{

  /**
   * Time format properties.
   */
  private DateTimeFormat dateTimeFormat = null;

  private final DateTimeProperties.Pool pool;
  private DateTimeProperties()
  {
    dateTimeFormat = null;
    pool = ObjectFactory.getInstance().getDateTimePropertiesPool();
  }


  /**
   * Stores the reference as it is and returns this, for chaining after Pool.get.
   */
  DateTimeProperties bind(DateTimeFormat dateTimeFormat)
  {
    this.dateTimeFormat = dateTimeFormat;
    return this;
  }

  /**
   * @see IRCMDateTimeProperties#dateTimeOrder()
   * @see DateTimeOrder
   */
  public DateTimeOrder dateTimeOrder()
  {
    return dateTimeFormat.getDateTimeOrder();
  }

  /** @see IRCMDateTimeProperties#separator() */
  public String separator()
  {
    return dateTimeFormat.getSeparator();
  }

  /**
   * @see com.dranetor.reports.formatter.model.PooledObject#release()
   */
  protected void release()
  {
    // Clearing the reference first means a pooled instance carries no stale format.
    dateTimeFormat = null;
    pool.release(this);
  }

  static class Pool extends ObjectPool
  {
    void release(DateTimeProperties object)
    {
      super.release(object);
    }
    DateTimeProperties get()
    {
      return (DateTimeProperties)super.acquire();
    }

    protected PooledObject create()
    {
      return new DateTimeProperties();
    }
  }
}
