/*
 * Defines the optional report features as int codes 0 to 16, with one shared ReportFeature
 * instance per code in the style of a type-safe enum. Callers holding a raw code can check it with
 * isValidCode, turn it into the shared instance with fromCode, and read it back with getCode;
 * toString gives the constant's name. Adding a feature means changing the int constants, the typed
 * instances, both switch statements and featureCount together. Codes outside the range reach
 * Assert, so what happens then depends on how Assert behaves.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

/**
 *
 * Optional report features, each identified by an integer code.
 *
 */
public class ReportFeature
{
    /**
     * The codes run 0 to 16 with no gaps and serve as switch labels. A code with no matching typed
     * instance, fromCode case and toString case falls through to the assertions.
     */
    public static final int vbSyntaxFormula = 0;

    public static final int sqlExpressionField = 1;

    public static final int readOnlyObjectFormatProperty = 2;
    public static final int lockSizePositionObjectFormatProperty = 3;

    public static final int texturePictureChart = 4;
    public static final int crosstabOrGroupChart = 5;
    public static final int dataConnection = 6;

    public static final int mapObject = 7;
    public static final int oleObject = 8;

    public static final int subreportReImport = 9;

    public static final int alert = 10;

    public static final int dcp = 11;

    public static final int originalOrderGroupGrouping = 12;

    public static final int commandTable = 13;

    public static final int repositoryObject = 14;

    public static final int conditionalFormattingFormulaInEmbeddedFields = 15;

    public static final int readOnlyReport = 16;

    /**
     * This is a count of all the report feature types defined above.
     */
    public static final int featureCount = 17;

    /**
     * Maximum number of features - just an alias for featureCount.
     */
    public static final int featureLimit = featureCount;


    /**
     * One instance per code is created when the class loads. fromCode returns these same objects,
     * so instances obtained from it for valid codes can be compared with ==.
     */
    public static final ReportFeature vbSyntaxFormulaType = new ReportFeature(ReportFeature.vbSyntaxFormula);
    public static final ReportFeature sqlExpressionFieldType = new ReportFeature(ReportFeature.sqlExpressionField);
    public static final ReportFeature readOnlyObjectFormatPropertyType = new ReportFeature(ReportFeature.readOnlyObjectFormatProperty);
    public static final ReportFeature lockSizePositionType = new ReportFeature(ReportFeature.lockSizePositionObjectFormatProperty);
    public static final ReportFeature texturePictureChartType = new ReportFeature(ReportFeature.texturePictureChart);
    public static final ReportFeature crosstabOrGroupChartType = new ReportFeature(ReportFeature.crosstabOrGroupChart);
    public static final ReportFeature dataConnectionType = new ReportFeature(ReportFeature.dataConnection);
    public static final ReportFeature mapObjectType = new ReportFeature(ReportFeature.mapObject);
    public static final ReportFeature oleObjectType = new ReportFeature(ReportFeature.oleObject);
    public static final ReportFeature subreportReImportType = new ReportFeature(ReportFeature.subreportReImport);
    public static final ReportFeature alertType = new ReportFeature(ReportFeature.alert);
    public static final ReportFeature dcpType = new ReportFeature(ReportFeature.dcp);
    public static final ReportFeature originalOrderGroupingType = new ReportFeature(ReportFeature.originalOrderGroupGrouping);
    public static final ReportFeature commandTableType = new ReportFeature(ReportFeature.commandTable);
    public static final ReportFeature repositoryObjectType = new ReportFeature(ReportFeature.repositoryObject);
    public static final ReportFeature conditionalFormattingType = new ReportFeature(ReportFeature.conditionalFormattingFormulaInEmbeddedFields);
    public static final ReportFeature readOnlyReportType = new ReportFeature(ReportFeature.readOnlyReport);

    /**
     * Set only by the constructor, so an instance's code never changes.
     */
    private final int code;

    /**
     * The constructor is private, so only this class creates instances. It asserts that the code
     * is below featureCount.
     */
    private ReportFeature(int aCode)
    {
        Assert.assertTrue(aCode < ReportFeature.featureCount);
        code = aCode;
    }

    /**
     * Looks up the shared instance for a code. For example, fromCode(7) returns mapObjectType,
     * whose getCode is 7 and whose toString is "mapObject".
     */
    public static ReportFeature fromCode(int inCode)
    {
        switch(inCode)
        {
            case vbSyntaxFormula:
                return vbSyntaxFormulaType;

            case sqlExpressionField:
                return sqlExpressionFieldType;

            case readOnlyObjectFormatProperty:
                return readOnlyObjectFormatPropertyType;

            case lockSizePositionObjectFormatProperty:
                return lockSizePositionType;

            case texturePictureChart:
                return texturePictureChartType;

            case crosstabOrGroupChart:
                return crosstabOrGroupChartType;

            case dataConnection:
                return dataConnectionType;

            case mapObject:
                return mapObjectType;

            case oleObject:
                return oleObjectType;

            case subreportReImport:
                return subreportReImportType;

            case alert:
                return alertType;

            case dcp:
                return dcpType;

            case originalOrderGroupGrouping:
                return originalOrderGroupingType;

            case commandTable:
                return commandTableType;

            case repositoryObject:
                return repositoryObjectType;

            case conditionalFormattingFormulaInEmbeddedFields:
                return conditionalFormattingType;

            case readOnlyReport:
                return readOnlyReportType;
        }

        // Reached only for codes outside 0 to 16. If the assertion does not stop execution, the
        // method returns a fresh instance that is not one of the shared ones, and the constructor
        // asserts again for codes of 17 or more.
        Assert.assertTrue(false);
        return new ReportFeature(inCode);
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Checks the range without creating an instance. For example, -1 and 17 give false, while 0
     * and 16 give true.
     */
    public static boolean isValidCode(int inCode)
    {
        return inCode >= 0 && inCode < ReportFeature.featureCount;
    }
    
    /**
     * Returns the name of the int constant that holds this code, not the name of the typed
     * instance; for example, lockSizePositionType prints as
     * "lockSizePositionObjectFormatProperty".
     */
    public String toString()
    {
    	switch (code)
    	{
    		case vbSyntaxFormula:
    			return "vbSyntaxFormula";
    		case sqlExpressionField:
    			return "sqlExpressionField";
    		case readOnlyObjectFormatProperty:
    			return "readOnlyObjectFormatProperty";
    		case lockSizePositionObjectFormatProperty:
    			return "lockSizePositionObjectFormatProperty";
    		case texturePictureChart:
    			return "texturePictureChart";
    		case crosstabOrGroupChart:
    			return "crosstabOrGroupChart";
    		case dataConnection:
    			return "dataConnection";
    		case mapObject:
    			return "mapObject";
    		case oleObject:
    			return "oleObject";
    		case subreportReImport:
    			return "subreportReImport";
    		case alert:
    			return "alert";
    		case dcp:
    			return "dcp";
    		case originalOrderGroupGrouping:
    			return "originalOrderGroupGrouping";
    		case commandTable:
    			return "commandTable";
    		case repositoryObject:
    			return "repositoryObject";
    		case conditionalFormattingFormulaInEmbeddedFields:
    			return "conditionalFormattingFormulaInEmbeddedFields";
            case readOnlyReport:
                return "readOnlyReport";
    	}
    	// Reached only for an instance built through the fallback path in fromCode. If execution
    	// continues, it returns an empty string.
    	Assert.assertTrue(false);
    	return "";
    }
    
}
