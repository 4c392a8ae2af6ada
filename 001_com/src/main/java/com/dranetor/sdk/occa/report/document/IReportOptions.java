/*
 * Contract for a cloneable set of report-wide options. It is declared only as get/set pairs: a
 * report style, a zoom mode and a date-time conversion type, two initial-selection strings, many
 * boolean switches, and several int counts and sizes. Boolean getters use a get prefix rather than
 * is. The interface fixes no defaults, no ranges and no links between settings, so all of that is
 * left to implementations.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.definition.ZoomMode;
import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * Extending IClone puts every options object under the same cloning contract as the other
 * cloneable document parts, such as summary info and repository logon info.
 */
public interface IReportOptions extends IClone {
    ReportStyle getReportStyle();

    void setReportStyle( ReportStyle reportStyle );

    String getInitialReportPartName();

    void setInitialReportPartName( String initialReportPartName );

    String getInitialDataContext();

    void setInitialDataContext( String initialDataContext );

    ConvertDateTimeType getConvertDateTimeType();

    void setConvertDateTimeType( ConvertDateTimeType convertDateTimeType );

    boolean getCanSetTableLocation();

    void setCanSetTableLocation( boolean canSetTableLocation);

    /**
     * The Enable and Can forms for select-distinct records are declared as two independent
     * properties, and nothing at this level ties one to the other.
     */
    boolean getEnableSelectDistinctRecords();

    void setEnableSelectDistinctRecords( boolean enable);

    boolean getCanSelectDistinctRecords();

    void setCanSelectDistinctRecords( boolean canSelectDistinctRecords);

    boolean getEnableTranslateDOSStrings();

    void setEnableTranslateDOSStrings( boolean enable);

    boolean getEnableUseDummyData();

    void setEnableUseDummyData( boolean enable);

    boolean getEnableSaveDataWithReport();

    void setEnableSaveDataWithReport( boolean enable);

    boolean getEnableSaveSummariesWithReport();

    void setEnableSaveSummariesWithReport( boolean enable);

    boolean getEnableVerifyOnEveryPrint();

    void setEnableVerifyOnEveryPrint( boolean enable );

    /**
     * The int counts and sizes in this interface carry no declared range, so zero or negative
     * values are not rejected here.
     */
    int getNumOfBrowsingRecords();

    void setNumOfBrowsingRecords( int numOfBrowsingRecords );

    int getMaxNumOfRecords();

    void setMaxNumOfRecords( int maxNumOfRecords );

    int getRowsetBatchSize();

    void setRowsetBatchSize( int rowsetBatchSize );

    boolean getEnablePushDownGroupBy();

    void setEnablePushDownGroupBy( boolean enable);

    boolean getEnableAsyncQuery();

    void setEnableAsyncQuery( boolean enable);

    boolean getEnableUseIndexForSpeed();

    void setEnableUseIndexForSpeed( boolean enable);

    boolean getEnableUseCaseInsensitiveSQLData();

    void setEnableUseCaseInsensitiveSQLData( boolean enable);

    boolean getEnableTranslateDOSMemos();

    void setEnableTranslateDOSMemos( boolean enable);

    int getNumOfCachedBatches();

    void setNumOfCachedBatches( int numOfCachedBatches);

    boolean getRefreshCEProperties();

    void setRefreshCEProperties( boolean refreshCEProperties);

    /**
     * This flag is declared apart from the max record count and is set independently of it.
     */
    boolean getErrorOnMaxNumOfRecords();

    void setErrorOnMaxNumOfRecords( boolean errorOnMaxNumOfRecords);

    boolean getConvertDBNullToDefault();

    void setConvertDBNullToDefault( boolean convertDBNullToDefault);

    boolean getConvertOtherNullToDefault();

    void setConvertOtherNullToDefault( boolean convertOtherNullToDefault);

    boolean getShowAllHeadersOnDrillDown();

    void setShowAllHeadersOnDrillDown( boolean showAllHeadersOnDrillDown);

    boolean getVerifyStoredProcOnFirstRefresh();

    void setVerifyStoredProcOnFirstRefresh( boolean verifyStoredProcOnFirstRefresh);

    boolean getRespectKeepGroupTogetherOnFirstPage();

    void setRespectKeepGroupTogetherOnFirstPage( boolean respectKeepGroupTogetherOnFirstPage);

    boolean getSuppressPrintingIfNoRecords();

    void setSuppressPrintingIfNoRecords( boolean suppressPrintingIfNoRecords);

    boolean getCreateGroupTree();

    void setCreateGroupTree( boolean createGroupTree);

    /**
     * ZoomMode, like ReportStyle, comes from the definition package, while ConvertDateTimeType
     * belongs to this package.
     */
    ZoomMode getZoomMode();

    void setZoomMode( ZoomMode zoomMode);
}
