/*
 * A client that lists formula-language functions and keywords through a remote agent. Each public
 * query builds a FormulaLanguageRequest tagged with its request type and sends it synchronously
 * through sendSyncRequest. It returns the result object only when that object is a
 * FormulaLanguageObjects, and null otherwise. The locale from setLocale goes into keyword requests
 * and into error reporting. setRemoteAgent must be called before any query, because
 * sendSyncRequest uses the agent without a null check.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.FormulaLanguageRequest;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public class FormulaLanguageService
{
    /**
     * Defaults to the JVM default locale at the time the service is constructed.
     */
    private Locale         m_Locale = Locale.getDefault();
    private IRemoteAgent   m_RemoteAgent = null;

    public void setLocale(Locale locale)
    {
        m_Locale = locale;
    }

    public void setRemoteAgent(IRemoteAgent remoteAgent)
    {
        m_RemoteAgent = remoteAgent;
    }

    /**
     * The filter is passed on unchanged; unlike getKeywords, this request carries no locale.
     */
    public FormulaLanguageObjects getFunctions(IFormulaLanguageFunctionFilter functionFilter) throws ReportSDKException
    {

        FormulaLanguageRequest request = new FormulaLanguageRequest();
        request.setFormulaLanguageObjectType(FormulaLanguageRequestType.functions);
        request.setFunctionFilter(functionFilter);
        ResultInfo resultInfo = sendSyncRequest(request);
        if (resultInfo != null)
        {
            IXMLSerializable object = resultInfo.getResultObj();
            // A result of any other type, or no result object at all, gives null rather than an
            // exception.
            if (object instanceof FormulaLanguageObjects)
            {
                return (FormulaLanguageObjects)object;
            }
        }
        return null;
    }

    public FormulaLanguageObjects getKeywords(FormulaSyntax syntax) throws ReportSDKException
    {
        FormulaLanguageRequest request = new FormulaLanguageRequest();
        request.setLocale(m_Locale);
        request.setSyntax(syntax);
        request.setFormulaLanguageObjectType(FormulaLanguageRequestType.keywords);

        ResultInfo resultInfo = sendSyncRequest(request);
        if (resultInfo != null)
        {
            IXMLSerializable object = resultInfo.getResultObj();
            if (object instanceof FormulaLanguageObjects)
            {
                return (FormulaLanguageObjects)object;
            }
        }
        return null;
    }

    // flush pending requests, send the request and return its ResultInfo.
    private ResultInfo sendSyncRequest( IXMLSerializable request) throws ReportSDKException
    {
        m_RemoteAgent.flushSync();
        ResultInfo resultInfo = m_RemoteAgent.send(302, 0, request, RequestPriority.NORMAL);
        // A failed result code is turned into an exception by ExceptionHelper, using the result
        // info and the service locale.
        if (ResultCode.FAILED(resultInfo.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(resultInfo, m_Locale);
        }
        return resultInfo;
    }
}
