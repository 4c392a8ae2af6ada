/*
 * Defines a fixed set of report SDK result codes as a type-safe enumeration: each code exists both
 * as a public int constant and as one shared ReportSDKError instance wrapping that int. A caller
 * holding a raw int turns it into an instance with from_int, which looks the value up in a switch
 * and falls back to the failed instance for any code it does not list. value() turns an instance
 * back into its int, and toString gives a short name for logs or messages. Because the constructor
 * is private and from_int only ever returns the static instances, results can be compared with ==.
 * The int constants, the static instances, the from_int switch and the toString switch are four
 * parallel lists that must be kept in step.
 */
package com.jalrolor.sdk.occa.report.lib;

/**
 * Final, with a private constructor, so no code outside this class can create instances or
 * subclass it; the set of instances is exactly the static fields below. There is no equals or
 * hashCode override, so equality is object identity. That works because each code has exactly one
 * instance.
 */
public final class ReportSDKError
{
  /**
   * Codes in this run go up by one from 0x80042001 to 0x80042038 with no gaps, one per name. Every
   * constant in the class is a compile-time constant (static final int with a literal
   * initializer), which is what lets it serve as a case label in from_int and toString; a value
   * computed at run time could not. Hex literals above 0x7FFFFFFF are legal for int and come out
   * negative, so 0x80042001 is -2147213311 as a Java int.
   */
  public final static int _invalidTableAlias = 0x80042001;
  public final static int _fieldNotFound = 0x80042002;
  public final static int _sortNotFound = 0x80042003;
  public final static int _groupNotFound = 0x80042004;
  public final static int _fieldAlreadyExists = 0x80042005;
  public final static int _groupAlreadyExists = 0x80042006;
  public final static int _sortAlreadyExists = 0x80042007;
  public final static int _invalidSummaryField = 0x80042008;
  public final static int _invalidParameterField = 0x80042009;
  public final static int _invalidFormulaField = 0x8004200A;
  public final static int _invalidGroup = 0x8004200B;
  public final static int _invalidSort = 0x8004200C;
  public final static int _invalidFilterItem = 0x8004200D;
  public final static int _connectionDirectoryNotFetched = 0x8004200E;
  public final static int _invalidReportObjectName = 0x8004200F;
  public final static int _invalidReportSectionName = 0x80042010;
  public final static int _rowsetNotFetched = 0x80042011;
  public final static int _totallerNotFetched = 0x80042012;
  public final static int _invalidTableLink = 0x80042013;
  public final static int _tableLinkNotFound = 0x80042014;
  /**
   * _tableAlreadyExists (0x80042015) and _tableNotExist (0x80042016) are separate codes, and their
   * instances and switch cases appear in the opposite order further down. Order in those lists has
   * no effect; only the value each one uses matters.
   */
  public final static int _tableAlreadyExists = 0x80042015;
  public final static int _tableNotExist = 0x80042016;
  public final static int _invalidFieldHeading = 0x80042017;
  public final static int _invalidTable = 0x80042018;
  public final static int _invalidChartObject = 0x80042019;
  public final static int _invalidReportAreaName = 0x8004201A;
  public final static int _reportObjectNotFound = 0x8004201B;
  public final static int _invalidReportObject = 0x8004201C;
  public final static int _invalidFieldObject = 0x8004201D;
  public final static int _invalidTextObject = 0x8004201E;
  public final static int _objectAlreadyExists = 0x8004201F;
  public final static int _areaNotFound = 0x80042020;
  public final static int _sectionNotFound = 0x80042021;
  public final static int _invalidSection = 0x80042022;
  public final static int _invalidArea = 0x80042023;
  public final static int _invalidCustomFunction = 0x80042024;
  public final static int _subreportNotFound = 0x80042025;
  public final static int _connectionDirManagerInvalidState = 0x80042026;
  public final static int _invalidBookmarkObjectName = 0x80042027;
  public final static int _invalidDataSource = 0x80042028;
  public final static int _reportSourceNotReady = 0x80042029;
  public final static int _enterprisePluginNotFound = 0x8004202A;
  public final static int _initializeSecurityContextFail = 0x8004202B;
  public final static int _getPromptParameterFieldFail = 0x8004202C;
  public final static int _getPromptDatabaseLogonFail = 0x8004202D;
  public final static int _getParamPromptingInfoFail = 0x8004202E;
  public final static int _resolveParamPromptingResultFail = 0x8004202F;
  public final static int _invalidPageRange = 0x80042030;
  public final static int _invalidRunningTotalField = 0x80042031;
  public final static int _invalidFieldNameChange = 0x80042032;
  public final static int _invalidReportObjectCoordinates = 0x80042033;
  public final static int _missingInfo = 0x80042034;
  public final static int _invalidCrossTabObject = 0x80042035;
  public final static int _invalidExportOptions = 0x80042036;
  public final static int _invalidSubreportObject = 0x80042037;
  /**
   * Highest code in the 0x800420xx run. A new code placed after it needs an instance, a from_int
   * case and a toString case as well. Without them, from_int maps the new number to failed and
   * toString prints "failed".
   */
  public final static int _invalidPOJODataSource = 0x80042038;
  
