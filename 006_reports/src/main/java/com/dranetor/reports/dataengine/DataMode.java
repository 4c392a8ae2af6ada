package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;

/**
 * The view context of a data processor: the value it is positioned under.
 */
public class DataMode
{
  /**
   * Default context whose value is the empty value.
   */
  public static final DataMode DEFAULT = new DataMode( GroupPath.ROOT_GROUP_PATH );

  private final GroupPath value;

  /**
   * Create a new view context
   * @param value the context value, null - the empty value
   */
  public DataMode(GroupPath value)
  {
    // A null value is stored as the empty value, so value is never null. equals, hashCode and
    // hasParent rely on that.
    this.value = (value != null) ? value : GroupPath.ROOT_GROUP_PATH;
  }

  public boolean equals( Object obj )
  {
    if (obj == this)
    {
      return true;
    }
    else if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }

    DataMode that = (DataMode) obj;
    return this.value.equals( that.value );
  }

  public int hashCode()
  {
    return value.hashCode();
  }

  public String toString()
  {
    return "ViewContext (" + value.toString() + ")";
  }

  public GroupPath getValue()
  {
    return value;
  }

  public boolean hasParent()
  {
    // Only a context value with depth above zero has a parent.
    return value.getGroupLevel() > 0;
  }
}
