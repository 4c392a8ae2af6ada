/*
 * Maps integer server result codes to a closed set of shared ReportSDKServerError instances, and
 * maps those instances back to names. The int constants hold the raw codes and the static
 * instances wrap most of them. from_int picks the instance for a code, value returns the wrapped
 * code and toString returns the instance's name. The constructor is private and from_int only
 * hands out the static instances, so two results for the same code are the same object and can be
 * compared with ==. An int constant can exist without an instance, as _serverGroupingNotSupported
 * and _invalidReportPartDataContext show.
 */
package com.dranetor.sdk.occa.report.lib;

public final class ReportSDKServerError
{
  /**
   * The raw codes are compile-time int constants, so they can be compared directly with stored
   * codes or used as switch labels. from_int and toString repeat these numbers as literals, so a
   * new code has to be added in all three places.
   */
  public static final int _succeeded = 0;
  public static final int _failed = -2147467259;
  /**
   * Two codes share one instance: from_int maps both this code and the next one to
   * missingReportPart, whose value() is this code.
   */
  public static final int _missingReportPart = -2147482903;
  public static final int _invalidReportPartDataContext = -2147482904;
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
   * Distinct from _exceedLicenseLimit below: the two spellings carry different codes, and each has
   * its own instance and name.
   */
  public static final int _exceedLicenceLimit = -2147217384;
  public static final int _formulaParseError = -2147217383;
  public static final int _invalidParameterValue = -2147217382;
  public static final int _ssoContextExpired = -2147217381;
  public static final int _reportClosed = -2147217380;
  public static final int _dbConnectionFailure = -2147217379;
  public static final int _oldVersionReport = -2147217378;
  /**
   * This code has no instance and no case in from_int, so from_int(-2147217377) falls through and
   * returns failed, whose value() is -2147467259.
   */
  public static final int _serverGroupingNotSupported = -2147217377;

  /**
   * The positive codes start at 266241 and skip 266243 and 266244. from_int has cases only for the
   * five listed, so either skipped value returns failed.
   */
  public static final int _warning = 266241;
  public static final int _linkingWarning = 266242;
  public static final int _olderVersion = 266245;
  public static final int _newerVersion = 266246;
  public static final int _exceedLicenseLimit = 266247;

  /**
   * Built from the literal rather than from _missingReportPart; the two are the same number, so
   * value() of this instance equals _missingReportPart.
   */
  public final static ReportSDKServerError missingReportPart = new ReportSDKServerError(-2147482903);

  public final static ReportSDKServerError succeeded = new ReportSDKServerError(_succeeded);

  public final static ReportSDKServerError warning = new ReportSDKServerError(_warning);

  public final static ReportSDKServerError linkingWarning = new ReportSDKServerError(_linkingWarning);

  public final static ReportSDKServerError olderVersion = new ReportSDKServerError(_olderVersion);

  public final static ReportSDKServerError newerVersion = new ReportSDKServerError(_newerVersion);

  /**
   * Also serves as from_int's result for every code it does not recognise.
   */
  public final static ReportSDKServerError failed = new ReportSDKServerError(_failed);

  public final static ReportSDKServerError invalidIndex = new ReportSDKServerError(_invalidIndex);

  public final static ReportSDKServerError notSupported = new ReportSDKServerError(_notSupported);

  public final static ReportSDKServerError serverUnavailable = new ReportSDKServerError(_serverUnavailable);

  public final static ReportSDKServerError cancelled = new ReportSDKServerError(_cancelled);

  public final static ReportSDKServerError nullResultInfo = new ReportSDKServerError(_nullResultInfo);

  public final static ReportSDKServerError serverOutOfMemory = new ReportSDKServerError(_serverOutOfMemory);

  public final static ReportSDKServerError serverConfigError = new ReportSDKServerError(_serverConfigError);

  public final static ReportSDKServerError directoryItemLogonFailed = new ReportSDKServerError(_directoryItemLogonFailed);

  public final static ReportSDKServerError agentTimeout = new ReportSDKServerError(_agentTimeout);

