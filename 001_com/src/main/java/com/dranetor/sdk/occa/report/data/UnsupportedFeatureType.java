/*
 * Defines a fixed set of unsupported-report-feature constants as a type-safe enum class. Each
 * feature has a public int code and one shared instance built by the private constructor. value()
 * exposes the code and toString() maps the code to a name. from_int and from_string map a code or
 * a name back to that same shared instance, so a name from toString() passed to from_string
 * returns the instance it came from. Codes run from 0 to 29 with 26 unused, and an unknown code or
 * name makes either lookup throw IndexOutOfBoundsException.
 */
package com.dranetor.sdk.occa.report.data;

/**
 * The UnsupportedFeatureType is an enumerated type that lists report
 * features that are not supported.
 * 
 */
public final class UnsupportedFeatureType
{
    /**
     * Private, so the only instances are the public static fields declared below, reached through
     * those fields or through from_int and from_string. The class does not override equals, so
     * instances compare by identity.
     */
    private UnsupportedFeatureType(int code)
    {
        // The field's 0 initializer has already run, and this assignment replaces it; each
        // instance built in this class gets one of the listed codes.
        this.code = code;
    }

    /**
     * Returns the code given to the constructor, e.g. 7 for geographicMaps; from_int(value())
     * returns this same instance.
     */
    public int value()
    {
        return this.code;
    }

    /**
     * The returned names are the exact strings from_string accepts, so a name changed here must be
     * changed there too, or the round trip breaks.
     */
    public String toString()
    {
        // Only the constructor assigns the code, so an instance's name never changes.
        switch (this.code)
        {
        case _reportsWithVBSyntaxFormulas:
            return "ReportsWithVBSyntaxFormulas";
        case _fieldObjectsSqlExpressionFields:
            return "FieldObjectsSqlExpressionFields";
        case _objectPropertiesReadOnly:
            return "ObjectPropertiesReadOnly";
        case _objectPropertiesLockSizePosition:
            return "ObjectPropertiesLockSizePosition";
        case _chartsChartTexturesAndPictures:
            return "ChartsChartTexturesAndPictures";
        case _chartsCrosstabOrGroup:
            return "ChartsCrosstabOrGroup";
        case _data:
            return "Data";
        case _geographicMaps:
            return "GeographicMaps";
        case _oleObjects:
            return "OleObjects";
        case _subreportsReimport:
            return "SubreportsReimport";
        case _alerts:
            return "Alerts";
        case _dynamicCascadingPrompts:
            return "DynamicCascadingPrompts";
        case _originalOrderGrouping:
            return "OriginalOrderGrouping";
        case _commandTables:
            return "CommandTables";
        case _dsParameters:
            return "DsParameters";
        case _reposisObject:
            return "ReposisObject";
        case _businessView:
            return "BusinessView";
        case _reportBurstingIndexes:
            return "ReportBurstingIndexes";
        case _textObjects:
        	return "TextObjects";
        case _readOnlyReport:
            return "ReadOnlyReport";
        case _olapGridObjects:
            return "OlapGridObjects";
        case _chartsOlap:
            return "ChartsOlap";
        case _highlightingExpert:
            return "HighlightingExpert";
        case _flashObjects:
            return "FlashObjects";
        case _font:
            return "Font";
        // From this case on the names start with a lowercase letter, unlike those above.
        // from_string expects the same lowercase spelling and compares case-sensitively, so
        // "VerifyOnFirstRefresh" would not be found.
        case _verifyOnFirstRefresh:
            return "verifyOnFirstRefresh";
        case _interactiveSorting:
            return "interactiveSorting";
        case _webPagination:
            return "webPagination";
        case _enhancedCrosstabFeatures:
            return "enhancedCrosstabFeatures";
        // Not reached by the instances declared here, since each is built with one of the listed
        // codes.
        default:
            return null;
        }
    }

