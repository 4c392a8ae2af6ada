/*
 * Result codes as signed 32-bit integers, plus one shared ResultCode instance per known code.
 * Success or failure is read from the sign alone: SUCCEEDED and FAILED test r >= 0 and r < 0, so
 * every constant with the top bit set counts as a failure and every other one, warnings included,
 * as success. from_int turns a raw integer back into the matching shared instance, and value()
 * gives the integer back.
 */
package com.dranetor.proxy.remoteagent;

public final class ResultCode
{
    /**
     * These six are non-negative, so SUCCEEDED is true for them; for example 0x00041001 is 266241.
     */
    public static final int _errExceedLicenseLimit         = 0x00041007;
    /**
     * _errNewerVersion and _errOlderVersion are non-negative, while _errVersionTooNew and
     * _errVersionTooOld below are negative, so only the latter pair is reported as a failure by
     * FAILED.
     */
    public static final int _errNewerVersion               = 0x00041006;
    public static final int _errOlderVersion               = 0x00041005;
    public static final int _errLinkingWarning             = 0x00041002;
    public static final int _errWarning                    = 0x00041001;
    public static final int _errSucceeded                  = 0x00000000;
    /**
     * From here on every code has the top bit set and is negative as an int; for example
     * 0x80041017 is below zero, so FAILED returns true for it.
     */
    public static final int _errFailed                     = 0x80004005;
    public static final int _errInvalidIndex               = 0x8002000B;

    /**
     * Several of these share their low bits with a non-negative code above, such as 0x80041001 and
     * 0x00041001, and differ only in the top bit, so codes must be compared as whole ints.
     */
    public static final int _errNotSupported               = 0x80004021;
    public static final int _errServerUnavailable          = 0x80041001;
    /**
     * _errCancelled is negative, so a cancelled request counts as FAILED like any other error.
     */
    public static final int _errCancelled                  = 0x80041002;
    public static final int _errNullResultInfo             = 0x80041003;
    public static final int _errServerOutOfMemory          = 0x80041004;
    public static final int _errServerConfigError          = 0x80041005;
    public static final int _errDirectoryItemLogonFailed   = 0x80041006;
    public static final int _errAgentTimeout               = 0x80041007;
    public static final int _errVersionTooNew              = 0x80041008;
    public static final int _errVersionTooOld              = 0x80041009;
    public static final int _errInvalidChartType           = 0x8004100A;
    public static final int _errEnterpriseLogonFailed      = 0x8004100B;
    public static final int _errServerProgrammingError     = 0x8004100D;
    public static final int _errMissingParameterValueError = 0x8004100E;
    public static final int _errDbLogonFailed              = 0x8004100F;
    public static final int _errFileExists                 = 0x80041010;
    public static final int _errDirectoryItemUnknownLogonFailed    = 0x80041011;
    public static final int _errServerNotFound             = 0x80041012;
    public static final int _errChannelNotReady            = 0x80041013;
    public static final int _errInternal                   = 0x80041014;
    public static final int _errConnectServer              = 0x80041015;
    public static final int _errExceedAgentLimit           = 0x80041016;
    public static final int _errRequestTimeout             = 0x80041017;
    /**
     * Differs from _errExceedLicenseLimit by more than the spelling: this one is negative and
     * counts as failed, while the other is non-negative and counts as succeeded.
     */
    public static final int _errExceedLicenceLimit         = 0x80041018;
    public static final int _errFormulaParseError          = 0x80041019;
    public static final int _errInvalidParameterValue      = 0x8004101A;
    public static final int _errOldVersionReport           = 0x8004101C;

