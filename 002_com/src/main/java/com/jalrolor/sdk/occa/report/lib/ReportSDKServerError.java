/*
 * Maps integer status codes to a fixed set of shared ReportSDKServerError instances, with each
 * code available both as a plain int constant and as an instance. from_int turns a raw code into
 * its instance, value() gives the code back, and toString() gives the constant's name. Because the
 * constructor is private, the instances declared here are the only ones that exist, so two
 * instances can be compared with ==. The decimal codes are positive, while the hex literals above
 * 0x7FFFFFFF are stored as negative ints in Java.
 */
package com.jalrolor.sdk.occa.report.lib;

/**
 * Works as a hand-written enumeration that declares no equals or hashCode, so identity is its only
 * equality. That is enough because every instance comes from the constants below.
 */
public final class ReportSDKServerError {
    /**
     * Set only by the private constructor, so the zero initializer is always overwritten before
     * any instance can be seen.
     */
    private int _value = 0;
    /**
     * These int fields are compile-time constants, so callers can use them as case labels when
     * switching on value(). _exceedLicenseLimit and _exceedLicenceLimit differ only in spelling
     * and carry different codes, so pick the one whose value matches the code being handled.
     */
    public final static int _exceedLicenseLimit = 266247;
    public final static int _newerVersion = 266246;
    public final static int _olderVersion = 266245;
    public final static int _linkingWarning = 266242;
    public final static int _warning = 266241;
    public final static int _succeeded = 0;
    /**
     * This hex literal is larger than Integer.MAX_VALUE, so Java stores it as a negative int.
     * Every 0x8… code from here down is negative in the same way, which matters if callers test
     * codes with < 0 or > 0.
     */
    public final static int _failed = 0x80004005;
    public final static int _missingReportPart = 0x800002E9;
    public final static int _invalidIndex = 0x8002000B;
    public final static int _notSupported = 0x80004021;
    public final static int _serverUnavailable = 0x80041001;
    public final static int _cancelled = 0x80041002;
    public final static int _nullResultInfo = 0x80041003;
    public final static int _serverOutOfMemory = 0x80041004;
    public final static int _serverConfigError = 0x80041005;
    public final static int _directoryItemLogonFailed = 0x80041006;
    public final static int _agentTimeout = 0x80041007;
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
    public final static int _invalidParameterValue = 0x8004101a;
    public final static int _dbConnectionFailure = 0x8004101b;
    public final static int _oldVersionReport = 0x8004101c;
    //----------Enum values----------
    public final static ReportSDKServerError exceedLicenseLimit = new ReportSDKServerError(266247);
    public final static ReportSDKServerError newerVersion = new ReportSDKServerError(266246);
    public final static ReportSDKServerError olderVersion = new ReportSDKServerError(266245);
    public final static ReportSDKServerError linkingWarning = new ReportSDKServerError(266242);
    public final static ReportSDKServerError warning = new ReportSDKServerError(266241);
    public final static ReportSDKServerError succeeded = new ReportSDKServerError(0);
    public final static ReportSDKServerError failed = new ReportSDKServerError(0x80004005);
    public final static ReportSDKServerError missingReportPart = new ReportSDKServerError(0x800002E9);
    public final static ReportSDKServerError invalidIndex = new ReportSDKServerError(0x8002000B);
    public final static ReportSDKServerError notSupported = new ReportSDKServerError(0x80004021);
    public final static ReportSDKServerError serverUnavailable = new ReportSDKServerError(0x80041001);
    public final static ReportSDKServerError cancelled = new ReportSDKServerError(0x80041002);
    public final static ReportSDKServerError nullResultInfo = new ReportSDKServerError(0x80041003);
    public final static ReportSDKServerError serverOutOfMemory = new ReportSDKServerError(0x80041004);
    public final static ReportSDKServerError serverConfigError = new ReportSDKServerError(0x80041005);
    public final static ReportSDKServerError directoryItemLogonFailed = new ReportSDKServerError(0x80041006);
    public final static ReportSDKServerError agentTimeout = new ReportSDKServerError(0x80041007);
    public final static ReportSDKServerError versionTooNew = new ReportSDKServerError(0x80041008);
    public final static ReportSDKServerError versionTooOld = new ReportSDKServerError(0x80041009);
    public final static ReportSDKServerError invalidChartType = new ReportSDKServerError(0x8004100A);
    public final static ReportSDKServerError enterpriseLogonFailed = new ReportSDKServerError(0x8004100B);
    public final static ReportSDKServerError serverProgrammingError = new ReportSDKServerError(0x8004100D);
    public final static ReportSDKServerError missingParameterValueError = new ReportSDKServerError(0x8004100E);
    public final static ReportSDKServerError dbLogonFailed = new ReportSDKServerError(0x8004100F);
    public final static ReportSDKServerError fileExists = new ReportSDKServerError(0x80041010);
    public final static ReportSDKServerError directoryItemUnknownLogonFailed = new ReportSDKServerError(0x80041011);
    public final static ReportSDKServerError serverNotFound = new ReportSDKServerError(0x80041012);
    public final static ReportSDKServerError channelNotReady = new ReportSDKServerError(0x80041013);
    public final static ReportSDKServerError serverInternal = new ReportSDKServerError(0x80041014);
    public final static ReportSDKServerError connectServer = new ReportSDKServerError(0x80041015);
    public final static ReportSDKServerError exceedAgentLimit = new ReportSDKServerError(0x80041016);
    public final static ReportSDKServerError requestTimeout = new ReportSDKServerError(0x80041017);
    public final static ReportSDKServerError exceedLicenceLimit = new ReportSDKServerError(0x80041018);
    public final static ReportSDKServerError formulaParseError = new ReportSDKServerError(0x80041019);
    public final static ReportSDKServerError invalidParameterValue = new ReportSDKServerError(0x8004101a);
    public final static ReportSDKServerError dbConnectionFailure = new ReportSDKServerError(0x8004101b);
    public final static ReportSDKServerError oldVersionReport = new ReportSDKServerError(0x8004101c);
    /**
     * Looks the code up with a switch and returns the shared instance, so from_int(x) == constant
     * holds for every listed code x. An unlisted code such as 1 falls to the default and returns
     * failed. value() on that result then gives 0x80004005 rather than 1, so callers that need the
     * raw code must keep it themselves.
     */
    public static final ReportSDKServerError from_int(int a_nValue) {
        switch (a_nValue) {
            case 266247: return exceedLicenseLimit;
            case 266246: return newerVersion;
            case 266245: return olderVersion;
            case 266242: return linkingWarning;
            case 266241: return warning;
            case 0: return succeeded;
            case 0x80004005: return failed;
            case 0x800002E9: return missingReportPart;
            case 0x8002000B: return invalidIndex;
            case 0x80004021: return notSupported;
            case 0x80041001: return serverUnavailable;
            case 0x80041002: return cancelled;
            case 0x80041003: return nullResultInfo;
            case 0x80041004: return serverOutOfMemory;
            case 0x80041005: return serverConfigError;
            case 0x80041006: return directoryItemLogonFailed;
            case 0x80041007: return agentTimeout;
            case 0x80041008: return versionTooNew;
            case 0x80041009: return versionTooOld;
            case 0x8004100A: return invalidChartType;
            case 0x8004100B: return enterpriseLogonFailed;
            case 0x8004100D: return serverProgrammingError;
            case 0x8004100E: return missingParameterValueError;
            case 0x8004100F: return dbLogonFailed;
            case 0x80041010: return fileExists;
            case 0x80041011: return directoryItemUnknownLogonFailed;
            case 0x80041012: return serverNotFound;
            case 0x80041013: return channelNotReady;
            case 0x80041014: return serverInternal;
            case 0x80041015: return connectServer;
            case 0x80041016: return exceedAgentLimit;
            case 0x80041017: return requestTimeout;
            case 0x80041018: return exceedLicenceLimit;
            case 0x80041019: return formulaParseError;
            case 0x8004101a: return invalidParameterValue;
            case 0x8004101b: return dbConnectionFailure;
            case 0x8004101c: return oldVersionReport;
            // Unknown codes are folded into failed instead of raising an error, so this method
            // never returns null and never throws.
            default: return failed;
        }
    }
    /**
     * For an instance obtained through from_int with an unlisted code, this returns failed's code,
     * not the code that was passed in.
     */
    public int value(){ return _value; }

