/*
 * Defines a closed set of twenty report features, each a shared instance of this final class
 * carrying a fixed integer code from 0 to 19. The private constructor means these static instances
 * are the only ones that exist, so callers can compare them with ==. from_int and from_string map
 * a code or a name to the matching instance, while value and toString map back. For example,
 * from_int(6) returns data, whose toString gives "Data", and from_string("Data") returns that same
 * object.
 */
package com.jalrolor.sdk.occa.report.data;

public final class UnsupportedFeatureType
{
  /**
   * The integer that from_int, toString and value all key on; it is set only through the
   * constructor and stays fixed afterwards.
   */
  private int code = 0;
  /**
   * Private, so the static instances declared at the bottom of the class are the complete set and
   * identity comparison is reliable.
   */
  private UnsupportedFeatureType(int code) { this.code = code; }
  /**
   * Returns the shared instance whose code equals value, never a new object, so
   * from_int(x).value() == x for every x from 0 to 19.
   */
  public static final UnsupportedFeatureType from_int(int value)
  {
    switch (value) {
    // The case labels use the int constants because a switch needs compile-time constants; each
    // constant equals the code its instance was built with.
    case _reportsWithVBSyntaxFormulas: 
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
    case _readOnlyReport: return readOnlyReport;
    }
    
    // Any code outside 0 to 19, including negative numbers, has no instance and is rejected here.
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Matches the exact, case-sensitive names produced by toString, so from_string(t.toString())
   * returns t; a null argument fails on the first equals call with NullPointerException.
   */
  public static final UnsupportedFeatureType from_string(String str)
  {
    if (str.equals("ReportsWithVBSyntaxFormulas")) { return reportsWithVBSyntaxFormulas;
    }
    if (str.equals("FieldObjectsSqlExpressionFields")) return fieldObjectsSqlExpressionFields;
    if (str.equals("ObjectPropertiesReadOnly")) return objectPropertiesReadOnly;
    if (str.equals("ObjectPropertiesLockSizePosition")) return objectPropertiesLockSizePosition;
    if (str.equals("ChartsChartTexturesAndPictures")) return chartsChartTexturesAndPictures;
    if (str.equals("ChartsCrosstabOrGroup")) return chartsCrosstabOrGroup;
    if (str.equals("Data")) return data;
    if (str.equals("GeographicMaps")) return geographicMaps;
    if (str.equals("OleObjects")) return oleObjects;
    if (str.equals("SubreportsReimport")) return subreportsReimport;
    if (str.equals("Alerts")) return alerts;
    if (str.equals("DynamicCascadingPrompts")) return dynamicCascadingPrompts;
    if (str.equals("OriginalOrderGrouping")) return originalOrderGrouping;
    if (str.equals("CommandTables")) return commandTables;
    if (str.equals("DsParameters")) return dsParameters;
    if (str.equals("ReposisObject")) return reposisObject;
    if (str.equals("BusinessView")) return businessView;
    if (str.equals("ReportBurstingIndexes")) return reportBurstingIndexes;
    if (str.equals("TextObjects")) return textObjects;
    if (str.equals("ReadOnlyReport")) { return readOnlyReport;
    }
    // An unknown or differently cased name such as "data" falls through every test and ends here.
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Returns the name that from_string accepts, so the two methods are inverse mappings.
   */
  public String toString() {
    switch (code) {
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
    case _readOnlyReport: return "ReadOnlyReport";
    }
    
    // Every instance is built with a code covered by the switch, so the shown instances never
    // reach this line.
    return null;
  }
  
  /**
   * Exposes the code, which the int constants below can match, for example in a caller's switch.
   */
  public int value() {
    return code;
  }
  
  /**
   * Each int constant equals the code of the instance with the same name minus the underscore.
   */
  public static final int _reportsWithVBSyntaxFormulas = 0;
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
  
  /**
   * Built once at class initialisation; from_int and from_string return these same objects and
   * never create new ones.
   */
  public static final UnsupportedFeatureType reportsWithVBSyntaxFormulas = new UnsupportedFeatureType(0);
  public static final UnsupportedFeatureType fieldObjectsSqlExpressionFields = new UnsupportedFeatureType(1);
  public static final UnsupportedFeatureType objectPropertiesReadOnly = new UnsupportedFeatureType(2);
  public static final UnsupportedFeatureType objectPropertiesLockSizePosition = new UnsupportedFeatureType(3);
  public static final UnsupportedFeatureType chartsChartTexturesAndPictures = new UnsupportedFeatureType(4);
  public static final UnsupportedFeatureType chartsCrosstabOrGroup = new UnsupportedFeatureType(5);
  public static final UnsupportedFeatureType data = new UnsupportedFeatureType(6);
  public static final UnsupportedFeatureType geographicMaps = new UnsupportedFeatureType(7);
  public static final UnsupportedFeatureType oleObjects = new UnsupportedFeatureType(8);
  public static final UnsupportedFeatureType subreportsReimport = new UnsupportedFeatureType(9);
  public static final UnsupportedFeatureType alerts = new UnsupportedFeatureType(10);
  public static final UnsupportedFeatureType dynamicCascadingPrompts = new UnsupportedFeatureType(11);
  public static final UnsupportedFeatureType originalOrderGrouping = new UnsupportedFeatureType(12);
  public static final UnsupportedFeatureType commandTables = new UnsupportedFeatureType(13);
  public static final UnsupportedFeatureType dsParameters = new UnsupportedFeatureType(14);
  public static final UnsupportedFeatureType reposisObject = new UnsupportedFeatureType(15);
  public static final UnsupportedFeatureType businessView = new UnsupportedFeatureType(16);
  public static final UnsupportedFeatureType reportBurstingIndexes = new UnsupportedFeatureType(17);
  public static final UnsupportedFeatureType textObjects = new UnsupportedFeatureType(18);
  public static final UnsupportedFeatureType readOnlyReport = new UnsupportedFeatureType(19);
}
