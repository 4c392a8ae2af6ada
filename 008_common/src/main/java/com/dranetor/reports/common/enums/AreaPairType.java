/*
 * Wraps the int codes 0 to 4 as five shared instances, with matching int constants that can serve
 * as switch labels. fromInt turns a stored code back into its shared instance, value() returns the
 * code, and toString gives a readable name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class AreaPairType
{
  public static final int _noArea = 0;
  public static final int _pageAreaPair = 1;
  public static final int _reportAreaPair = 2;
  public static final int _groupAreaPair = 3;
  public static final int _detailArea = 4;
  
  public static final AreaPairType noArea = new AreaPairType(0);
  public static final AreaPairType pageAreaPair = new AreaPairType(1);
  public static final AreaPairType reportAreaPair = new AreaPairType(2);
  public static final AreaPairType groupAreaPair = new AreaPairType(3);
  public static final AreaPairType detailArea = new AreaPairType(4);
  private final int value;
  
  private AreaPairType(int value)
  {
    this.value = value;
  }
  
  /**
   * A known code returns its shared constant, so == comparisons hold. Any other code reaches
   * Assert.assertTrue(false) and then gets a fresh instance carrying that code, which no constant
   * equals by reference.
   */
  public static AreaPairType fromInt(int value)
  {
    switch (value) {
    case 0:  return noArea;
    case 1:  return pageAreaPair;
    case 2:  return reportAreaPair;
    case 3:  return groupAreaPair;
    case 4:  return detailArea;
    }
    Assert.assertTrue(false);
    return new AreaPairType(value);
  }
  
  public int value()
  {
    return this.value;
  }
  
  public String toString()
  {
    switch (this.value) {
    case 0:  return "noArea";
    case 1:  return "pageAreaPair";
    case 2:  return "reportAreaPair";
    case 3:  return "groupAreaPair";
    case 4:  return "detailArea";
    }
    // Only an instance that fromInt built for an unknown code reaches this line.
    return "?";
  }
}
