package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.FormulaLanguageRequest;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

/**
 *
 * This class is used to retrieve formula language keywords and
 *  functions
 *
**/

public class FormulaLanguageService
{
    /**
     *
     * <code>setLocale</code>
     *
     * @param value locale info
     */

    public void setLocale(Locale value) { m_Locale = value; }

    /**
     *
     * <code>setRemoteAgent</code>
     *
     * @param value an <code>IRemoteAgent</code>.
     */

    public void setRemoteAgent(IRemoteAgent value) { m_xmlAppRemoteAgent = value; }

    /**
     *
     * <code>getFunctions</code> obtains functions from the
     * formulaLanguageRequest
     *
     * @param value an <code>IFormulaLanguageFunctionFilter</code> value
     * @return a <code>FormulaLanguageObjects </code> value
     * @exception ReportSDKException if the request fails
     */
    public FormulaLanguageObjects getFunctions(IFormulaLanguageFunctionFilter value)
    throws ReportSDKException
    {
        // Each call builds a new request, so no state is left over between calls.
        FormulaLanguageRequest formulaLanguageRequest = new FormulaLanguageRequest();

        // The function filter may be null; it is passed on as given.
        formulaLanguageRequest.setFormulaLanguageObjectType( FormulaLanguageRequestType.functions );

        formulaLanguageRequest.setFunctionFilter(value);

        ResultInfo resultInfo;

        // sendRequest throws on a failed result code, so a result that gets this far succeeded.
        resultInfo = sendRequest(formulaLanguageRequest);

        if(resultInfo != null)
        {
            IXMLSerializable retobj = resultInfo.getResultObj();
            // A successful reply of any other type gives null, not an exception.
            if(retobj instanceof FormulaLanguageObjects)
            {
                return (FormulaLanguageObjects) retobj;
            }
        }

        // Callers have to handle null even when the request did not fail.
        return null;

    }

    /**
     *
     * <code>getKeywords</code> obtains keywords for the given FormulaSyntax
     *
     * @param value a <code>FormulaSyntax</code> value
     * @return a <code>FormulaLanguageObjects </code> value
     * @exception ReportSDKException if the request fails
     */
    public FormulaLanguageObjects getKeywords(FormulaSyntax value)
    throws ReportSDKException
    {
        FormulaLanguageRequest formulaLanguageRequest = new FormulaLanguageRequest();

        // The locale is sent only with keyword requests, not with function requests.
        formulaLanguageRequest.setLocale(m_Locale);
        formulaLanguageRequest.setSyntax(value);

        formulaLanguageRequest.setFormulaLanguageObjectType(FormulaLanguageRequestType.keywords);

        ResultInfo resultInfo;
        resultInfo = sendRequest(formulaLanguageRequest);

        if(resultInfo != null)
        {
            IXMLSerializable retobj = resultInfo.getResultObj();
            if(retobj instanceof FormulaLanguageObjects)
            {
                return (FormulaLanguageObjects) retobj;
            }
        }

        return null;

    }


    // private methods

    // Utility method to call into remote agent

    private ResultInfo sendRequest(IXMLSerializable data)
        throws ReportSDKException
    {
        ResultInfo resultInfo;

        // The remote agent must be set first, or this throws NullPointerException; it is
        // initialized again on every request.
        m_xmlAppRemoteAgent.initialize();

        RequestPriority priority = RequestPriority.NORMAL;
        // Requests always go out at normal priority.
        resultInfo = m_xmlAppRemoteAgent.requestWithPriority(302, 0, data, priority);

        // The exception is built with the service locale, so messages follow setLocale.
        if (ResultCode.FAILED(resultInfo.getResultCode()))
            ExceptionHelper.throwResultInfoException(resultInfo, m_Locale);

        return resultInfo;
    }

    // member fields

    private Locale m_Locale = Locale.getDefault();

    private IRemoteAgent m_xmlAppRemoteAgent = null;

}
