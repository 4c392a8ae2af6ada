/*
 * Declares a mutable set of report options as paired getters and setters: mostly boolean switches,
 * plus integer record and batch counts, two strings, a ReportStyle and a ConvertDateTimeType.
 * Extending IClone lets a holder copy a whole option set at once instead of reading each property.
 * The interface imposes no ranges, defaults or call order; any such rules belong to
 * implementations.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.sdk.occa.report.definition.ReportStyle;
import com.jalrolor.sdk.occa.report.lib.IClone;

public abstract interface IReportOptions
  extends IClone
{
  public abstract boolean getEnablePushDownGroupBy();
  
  public abstract void setEnablePushDownGroupBy(boolean value);
  
  public abstract boolean getEnableSelectDistinctRecords();
  
  public abstract void setEnableSelectDistinctRecords(boolean value);
  
  public abstract boolean getCanSelectDistinctRecords();
  
  public abstract void setCanSelectDistinctRecords(boolean value);
  
  public abstract boolean getEnableUseCaseInsensitiveSQLData();
  
  public abstract void setEnableUseCaseInsensitiveSQLData(boolean value);
  
  public abstract boolean getCanSetTableLocation();
  
  public abstract void setCanSetTableLocation(boolean value);
  
  public abstract boolean getEnableSaveDataWithReport();
  
  public abstract void setEnableSaveDataWithReport(boolean value);
  
  public abstract boolean getEnableSaveSummariesWithReport();
  
  public abstract void setEnableSaveSummariesWithReport(boolean value);
  
  /**
   * The record and batch counts are plain ints with no declared bounds, so zero or negative values
   * pass the signature and their meaning is left to the implementation.
   */
  public abstract int getNumOfBrowsingRecords();
  
  public abstract void setNumOfBrowsingRecords(int value);
  
  /**
   * This record limit pairs with the ErrorOnMaxNumOfRecords flag declared further down; the
   * interface does not state how the two interact.
   */
  public abstract int getMaxNumOfRecords();
  
  public abstract void setMaxNumOfRecords(int value);
  
  public abstract boolean getEnableVerifyOnEveryPrint();
  
  public abstract void setEnableVerifyOnEveryPrint(boolean value);
  
  public abstract boolean getEnableUseDummyData();
  
  public abstract void setEnableUseDummyData(boolean value);
  
  public abstract boolean getEnableUseIndexForSpeed();
  
  public abstract void setEnableUseIndexForSpeed(boolean value);
  
  public abstract boolean getEnableAsyncQuery();
  
  public abstract void setEnableAsyncQuery(boolean value);
  
  public abstract boolean getEnableTranslateDOSStrings();
  
  public abstract void setEnableTranslateDOSStrings(boolean value);
  
  /**
   * For this option and for ErrorOnMaxNumOfRecords the setter is declared before the getter, which
   * has no effect on implementers.
   */
  public abstract void setEnableTranslateDOSMemos(boolean value);
  
  public abstract boolean getEnableTranslateDOSMemos();
  
  /**
   * The signature lets callers pass null to the string setters; the interface does not say whether
   * null and an empty string differ.
   */
  public abstract String getInitialDataContext();
  
  public abstract void setInitialDataContext(String value);
  
  public abstract String getInitialReportPartName();
  
  public abstract void setInitialReportPartName(String value);
  
  public abstract ReportStyle getReportStyle();
  
  public abstract void setReportStyle(ReportStyle value);
  
  public abstract int getRowsetBatchSize();
  
  public abstract void setRowsetBatchSize(int value);
  
  public abstract int getNumOfCachedBatches();
  
  public abstract void setNumOfCachedBatches(int value);
  
  /**
   * ConvertDateTimeType has no import, so it is the type of that name in this same package.
   */
  public abstract ConvertDateTimeType getConvertDateTimeType();
  
  public abstract void setConvertDateTimeType(ConvertDateTimeType value);
  
  public abstract boolean getRefreshCEProperties();
  
  public abstract void setRefreshCEProperties(boolean value);
  
  public abstract void setErrorOnMaxNumOfRecords(boolean value);
  
  public abstract boolean getErrorOnMaxNumOfRecords();
  
  public abstract boolean getConvertDBNullToDefault();
  
  public abstract void setConvertDBNullToDefault(boolean value);
  
  public abstract boolean getConvertOtherNullToDefault();
  
  public abstract void setConvertOtherNullToDefault(boolean value);
  
  public abstract boolean getShowAllHeadersOnDrillDown();
  
  public abstract void setShowAllHeadersOnDrillDown(boolean value);
}
