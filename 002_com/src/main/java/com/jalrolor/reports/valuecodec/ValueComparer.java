package com.jalrolor.reports.valuecodec;

import java.util.Comparator;

/**
 * Compares two values
 */

public interface ValueComparer
{

  /**
   * Compare this value object to the one we're given. The bwCompare logic is used to decide how to compare.
   */
  public int compareWith(Object rightObj, Comparator bwCompare);

}
