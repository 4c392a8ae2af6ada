/*
 * Maps numeric result codes to localized message texts through SDKResourceManager and turns a
 * failed ResultInfo into a thrown SDK exception. throwResultInfoException first rethrows any
 * exception the result already carries. Otherwise it takes the result's own message, or the text
 * from loadResultCodeMsg when that message is empty, and chooses the exception helper from the
 * code. Both methods are static and keep no state, so the locale passed in decides the language of
 * every loaded text.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ReportSDKEnterpriseLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerError;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Helper class used to load message text from the String resource bundle
 * and to turn result codes into exceptions.
 */
public final class ExceptionHelper {

    /**
     * Loads the text for a particular ResultCode message from the message resource string table.
     */
    public static String loadResultCodeMsg(int resultCode, Locale loc)
            throws MissingResourceException {
        String sMsg = null;
        // Only exact matches get a specific resource key; -2147217402 and -2147217391 share the
        // same key.
        switch (resultCode) {
        case 0:
            sMsg = SDKResourceManager.getString("Error_Succeeded", loc);
            break;

        case -2147467259:
            sMsg = SDKResourceManager.getString("Error_Failed", loc);
            break;

        case -2147467231:
            sMsg = SDKResourceManager.getString("Error_NotSupported", loc);
            break;

        case -2147352565:
            sMsg = SDKResourceManager.getString("Error_InvalidIndex", loc);
            break;

        case 266241:
            sMsg = SDKResourceManager.getString("Error_Warning", loc);
            break;

        case 266242:
            sMsg = SDKResourceManager.getString("Error_LinkWarning", loc);
            break;

        case 266245:
            sMsg = SDKResourceManager.getString("Error_OlderVersion", loc);
            break;

        case 266246:
            sMsg = SDKResourceManager.getString("Error_NewerVersion", loc);
            break;

        case 266247:
            sMsg = SDKResourceManager.getString("Error_ExceedLicenseLimit", loc);
            break;

        case -2147217407:
            sMsg = SDKResourceManager.getString("Error_ServerUnavailable", loc);
            break;

        case -2147217406:
            sMsg = SDKResourceManager.getString("Error_Cancelled", loc);
            break;

        case -2147217405:
            sMsg = SDKResourceManager.getString("Error_NullResultInfo", loc);
            break;

        case -2147217404:
            sMsg = SDKResourceManager.getString("Error_ServerOutOfMemory", loc);
            break;

        case -2147217403:
            sMsg = SDKResourceManager.getString("Error_ServerConfigError", loc);
            break;

        case -2147217402:
            sMsg = SDKResourceManager.getString("Error_DirectoryItemLogOnFailed", loc);
            break;

        case -2147217401:
            sMsg = SDKResourceManager.getString("Error_AgentTimeOut", loc);
            break;

        case -2147217400:
            sMsg = SDKResourceManager.getString("Error_VersionTooNew", loc);
            break;

        case -2147217399:
            sMsg = SDKResourceManager.getString("Error_VersionTooOld", loc);
            break;

        case -2147217398:
            sMsg = SDKResourceManager.getString("Error_InvalidChartType", loc);
            break;

        case -2147217397:
            sMsg = SDKResourceManager.getString("Error_VerifyLogonFailed", loc);
            break;

        case -2147217395:
            sMsg = SDKResourceManager.getString("Error_ServerProgrammingError", loc);
            break;

        case -2147217394:
            sMsg = SDKResourceManager.getString("Error_MissingParameterValueError", loc);
            break;

        case -2147217393:
            sMsg = SDKResourceManager.getString("Error_LogOnFailed", loc);
            break;

        case -2147217392:
            sMsg = SDKResourceManager.getString("Error_FileExists", loc);
            break;

        case -2147217391:
            sMsg = SDKResourceManager.getString("Error_DirectoryItemLogOnFailed", loc);
            break;

        case -2147217386:
            sMsg = SDKResourceManager.getString("Error_ExceedAgentLimit", loc);
            break;

        case -2147217385:
            sMsg = SDKResourceManager.getString("Error_RequestTimeout", loc);
            break;

        case -2147217384:
            sMsg = SDKResourceManager.getString("Error_ExceedLicenceLimit", loc);
            break;

        case -2147217383:
            sMsg = SDKResourceManager.getString("Error_FormulaParseError", loc);
            break;

        case -2147217380:
            sMsg = SDKResourceManager.getString("Error_OldVersionReport", loc);
            break;

        // A code without a case of its own falls back to a generic key chosen by ResultCode's
        // classification.
        default:
            // Failed codes get the generic failed key and succeeded codes the warning key; a code
            // in neither class leaves sMsg null, and null is returned.
            if (ResultCode.FAILED(resultCode)) {
                sMsg = SDKResourceManager.getString("Error_Failed", loc);
            }
            else if (ResultCode.SUCCEEDED(resultCode)) {
                sMsg = SDKResourceManager.getString("Error_Warning", loc);
            }

            break;
        }

        return sMsg;
    }

    /**
     * Converts a result code value and optional error string into
     *    the appropriate SDK exception.  Note that the
     *    lack of an error string has a slight performance penalty
     *    because the string is converted from result code into text.
     */
    public static void throwResultInfoException(ResultInfo resultInfo, Locale loc)
            throws ReportSDKException {

        // Check for exception in the result info.  If present need to throw directly.
        int resultCode = resultInfo.getResultCode();
        // An exception stored in the result is thrown as is, so neither the message nor the code
        // is consulted for it.
        ReportSDKException r = resultInfo.getErrorException();
        if (r != null)
            throw r;

        try {
            // For a CompoundResultInfo, passing true lets the previous result's message or a
            // child's message be used.
            String errmsg = resultInfo.getErrorMsg(true);
            if (errmsg.length() == 0) {
                // An empty message is replaced with the localized text for the code before it is
                // handed to an exception helper.
                errmsg = loadResultCodeMsg(resultCode, loc);
            }

            // Three codes go to the logon helper, one to the enterprise logon helper and one to
            // the parameter field helper; every other code goes to the server exception helper.
            switch (resultCode) {
            case -2147217391:
            case -2147217402:
            case -2147217393:
                ReportSDKLogonException.throwReportSDKLogonException(resultCode, errmsg);
                break;

            case -2147217397:
                ReportSDKEnterpriseLogonException.throwReportSDKEnterpriseLogonException(resultCode, errmsg);
                break;

            case -2147217394:
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(resultCode, errmsg);
                // fall through to the server exception

            default:
                ReportSDKServerException.throwReportSDKServerException(resultCode, errmsg);
                break;
            }
        }
        catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException raised anywhere in the block above becomes a server
            // exception with the generic failed value and the result's getErrorMsg() text.
            ReportSDKServerException.throwReportSDKServerException(
                ReportSDKServerError.failed.value(),
                resultInfo.getErrorMsg());
        }
    }
}
