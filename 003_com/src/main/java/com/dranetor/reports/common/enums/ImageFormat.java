/*
 * Gives each image format a distinct power-of-two code from 1 to 16; fromInt maps a code back
 * through EnumHelper.
 */
package com.dranetor.reports.common.enums;

public enum ImageFormat implements EnumValueProvider
{
  DIB(0x01),
  JPEG(0x02),
  WMF(0x04),
  EMF(0x08),
  PNG(0x10);
  
  private ImageFormat(int _value) { value = _value; }
  public int intValue() { return value; }
  
  public static ImageFormat fromInt(int value) { return EnumHelper.getValue(ImageFormat.class, value); }
  private final int value;
}
