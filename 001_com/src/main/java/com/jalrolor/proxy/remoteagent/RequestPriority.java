/*
 * A closed set of three priority levels, MIN (1), NORMAL (5) and MAX (10), each a single shared
 * instance because the constructor is private, so two priorities can be compared with ==.
 */
package com.jalrolor.proxy.remoteagent;

public final class RequestPriority
{
  public static final int MAX_VALUE = 10;
  public static final int NORMAL_VALUE = 5;
  public static final int MIN_VALUE = 1;
  public static final RequestPriority MAX = new RequestPriority(10);
  public static final RequestPriority NORMAL = new RequestPriority(5);
  public static final RequestPriority MIN = new RequestPriority(1);
  private int _value = 5;
  
  private RequestPriority(int value)
  {
    _value = value;
  }
  
  /**
   * Accepts only 1, 5 and 10 and returns the shared instance; any other value, such as 3, throws
   * IndexOutOfBoundsException.
   */
  public static final RequestPriority fromValue(int value)
  {
    switch (value)
    {
    case 1: 
      return MIN;
    case 5: 
      return NORMAL;
    case 10: 
      return MAX;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (_value)
    {
    case 10: 
      return "Max";
    case 5: 
      return "Normal";
    case 1: 
      return "Min";
    }
    return null;
  }
  
  public int getValue()
  {
    return _value;
  }
}
