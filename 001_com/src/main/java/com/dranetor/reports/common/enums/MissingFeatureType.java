/*
 * Lists report features as a class that acts like an enum, coded 0 to 24 with one shared instance
 * per code. fromInt maps a stored code to that instance, value() returns the code, isValidValue
 * range-checks a raw code, and toString yields the constant's name. The codes run from zero with
 * no gaps, and _fakedLastFeature sits one past the last. The range test in isValidValue and the
 * assertion in the constructor therefore depend on each new feature taking the next number and on
 * _fakedLastFeature moving up by one.
 */
package com.dranetor.reports.common.enums;

public class MissingFeatureType
{
    /**
     * The codes must stay unique and without gaps. A gap would let isValidValue accept a code that
     * fromInt cannot map, and a duplicate breaks the switch statements, which reject repeated
     * labels at compile time.
     */
    public static final int _vbSyntaxFormula=0;
    public static final int _sqlExpressionField=1;
    public static final int _readOnlyObjectFormatProperty=2;
    public static final int _lockSizePositionObjectFormatProperty=3;
    public static final int _texturePictureChart=4;
    public static final int _crosstabOrGroupChart=5;
    public static final int _dataConnection=6;
    public static final int _mapObject=7;
    public static final int _flashObject=8;
    public static final int _subreportReImport=9;
    public static final int _alert=10;
    public static final int _dcp=11;
    public static final int _commandTable=12;
    public static final int _repositoryObject=13;
    public static final int _conditionalFormattingFormulaInEmbeddedFields=14;
    public static final int _readOnlyReport=15;
    public static final int _olapGridObject=16;
    public static final int _olapChart=17;
    public static final int _highlightingFormula=18;
    public static final int _originalOrderGroupGrouping=19;
    public static final int _font=20;
    public static final int _verifyOnFirstRefresh=21;
    public static final int _interactiveSorting=22;
    public static final int _webPagination = 23;
    public static final int _enhancedCrosstabFeatures = 24;
    /**
     * One past the last real feature; also the number of features.
     */
    public static final int _fakedLastFeature=25;
    /**
     * An alias of _fakedLastFeature, 25, used as the exclusive upper bound, so valid codes satisfy
     * 0 <= i < 25. As a compile-time constant it is inlined, which lets the constructor's
     * assertion read it while the static instances below are still being built.
     */
    public static final int totalMissingFeatures= _fakedLastFeature;

    /**
     * One shared instance per code, created in declaration order during class initialization; each
     * construction runs the range assertion.
     */
    public static final MissingFeatureType vbSyntaxFormula=new MissingFeatureType(_vbSyntaxFormula);
    public static final MissingFeatureType sqlExpressionField=new MissingFeatureType(_sqlExpressionField);
    public static final MissingFeatureType readOnlyObjectFormatProperty=new MissingFeatureType(_readOnlyObjectFormatProperty);
    public static final MissingFeatureType lockSizePositionObjectFormatProperty=new MissingFeatureType(_lockSizePositionObjectFormatProperty);
    public static final MissingFeatureType texturePictureChart=new MissingFeatureType(_texturePictureChart);
    public static final MissingFeatureType crosstabOrGroupChart=new MissingFeatureType(_crosstabOrGroupChart);
    public static final MissingFeatureType dataConnection=new MissingFeatureType(_dataConnection);
    public static final MissingFeatureType mapObject=new MissingFeatureType(_mapObject);
    public static final MissingFeatureType flashObject=new MissingFeatureType(_flashObject);
    public static final MissingFeatureType subreportReImport=new MissingFeatureType(_subreportReImport);
    public static final MissingFeatureType alert=new MissingFeatureType(_alert);
    public static final MissingFeatureType dcp=new MissingFeatureType(_dcp);
    public static final MissingFeatureType commandTable=new MissingFeatureType(_commandTable);
    public static final MissingFeatureType repositoryObject=new MissingFeatureType(_repositoryObject);
    public static final MissingFeatureType conditionalFormattingFormulaInEmbeddedFields=new MissingFeatureType(_conditionalFormattingFormulaInEmbeddedFields);
    public static final MissingFeatureType readOnlyReport=new MissingFeatureType(_readOnlyReport);
    public static final MissingFeatureType olapGridObject=new MissingFeatureType(_olapGridObject);
    public static final MissingFeatureType olapChart=new MissingFeatureType(_olapChart);
    public static final MissingFeatureType highlightingFormula=new MissingFeatureType(_highlightingFormula);
    public static final MissingFeatureType originalOrderGroupGrouping=new MissingFeatureType(_originalOrderGroupGrouping);
    public static final MissingFeatureType font=new MissingFeatureType(_font);
    public static final MissingFeatureType verifyOnFirstRefresh=new MissingFeatureType(_verifyOnFirstRefresh);
    public static final MissingFeatureType interactiveSorting=new MissingFeatureType(_interactiveSorting);
    public static final MissingFeatureType webPagination=new MissingFeatureType(_webPagination);
    public static final MissingFeatureType enhancedCrosstabFeatures=new MissingFeatureType(_enhancedCrosstabFeatures);

