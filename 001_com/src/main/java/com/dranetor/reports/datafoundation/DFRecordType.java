/*
 * Holds integer record-type codes as public constants, each named after its own value; the class
 * has no state or methods, only these fixed codes.
 */
package com.dranetor.reports.datafoundation;

public class DFRecordType
{
  public static final int RECORD_TYPE_3072 = 3072;
  public static final int RECORD_TYPE_1000 = 1000;
  public static final int RECORD_TYPE_1001 = 1001;
  public static final int RECORD_TYPE_1002 = 1002;
  public static final int RECORD_TYPE_1003 = 1003;
  public static final int RECORD_TYPE_1004 = 1004;
  public static final int RECORD_TYPE_1005 = 1005;
  public static final int RECORD_TYPE_1006 = 1006;
  public static final int RECORD_TYPE_1007 = 1007;
}