  /**
   * This group counts down from 0x80041800 to 0x800417F8 (_undoError). It sits just below the
   * 0x80041801 group that follows, so the two ranges do not overlap.
   */
  public final static int _noGraphicsEnvironmentError = 0x80041800;
  public final static int _outOfMemoryError = 0x800417FF;
  public final static int _unknownError = 0x800417FE;
  public final static int _printerError = 0x800417FD;
  public final static int _printerJVMError = 0x800417FC;
  public final static int _printerNotFoundError = 0x800417FB;
  public final static int _printerPaperSizeError = 0x800417FA;
  public final static int _printerPaperSourceError = 0x800417F9;
  public final static int _undoError = 0x800417F8;

  /**
   * Runs upward from 0x80041801 to 0x8004180F, continuing directly after
   * _noGraphicsEnvironmentError at 0x80041800. _clientDocFileExists here and _fileExists further
   * down are separate codes with separate instances, so a check against one does not catch the
   * other.
   */
  public final static int _clientDocFileExists = 0x80041801;
  public final static int _invalidFilePath = 0x80041802;
  public final static int _internal = 0x80041803;
  public final static int _fileNotOpened = 0x80041804;
  public final static int _fileAlreadyOpen = 0x80041805;
  /**
   * _licenseLimitExceeded (0x80041806), _exceedLicenseLimit (0x00041007) and _exceedLicenceLimit
   * (0x80041018) are three distinct numbers with three distinct instances. A caller testing for a
   * licence limit must name whichever one the producing code actually returns.
   */
  public final static int _licenseLimitExceeded = 0x80041806;
  public final static int _buildCube = 0x80041807;
  public final static int _sessionInitialized = 0x80041808;
  public final static int _sessionNotInitialized = 0x80041809;
  public final static int _changeIdentity = 0x8004180A;
  public final static int _docNotReady = 0x8004180B;
  public final static int _docAlreadyOpened = 0x8004180C;
  public final static int _noDocument = 0x8004180D;
  public final static int _changeServer = 0x8004180E;
  public final static int _docIsReadOnly = 0x8004180F;

  /**
   * This group and _succeeded are the only codes here without the top bit set, so they are zero or
   * positive as Java ints; every other constant in the class is negative. A test such as value() <
   * 0 would therefore not count these as failures. They share their low bits with codes further
   * down: _exceedLicenseLimit 0x00041007 and _agentTimeout 0x80041007 differ only in the top bit
   * and are different values.
   */
  public final static int _exceedLicenseLimit = 0x00041007;
  public final static int _newerVersion = 0x00041006;
  public final static int _olderVersion = 0x00041005;
  public final static int _linkingWarning = 0x00041002;
  public final static int _warning = 0x00041001;
  /**
   * Zero is the only success value. from_int(0) returns succeeded and toString gives "succeeded".
   */
  public final static int _succeeded = 0x00000000;

  
  
  
  /**
   * _failed doubles as the fallback: from_int returns the failed instance for any int it does not
   * recognise, and toString returns "failed" for an unlisted value. So
   * from_int(0x12345678).value() is 0x80004005, and the original number is not kept anywhere.
   */
  public final static int _failed = 0x80004005;
  /**
   * _invalidIndex and _notSupported lie outside the 0x8004xxxx blocks used by most codes, so range
   * checks on the upper bits do not cover them.
   */
  public final static int _invalidIndex = 0x8002000B;
  public final static int _notSupported = 0x80004021;

  /**
   * Start of the 0x800410xx run, which goes from 0x80041001 to 0x8004101C. No constant in the
   * class uses 0x8004100C, so that number reaches the default in from_int.
   */
  public final static int _serverUnavailable = 0x80041001;
  
  /**
   * _cancelled (0x80041002) shares its low bits with _linkingWarning (0x00041002), but the top bit
   * differs, so they are different values and different instances.
   */
  public final static int _cancelled = 0x80041002;
  public final static int _nullResultInfo = 0x80041003;
  public final static int _serverOutOfMemory = 0x80041004;
  public final static int _serverConfigError = 0x80041005;
  
  public final static int _directoryItemLogonFailed = 0x80041006;
  public final static int _agentTimeout = 0x80041007;
  /**
   * _versionTooNew and _versionTooOld are negative codes, separate from the nonnegative
   * _newerVersion and _olderVersion in the warning group. The two pairs never compare equal.
   */
  public final static int _versionTooNew = 0x80041008;
  public final static int _versionTooOld = 0x80041009;
  public final static int _invalidChartType = 0x8004100A;
  
  public final static int _enterpriseLogonFailed = 0x8004100B;
  
  public final static int _serverProgrammingError = 0x8004100D;
  
  public final static int _missingParameterValueError = 0x8004100E;
  
  public final static int _dbLogonFailed = 0x8004100F;
  public final static int _fileExists = 0x80041010;
  
  public final static int _directoryItemUnknownLogonFailed = 0x80041011;
  
  public final static int _serverNotFound = 0x80041012;
  public final static int _channelNotReady = 0x80041013;
  public final static int _serverInternal = 0x80041014;

