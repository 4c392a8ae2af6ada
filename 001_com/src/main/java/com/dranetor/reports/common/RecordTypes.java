/*
 * Collects int record type codes as named constants, each named after its own value. The private
 * constructor blocks instantiation, so the class only holds static values that other code reads.
 */
package com.dranetor.reports.common;

/**
 * RecordTypes declares record type constants.
 */
public class RecordTypes
{
  //ctor
  private RecordTypes() {}

  //record types.
  public static final int TYPE_100 = 100;

  public static final int TYPE_101 = 101;
  public static final int TYPE_65535 = 65535;

  public static final int TYPE_1792 = 1792;

  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;
  public static final int TYPE_9 = 9;
}