    /**
     * One instance per constant; a new code needs a constant above, an instance here and a case in
     * from_int, or from_int maps it to errFailed.
     */
    public static final ResultCode errExceedLicenseLimit         = new ResultCode(_errExceedLicenseLimit);
    public static final ResultCode errNewerVersion               = new ResultCode(_errNewerVersion);
    public static final ResultCode errOlderVersion               = new ResultCode(_errOlderVersion);
    public static final ResultCode errLinkingWarning             = new ResultCode(_errLinkingWarning);
    public static final ResultCode errWarning                    = new ResultCode(_errWarning);
    public static final ResultCode errSucceeded                  = new ResultCode(_errSucceeded);
    public static final ResultCode errFailed                     = new ResultCode(_errFailed);
    public static final ResultCode errInvalidIndex               = new ResultCode(_errInvalidIndex);
    public static final ResultCode errNotSupported               = new ResultCode(_errNotSupported);
    public static final ResultCode errServerUnavailable          = new ResultCode(_errServerUnavailable);
    public static final ResultCode errCancelled                  = new ResultCode(_errCancelled);
    public static final ResultCode errNullResultInfo             = new ResultCode(_errNullResultInfo);
    public static final ResultCode errServerOutOfMemory          = new ResultCode(_errServerOutOfMemory);
    public static final ResultCode errServerConfigError          = new ResultCode(_errServerConfigError);
    public static final ResultCode errDirectoryItemLogonFailed   = new ResultCode(_errDirectoryItemLogonFailed);
    public static final ResultCode errAgentTimeout               = new ResultCode(_errAgentTimeout);
    public static final ResultCode errVersionTooNew              = new ResultCode(_errVersionTooNew);
    public static final ResultCode errVersionTooOld              = new ResultCode(_errVersionTooOld);
    public static final ResultCode errInvalidChartType           = new ResultCode(_errInvalidChartType);
    public static final ResultCode errEnterpriseLogonFailed      = new ResultCode(_errEnterpriseLogonFailed);
    public static final ResultCode errServerProgrammingError     = new ResultCode(_errServerProgrammingError);
    public static final ResultCode errMissingParameterValueError = new ResultCode(_errMissingParameterValueError);
    public static final ResultCode errDbLogonFailed              = new ResultCode(_errDbLogonFailed);
    public static final ResultCode errFileExists                 = new ResultCode(_errFileExists);
    public static final ResultCode errDirectoryItemUnknownLogonFailed    = new ResultCode(_errDirectoryItemUnknownLogonFailed);
    public static final ResultCode errServerNotFound             = new ResultCode(_errServerNotFound);
    public static final ResultCode errChannelNotReady            = new ResultCode(_errChannelNotReady);
    public static final ResultCode errInternal                   = new ResultCode(_errInternal);
    public static final ResultCode errConnectServer              = new ResultCode(_errConnectServer);
    public static final ResultCode errExceedAgentLimit           = new ResultCode(_errExceedAgentLimit);
    public static final ResultCode errRequestTimeout             = new ResultCode(_errRequestTimeout);
    public static final ResultCode errExceedLicenceLimit         = new ResultCode(_errExceedLicenceLimit);
    public static final ResultCode errFormulaParseError          = new ResultCode(_errFormulaParseError);
    public static final ResultCode errInvalidParameterValue      = new ResultCode(_errInvalidParameterValue);
    public static final ResultCode errOldVersionReport           = new ResultCode(_errOldVersionReport);

    /**
     * Overwritten by the constructor; this class has no setter, so each instance keeps its code
     * for life.
     */
    private int m_code = 0;

    /**
     * True for any negative int, such as 0x80004005; 0 and the six non-negative codes are not
     * failures.
     */
    public static final boolean FAILED(int r)
    {
        return r < 0;
    }

    /**
     * Returns the shared instance, so the result can be compared with the constants using ==; for
     * example from_int(0x80041002) is errCancelled.
     */
    public static final ResultCode from_int(int r)
    {
        switch(r)
        {
        case _errSucceeded:
            return errSucceeded;
        case _errWarning:
            return errWarning;
        case _errLinkingWarning:
            return errLinkingWarning;
        case _errOlderVersion:
            return errOlderVersion;
        case _errNewerVersion:
            return errNewerVersion;
        case _errExceedLicenseLimit:
            return errExceedLicenseLimit;
        case _errFailed:
            return errFailed;
        case _errInvalidIndex:
            return errInvalidIndex;
        case _errNotSupported:
            return errNotSupported;
        case _errServerUnavailable:
            return errServerUnavailable;
        case _errCancelled:
            return errCancelled;
        case _errNullResultInfo:
            return errNullResultInfo;
        case _errServerOutOfMemory:
            return errServerOutOfMemory;
        case _errServerConfigError:
            return errServerConfigError;
        case _errDirectoryItemLogonFailed:
            return errDirectoryItemLogonFailed;
        case _errAgentTimeout:
            return errAgentTimeout;
        case _errVersionTooNew:
            return errVersionTooNew;
        case _errVersionTooOld:
            return errVersionTooOld;
        case _errInvalidChartType:
            return errInvalidChartType;
        case _errEnterpriseLogonFailed:
            return errEnterpriseLogonFailed;
        case _errServerProgrammingError:
            return errServerProgrammingError;
        case _errMissingParameterValueError:
            return errMissingParameterValueError;
        case _errDbLogonFailed:
            return errDbLogonFailed;
        case _errFileExists:
            return errFileExists;
        case _errDirectoryItemUnknownLogonFailed:
            return errDirectoryItemUnknownLogonFailed;
        case _errServerNotFound:
            return errServerNotFound;
        case _errChannelNotReady:
            return errChannelNotReady;
        case _errInternal:
            return errInternal;
        case _errConnectServer:
            return errConnectServer;
        case _errExceedAgentLimit:
            return errExceedAgentLimit;
        case _errRequestTimeout:
            return errRequestTimeout;
        case _errExceedLicenceLimit:
            return errExceedLicenceLimit;
        case _errFormulaParseError:
            return errFormulaParseError;
        case _errInvalidParameterValue:
            return errInvalidParameterValue;
        case _errOldVersionReport:
            return errOldVersionReport;
        // Any unlisted value, including gaps such as 0x8004100C or 0x8004101B and any unlisted
        // positive value, becomes errFailed, so value() on the result gives 0x80004005 rather than
        // the input, and a non-negative unknown code turns into a failure.
        default:
            return errFailed;
        }
    }

    /**
     * Mirror of FAILED: true for 0 and every positive int, so the warning codes pass as success.
     */
    public static final boolean SUCCEEDED(int r)
    {
        return r >= 0;
    }

    /**
     * For an instance from from_int this equals the input only when the input is a listed code.
     */
    public int value()
    {
        return m_code;
    }

    /**
     * Private, so the instances above are the only ones that exist and identity comparison between
     * them is reliable.
     */
    private ResultCode(int code)
    {
        m_code = code;
    }

}