  public final static ReportSDKServerError versionTooNew = new ReportSDKServerError(_versionTooNew);

  public final static ReportSDKServerError versionTooOld = new ReportSDKServerError(_versionTooOld);

  public final static ReportSDKServerError invalidChartType = new ReportSDKServerError(_invalidChartType);

  public final static ReportSDKServerError enterpriseLogonFailed = new ReportSDKServerError(_enterpriseLogonFailed);

  public final static ReportSDKServerError serverProgrammingError = new ReportSDKServerError(_serverProgrammingError);

  public final static ReportSDKServerError missingParameterValueError = new ReportSDKServerError(_missingParameterValueError);

  public final static ReportSDKServerError dbLogonFailed = new ReportSDKServerError(_dbLogonFailed);

  public final static ReportSDKServerError fileExists = new ReportSDKServerError(_fileExists);

  public final static ReportSDKServerError directoryItemUnknownLogonFailed = new ReportSDKServerError(_directoryItemUnknownLogonFailed);

  public final static ReportSDKServerError serverNotFound = new ReportSDKServerError(_serverNotFound);

  public final static ReportSDKServerError channelNotReady = new ReportSDKServerError(_channelNotReady);

  public final static ReportSDKServerError serverInternal = new ReportSDKServerError(_serverInternal);

  public final static ReportSDKServerError connectServer = new ReportSDKServerError(_connectServer);

  public final static ReportSDKServerError exceedAgentLimit = new ReportSDKServerError(_exceedAgentLimit);

  public final static ReportSDKServerError requestTimeout = new ReportSDKServerError(_requestTimeout);

  public final static ReportSDKServerError exceedLicenceLimit = new ReportSDKServerError(_exceedLicenceLimit);

  public final static ReportSDKServerError formulaParseError = new ReportSDKServerError(_formulaParseError);

  public final static ReportSDKServerError invalidParameterValue = new ReportSDKServerError(_invalidParameterValue);

  public final static ReportSDKServerError ssoContextExpired = new ReportSDKServerError(_ssoContextExpired);

  public final static ReportSDKServerError reportClosed = new ReportSDKServerError(_reportClosed);

  public final static ReportSDKServerError dbConnectionFailure = new ReportSDKServerError(_dbConnectionFailure);

  public final static ReportSDKServerError oldVersionReport = new ReportSDKServerError(_oldVersionReport);

  public final static ReportSDKServerError exceedLicenseLimit = new ReportSDKServerError(_exceedLicenseLimit);
  /**
   * The wrapped code. It is set only in the constructor and has no setter, so each instance keeps
   * one code for its lifetime.
   */
  private int errorValue;

  /**
   * Private, so the static fields are the only instances; callers get them by name or through
   * from_int.
   */
  private ReportSDKServerError(int s)
  {
    // The zero assignment is immediately replaced by the argument, so the stored value is always
    // s.
    this.errorValue = 0;

    this.errorValue = s;
  }

