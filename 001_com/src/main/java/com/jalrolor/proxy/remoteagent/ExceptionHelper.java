/*
 * Turns numeric result codes into localized messages and into thrown SDK exceptions.
 * loadResultCodeMsg picks an SDKResourceManager string key for a code and falls back on
 * ResultCode.FAILED and SUCCEEDED for codes it does not list. throwResultInfoException uses it to
 * fill a missing message before choosing which exception class's static throw method to call for a
 * ResultInfo. CommunicationChannel calls loadResultCodeMsg for null results and for failing
 * results that carry no message.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.lib.ReportSDKEnterpriseLogonException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKLogonException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerError;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * This holds utility methods for exceptions used by the Crystal Analysis
 * client SDK.
 */
public final class ExceptionHelper {

    /**
     * Loads the localized error message for the given result code.
     */
    public static String loadResultCodeMsg(int resultCode, Locale locale)
    throws MissingResourceException {

        String s = null;
        switch (resultCode) 
        {
            case -2147217397:
                s = SDKResourceManager.getString("Error_VerifyLogonFailed", locale);
                break;
            case -2147217393:
                s = SDKResourceManager.getString("Error_LogOnFailed", locale);
                break;
            case -2147467231:
                s = SDKResourceManager.getString("Error_NotSupported", locale);
                break;
            case -2147352565:
                s = SDKResourceManager.getString("Error_InvalidIndex", locale);
                break;

            // Both codes share the directory-item logon message, and throwResultInfoException also
            // sends both to ReportSDKLogonException.
            case -2147217402:
            case -2147217391:
                s = SDKResourceManager.getString("Error_DirectoryItemLogOnFailed", locale);
                break;
            case -2147217392:
                s = SDKResourceManager.getString("Error_FileExists", locale);
                break;

            case -2147217407:
                s = SDKResourceManager.getString("Error_ServerUnavailable", locale);
                break;
            case -2147217385:
                s = SDKResourceManager.getString("Error_RequestTimeout", locale);
                break;

            case -2147217401:
                s = SDKResourceManager.getString("Error_AgentTimeOut", locale);
                break;
            case -2147217395:
                s = SDKResourceManager.getString("Error_ServerProgrammingError", locale);
                break;

            case -2147217405:
                s = SDKResourceManager.getString("Error_NullResultInfo", locale);
                break;
            case -2147217404:
                s = SDKResourceManager.getString("Error_ServerOutOfMemory", locale);
                break;
            case -2147217403:
                s = SDKResourceManager.getString("Error_ServerConfigError", locale);
                break;
            case -2147217386:
                s = SDKResourceManager.getString("Error_ExceedAgentLimit", locale);
                break;
            case -2147217400:
                s = SDKResourceManager.getString("Error_VersionTooNew", locale);
                break;
            case -2147217399:
                s = SDKResourceManager.getString("Error_VersionTooOld", locale);
                break;
            case -2147217398:
                s = SDKResourceManager.getString("Error_InvalidChartType", locale);
                break;
            case -2147217394:
                s = SDKResourceManager.getString("Error_MissingParameterValueError", locale);
                break;
            case -2147217383:
                s = SDKResourceManager.getString("Error_FormulaParseError", locale);
                break;
            // This code gets the same Error_Failed text that the default branch gives to an
            // unlisted failing code.
            case -2147467259:
                s = SDKResourceManager.getString("Error_Failed", locale);
                break;
            case -2147217406:
                s = SDKResourceManager.getString("Error_Cancelled", locale);
                break;
            case -2147217380:
                s = SDKResourceManager.getString("Error_OldVersionReport", locale);
                break;
            case -2147217384:
                s = SDKResourceManager.getString("Error_ExceedLicenceLimit", locale);
                break;

            // Zero has its own success message, and the positive codes listed below map to warning
            // and version messages, not to failures.
            case 0:
                s = SDKResourceManager.getString("Error_Succeeded", locale);
                break;

            case 266242:
                s = SDKResourceManager.getString("Error_LinkWarning", locale);
                break;
            case 266247:
                s = SDKResourceManager.getString("Error_ExceedLicenseLimit", locale);
                break;
            case 266245:
                s = SDKResourceManager.getString("Error_OlderVersion", locale);
                break;
            case 266246:
                s = SDKResourceManager.getString("Error_NewerVersion", locale);
                break;
            case 266241:
                s = SDKResourceManager.getString("Error_Warning", locale);
                break;

                
            // defaults
            default:
                // An unlisted code gets Error_Failed when ResultCode.FAILED holds for it, or
                // otherwise Error_Warning when SUCCEEDED holds; if neither holds, s stays null and
                // the method returns null.
                if(ResultCode.FAILED(resultCode))
                    s = SDKResourceManager.getString("Error_Failed", locale);
                else if(ResultCode.SUCCEEDED(resultCode))
                    s = SDKResourceManager.getString("Error_Warning", locale);
                break;
        }

        return s;
    }

    /**
     * An exception stored on the result is rethrown unchanged; otherwise a message is built and
     * passed with the code to one exception class's static throw method. A null result raises
     * NullPointerException on the first line.
     */
    public static void throwResultInfoException(ResultInfo result, Locale locale)
    throws ReportSDKException {

        int resultCode = result.getResultCode();
        ReportSDKException exObj = result.getErrorException();
        if (exObj != null) {
            throw exObj;
        }

        try {
            String s = result.getErrorMsg(true);
            // An empty stored message is replaced by the localized one; for example, code
            // -2147217393 with no message gets the Error_LogOnFailed text and goes to
            // ReportSDKLogonException. A MissingResourceException from this lookup is not caught
            // here.
            if (s.length() == 0) {
                s = loadResultCodeMsg(resultCode, locale);
            }

            // Three codes go to the plain logon exception and one to the enterprise logon
            // exception; every other code goes to the server exception, including zero and the
            // other success codes.
            switch (resultCode) {
                case -2147217402:
                case -2147217393:
                case -2147217391:
                    ReportSDKLogonException.throwReportSDKLogonException(
                        resultCode, s);
                     break;
                case -2147217397:
                    ReportSDKEnterpriseLogonException.
                        throwReportSDKEnterpriseLogonException(resultCode, s);
                     break;
                default:
                    ReportSDKServerException.throwReportSDKServerException(
                        resultCode, s);
                    break;
            }
        }
        catch (IndexOutOfBoundsException ioob) {
            // An IndexOutOfBoundsException raised anywhere in the block above becomes a server
            // exception with the generic failed value and the message from the no-argument
            // getErrorMsg.
            ReportSDKServerException.throwReportSDKServerException(
                ReportSDKServerError.failed.value(),
                result.getErrorMsg());
        }
    }
}
