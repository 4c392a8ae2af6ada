/*
 * Maps integer status codes to a fixed set of shared ReportSDKServerError instances, each wrapping
 * one code. Every code exists twice: as an int constant, used where a constant expression is
 * needed, and as a prebuilt instance. from_int turns a raw code into its instance, value gives the
 * code back, and toString gives the name of the matching field. The constructor is private and is
 * called only by the static fields, so each code has exactly one instance and instances can be
 * compared with ==. Adding a code means changing four places: the int constant, the instance
 * field, and both switch statements.
 */
package com.jalrolor.sdk.occa.report.lib;

/**
  @see com.jalrolor.sdk.occa.report.lib.ReportSDKServerException
 */
public final class ReportSDKServerError
{
 /**
  * Positive, zero and negative codes all occur. Each int constant must stay a compile-time
  * constant with a literal initializer, because both switch statements use these constants as case
  * labels.
  */
 public static final int _exceedLicenseLimit = 266247;

 public static final int _newerVersion = 266246;

 public static final int _olderVersion = 266245;

 public static final int _linkingWarning = 266242;

 public static final int _warning = 266241;

 /**
  * The only zero code; from_int(0) returns the shared succeeded instance.
  */
 public static final int _succeeded = 0;

 /**
  * Also the fallback code: from_int maps every code that is not listed here to the failed
  * instance. A failed result can therefore come from this exact value or from any code the class
  * does not know.
  */
 public static final int _failed = -2147467259;

 public static final int _missingReportPart = -2147482903;

 public static final int _invalidIndex = -2147352565;

 public static final int _notSupported = -2147467231;

 public static final int _serverUnavailable = -2147217407;

 public static final int _cancelled = -2147217406;

 public static final int _nullResultInfo = -2147217405;

 public static final int _serverOutOfMemory = -2147217404;

 public static final int _serverConfigError = -2147217403;

 public static final int _directoryItemLogonFailed = -2147217402;

 public static final int _agentTimeout = -2147217401;

 public static final int _versionTooNew = -2147217400;

 public static final int _versionTooOld = -2147217399;

 public static final int _invalidChartType = -2147217398;

 public static final int _enterpriseLogonFailed = -2147217397;

 public static final int _serverProgrammingError = -2147217395;

 public static final int _missingParameterValueError = -2147217394;

 public static final int _dbLogonFailed = -2147217393;

 public static final int _fileExists = -2147217392; 

 public static final int _directoryItemUnknownLogonFailed = -2147217391;

 public static final int _serverNotFound = -2147217390;

 public static final int _channelNotReady = -2147217389;

 public static final int _serverInternal = -2147217388;

 public static final int _connectServer = -2147217387;

 public static final int _exceedAgentLimit = -2147217386;

 public static final int _requestTimeout = -2147217385;

 /**
  * A separate code from _exceedLicenseLimit (266247). The two names differ by one letter and map
  * to different instances, so check the spelling when matching on either one.
  */
 public static final int _exceedLicenceLimit = -2147217384;

 public static final int _formulaParseError = -2147217383;

 public static final int _invalidParameterValue = -2147217382;

 public static final int _dbConnectionFailure = -2147217381;

