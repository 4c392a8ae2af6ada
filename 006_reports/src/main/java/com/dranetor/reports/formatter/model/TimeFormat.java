/*
 * Pooled read-through view of a TimeFieldProperties: bind attaches the properties, the accessors
 * return the time base, AM/PM, hour, minute and second settings and the pattern strings from them,
 * and release clears the binding and returns the object to TimeFormatPool.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.enums.AmPmType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.recordcontentmodel.IRCMTimeProperties;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;

final class TimeFormat extends PooledObject implements IRCMTimeProperties {
  private TimeFieldProperties timeDefinition = null;
  private final TimeFormatPool pool;


  /**
   * Private so instances come only from TimeFormatPool.create, with the pool taken once from the
   * ModelFactory singleton.
   */
  private TimeFormat() {
    this.pool = ModelFactory.instance().timeFormatPool();
  }

  /**
   * Every accessor dereferences the bound properties, so they must be called between bind and
   * release.
   */
  TimeFormat bind(TimeFieldProperties format) {
    this.timeDefinition = format;
    return this;
  }


  public TimeBase timeBase() {
    return timeDefinition.getTimeBase();
  }

  public AmPmType AMPMType() {
    return timeDefinition.getAmPMType();
  }

  public HourType hourType() {
    return timeDefinition.getHourType();
  }

  public MinuteType minuteType() {
    return timeDefinition.getMinuteType();
  }

  public SecondType secondType() {
    return timeDefinition.getSecondType();
  }

  public String PMString() {
    return timeDefinition.getMinutePattern();
  }

  public String AMString() {
    return timeDefinition.getHourPattern();
  }

  public String minuteSecondSeparator() {
    return timeDefinition.getSecondPattern();
  }

  public String hourMinuteSeparator() {
    return timeDefinition.getAmPmPattern();
  }


  /**
   * The reference is cleared before recycling so the pooled instance does not keep the last
   * report's time properties.
   */
  protected void release() {
    this.timeDefinition = null;
    this.pool.recycle(this);
  }


  static class TimeFormatPool extends ObjectPool {
    TimeFormat borrow() {
      return (TimeFormat) super.acquire();
    }

    void recycle(TimeFormat item) {
      super.release(item);
    }

    protected PooledObject create() {
      return new TimeFormat();
    }
  }
}
