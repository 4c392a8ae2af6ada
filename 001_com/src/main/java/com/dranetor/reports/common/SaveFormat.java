/*
 * Defines int save-format flags and a typed SaveFormat wrapper for each nonzero flag. The
 * constructor is private, so the five static instances are the only SaveFormat objects, and
 * value() returns the wrapped int.
 */
package com.dranetor.reports.common;

public final class SaveFormat
{

  /**
   * Each nonzero constant is a single distinct bit; NONE has no instance and only serves as the
   * field's starting value.
   */
  public static final int NONE         = 0x0;
  public static final int TEXT         = 0x1;
  public static final int BINARY       = 0x2;
  public static final int FORMAT_65536 = 0x10000;
  public static final int FORMAT_131072= 0x20000;
  public static final int FORMAT_262144= 0x40000;

  public static final SaveFormat TEXT_FORMAT = new SaveFormat(TEXT);
  public static final SaveFormat BINARY_FORMAT = new SaveFormat(BINARY);
  public static final SaveFormat FORMAT_FLAG_65536 = new SaveFormat(FORMAT_65536);
  public static final SaveFormat FORMAT_FLAG_131072= new SaveFormat(FORMAT_131072);
  public static final SaveFormat FORMAT_FLAG_262144 = new SaveFormat(FORMAT_262144);


  private int value = NONE;

  private SaveFormat(int value){
    this.value = value;
  }

  public int  value(){ return value; }
}