    /**
     * Private so that the constants above stay the only instances; from_int hands out those
     * constants and never builds new ones.
     */
    private ReportSDKServerError(int value){ _value = value; }
    /**
     * Returns the constant's field name spelled as declared, so exceedLicenseLimit and
     * exceedLicenceLimit give different strings. Each listed code has its own case.
     */
    public String toString()
    {
        switch (_value)
        {
        case 266247:
            return "exceedLicenseLimit";
        case 266246:
            return "newerVersion";
        case 266245:
            return "olderVersion";
        case 266242:
            return "linkingWarning";
        case 266241:
            return "warning";
        case 0:
            return "succeeded";
        case 0x80004005:
            return "failed";
        case 0x800002E9:
            return "missingReportPart";
        case 0x8002000B:
            return "invalidIndex";
        case 0x80004021:
            return "notSupported";
        case 0x80041001:
            return "serverUnavailable";
        case 0x80041002:
            return "cancelled";
        case 0x80041003:
            return "nullResultInfo";
        case 0x80041004:
            return "serverOutOfMemory";
        case 0x80041005:
            return "serverConfigError";
        case 0x80041006:
            return "directoryItemLogonFailed";
        case 0x80041007:
            return "agentTimeout";
        case 0x80041008:
            return "versionTooNew";
        case 0x80041009:
            return "versionTooOld";
        case 0x8004100A:
            return "invalidChartType";
        case 0x8004100B:
            return "enterpriseLogonFailed";
        case 0x8004100D:
            return "serverProgrammingError";
        case 0x8004100E:
            return "missingParameterValueError";
        case 0x8004100F:
            return "dbLogonFailed";
        case 0x80041010:
            return "fileExists";
        case 0x80041011:
            return "directoryItemUnknownLogonFailed";
        case 0x80041012:
            return "serverNotFound";
        case 0x80041013:
            return "channelNotReady";
        case 0x80041014:
            return "serverInternal";
        case 0x80041015:
            return "connectServer";
        case 0x80041016:
            return "exceedAgentLimit";
        case 0x80041017:
            return "requestTimeout";
        case 0x80041018:
            return "exceedLicenceLimit";
        case 0x80041019:
            return "formulaParseError";
        case 0x8004101a:
            return "invalidParameterValue";
        case 0x8004101b:
            return "dbConnectionFailure";
        case 0x8004101c:
            return "oldVersionReport";
        // A value without a case throws IndexOutOfBoundsException instead of returning a fallback
        // name like from_int does.
        default: throw new IndexOutOfBoundsException();
        }
    }
}
