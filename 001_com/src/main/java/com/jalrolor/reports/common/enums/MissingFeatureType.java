/*
 * Identifies features by int codes 0 to 24, with one shared MissingFeatureType per code built at
 * class load. fromInt turns a code into its shared instance, isValidValue range-checks a code
 * against featureCount, and value and toString read it back as an int or as the code's name. The
 * private constructor also checks its argument against featureCount, so every instance creation,
 * shared or fallback, goes through that check. Adding a feature means giving it the next code,
 * raising featureCount past it, and adding a case to both switches.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This class is used to represent the type of a missing feature.
 */
public class MissingFeatureType
{
    /**
     * The codes are contiguous from 0 to 24, which is what lets isValidValue use a range test.
     * featureCount (25) is one past the last code and featureCountAlias is the same number;
     * neither fromInt nor toString accepts it.
     */
    public final static int
        vbSyntaxFormula = 0,
        sqlExpressionField = 1,
        readOnlyObjectFormatProperty = 2,
        lockSizePositionObjectFormatProperty = 3,
        texturePictureChart = 4,
        crosstabOrGroupChart = 5,
        dataConnection = 6,
        mapObject = 7,
        flashObject = 8,
        subreportReImport = 9,
        alert = 10,
        dcp = 11,
        commandTable = 12,
        repositoryObject = 13,
        conditionalFormattingFormulaInEmbeddedFields = 14,
        readOnlyReport = 15,
        olapGridObject = 16,
        olapChart = 17,
        highlightingFormula = 18,
        reservedFeature = 19,
        font = 20,
        verifyOnFirstRefresh = 21,
        interactiveSorting = 22,
		webPagination = 23,
		enhancedCrosstabFeatures = 24,
        
        featureCount = 25,
        featureCountAlias = featureCount;

    /**
     * There is one instance per code 0 to 24. conditionalFormattingFormulaFeature wraps
     * conditionalFormattingFormulaInEmbeddedFields, so that instance's field name and its toString
     * label differ.
     */
    public static final MissingFeatureType
        vbSyntaxFormulaFeature = new MissingFeatureType(vbSyntaxFormula),
        sqlExpressionFieldFeature = new MissingFeatureType(sqlExpressionField),
        readOnlyObjectFormatPropertyFeature = new MissingFeatureType(readOnlyObjectFormatProperty),
        lockSizePositionObjectFormatPropertyFeature = new MissingFeatureType(lockSizePositionObjectFormatProperty),
        texturePictureChartFeature = new MissingFeatureType(texturePictureChart),
        crosstabOrGroupChartFeature = new MissingFeatureType(crosstabOrGroupChart),
        dataConnectionFeature = new MissingFeatureType(dataConnection),
        mapObjectFeature = new MissingFeatureType(mapObject),
        flashObjectFeature = new MissingFeatureType(flashObject),
        subreportReImportFeature = new MissingFeatureType(subreportReImport),
        alertFeature = new MissingFeatureType(alert),
        dcpFeature = new MissingFeatureType(dcp),
        commandTableFeature = new MissingFeatureType(commandTable),
        repositoryObjectFeature = new MissingFeatureType(repositoryObject),
        conditionalFormattingFormulaFeature = new MissingFeatureType(conditionalFormattingFormulaInEmbeddedFields),
        readOnlyReportFeature = new MissingFeatureType(readOnlyReport),
        olapGridObjectFeature = new MissingFeatureType(olapGridObject),
        olapChartFeature = new MissingFeatureType(olapChart),
        highlightingFormulaFeature = new MissingFeatureType(highlightingFormula),
        reservedFeatureFeature = new MissingFeatureType(reservedFeature),
        fontFeature = new MissingFeatureType(font),
        verifyOnFirstRefreshFeature = new MissingFeatureType(verifyOnFirstRefresh),
        interactiveSortingFeature = new MissingFeatureType(interactiveSorting),
		webPaginationFeature = new MissingFeatureType(webPagination),
		enhancedCrosstabFeaturesFeature = new MissingFeatureType(enhancedCrosstabFeatures);

    /**
     * Set once by the constructor and never reassigned, so each shared instance keeps one code for
     * the program's life.
     */
    private final int value;
    
