/*
 * Orders CrystalValue objects with nulls first; two non-null values are compared by the left
 * value's compareTo, which receives the comparator given at construction.
 */
package com.jalrolor.reports.valuecodec;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.Comparator;

/*
 * Compares two CrystalValue objects by invoking their compareTo methods; null sorts first
 */

public class CrystalValueComparator implements Comparator
{
  private Comparator comparator = null;
  private CrystalValueComparator() {}

  public CrystalValueComparator(Comparator comparator)
  {
    this.comparator = comparator;
  }

  public int compare(Object o1, Object o2)
  {
    // Arguments that are not CrystalValue fail here with ClassCastException.
    CrystalValue left  = (CrystalValue)o1;
    CrystalValue right = (CrystalValue)o2;

    if(left == null)
      return (right == null) ? 0 : -1;
    else if(right == null)
      return 1;

    return left.compareTo(right, comparator);
  }

}
