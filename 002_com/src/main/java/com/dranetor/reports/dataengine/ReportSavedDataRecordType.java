/*
 * Defines integer record type codes for saved data streams, mostly as start and end pairs for each
 * kind of record. ReportParameters uses the 6210 and 6211 pair to bracket its stream section when
 * storing and loading.
 */
package com.dranetor.reports.dataengine;

/**
 * Holds only constants and cannot be instantiated.
 */
public class ReportSavedDataRecordType
{
    /**
     * The first block runs from 6000 to 6021 without gaps. Each start code is even, and its end
     * code is the next number.
     */
    public static final int SavedDataStreamStartRecord = 6000;
    public static final int SavedDataStreamEndRecord = 6001;
    public static final int RDPProcessingStateStartRecord = 6002;
    public static final int RDPProcessingStateEndRecord = 6003;
    public static final int RDPFieldOffsetManagerStartRecord = 6004;
    public static final int RDPFieldOffsetManagerEndRecord = 6005;
    public static final int FieldItemRecord = 6006;
    public static final int FieldOffsetItemRecord = 6007;
    public static final int FormulaFieldOffsetRecord = 6008;
    public static final int PrintTimeFormulaOffsetsStartRecord = 6009;
    public static final int PrintTimeFormulaOffsetsEndRecord = 6010;
    public static final int PrintTimeSpecialVarFieldOffsetRecord = 6011;
    public static final int CrosstabInfoCollectionStartRecord = 6012;
    public static final int CrosstabInfoCollectionEndRecord = 6013;
    public static final int CrosstabInfoStartRecord = 6014;
    public static final int CrosstabInfoEndRecord = 6015;
    public static final int AnalysisObjectInfoCollectionStartRecord = 6016;
    public static final int AnalysisObjectInfoCollectionEndRecord = 6017;
    public static final int AnalysisObjectInfoStartRecord = 6018;
    public static final int AnalysisObjectInfoEndRecord = 6019;
    public static final int GroupInfoStartRecord = 6020;
    public static final int GroupInfoEndRecord = 6021;
    /**
     * Codes jump from 6021 to 6200, so new codes for the first block fit in between without
     * colliding.
     */
    public static final int DynamicGraphicInstanceIndexRecord = 6200;
    public static final int DynamicGraphicInstanceManagerRecord = 6201;
    public static final int DynamicGraphicInstanceIndicesStartRecord = 6202;
    public static final int DynamicGraphicInstanceIndicesEndRecord = 6203;
    /**
     * ReportParameters.store and load use this code to open the section and the next one, 6211, to
     * close it. Both are checked against SavedDataSchema.currentSavedDataSchema.
     */
    public static final int ReportParametersStartRecord = 6210;
    public static final int ReportParametersEndRecord = 6211;
    /**
     * These follow the report parameter pair in sequence up to 6214.
     */
    public static final int DataSourceParametersStartRecord = 6212;
    public static final int DataSourceParametersEndRecord = 6213;
    public static final int DrillDownParametersRecord = 6214;
    /**
     * A new block starts at 6300, and its start and end pair sit at 6300 and 6301.
     */
    public static final int ReportDataSourceStartRecord = 6300;
    public static final int ReportDataSourceEndRecord = 6301;
    public static final int ReportDataSourceSubreportListRecord = 6302;
    public static final int AbstractDataSourceStartRecord = 6303;
    /**
     * This block runs from 6400 to 6424. Apart from the three single records at 6402, 6411 and
     * 6416, it consists of start and end pairs.
     */
    public static final int ESDGridManagerStartRecord = 6400;
    public static final int ESDGridManagerEndRecord = 6401;
    public static final int ESDGridKeyRecord = 6402;
    public static final int ESDGridValueBaseStartRecord = 6403;
    public static final int ESDGridValueBaseEndRecord = 6404;
    public static final int ESDMapGridStartRecord = 6405;
    public static final int ESDMapGridEndRecord = 6406;
    public static final int ESDChartGridStartRecord = 6407;
    public static final int ESDChartGridEndRecord = 6408;
    public static final int ESDGridsStartRecord = 6409;
    public static final int ESDGridsEndRecord = 6410;
    public static final int ESDGridCellsRecord = 6411;
    public static final int ESDChartInstanceStartRecord = 6412;
    public static final int ESDChartInstanceEndRecord = 6413;
    public static final int ESDGeosetStartRecord = 6414;
    public static final int ESDGeosetEndRecord = 6415;
    public static final int ESDObjectInstanceKeyRecord = 6416;
    public static final int ESDMapInstanceStartRecord = 6417;
    public static final int ESDMapInstanceEndRecord = 6418;
    public static final int ESDMapLayerRecord = 6419;
    public static final int ESDMapCoordSysRecord = 6420;
    public static final int ESDObjectInstanceManagerStartRecord = 6421;
    public static final int ESDObjectInstanceManagerEndRecord = 6422;
    public static final int ESDObjectInstancesStartRecord = 6423;
    public static final int ESDObjectInstancesEndRecord = 6424;
    /**
     * These use 6500 and 6501 as a pair, and 6520 stands apart from them.
     */
    public static final int QDSMStartRecord = 6500;
    public static final int QDSMEndRecord = 6501;
    public static final int ESDQueryRecord = 6520;
    /**
     * The last block runs from 6600 to 6605 in three start and end pairs.
     */
    public static final int DataSourceManagerStartRecord = 6600;
    public static final int DataSourceManagerEndRecord = 6601;
    public static final int DSManagerCoordinatorDefinitionStartRecord = 6602;
    public static final int DSManagerCoordinatorDefinitionEndRecord = 6603;
    public static final int DSManagerCoordinatorSavedDataStartRecord = 6604;
    public static final int DSManagerCoordinatorSavedDataEndRecord = 6605;
    
    /**
     * Every code listed in this class is below this value.
     */
    private static final int RecordTypeLastRecord = 7999;
    
    /**
     * Private so that the class is used only through its static fields.
     */
    private  ReportSavedDataRecordType()
    {
    }
}