 public static final int _oldVersionReport = -2147217380;
 
 
 /**
  * One shared instance per code. from_int hands out these exact objects, and so does
  * ReportSDKServerException.getServerError, which goes through it. Callers therefore always
  * receive one of these fields.
  */
 public static final ReportSDKServerError exceedLicenseLimit = new ReportSDKServerError(_exceedLicenseLimit);
 public static final ReportSDKServerError newerVersion = new ReportSDKServerError(_newerVersion);
 public static final ReportSDKServerError olderVersion = new ReportSDKServerError(_olderVersion);
 public static final ReportSDKServerError linkingWarning = new ReportSDKServerError(_linkingWarning);
 public static final ReportSDKServerError warning = new ReportSDKServerError(_warning);
 public static final ReportSDKServerError succeeded = new ReportSDKServerError(_succeeded);
 public static final ReportSDKServerError failed = new ReportSDKServerError(_failed);
 public static final ReportSDKServerError missingReportPart = new ReportSDKServerError(_missingReportPart);
 public static final ReportSDKServerError invalidIndex = new ReportSDKServerError(_invalidIndex);
 public static final ReportSDKServerError notSupported = new ReportSDKServerError(_notSupported);
 public static final ReportSDKServerError serverUnavailable = new ReportSDKServerError(_serverUnavailable);
 public static final ReportSDKServerError cancelled = new ReportSDKServerError(_cancelled);
 public static final ReportSDKServerError nullResultInfo = new ReportSDKServerError(_nullResultInfo);
 public static final ReportSDKServerError serverOutOfMemory = new ReportSDKServerError(_serverOutOfMemory);
 public static final ReportSDKServerError serverConfigError = new ReportSDKServerError(_serverConfigError);
 public static final ReportSDKServerError directoryItemLogonFailed = new ReportSDKServerError(_directoryItemLogonFailed);
 public static final ReportSDKServerError agentTimeout = new ReportSDKServerError(_agentTimeout);
 public static final ReportSDKServerError versionTooNew = new ReportSDKServerError(_versionTooNew);
 public static final ReportSDKServerError versionTooOld = new ReportSDKServerError(_versionTooOld);
 public static final ReportSDKServerError invalidChartType = new ReportSDKServerError(_invalidChartType);
 public static final ReportSDKServerError enterpriseLogonFailed = new ReportSDKServerError(_enterpriseLogonFailed);
 public static final ReportSDKServerError serverProgrammingError = new ReportSDKServerError(_serverProgrammingError);
 public static final ReportSDKServerError missingParameterValueError = new ReportSDKServerError(_missingParameterValueError);
 public static final ReportSDKServerError dbLogonFailed = new ReportSDKServerError(_dbLogonFailed);
 public static final ReportSDKServerError fileExists = new ReportSDKServerError(_fileExists);
 public static final ReportSDKServerError directoryItemUnknownLogonFailed = new ReportSDKServerError(_directoryItemUnknownLogonFailed);
 public static final ReportSDKServerError serverNotFound = new ReportSDKServerError(_serverNotFound);
 public static final ReportSDKServerError channelNotReady = new ReportSDKServerError(_channelNotReady);
 public static final ReportSDKServerError serverInternal = new ReportSDKServerError(_serverInternal);
 public static final ReportSDKServerError connectServer = new ReportSDKServerError(_connectServer);
 public static final ReportSDKServerError exceedAgentLimit = new ReportSDKServerError(_exceedAgentLimit);
 public static final ReportSDKServerError requestTimeout = new ReportSDKServerError(_requestTimeout);
 public static final ReportSDKServerError exceedLicenceLimit = new ReportSDKServerError(_exceedLicenceLimit);
 public static final ReportSDKServerError formulaParseError = new ReportSDKServerError(_formulaParseError);
 public static final ReportSDKServerError invalidParameterValue = new ReportSDKServerError(_invalidParameterValue);
 public static final ReportSDKServerError dbConnectionFailure = new ReportSDKServerError(_dbConnectionFailure);
 public static final ReportSDKServerError oldVersionReport = new ReportSDKServerError(_oldVersionReport);


 /**
  * The wrapped code. Only the constructor assigns it, so it never changes after the instance is
  * built.
  */
 private int code=0;

 /**
  * Private, so that code outside this class cannot create a second instance for a code; every call
  * to it is in the static field initializers above.
  */
 private ReportSDKServerError(int code)
 {
  this.code=code;
 }