    /**
     * Returns the existing shared instance rather than creating a new one, so a result can be
     * compared with == against the public fields; e.g. from_int(7) returns geographicMaps.
     */
    public static final UnsupportedFeatureType from_int(int value)
    {
        switch (value)
        {
        case _reportsWithVBSyntaxFormulas:
            // Each case returns a static field, so a lookup allocates nothing.
            return reportsWithVBSyntaxFormulas;
        case _fieldObjectsSqlExpressionFields:
            return fieldObjectsSqlExpressionFields;
        case _objectPropertiesReadOnly:
            return objectPropertiesReadOnly;
        case _objectPropertiesLockSizePosition:
            return objectPropertiesLockSizePosition;
        case _chartsChartTexturesAndPictures:
            return chartsChartTexturesAndPictures;
        case _chartsCrosstabOrGroup:
            return chartsCrosstabOrGroup;
        case _data:
            return data;
        case _geographicMaps:
            return geographicMaps;
        case _oleObjects:
            return oleObjects;
        case _subreportsReimport:
            return subreportsReimport;
        case _alerts:
            return alerts;
        case _dynamicCascadingPrompts:
            return dynamicCascadingPrompts;
        case _originalOrderGrouping:
            return originalOrderGrouping;
        case _commandTables:
            return commandTables;
        case _dsParameters:
            return dsParameters;
        case _reposisObject:
            return reposisObject;
        case _businessView:
            return businessView;
        case _reportBurstingIndexes:
            return reportBurstingIndexes;
        case _textObjects:
            return textObjects;
        case _readOnlyReport:
            return readOnlyReport;
        case _olapGridObjects:
            return olapGridObjects;
        case _chartsOlap:
            return chartsOlap;
        case _highlightingExpert:
            return highlightingExpert;
        case _flashObjects:
            return flashObjects;
        case _font:
            return font;
        case _verifyOnFirstRefresh:
            return verifyOnFirstRefresh;
        case _interactiveSorting:
            return interactiveSorting;
        case _webPagination:
            return webPagination;
        case _enhancedCrosstabFeatures:
            return enhancedCrosstabFeatures;
        // Any code without a case throws rather than returning null. This includes negative
        // values, values above 29 and the unused 26.
        default:
            throw new IndexOutOfBoundsException();
        }

    }
    
    /**
     * Inverse of toString(), using case-sensitive equals, so a difference in case or surrounding
     * whitespace does not match. A null argument throws NullPointerException from the first equals
     * call, and an unmatched name throws IndexOutOfBoundsException.
     */
    public static final UnsupportedFeatureType from_string(String value)
    {
        // Names are tested in declaration order, so the last one, enhancedCrosstabFeatures, needs
        // all 29 comparisons.
        if (value.equals("ReportsWithVBSyntaxFormulas"))
            return reportsWithVBSyntaxFormulas;
        else if (value.equals("FieldObjectsSqlExpressionFields"))
            return fieldObjectsSqlExpressionFields;
        else if (value.equals("ObjectPropertiesReadOnly"))
            return objectPropertiesReadOnly;
        else if (value.equals("ObjectPropertiesLockSizePosition"))
            return objectPropertiesLockSizePosition;
        else if (value.equals("ChartsChartTexturesAndPictures"))
            return chartsChartTexturesAndPictures;
        else if (value.equals("ChartsCrosstabOrGroup"))
            return chartsCrosstabOrGroup;
        else if (value.equals("Data"))
            return data;
        else if (value.equals("GeographicMaps"))
            return geographicMaps;
        else if (value.equals("OleObjects"))
            return oleObjects;
        else if (value.equals("SubreportsReimport"))
            return subreportsReimport;
        else if (value.equals("Alerts"))
            return alerts;
        else if (value.equals("DynamicCascadingPrompts"))
            return dynamicCascadingPrompts;
        else if (value.equals("OriginalOrderGrouping"))
            return originalOrderGrouping;
        else if (value.equals("CommandTables"))
            return commandTables;
        else if (value.equals("DsParameters"))
            return dsParameters;
        else if (value.equals("ReposisObject"))
            return reposisObject;
        else if (value.equals("BusinessView"))
            return businessView;
        else if (value.equals("ReportBurstingIndexes"))
            return reportBurstingIndexes;
        else if (value.equals("TextObjects"))
            return textObjects;
        else if (value.equals("ReadOnlyReport"))
            return readOnlyReport;
        else if (value.equals("OlapGridObjects"))
            return olapGridObjects;
        else if (value.equals("ChartsOlap"))
            return chartsOlap;
        else if (value.equals("HighlightingExpert"))
            return highlightingExpert;
        else if (value.equals("FlashObjects"))
            return flashObjects;
        else if (value.equals("Font"))
            return font;
        else if (value.equals("verifyOnFirstRefresh"))
            return verifyOnFirstRefresh;
        else if (value.equals("interactiveSorting"))
            return interactiveSorting;
        else if (value.equals("webPagination"))
            return webPagination;
        else if (value.equals("enhancedCrosstabFeatures"))
            return enhancedCrosstabFeatures;
        else
            throw new IndexOutOfBoundsException();
    }

    // Integer code of this feature type.
    private int code = 0;

