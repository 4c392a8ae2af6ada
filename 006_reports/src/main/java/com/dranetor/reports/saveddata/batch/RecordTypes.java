/*
 * Integer record-version constants; many names share a value, such as every VERSION_0900 name
 * being 2304. CellFormat uses the literal 1794, the value of the VERSION_0702 names, when writing
 * a record and when checking a record's version.
 */
package com.dranetor.reports.saveddata.batch;

public final class RecordTypes {
   /**
    * The VERSION_0701 names all equal 1793, one below the VERSION_0702 value.
    */
   public static final int VERSION_0701_1 = 1793;
   public static final int VERSION_0701_2 = 1793;
   public static final int VERSION_0701_3 = 1793;
   public static final int VERSION_0702_1 = 1794;
   public static final int VERSION_0702_2 = 1794;
   public static final int VERSION_0701_4 = 1793;
   public static final int VERSION_0702_3 = 1794;
   public static final int VERSION_0702_4 = 1794;
   public static final int VERSION_1001_1 = 4097;
   public static final int VERSION_1001_2 = 4097;
   public static final int VERSION_0900_1 = 2304;
   public static final int VERSION_0900_2 = 2304;
   public static final int VERSION_0900_3 = 2304;
   public static final int VERSION_0900_4 = 2304;
   public static final int VERSION_0900_5 = 2304;
   public static final int VERSION_0900_6 = 2304;
   public static final int VERSION_0900_7 = 2304;
   public static final int VERSION_0900_8 = 2304;
   public static final int VERSION_0800_1 = 2048;
   public static final int VERSION_0801_1 = 2049;
   public static final int VERSION_0801_2 = 2049;
   public static final int VERSION_0800_2 = 2048;
   public static final int VERSION_0800_3 = 2048;
   public static final int VERSION_0701_5 = 1793;
   public static final int VERSION_0702_5 = 1794;
   public static final int VERSION_0703 = 1795;
   public static final int VERSION_0900_9 = 2304;
   public static final int VERSION_0900_10 = 2304;
   public static final int VERSION_0701_6 = 1793;
   public static final int VERSION_0702_6 = 1794;
   public static final int VERSION_0702_7 = 1794;
}