 /**
  * Compares a raw code against the listed constants and returns the matching shared instance.
  * Example: from_int(-2147217385) returns requestTimeout, whose value() is -2147217385 again. An
  * unlisted code such as 1 returns failed, and value() on that result is -2147467259 rather than
  * 1. The round trip from_int(c).value() == c therefore holds only for listed codes.
  */
 public static final ReportSDKServerError from_int(int code)
 {
  // Case labels must be distinct constant expressions, so if two constants are given the same
  // value this switch, and the one in toString, no longer compile.
  switch(code)
  {
    case _exceedLicenseLimit: return exceedLicenseLimit;
    case _newerVersion: return newerVersion;
    case _olderVersion: return olderVersion;
    case _linkingWarning: return linkingWarning;
    case _warning: return warning;
    case _succeeded: return succeeded;
    case _failed: return failed;
    case _missingReportPart: return missingReportPart;
    case _invalidIndex: return invalidIndex;
    case _notSupported: return notSupported;
    case _serverUnavailable: return serverUnavailable;
    case _cancelled: return cancelled;
    case _nullResultInfo: return nullResultInfo;
    case _serverOutOfMemory: return serverOutOfMemory;
    case _serverConfigError: return serverConfigError;
    case _directoryItemLogonFailed: return directoryItemLogonFailed;
    case _agentTimeout: return agentTimeout;
    case _versionTooNew: return versionTooNew;
    case _versionTooOld: return versionTooOld;
    case _invalidChartType: return invalidChartType;
    case _enterpriseLogonFailed: return enterpriseLogonFailed;
    case _serverProgrammingError: return serverProgrammingError;
    case _missingParameterValueError: return missingParameterValueError;
    case _dbLogonFailed: return dbLogonFailed;
    case _fileExists: return fileExists;
    case _directoryItemUnknownLogonFailed: return directoryItemUnknownLogonFailed;
    case _serverNotFound: return serverNotFound;
    case _channelNotReady: return channelNotReady;
    case _serverInternal: return serverInternal;
    case _connectServer: return connectServer;
    case _exceedAgentLimit: return exceedAgentLimit;
    case _requestTimeout: return requestTimeout;
    case _exceedLicenceLimit: return exceedLicenceLimit;
    case _formulaParseError: return formulaParseError;
    case _invalidParameterValue: return invalidParameterValue;
    case _dbConnectionFailure: return dbConnectionFailure;
    case _oldVersionReport: return oldVersionReport;

    // Unlike toString, an unknown code is not treated as an error here.
    default:
    {
      // by default, return the failed error
      //
      return failed;
    }
  }
 }


 /**
  * Returns the field name for this instance's code, e.g. "requestTimeout" for requestTimeout; the
  * numeric value is not included.
  */
 public String toString()
 {
   switch(code)
   {
     case _exceedLicenseLimit: return "exceedLicenseLimit";
     case _newerVersion: return "newerVersion";
     case _olderVersion: return "olderVersion";
     case _linkingWarning: return "linkingWarning";
     case _warning: return "warning";
     case _succeeded: return "succeeded";
     case _failed: return "failed";
     case _missingReportPart: return "missingReportPart";
     case _invalidIndex: return "invalidIndex";
     case _notSupported: return "notSupported";
     case _serverUnavailable: return "serverUnavailable";
     case _cancelled: return "cancelled";
     case _nullResultInfo: return "nullResultInfo";
     case _serverOutOfMemory: return "serverOutOfMemory";
     case _serverConfigError: return "serverConfigError";
     case _directoryItemLogonFailed: return "directoryItemLogonFailed";
     case _agentTimeout: return "agentTimeout";
     case _versionTooNew: return "versionTooNew";
     case _versionTooOld: return "versionTooOld";
     case _invalidChartType: return "invalidChartType";
     case _enterpriseLogonFailed: return "enterpriseLogonFailed";
     case _serverProgrammingError: return "serverProgrammingError";
     case _missingParameterValueError: return "missingParameterValueError";
     case _dbLogonFailed: return "dbLogonFailed";
     case _fileExists: return "fileExists";
     case _directoryItemUnknownLogonFailed: return "directoryItemUnknownLogonFailed";
     case _serverNotFound: return "serverNotFound";
     case _channelNotReady: return "channelNotReady";
     case _serverInternal: return "serverInternal";
     case _connectServer: return "connectServer";
     case _exceedAgentLimit: return "exceedAgentLimit";
     case _requestTimeout: return "requestTimeout";
     case _exceedLicenceLimit: return "exceedLicenceLimit";
     case _formulaParseError: return "formulaParseError";
     case _invalidParameterValue: return "invalidParameterValue";
     case _dbConnectionFailure: return "dbConnectionFailure";
     case _oldVersionReport: return "oldVersionReport";
     // Not reached for instances of this class, since the private constructor receives only listed
     // codes.
     default: throw new IndexOutOfBoundsException();
   }
 }

 /**
  * Returns the raw code, for example -2147467259 for failed, whether the instance was taken from a
  * field or returned by from_int.
  */
 public int value()
 {
  return code;
 }
 
}