    // Here lies definition of each of the enum values:
    public static final int _reportsWithVBSyntaxFormulas = 0;
    /**
     * Codes rise by one from 0 on the line above through 25. They are compile-time constants,
     * which is what lets them serve as case labels in the switch statements above.
     */
    public static final int _fieldObjectsSqlExpressionFields = 1;
    public static final int _objectPropertiesReadOnly = 2;
    public static final int _objectPropertiesLockSizePosition = 3;
    public static final int _chartsChartTexturesAndPictures = 4;
    public static final int _chartsCrosstabOrGroup = 5;
    public static final int _data = 6;
    public static final int _geographicMaps = 7;
    public static final int _oleObjects = 8;
    public static final int _subreportsReimport = 9;
    public static final int _alerts = 10;
    public static final int _dynamicCascadingPrompts = 11;
    public static final int _originalOrderGrouping = 12;
    public static final int _commandTables = 13;
    public static final int _dsParameters = 14;
    public static final int _reposisObject = 15;
    public static final int _businessView = 16;
    public static final int _reportBurstingIndexes = 17;
    public static final int _textObjects = 18;
    public static final int _readOnlyReport = 19;
    public static final int _olapGridObjects = 20;
    public static final int _chartsOlap = 21;
    public static final int _highlightingExpert = 22;
    public static final int _flashObjects = 23;
    public static final int _font = 24;
    public static final int _verifyOnFirstRefresh = 25;
    /**
     * Code 26 is skipped: no constant, instance or case uses it, so from_int(26) throws. Any new
     * code needs a case in toString and in from_int, a name in from_string, and an instance below.
     */
    public static final int _interactiveSorting = 27;
    public static final int _webPagination = 28;
    public static final int _enhancedCrosstabFeatures = 29;

    // Here lies definition of the enum values:
    public static final UnsupportedFeatureType reportsWithVBSyntaxFormulas = new UnsupportedFeatureType(
            _reportsWithVBSyntaxFormulas);
    /**
     * One shared instance per code, created during class initialization. The int constants are
     * compile-time constants, so they already hold their values when these initializers run.
     */
    public static final UnsupportedFeatureType fieldObjectsSqlExpressionFields = new UnsupportedFeatureType(
            _fieldObjectsSqlExpressionFields);
    public static final UnsupportedFeatureType objectPropertiesReadOnly = new UnsupportedFeatureType(
            _objectPropertiesReadOnly);
    public static final UnsupportedFeatureType objectPropertiesLockSizePosition = new UnsupportedFeatureType(
            _objectPropertiesLockSizePosition);
    public static final UnsupportedFeatureType chartsChartTexturesAndPictures = new UnsupportedFeatureType(
            _chartsChartTexturesAndPictures);
    public static final UnsupportedFeatureType chartsCrosstabOrGroup = new UnsupportedFeatureType(
            _chartsCrosstabOrGroup);
    public static final UnsupportedFeatureType data = new UnsupportedFeatureType(
            _data);
    public static final UnsupportedFeatureType geographicMaps = new UnsupportedFeatureType(
            _geographicMaps);
    public static final UnsupportedFeatureType oleObjects = new UnsupportedFeatureType(
            _oleObjects);
    public static final UnsupportedFeatureType subreportsReimport = new UnsupportedFeatureType(
            _subreportsReimport);
    public static final UnsupportedFeatureType alerts = new UnsupportedFeatureType(
            _alerts);
    public static final UnsupportedFeatureType dynamicCascadingPrompts = new UnsupportedFeatureType(
            _dynamicCascadingPrompts);
    public static final UnsupportedFeatureType originalOrderGrouping = new UnsupportedFeatureType(
            _originalOrderGrouping);
    public static final UnsupportedFeatureType commandTables = new UnsupportedFeatureType(
            _commandTables);
    public static final UnsupportedFeatureType dsParameters = new UnsupportedFeatureType(
            _dsParameters);
    public static final UnsupportedFeatureType reposisObject = new UnsupportedFeatureType(
            _reposisObject);
    public static final UnsupportedFeatureType businessView = new UnsupportedFeatureType(
            _businessView);
    public static final UnsupportedFeatureType reportBurstingIndexes = new UnsupportedFeatureType(
            _reportBurstingIndexes);
    public static final UnsupportedFeatureType textObjects = new UnsupportedFeatureType (
            _textObjects);
    public static final UnsupportedFeatureType readOnlyReport = new UnsupportedFeatureType (
            _readOnlyReport);
    public static final UnsupportedFeatureType olapGridObjects = new UnsupportedFeatureType (
            _olapGridObjects);
    public static final UnsupportedFeatureType chartsOlap = new UnsupportedFeatureType (
            _chartsOlap);
    public static final UnsupportedFeatureType highlightingExpert = new UnsupportedFeatureType (
            _highlightingExpert);
    public static final UnsupportedFeatureType flashObjects = new UnsupportedFeatureType (
            _flashObjects);
    public static final UnsupportedFeatureType font = new UnsupportedFeatureType (
            _font);
    public static final UnsupportedFeatureType verifyOnFirstRefresh = new UnsupportedFeatureType (
            _verifyOnFirstRefresh);
    public static final UnsupportedFeatureType interactiveSorting= new UnsupportedFeatureType (
            _interactiveSorting);
    public static final UnsupportedFeatureType webPagination = new UnsupportedFeatureType (
            _webPagination);
    /**
     * The last and highest code, 29, so from_int accepts codes 0 to 29 except 26.
     */
    public static final UnsupportedFeatureType enhancedCrosstabFeatures = new UnsupportedFeatureType (
            _enhancedCrosstabFeatures);
   
}