  public final static int _connectServer = 0x80041015;
  
  public final static int _exceedAgentLimit = 0x80041016;
  public final static int _requestTimeout = 0x80041017;
  public final static int _exceedLicenceLimit = 0x80041018;
  
  
  public final static int _formulaParseError = 0x80041019;
  
  public final static int _invalidParameterValue = 0x8004101A;

  public final static int _dbConnectionFailure = 0x8004101B;
  

  /**
   * Highest code in the 0x800410xx run. Numbers from 0x8004101D up to 0x800417F7 match no constant
   * and map to failed in from_int.
   */
  public final static int _oldVersionReport = 0x8004101C;
  




  /**
   * One shared instance per code, created once during class initialization; each wraps the int
   * constant of the same name. from_int hands back these same objects, so callers can compare a
   * result with == against these fields. The textual order of these fields does not matter,
   * because the constants they read are compile-time constants and are already fixed when the
   * fields are built.
   */
  public static final ReportSDKError invalidTableAlias = new ReportSDKError( _invalidTableAlias );
  public static final ReportSDKError fieldNotFound = new ReportSDKError( _fieldNotFound );
  public static final ReportSDKError sortNotFound = new ReportSDKError( _sortNotFound );
  public static final ReportSDKError groupNotFound = new ReportSDKError( _groupNotFound );
  public static final ReportSDKError fieldAlreadyExists = new ReportSDKError( _fieldAlreadyExists );
  public static final ReportSDKError groupAlreadyExists = new ReportSDKError( _groupAlreadyExists );
  public static final ReportSDKError sortAlreadyExists = new ReportSDKError( _sortAlreadyExists );
  public static final ReportSDKError invalidSummaryField = new ReportSDKError( _invalidSummaryField );
  public static final ReportSDKError invalidParameterField = new ReportSDKError( _invalidParameterField );
  public static final ReportSDKError invalidFormulaField = new ReportSDKError( _invalidFormulaField );
  public static final ReportSDKError invalidGroup = new ReportSDKError( _invalidGroup );
  public static final ReportSDKError invalidSort = new ReportSDKError( _invalidSort );
  public static final ReportSDKError invalidFilterItem = new ReportSDKError( _invalidFilterItem );
  public static final ReportSDKError connectionDirectoryNotFetched = new ReportSDKError( _connectionDirectoryNotFetched );
  public static final ReportSDKError invalidReportObjectName = new ReportSDKError( _invalidReportObjectName );
  public static final ReportSDKError invalidReportSectionName = new ReportSDKError( _invalidReportSectionName );
  public static final ReportSDKError rowsetNotFetched = new ReportSDKError( _rowsetNotFetched );
  public static final ReportSDKError totallerNotFetched = new ReportSDKError( _totallerNotFetched );
  public static final ReportSDKError invalidTableLink = new ReportSDKError( _invalidTableLink );
  public static final ReportSDKError tableLinkNotFound = new ReportSDKError( _tableLinkNotFound );
  /**
   * Declared in the opposite order from their int constants. Only the int passed to the
   * constructor ties an instance to its code.
   */
  public static final ReportSDKError tableNotExist = new ReportSDKError( _tableNotExist );
  public static final ReportSDKError tableAlreadyExists = new ReportSDKError( _tableAlreadyExists );
  public static final ReportSDKError invalidFieldHeading = new ReportSDKError( _invalidFieldHeading );
  public static final ReportSDKError invalidTable = new ReportSDKError( _invalidTable );
  public static final ReportSDKError invalidChartObject = new ReportSDKError( _invalidChartObject );
  public static final ReportSDKError invalidReportAreaName = new ReportSDKError( _invalidReportAreaName );
  public static final ReportSDKError reportObjectNotFound = new ReportSDKError( _reportObjectNotFound );
  public static final ReportSDKError invalidReportObject = new ReportSDKError( _invalidReportObject );
  public static final ReportSDKError invalidFieldObject = new ReportSDKError( _invalidFieldObject );
  public static final ReportSDKError invalidTextObject = new ReportSDKError( _invalidTextObject );
  public static final ReportSDKError objectAlreadyExists = new ReportSDKError( _objectAlreadyExists );
  public static final ReportSDKError areaNotFound = new ReportSDKError( _areaNotFound );
  public static final ReportSDKError sectionNotFound = new ReportSDKError( _sectionNotFound );
  public static final ReportSDKError invalidSection = new ReportSDKError( _invalidSection );
  public static final ReportSDKError invalidArea = new ReportSDKError( _invalidArea );
  public static final ReportSDKError invalidCustomFunction = new ReportSDKError( _invalidCustomFunction );
  public static final ReportSDKError subreportNotFound = new ReportSDKError( _subreportNotFound );
  public static final ReportSDKError connectionDirManagerInvalidState = new ReportSDKError( _connectionDirManagerInvalidState );
  public static final ReportSDKError invalidBookmarkObjectName = new ReportSDKError( _invalidBookmarkObjectName );
  public static final ReportSDKError invalidDataSource = new ReportSDKError( _invalidDataSource );
  public static final ReportSDKError reportSourceNotReady = new ReportSDKError( _reportSourceNotReady );
  public static final ReportSDKError enterprisePluginNotFound = new ReportSDKError( _enterprisePluginNotFound );
  public static final ReportSDKError initializeSecurityContextFail = new ReportSDKError( _initializeSecurityContextFail );
  public static final ReportSDKError getPromptParameterFieldFail = new ReportSDKError( _getPromptParameterFieldFail );
  public static final ReportSDKError getPromptDatabaseLogonFail = new ReportSDKError( _getPromptDatabaseLogonFail );
  public static final ReportSDKError getParamPromptingInfoFail = new ReportSDKError( _getParamPromptingInfoFail );
  public static final ReportSDKError resolveParamPromptingResultFail = new ReportSDKError( _resolveParamPromptingResultFail );
  public static final ReportSDKError invalidPageRange = new ReportSDKError( _invalidPageRange );
  public static final ReportSDKError invalidRunningTotalField = new ReportSDKError( _invalidRunningTotalField );
  public static final ReportSDKError invalidFieldNameChange = new ReportSDKError( _invalidFieldNameChange );
  public static final ReportSDKError invalidReportObjectCoordinates = new ReportSDKError( _invalidReportObjectCoordinates );
  public static final ReportSDKError missingInfo = new ReportSDKError( _missingInfo );
  public static final ReportSDKError invalidCrossTabObject = new ReportSDKError( _invalidCrossTabObject );
  public static final ReportSDKError invalidExportOptions = new ReportSDKError( _invalidExportOptions );
  public static final ReportSDKError invalidSubreportObject = new ReportSDKError( _invalidSubreportObject );
  public static final ReportSDKError invalidPOJODataSource = new ReportSDKError( _invalidPOJODataSource );
  