    /**
     * Construct the missing feature type based on the given integer.
     */
    private MissingFeatureType(int value) 
    {
    	// Only an upper bound is checked. The shared instances all pass, since the largest code 24
    	// is below 25. A fallback fromInt(25) calls CrystalAssert.a with false both here and in
    	// fromInt, while a negative code such as -1 passes true here, so only fromInt passes
    	// false.
    	CrystalAssert.a(value < featureCount);
        this.value = value;
    }
    
    /**
     * Returns the missing feature type for the given integer.
     */
    public static MissingFeatureType fromInt(int value)
    {
        // Switches over all 25 codes; fromInt(10) returns alertFeature and fromInt(23) returns
        // webPaginationFeature. Unmatched codes fall out of the switch to the fallback below.
        switch (value)
        {
            case vbSyntaxFormula: return vbSyntaxFormulaFeature;
            case sqlExpressionField: return sqlExpressionFieldFeature;
            case readOnlyObjectFormatProperty: return readOnlyObjectFormatPropertyFeature;
            case lockSizePositionObjectFormatProperty: return lockSizePositionObjectFormatPropertyFeature;
            case texturePictureChart: return texturePictureChartFeature;
            case crosstabOrGroupChart: return crosstabOrGroupChartFeature;
            case dataConnection: return dataConnectionFeature;
            case mapObject: return mapObjectFeature;
            case flashObject: return flashObjectFeature;
            case subreportReImport: return subreportReImportFeature;
            case alert: return alertFeature;
            case dcp: return dcpFeature;
            case commandTable: return commandTableFeature;
            case repositoryObject: return repositoryObjectFeature;
            case conditionalFormattingFormulaInEmbeddedFields: return conditionalFormattingFormulaFeature;
            case readOnlyReport: return readOnlyReportFeature;
            case olapGridObject: return olapGridObjectFeature;
            case olapChart: return olapChartFeature;
            case highlightingFormula: return highlightingFormulaFeature;
            case reservedFeature: return reservedFeatureFeature;
            case font: return fontFeature;
            case verifyOnFirstRefresh: return verifyOnFirstRefreshFeature;
            case interactiveSorting: return interactiveSortingFeature;
			case webPagination : return webPaginationFeature;
			case enhancedCrosstabFeatures: return enhancedCrosstabFeaturesFeature;
        }
        CrystalAssert.a(false);
        // Reached only for codes outside 0 to 24, and only if CrystalAssert.a returns. The new
        // instance is not == to any shared one.
        return new MissingFeatureType(value);
    }
    
    public int value()      { return value; }

    /**
     * This range test matches the switch in fromInt because the codes have no gaps:
     * isValidValue(24) is true, while isValidValue(25), which is featureCount, is false, and so is
     * isValidValue(-1).
     */
    public static boolean isValidValue(int value)
    {
        return value >= vbSyntaxFormula && value < featureCount;
    }

    public String toString()
    {
        // Every code accepted by isValidValue, reservedFeature (19) included, has a label here.
        switch (value)
        {
            case vbSyntaxFormula: return "vbSyntaxFormula";
            case sqlExpressionField: return "sqlExpressionField";
            case readOnlyObjectFormatProperty: return "readOnlyObjectFormatProperty";
            case lockSizePositionObjectFormatProperty: return "lockSizePositionObjectFormatProperty";
            case texturePictureChart: return "texturePictureChart";
            case crosstabOrGroupChart: return "crosstabOrGroupChart";
            case dataConnection: return "dataConnection";
            case mapObject: return "mapObject";
            case flashObject: return "flashObject";
            case subreportReImport: return "subreportReImport";
            case alert: return "alert";
            case dcp: return "dcp";
            case commandTable: return "commandTable";
            case repositoryObject: return "repositoryObject";
            case conditionalFormattingFormulaInEmbeddedFields: return "conditionalFormattingFormulaInEmbeddedFields";
            case readOnlyReport: return "readOnlyReport";
            case olapGridObject: return "olapGridObject";
            case olapChart: return "olapChart";
            case highlightingFormula: return "highlightingFormula";
            case reservedFeature: return "reservedFeature";
            case font: return "font";
            case verifyOnFirstRefresh: return "verifyOnFirstRefresh";
            case interactiveSorting: return "interactiveSorting";
			case webPagination: return "webPagination";
			case enhancedCrosstabFeatures: return "enhancedCrosstabFeatures";
        }
        // Reached only by a fallback instance from fromInt whose code lies outside 0 to 24.
        CrystalAssert.a(false);
        return "";
    }
}
