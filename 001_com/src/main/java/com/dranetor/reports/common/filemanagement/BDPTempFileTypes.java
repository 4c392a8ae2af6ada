package com.dranetor.reports.common.filemanagement;

/**
 * This class contains file types for all the existing BDP file points.
 *
 */
public final class BDPTempFileTypes {

  /**
   * Database batches.
   */
  public static final TempFileManager2.TempFileType DB_BATCHES = new TempFileManager2.TempFileType("db", "Database Batches", true);

  /**
   * Spilled database field values.
   */
  public static final TempFileManager2.TempFileType SPILLED_DB_FIELD_VALUES = new TempFileManager2.TempFileType("sdfv", "Spilled Database Field Values", true);

  /**
   * Database batch index.
   */
  public static final TempFileManager2.TempFileType DB_BATCH_INDEX = new TempFileManager2.TempFileType("dbi", "Database Batch Index", true);

  /**
   * Database temporary batch index.
   */
  public static final TempFileManager2.TempFileType DB_TEMP_BATCH_INDEX = new TempFileManager2.TempFileType("dtbi", "Database Temporary Batch Index", true);

  /**
   * Database bursting index values.
   */
  public static final TempFileManager2.TempFileType DB_BURSTING_INDEX_VALUES = new TempFileManager2.TempFileType("dbiv", "Database Bursting Index Values", true);

  /**
   * Database temporary bursting index values.
   */
  public static final TempFileManager2.TempFileType DB_TEMP_BURSTING_INDEX_VALUES = new TempFileManager2.TempFileType("dtbiv", "Database Temporary Bursting Index Values", true);

// ========================================================================================================================================

  /**
   * Formula batches.
   */
  public static final TempFileManager2.TempFileType FORMULA_BATCHES = new TempFileManager2.TempFileType("fb", "Formula Batches", true);

// ========================================================================================================================================

  /**
   * Data view sort index.
   */
  public static final TempFileManager2.TempFileType DATA_VIEW_SORT_INDEX = new TempFileManager2.TempFileType("dvsi", "Data View Sort Index", true);

// ========================================================================================================================================

  /**
   * Totaller.
   */
  public static final TempFileManager2.TempFileType TOTALLER = new TempFileManager2.TempFileType("tot", "Totaller", true);

// ========================================================================================================================================

  /**
   * Formula bursting index.
   */
  public static final TempFileManager2.TempFileType FORMULA_BURSTING_INDEX = new TempFileManager2.TempFileType("fbi", "Formula Bursting Index", true);

  /**
   * Formula temporary bursting index.
   */
  public static final TempFileManager2.TempFileType FORMULA_TEMP_BURSTING_INDEX = new TempFileManager2.TempFileType("ftbi", "Formula Temporary Bursting Index", true);

  /**
   * Formula bursting values.
   */
  public static final TempFileManager2.TempFileType FORMULA_BURSTING_VALUES = new TempFileManager2.TempFileType("fbv", "Formula Bursting Values", true);

  /**
   * Formula temporary bursting values.
   */
  public static final TempFileManager2.TempFileType FORMULA_TEMP_BURSTING_VALUES = new TempFileManager2.TempFileType("ftbv", "Formula Temporary Bursting Values", true);

  /**
   * Spilled formula field values.
   */
  public static final TempFileManager2.TempFileType SPILLED_FORMULA_FIELD_VALUES = new TempFileManager2.TempFileType("sffv", "Spilled Formula Field Values", false);


}
