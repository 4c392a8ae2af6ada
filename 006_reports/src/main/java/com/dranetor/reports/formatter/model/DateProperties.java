/*
 * Answers date-format queries for the record content model by reading them from a bound
 * DateFormatProperties. Instances come from an ObjectFactory pool: get and then bind supply the
 * definition, every query method passes straight through to it, and release clears the reference
 * and gives the instance back to the pool. Queries made before bind or after release find a null
 * definition and fail with a NullPointerException.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.dateformat.DefaultFormatType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.recordcontentmodel.IRCMDateProperties;
import com.dranetor.reports.reportdefinition.DateFormatProperties;

/**
 * Object to handler formatting requests for Date values.
 */
public class DateProperties extends PooledObject implements IRCMDateProperties
{

  /**
   * Date format properties
   */
  private DateFormatProperties dateFormat = null;

  /**
   * The pool this instance returns to, fixed when the object is built.
   */
  private final DateProperties.Pool pool;

  /**
   * Private, so only Pool.create can construct instances.
   */
  private DateProperties()
  {
    dateFormat = null;
    pool = ObjectFactory.getInstance().getDatePropertiesPool();
  }
  /**
   * Returns this so a pooled instance can be acquired and bound in one expression; the reference
   * is stored as it is, so the queries read the definition object itself.
   */
  DateProperties bind(DateFormatProperties dateFormat)
  {
    this.dateFormat = dateFormat;
    return this;
  }

  /**
   * @see IRCMDateProperties#defaultFormatType()
   * @see DefaultFormatType
   */
  public DefaultFormatType defaultFormatType()
  {
    // The enum values returned are the ones the definition holds, because this object adds no
    // defaults or conversion of its own.
    return dateFormat.getDefaultFormatType();
  }

  /**
   * @see IRCMDateProperties#dateOrder()
   * @see DateOrder
   */
  public DateOrder dateOrder()
  {
    return dateFormat.getDateOrder();
  }

  /**
   * @see IRCMDateProperties#yearType()
   * @see YearType
   */
  public YearType yearType()
  {
    return dateFormat.getYearType();
  }

  /**
   * @see IRCMDateProperties#monthType()
   * @see MonthType
   */
  public MonthType monthType()
  {
    return dateFormat.getMonthType();
  }

  /**
   * @see IRCMDateProperties#dayType()
   * @see DayType
   */
  public DayType dayType()
  {
    return dateFormat.getDayType();
  }

  /**
   * @see IRCMDateProperties#dayOfWeekType()
   * @see DayOfWeekType
   */
  public DayOfWeekType dayOfWeekType()
  {
    return dateFormat.getDayOfWeekType();
  }

  /**
   * @see IRCMDateProperties#dayOfWeekPosition()
   * @see DayOfWeekPosition
   */
  public DayOfWeekPosition dayOfWeekPosition()
  {
    return dateFormat.getDayOfWeekPosition();
  }

  /**
   * @see IRCMDateProperties#dayOfWeekEnclosure()
   * @see DayOfWeekEnclosure
   */
  public DayOfWeekEnclosure dayOfWeekEnclosure()
  {
    return dateFormat.getDayOfWeekEnclosure();
  }

  /**
   * @see IRCMDateProperties#eraType()
   * @see EraType
   */
  public EraType eraType()
  {
    return dateFormat.getEraType();
  }

  /**
   * @see IRCMDateProperties#calendarType()
   * @see CalendarType
   */
  public CalendarType calendarType()
  {
    return dateFormat.getCalendarType();
  }

  /**
   * @see IRCMDateProperties#zeroSeparator()
   */
  public String zeroSeparator()
  {
    // The separator queries return the definition's strings unchanged.
    return dateFormat.getZeroSeparator();
  }
  /**
   * @see IRCMDateProperties#firstSeparator()
   */
  public String firstSeparator()
  {
    return dateFormat.getFirstSeparator();
  }
  /**
   * @see IRCMDateProperties#secondSeparator()
   */
  public String secondSeparator()
  {
    return dateFormat.getSecondSeparator();
  }
  /**
   * @see IRCMDateProperties#thirdSeparator()
   */
  public String thirdSeparator()
  {
    return dateFormat.getThirdSeparator();
  }


  /**
   * @see IRCMDateProperties#dayOfWeekSeparator()
   */
  public String dayOfWeekSeparator()
  {
    return dateFormat.getDayOfWeekSeparator();
  }

  /**
   * @see com.dranetor.reports.formatter.model.PooledObject#release()
   */
  protected void release()
  {
    // Clears the reference before pooling, so the released instance holds no definition until the
    // next bind.
    dateFormat = null;
    pool.release(this);
  }


  static class Pool extends ObjectPool
  {
    void release(DateProperties object)
    {
      super.release(object);
    }

    DateProperties get()
    {
      return (DateProperties)super.acquire();
    }

    /**
     * Called by the pool to make new instances.
     */
    protected PooledObject create()
    {
      return new DateProperties();
    }
  }

}