  /**
   * Instances for the descending 0x80041800..0x800417F8 group; each is matched by the case of the
   * same name in from_int and toString.
   */
  public static final ReportSDKError noGraphicsEnvironmentError = new ReportSDKError( _noGraphicsEnvironmentError );
  public static final ReportSDKError outOfMemoryError = new ReportSDKError( _outOfMemoryError );
  public static final ReportSDKError unknownError = new ReportSDKError( _unknownError );
  public static final ReportSDKError printerError = new ReportSDKError( _printerError );
  public static final ReportSDKError printerJVMError = new ReportSDKError( _printerJVMError );
  public static final ReportSDKError printerNotFoundError = new ReportSDKError( _printerNotFoundError );
  public static final ReportSDKError printerPaperSizeError = new ReportSDKError( _printerPaperSizeError );
  public static final ReportSDKError printerPaperSourceError = new ReportSDKError( _printerPaperSourceError );
  public static final ReportSDKError undoError = new ReportSDKError( _undoError );


  /**
   * Instances for the 0x80041801..0x8004180F group. clientDocFileExists and the later fileExists
   * are distinct objects, so == tells them apart.
   */
  public static final ReportSDKError clientDocFileExists = new ReportSDKError( _clientDocFileExists );
  public static final ReportSDKError invalidFilePath = new ReportSDKError( _invalidFilePath );
  public static final ReportSDKError internal = new ReportSDKError( _internal );
  public static final ReportSDKError fileNotOpened = new ReportSDKError( _fileNotOpened );
  public static final ReportSDKError fileAlreadyOpen = new ReportSDKError( _fileAlreadyOpen );
  public static final ReportSDKError licenseLimitExceeded = new ReportSDKError( _licenseLimitExceeded );
  public static final ReportSDKError buildCube = new ReportSDKError( _buildCube );
  public static final ReportSDKError sessionInitialized = new ReportSDKError( _sessionInitialized );
  public static final ReportSDKError sessionNotInitialized = new ReportSDKError( _sessionNotInitialized );
  public static final ReportSDKError changeIdentity = new ReportSDKError( _changeIdentity );
  public static final ReportSDKError docNotReady = new ReportSDKError( _docNotReady );
  public static final ReportSDKError docAlreadyOpened = new ReportSDKError( _docAlreadyOpened );
  public static final ReportSDKError noDocument = new ReportSDKError( _noDocument );
  public static final ReportSDKError changeServer = new ReportSDKError( _changeServer );
  public static final ReportSDKError docIsReadOnly = new ReportSDKError( _docIsReadOnly );

  /**
   * Instances for the nonnegative codes. Their value() is zero or positive, unlike every other
   * instance here.
   */
  public static final ReportSDKError exceedLicenseLimit = new ReportSDKError( _exceedLicenseLimit );
  public static final ReportSDKError newerVersion = new ReportSDKError( _newerVersion );
  public static final ReportSDKError olderVersion = new ReportSDKError( _olderVersion );
  public static final ReportSDKError linkingWarning = new ReportSDKError( _linkingWarning );
  public static final ReportSDKError warning = new ReportSDKError( _warning );
  public static final ReportSDKError succeeded = new ReportSDKError( _succeeded );
    

  
  
