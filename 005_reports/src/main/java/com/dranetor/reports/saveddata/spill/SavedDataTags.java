/*
 * Integer constants for saved data records, with no behavior of their own. Many names share a
 * value, so a value read back cannot tell those names apart. Each name is its own literal, so
 * editing one breaks its equality with the others.
 */
package com.dranetor.reports.saveddata.spill;

/**
 * Constants used for saved data records.
 */
public final class SavedDataTags
{
   // ------------- Const Definitions

   public static final int RECORD_HEADER = 1793;
   public static final int RECORD_LENGTH = 1793;
   public static final int RECORD_INDEX = 1793;

   /**
    * FieldInfo.read treats a record version of 1794 or more as holding a 4-byte field index, and a
    * lower version as holding a 2-byte one.
    */
   public static final int RECORD_BODY = 1794;
   public static final int RECORD_OFFSET = 1794;

   public static final int RECORD_COUNT = 1793;

   public static final int SORT_ORDER_TAG = 1794;
   public static final int SORT_FIELD_TAG = 1794;

   public static final int BATCH_TABLE_TAG = 4097;
   public static final int BATCH_RANGE_TAG = 4097;

   /**
    * All eight names in this run share 2304.
    */
   public static final int FIELD_VALUE_TAG = 2304;
   public static final int ACTIVE_BATCH_TAG = 2304;
   public static final int FIELD_FORMAT_TAG = 2304;
   public static final int FIELD_KEY_TAG = 2304;
   public static final int FIELD_LIST_TAG = 2304;
   public static final int FIELD_BLOCK_TAG = 2304;
   public static final int HAS_DATA_TAG = 2304;
   public static final int DESCRIPTOR_TAG = 2304;
   public static final int MAX_BATCH_SIZE_TAG = 2048;
   /**
    * DataViewIndex.readBatchData passes this same value, 2049, to loadRecord.
    */
   public static final int SPILL_TAG = 2049;
   public static final int BATCH_INDEX_TAG = 2049;

   // Record filter tags

   public static final int FILTER_HEADER_TAG = 1793;
   public static final int FILTER_BODY_TAG = 1794;
   /**
    * This is the only constant in the class with the value 1795.
    */
   public static final int FILTER_END_TAG = 1795;

   public static final int FILTER_FLAG_TAG = 2304;
   public static final int FILTER_VALUE_TAG = 2304;

   // Version Tags
   public static final int VERSION_TAG = 1793;
   public static final int VERSION_BODY_TAG = 1794;
   public static final int VERSION_END_TAG = 1794;

}