    private final int value;

    private MissingFeatureType(int i)
    {
        // Checks only the upper bound, and only with assertions enabled. A negative code, or any
        // code when assertions are off, is stored as given; for example, -1 passes this check.
        assert(i<totalMissingFeatures);
        value = i;

    }

    /**
     * A listed code returns the shared instance, so fromInt(10) == alert holds. Callers reading
     * raw data should call isValidValue first.
     */
    public static MissingFeatureType fromInt(int i)
    {
        switch (i) {
        case _vbSyntaxFormula: return vbSyntaxFormula;
        case _sqlExpressionField: return sqlExpressionField;
        case _readOnlyObjectFormatProperty: return readOnlyObjectFormatProperty;
        case _lockSizePositionObjectFormatProperty: return lockSizePositionObjectFormatProperty;
        case _texturePictureChart: return texturePictureChart;
        case _crosstabOrGroupChart: return crosstabOrGroupChart;
        case _dataConnection: return dataConnection;
        case _mapObject: return mapObject;
        case _flashObject: return flashObject;
        case _subreportReImport: return subreportReImport;
        case _alert: return alert;
        case _dcp: return dcp;
        case _commandTable: return commandTable;
        case _repositoryObject: return repositoryObject;
        case _conditionalFormattingFormulaInEmbeddedFields: return conditionalFormattingFormulaInEmbeddedFields;
        case _readOnlyReport: return readOnlyReport;
        case _olapGridObject: return olapGridObject;
        case _olapChart: return olapChart;
        case _highlightingFormula: return highlightingFormula;
        case _originalOrderGroupGrouping: return originalOrderGroupGrouping;
        case _font: return font;
        case _verifyOnFirstRefresh: return verifyOnFirstRefresh;
        case _interactiveSorting: return interactiveSorting;
        case _webPagination: return webPagination;
        case _enhancedCrosstabFeatures: return enhancedCrosstabFeatures;
        // With assertions enabled, an unlisted code stops at the assert false before any
        // construction. With them disabled, a new instance holding the raw code is returned; for
        // example, fromInt(25) wraps 25 and fromInt(-3) wraps -3.
        default: assert false; return new MissingFeatureType(i);
        }
    }

    /**
     * Returns the code unchanged, so fromInt(x.value()) gives back the same shared instance x for
     * every listed feature.
     */
    public int value()
    {
        return value;
    }

    /**
     * Returns true if the value is within the valid range of MissingFeatureType values.
     */
    public static boolean isValidValue(int i)
    {
        // A range test rather than a list of cases, so it matches fromInt only while the codes
        // have no gaps. isValidValue(24) is true, while isValidValue(25) and isValidValue(-1) are
        // false.
        return (i>=0 && i<totalMissingFeatures);
    }

    /**
     * Returns the constant's identifier as text; for example, webPagination gives "webPagination".
     */
    public String toString()
    {
        switch (value) {
        case _vbSyntaxFormula: return "vbSyntaxFormula";
        case _sqlExpressionField: return "sqlExpressionField";
        case _readOnlyObjectFormatProperty: return "readOnlyObjectFormatProperty";
        case _lockSizePositionObjectFormatProperty: return "lockSizePositionObjectFormatProperty";
        case _texturePictureChart: return "texturePictureChart";
        case _crosstabOrGroupChart: return "crosstabOrGroupChart";
        case _dataConnection: return "dataConnection";
        case _mapObject: return "mapObject";
        case _flashObject: return "flashObject";
        case _subreportReImport: return "subreportReImport";
        case _alert: return "alert";
        case _dcp: return "dcp";
        case _commandTable: return "commandTable";
        case _repositoryObject: return "repositoryObject";
        case _conditionalFormattingFormulaInEmbeddedFields: return "conditionalFormattingFormulaInEmbeddedFields";
        case _readOnlyReport: return "readOnlyReport";
        case _olapGridObject: return "olapGridObject";
        case _olapChart: return "olapChart";
        case _highlightingFormula: return "highlightingFormula";
        case _originalOrderGroupGrouping: return "originalOrderGroupGrouping";
        case _font: return "font";
        case _verifyOnFirstRefresh: return "verifyOnFirstRefresh";
        case _interactiveSorting: return "interactiveSorting";
        case _webPagination: return "webPagination";
        case _enhancedCrosstabFeatures: return "enhancedCrosstabFeatures";
            
        // Only instances that fromInt built for unlisted codes reach here; with assertions off
        // they print as an empty string.
        default: assert false; return "";
        }
    }
}