  /**
   * failed is both the instance for _failed and what from_int returns for any unknown int. A test
   * like result == ReportSDKError.failed is therefore true in both cases.
   */
  public static final ReportSDKError failed = new ReportSDKError( _failed );
  public static final ReportSDKError invalidIndex = new ReportSDKError( _invalidIndex );
  public static final ReportSDKError notSupported = new ReportSDKError( _notSupported );
  
  public static final ReportSDKError serverUnavailable = new ReportSDKError( _serverUnavailable );

  public static final ReportSDKError cancelled = new ReportSDKError( _cancelled );
  public static final ReportSDKError nullResultInfo = new ReportSDKError( _nullResultInfo );
  public static final ReportSDKError serverOutOfMemory = new ReportSDKError( _serverOutOfMemory );
  public static final ReportSDKError serverConfigError = new ReportSDKError( _serverConfigError );
  
  public static final ReportSDKError directoryItemLogonFailed = new ReportSDKError( _directoryItemLogonFailed );
  public static final ReportSDKError agentTimeout = new ReportSDKError( _agentTimeout );
  public static final ReportSDKError versionTooNew = new ReportSDKError( _versionTooNew );
  public static final ReportSDKError versionTooOld = new ReportSDKError( _versionTooOld );
  public static final ReportSDKError invalidChartType = new ReportSDKError( _invalidChartType );
  
  public static final ReportSDKError enterpriseLogonFailed = new ReportSDKError( _enterpriseLogonFailed );
  
  public static final ReportSDKError serverProgrammingError = new ReportSDKError( _serverProgrammingError );
  public static final ReportSDKError missingParameterValueError = new ReportSDKError( _missingParameterValueError );
  public static final ReportSDKError dbLogonFailed = new ReportSDKError( _dbLogonFailed );
  public static final ReportSDKError fileExists = new ReportSDKError( _fileExists );
  
  public static final ReportSDKError directoryItemUnknownLogonFailed = new ReportSDKError( _directoryItemUnknownLogonFailed );
  public static final ReportSDKError serverNotFound = new ReportSDKError( _serverNotFound );
  public static final ReportSDKError channelNotReady = new ReportSDKError( _channelNotReady );
  public static final ReportSDKError serverInternal = new ReportSDKError( _serverInternal );
  public static final ReportSDKError connectServer = new ReportSDKError( _connectServer );
  
  public static final ReportSDKError exceedAgentLimit = new ReportSDKError( _exceedAgentLimit );
  public static final ReportSDKError requestTimeout = new ReportSDKError( _requestTimeout );
  
  /**
   * exceedLicenceLimit wraps 0x80041018 and is a different object from exceedLicenseLimit
   * (0x00041007) and licenseLimitExceeded (0x80041806).
   */
  public static final ReportSDKError exceedLicenceLimit = new ReportSDKError( _exceedLicenceLimit );
  
  public static final ReportSDKError formulaParseError = new ReportSDKError( _formulaParseError );
  public static final ReportSDKError invalidParameterValue = new ReportSDKError( _invalidParameterValue );
  
  public static final ReportSDKError dbConnectionFailure = new ReportSDKError( _dbConnectionFailure );
  
  public static final ReportSDKError oldVersionReport = new ReportSDKError( _oldVersionReport );
  
