/*
 * Three page orientations with codes 0 to 2, landscape at 0 and portrait at 1. fromInt and value()
 * convert between code and instance, and toString gives a readable label.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class PageOrientation
{
  public static final int _landscape = 0;
  public static final int _portrait = 1;
  public static final int _reverseLandscape = 2;
  
  public static final PageOrientation landscape = new PageOrientation(0);
  public static final PageOrientation portrait = new PageOrientation(1);
  public static final PageOrientation reverseLandscape = new PageOrientation(2);
  private final int value;
  
  private PageOrientation(int code)
  {
    this.value = code;
  }
  
  /**
   * Code 2 returns reverseLandscape. An unknown code calls Assert.assertTrue(false) and returns a
   * new instance whose toString is "?".
   */
  public static PageOrientation fromInt(int code)
  {
    switch (code) {
    case 0:  return landscape;
    case 1:  return portrait;
    case 2:  return reverseLandscape;
    }
    Assert.assertTrue(false);
    return new PageOrientation(code);
  }
  
  public int value()
  {
    return this.value;
  }
  
  public String toString()
  {
    switch (this.value) {
    case 0:  return "landscape";
    case 1:  return "portrait";
    // The label contains a space, unlike the constant name reverseLandscape.
    case 2:  return "reverse landscape";
    }
    return "?";
  }
}