  /**
   * Looks up the shared instance for a code. Example: from_int(-2147217406) returns cancelled,
   * whose value() is the same -2147217406. A code without a case returns failed, so a caller
   * cannot tell an unknown code from a real failure by the result alone.
   */
  public static final ReportSDKServerError from_int(int error) {
    switch (error) {
    case 0:
      return succeeded;
    case -2147467231:
      return notSupported;
    case -2147467259:
      return failed;
    case -2147352565:
      return invalidIndex;
    // This is _invalidReportPartDataContext, which has no instance of its own, so
    // from_int(-2147482904).value() returns -2147482903.
    case -2147482904:
      return missingReportPart;
    case -2147482903:
      return missingReportPart;
    case -2147217407:
      return serverUnavailable;
    case -2147217406:
      return cancelled;
    case -2147217405:
      return nullResultInfo;
    case -2147217404:
      return serverOutOfMemory;
    case -2147217403:
      return serverConfigError;
    case -2147217402:
      return directoryItemLogonFailed;
    case -2147217401:
      return agentTimeout;
    case -2147217400:
      return versionTooNew;
    case -2147217399:
      return versionTooOld;
    case -2147217398:
      return invalidChartType;
    case -2147217397:
      return enterpriseLogonFailed;
    case -2147217395:
      return serverProgrammingError;
    case -2147217394:
      return missingParameterValueError;
    case -2147217393:
      return dbLogonFailed;
    case -2147217392:
      return fileExists;
    case -2147217391:
      return directoryItemUnknownLogonFailed;
    case -2147217390:
      return serverNotFound;
    case -2147217389:
      return channelNotReady;
    case -2147217388:
      return serverInternal;
    case -2147217387:
      return connectServer;
    case -2147217386:
      return exceedAgentLimit;
    case -2147217385:
      return requestTimeout;
    case -2147217384:
      return exceedLicenceLimit;
    case -2147217383:
      return formulaParseError;
    case -2147217382:
      return invalidParameterValue;
    case -2147217381:
      return ssoContextExpired;
    case -2147217380:
      return reportClosed;
    case -2147217379:
      return dbConnectionFailure;
    case -2147217378:
      return oldVersionReport;
    case 266241:
      return warning;
    case 266242:
      return linkingWarning;
    case 266245:
      return olderVersion;
    case 266246:
      return newerVersion;
    case 266247:
      return exceedLicenseLimit;
    }

    // Fallback for every unlisted code, including _serverGroupingNotSupported; the number passed
    // in is not kept in the result.
    return failed;
  }

  /**
   * Returns the field name for the stored code. The switch mirrors from_int, so a code added to
   * one switch needs a matching case in the other.
   */
  public String toString()
  {
    switch (this.errorValue) {
    case 0:
      return "succeeded";
    case -2147467231:
      return "notSupported";
    case -2147467259:
      return "failed";
    case -2147352565:
      return "invalidIndex";
    // No instance holds this value, because from_int turns it into missingReportPart, so none of
    // the instances declared in this class reaches this case.
    case -2147482904:
      return "missingReportPart";
    case -2147482903:
      return "missingReportPart";
    case -2147217407:
      return "serverUnavailable";
    case -2147217406:
      return "cancelled";
    case -2147217405:
      return "nullResultInfo";
    case -2147217404:
      return "serverOutOfMemory";
    case -2147217403:
      return "serverConfigError";
    case -2147217402:
      return "directoryItemLogonFailed";
    case -2147217401:
      return "agentTimeout";
    case -2147217400:
      return "versionTooNew";
    case -2147217399:
      return "versionTooOld";
    case -2147217398:
      return "invalidChartType";
    case -2147217397:
      return "enterpriseLogonFailed";
    case -2147217395:
      return "serverProgrammingError";
    case -2147217394:
      return "missingParameterValueError";
    case -2147217393:
      return "dbLogonFailed";
    case -2147217392:
      return "fileExists";
    case -2147217391:
      return "directoryItemUnknownLogonFailed";
    case -2147217390:
      return "serverNotFound";
    case -2147217389:
      return "channelNotReady";
    case -2147217388:
      return "serverInternal";
    case -2147217387:
      return "connectServer";
    case -2147217386:
      return "exceedAgentLimit";
    case -2147217385:
      return "requestTimeout";
    case -2147217384:
      return "exceedLicenceLimit";
    case -2147217383:
      return "formulaParseError";
    case -2147217382:
      return "invalidParameterValue";
    case -2147217381:
      return "ssoContextExpired";
    case -2147217380:
      return "reportClosed";
    case -2147217379:
      return "dbConnectionFailure";
    case -2147217378:
      return "oldVersionReport";
    case 266241:
      return "warning";
    case 266242:
      return "linkingWarning";
    case 266245:
      return "olderVersion";
    case 266246:
      return "newerVersion";
    case 266247:
      return "exceedLicenseLimit";
    }

    // Every instance declared in this class has a case above, so the throw is reached only by a
    // value outside that set.
    throw new IndexOutOfBoundsException();
  }

  /**
   * Returns the raw code, so from_int(x.value()) gives back x for every declared instance.
   */
  public int value() {
    return this.errorValue;
  }
}