  /**
   * Only the static field initializers above call this, so every instance carries one of the
   * listed codes. The field initializer for _value (0) runs first, and this assignment then
   * replaces it before the object is used.
   */
  private ReportSDKError( final int value ) {
    _value = value;
  }
  
  
  /**
   * Maps a raw int to its shared instance through a switch over the int constants; it creates no
   * instance and never returns null. Any value not listed, positive or negative, falls to the
   * default and yields failed. Example: from_int(0x80042002) returns fieldNotFound, whose value()
   * is 0x80042002 again, while from_int(0x80042039), one past the top of that run, returns failed.
   */
  public static final ReportSDKError from_int( final int value ) {
    // Each case label must be a distinct compile-time constant. If two constants ever shared a
    // value, this switch would not compile, which keeps every listed code unique.
    switch ( value ) {
      case _invalidTableAlias:
        return invalidTableAlias;
      case _fieldNotFound:
        return fieldNotFound;
      case _sortNotFound:
        return sortNotFound;
      case _groupNotFound:
        return groupNotFound;
      case _fieldAlreadyExists:
        return fieldAlreadyExists;
      case _groupAlreadyExists:
        return groupAlreadyExists;
      case _sortAlreadyExists:
        return sortAlreadyExists;
      case _invalidSummaryField:
        return invalidSummaryField;
      case _invalidParameterField:
        return invalidParameterField;
      case _invalidFormulaField:
        return invalidFormulaField;
      case _invalidGroup:
        return invalidGroup;
      case _invalidSort:
        return invalidSort;
      case _invalidFilterItem:
        return invalidFilterItem;
      case _connectionDirectoryNotFetched:
        return connectionDirectoryNotFetched;
      case _invalidReportObjectName:
        return invalidReportObjectName;
      case _invalidReportSectionName:
        return invalidReportSectionName;
      case _rowsetNotFetched:
        return rowsetNotFetched;
      case _totallerNotFetched:
        return totallerNotFetched;
      case _invalidTableLink:
        return invalidTableLink;
      case _tableLinkNotFound:
        return tableLinkNotFound;
      case _tableNotExist:
        return tableNotExist;
      case _tableAlreadyExists:
        return tableAlreadyExists;
      case _invalidFieldHeading:
        return invalidFieldHeading;
      case _invalidTable:
        return invalidTable;
      case _invalidChartObject:
        return invalidChartObject;
      case _invalidReportAreaName:
        return invalidReportAreaName;
      case _reportObjectNotFound:
        return reportObjectNotFound;
      case _invalidReportObject:
        return invalidReportObject;
      case _invalidFieldObject:
        return invalidFieldObject;
      case _invalidTextObject:
        return invalidTextObject;
      case _objectAlreadyExists:
        return objectAlreadyExists;
      case _areaNotFound:
        return areaNotFound;
      case _sectionNotFound:
        return sectionNotFound;
      case _invalidSection:
        return invalidSection;
      case _invalidArea:
        return invalidArea;
      case _invalidCustomFunction:
        return invalidCustomFunction;
      case _subreportNotFound:
        return subreportNotFound;
      case _connectionDirManagerInvalidState:
        return connectionDirManagerInvalidState;
      case _invalidBookmarkObjectName:
        return invalidBookmarkObjectName;
      case _invalidDataSource:
        return invalidDataSource;
      case _reportSourceNotReady:
        return reportSourceNotReady;
      case _enterprisePluginNotFound:
        return enterprisePluginNotFound;
      case _initializeSecurityContextFail:
        return initializeSecurityContextFail;
      case _getPromptParameterFieldFail:
        return getPromptParameterFieldFail;
      case _getPromptDatabaseLogonFail:
        return getPromptDatabaseLogonFail;
      case _getParamPromptingInfoFail:
        return getParamPromptingInfoFail;
      case _resolveParamPromptingResultFail:
        return resolveParamPromptingResultFail;
      case _invalidPageRange:
          return invalidPageRange;
      case _invalidRunningTotalField:
          return invalidRunningTotalField;
      case _invalidFieldNameChange:
          return invalidFieldNameChange;
      case _invalidReportObjectCoordinates:
          return invalidReportObjectCoordinates;
      case _missingInfo:
          return missingInfo;
      case _invalidCrossTabObject:
          return invalidCrossTabObject;
      case _invalidExportOptions:
          return invalidExportOptions;
      case _invalidSubreportObject:
          return invalidSubreportObject;
      case _invalidPOJODataSource:
          return invalidPOJODataSource;
          

      // The descending group is matched in the same order as it is declared; case order in a
      // switch has no effect on which case matches.
      case _noGraphicsEnvironmentError:
          return noGraphicsEnvironmentError;
      case _outOfMemoryError:
          return outOfMemoryError;
      case _unknownError:
          return unknownError;
      case _printerError:
          return printerError;
      case _printerJVMError:
          return printerJVMError;
      case _printerNotFoundError:
          return printerNotFoundError;
      case _printerPaperSizeError:
          return printerPaperSizeError;
      case _printerPaperSourceError:
          return printerPaperSourceError;
      case _undoError:
          return undoError;


      case _clientDocFileExists:
          return clientDocFileExists;
      case _invalidFilePath:
          return invalidFilePath;
      case _internal:
          return internal;
      case _fileNotOpened:
          return fileNotOpened;
      case _fileAlreadyOpen:
          return fileAlreadyOpen;
      case _licenseLimitExceeded:
          return licenseLimitExceeded;
      case _buildCube:
          return buildCube;
      case _sessionInitialized:
          return sessionInitialized;
      case _sessionNotInitialized:
          return sessionNotInitialized;
      case _changeIdentity:
          return changeIdentity;
      case _docNotReady:
          return docNotReady;
      case _docAlreadyOpened:
          return docAlreadyOpened;
      case _noDocument:
          return noDocument;
      case _changeServer:
          return changeServer;
      case _docIsReadOnly:
          return docIsReadOnly;


      case _exceedLicenseLimit:
          return exceedLicenseLimit;
      case _newerVersion:
          return newerVersion;
      case _olderVersion:
          return olderVersion;
      case _linkingWarning:
          return linkingWarning;
      case _warning:
          return warning;
      // Because _succeeded is 0, from_int(0) lands here and returns succeeded rather than falling
      // through to failed.
      case _succeeded:
          return succeeded;
      
      
        
      // The default below returns this same object. A caller therefore cannot tell from the result
      // alone whether the input was _failed or an unrecognised code.
      case _failed:
        return failed;
      case _invalidIndex:
        return invalidIndex;
      case _notSupported:
        return notSupported;
        
      case _serverUnavailable:
        return serverUnavailable;
        
      
      case _cancelled:
        return cancelled;
      case _nullResultInfo:
        return nullResultInfo;
      case _serverOutOfMemory:
        return serverOutOfMemory;
      case _serverConfigError:
        return serverConfigError;
        
      case _directoryItemLogonFailed:
        return directoryItemLogonFailed;
      case _agentTimeout:
        return agentTimeout;
      case _versionTooNew:
        return versionTooNew;
      case _versionTooOld:
        return versionTooOld;
      case _invalidChartType:
        return invalidChartType;
        
      case _enterpriseLogonFailed:
        return enterpriseLogonFailed;
        
      case _serverProgrammingError:
        return serverProgrammingError;
        
      case _missingParameterValueError:
        return missingParameterValueError;
        
      case _dbLogonFailed:
        return dbLogonFailed;
      case _fileExists:
        return fileExists;
        
      case _directoryItemUnknownLogonFailed:
        return directoryItemUnknownLogonFailed;
        
      case _serverNotFound:
        return serverNotFound;
      case _channelNotReady:
        return channelNotReady;
      case _serverInternal:
        return internal;
        
      case _connectServer:
        return connectServer;
        
      case _exceedAgentLimit:
        return exceedAgentLimit;
      case _requestTimeout:
        return requestTimeout;
        
      case _exceedLicenceLimit:
        return exceedLicenceLimit;
        
      case _formulaParseError:
        return formulaParseError;
        
      case _invalidParameterValue:
        return invalidParameterValue;
        
      case _dbConnectionFailure:
        return dbConnectionFailure;
        
      // Last explicit case. Any int not matched above, such as 0x8004101D or 0x80042039, reaches
      // the default.
      case _oldVersionReport:
        return oldVersionReport;
      
      // The fallback keeps the return value non-null for every input.
      default:
        return failed;
      
    }
  }


