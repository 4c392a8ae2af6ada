/*
 * Settings a serializer shares with its XMLWriter and its load handler. Both flags start false and
 * the time zone starts null.
 */
package com.jalrolor.xml.serialization;

import java.util.TimeZone;

public class SaveOption
{
  private boolean excludeNullObjects = false;
  private boolean skipWritingIdenticalObject = false;
  /**
   * When set, the load handler puts its ID into each frame's properties under
   * CLIENT_TIMEZONE_DESP.
   */
  private TimeZone timeZone = null;
  
  public SaveOption() {}
  
  public boolean isExcludeNullObjects()
  {
    return excludeNullObjects;
  }
  
  public boolean isSkipWritingIdenticalObject()
  {
    return skipWritingIdenticalObject;
  }
  
  public TimeZone getTimeZone()
  {
    return timeZone;
  }
  
  public void setExcludeNullObjects(boolean newExcludeNullObjects)
  {
    excludeNullObjects = newExcludeNullObjects;
  }
  
  public void setSkipWritingIdenticalObject(boolean newSkipWritingIdenticalObject)
  {
    skipWritingIdenticalObject = newSkipWritingIdenticalObject;
  }
  
  public void setTimeZone(TimeZone newTimeZone)
  {
    timeZone = newTimeZone;
  }
}