  /**
   * Switches on this instance's own _value and returns a fixed string without allocating. Most
   * strings equal the name of the matching static field, so fieldNotFound prints "fieldNotFound".
   * Every instance is built from a listed constant, so the default is not reached for objects of
   * this class.
   */
  public String toString() {
    switch ( _value ) {
      case _invalidTableAlias:
        return "invalidTableAlias";
      case _fieldNotFound:
        return "fieldNotFound";
      case _sortNotFound:
        return "sortNotFound";
      case _groupNotFound:
        return "groupNotFound";
      case _fieldAlreadyExists:
        return "fieldAlreadyExists";
      case _groupAlreadyExists:
        return "groupAlreadyExists";
      case _sortAlreadyExists:
        return "sortAlreadyExists";
      case _invalidSummaryField:
        return "invalidSummaryField";
      case _invalidParameterField:
        return "invalidParameterField";
      case _invalidFormulaField:
        return "invalidFormulaField";
      case _invalidGroup:
        return "invalidGroup";
      case _invalidSort:
        return "invalidSort";
      case _invalidFilterItem:
        return "invalidFilterItem";
      case _connectionDirectoryNotFetched:
        return "connectionDirectoryNotFetched";
      case _invalidReportObjectName:
        return "invalidReportObjectName";
      case _invalidReportSectionName:
        return "invalidReportSectionName";
      case _rowsetNotFetched:
        return "rowsetNotFetched";
      case _totallerNotFetched:
        return "totallerNotFetched";
      case _invalidTableLink:
        return "invalidTableLink";
      case _tableLinkNotFound:
        return "tableLinkNotFound";
      case _tableNotExist:
        return "tableNotExist";
      case _tableAlreadyExists:
        return "tableAlreadyExists";
      case _invalidFieldHeading:
        return "invalidFieldHeading";
      case _invalidTable:
        return "invalidTable";
      case _invalidChartObject:
        return "invalidChartObject";
      case _invalidReportAreaName:
        return "invalidReportAreaName";
      case _reportObjectNotFound:
        return "reportObjectNotFound";
      case _invalidReportObject:
        return "invalidReportObject";
      case _invalidFieldObject:
        return "invalidFieldObject";
      case _invalidTextObject:
        return "invalidTextObject";
      case _objectAlreadyExists:
        return "objectAlreadyExists";
      case _areaNotFound:
        return "areaNotFound";
      case _sectionNotFound:
        return "sectionNotFound";
      case _invalidSection:
        return "invalidSection";
      case _invalidArea:
        return "invalidArea";
      case _invalidCustomFunction:
        return "invalidCustomFunction";
      case _subreportNotFound:
        return "subreportNotFound";
      case _connectionDirManagerInvalidState:
        return "connectionDirManagerInvalidState";
      case _invalidBookmarkObjectName:
        return "invalidBookmarkObjectName";
      case _invalidDataSource:
        return "invalidDataSource";
      case _reportSourceNotReady:
        return "reportSourceNotReady";
      case _enterprisePluginNotFound:
        return "enterprisePluginNotFound";
      case _initializeSecurityContextFail:
        return "initializeSecurityContextFail";
      case _getPromptParameterFieldFail:
        return "getPromptParameterFieldFail";
      case _getPromptDatabaseLogonFail:
        return "getPromptDatabaseLogonFail";
      case _getParamPromptingInfoFail:
        return "getParamPromptingInfoFail";
      case _resolveParamPromptingResultFail:
        return "resolveParamPromptingResultFail";
      case _invalidPageRange:
          return "invalidPageRange";
      case _invalidRunningTotalField:
          return "invalidRunningTotalField";
      case _invalidFieldNameChange:
          return "invalidFieldNameChange";
      case _invalidReportObjectCoordinates:
          return "invalidReportObjectCoordinates";
      case _missingInfo:
          return "missingInfo";
      case _invalidCrossTabObject:
          return "invalidCrossTabObject";
      case _invalidExportOptions:
          return "invalidExportOptions";
      case _invalidSubreportObject:
          return "invalidSubreportObject";
      case _invalidPOJODataSource:
          return "invalidPOJODataSource";
          
      // The one case whose text is a readable sentence instead of a field name. Code that turns
      // toString output back into a field name will not find a match for this entry.
      case _noGraphicsEnvironmentError:
          return "Can not initialize local Graphics environment";
      case _outOfMemoryError:
          return "outOfMemoryError";
      case _unknownError:
          return "unknownError";
      case _printerError:
          return "printerError";
      case _printerJVMError:
          return "printerJVMError";
      case _printerNotFoundError:
          return "printerNotFoundError";
      case _printerPaperSizeError:
          return "printerPaperSizeError";
      case _printerPaperSourceError:
          return "printerPaperSourceError";
      case _undoError:
          return "undoError";

      case _clientDocFileExists:
          return "clientDocFileExists";
      case _invalidFilePath:
          return "invalidFilePath";
      case _internal:
          return "internal";
      case _fileNotOpened:
          return "fileNotOpened";
      case _fileAlreadyOpen:
          return "fileAlreadyOpen";
      case _licenseLimitExceeded:
          return "licenseLimitExceeded";
      case _buildCube:
          return "buildCube";
      case _sessionInitialized:
          return "sessionInitialized";
      case _sessionNotInitialized:
          return "sessionNotInitialized";
      case _changeIdentity:
          return "changeIdentity";
      case _docNotReady:
          return "docNotReady";
      case _docAlreadyOpened:
          return "docAlreadyOpened";
      case _noDocument:
          return "noDocument";
      case _changeServer:
          return "changeServer";
      case _docIsReadOnly:
          return "docIsReadOnly";


      // Warning-group codes print their names the same way as errors, so toString gives no hint of
      // severity. Callers that need it must look at value() instead.
      case _exceedLicenseLimit:
          return "exceedLicenseLimit";
      case _newerVersion:
          return "newerVersion";
      case _olderVersion:
          return "olderVersion";
      case _linkingWarning:
          return "linkingWarning";
      case _warning:
          return "warning";
      case _succeeded:
          return "succeeded";
      
      
        
      case _failed:
        return "failed";
      case _invalidIndex:
        return "invalidIndex";
      case _notSupported:
        return "notSupported";
        
      case _serverUnavailable:
        return "serverUnavailable";
        
        
      case _cancelled:
        return "cancelled";
      case _nullResultInfo:
        return "nullResultInfo";
      case _serverOutOfMemory:
        return "serverOutOfMemory";
      case _serverConfigError:
        return "serverConfigError";
        
      case _directoryItemLogonFailed:
        return "directoryItemLogonFailed";
      case _agentTimeout:
        return "agentTimeout";
      case _versionTooNew:
        return "versionTooNew";
      case _versionTooOld:
        return "versionTooOld";
      case _invalidChartType:
        return "invalidChartType";
        
      case _enterpriseLogonFailed:
        return "enterpriseLogonFailed";
        
      case _serverProgrammingError:
        return "serverProgrammingError";
        
      case _missingParameterValueError:
        return "missingParameterValueError";
        
      case _dbLogonFailed:
        return "dbLogonFailed";
      case _fileExists:
        return "fileExists";
        
      case _directoryItemUnknownLogonFailed:
        return "directoryItemUnknownLogonFailed";
        
      case _serverNotFound:
        return "serverNotFound";
      case _channelNotReady:
        return "channelNotReady";
      case _serverInternal:
        return "internal";
        
      case _connectServer:
        return "connectServer";
        
      case _exceedAgentLimit:
        return "exceedAgentLimit";
      case _requestTimeout:
        return "requestTimeout";
        
        
      case _exceedLicenceLimit:
        return "exceedLicenceLimit";
        
      case _formulaParseError:
        return "formulaParseError";
        
      case _invalidParameterValue:
        return "invalidParameterValue";
        
      case _dbConnectionFailure:
        return "dbConnectionFailure";
        
      case _oldVersionReport:
        return "oldVersionReport";
      
      // Mirrors the from_int fallback: an unlisted value prints the same text as the failed
      // instance.
      default:
        return "failed";
      
    }
  }

  
  
  
  /**
   * Returns the raw int unchanged. For error codes this is negative; for example,
   * fieldNotFound.value() is 0x80042002, which is -2147213310. Passing the result to from_int
   * gives back this same instance for most codes.
   */
  public int value() {
    return _value;
  }
  
  /**
   * _value is not final, but within this class only the constructor assigns it, so each instance's
   * code stays fixed after creation. The = 0 initializer runs before the constructor body and is
   * overwritten there, so no caller sees it unless the code passed was 0.
   */
  private int _value = 0;
}
