/*
 * Asks a remote agent for formula language objects. getFunctions and getKeywords each build a
 * FormulaLanguageRequest and pass it to sendRequest, which connects the agent, executes the
 * request and passes any failed result to ExceptionHelper along with the stored locale. The locale
 * and the agent are shared fields, and the agent starts as null, so setRemoteAgent must be called
 * before either getter. A result whose object is not a FormulaLanguageObjects comes back as null.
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

/**
 * The core Formula Language Service.
 */
public class FormulaLanguageService
{

    /**
     * Set the locale.
     */
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Set the remote agent.
     */
    public void setRemoteAgent(IRemoteAgent remoteAgent)
    {
        this.remoteAgent = remoteAgent;
    }

    /**
     * Retrieve the functions available for a specified function filter.
     */
    public FormulaLanguageObjects getFunctions(IFormulaLanguageFunctionFilter filter)
        throws ReportSDKException
    {
        FormulaLanguageRequest flr = new FormulaLanguageRequest();
        flr.setFormulaLanguageObjectType(FormulaLanguageRequestType.functions);
        flr.setFunctionFilter(filter);
        ResultInfo res = sendRequest(flr);
        if(res != null)
        {
            Object obj = res.getResultObj();
            if(obj instanceof FormulaLanguageObjects)
                return (FormulaLanguageObjects)obj;
            else
                return null;
        } else
        {
            return null;
        }
    }

    /**
     * Retrieve the keywords to support the specified syntax.
     */
    public FormulaLanguageObjects getKeywords(FormulaSyntax syntax)
        throws ReportSDKException
    {
        FormulaLanguageRequest flr = new FormulaLanguageRequest();
        // The keywords request carries the service locale and the chosen syntax as well as its
        // request type.
        flr.setLocale(locale);
        flr.setSyntax(syntax);
        flr.setFormulaLanguageObjectType(FormulaLanguageRequestType.keywords);
        ResultInfo res = sendRequest(flr);
        if(res != null)
        {
            Object obj = res.getResultObj();
            if(obj instanceof FormulaLanguageObjects)
                return (FormulaLanguageObjects)obj;
            else
                return null;
        } else
        {
            return null;
        }
    }

    private ResultInfo sendRequest(IXMLSerializable requestObj)
        throws ReportSDKException
    {
        // connectAgent runs before every execute, so each request goes through the connection step
        // first; if no agent has been set, this line throws NullPointerException.
        remoteAgent.connectAgent();
        ResultInfo result = remoteAgent.execute(302, 0, requestObj, RequestPriority.NORMAL);
        // A failed result code goes to ExceptionHelper with the locale; otherwise the ResultInfo
        // is returned for the caller to unwrap.
        if(ResultCode.FAILED(result.getResultCode()))
            ExceptionHelper.throwResultInfoException(result, locale);
        return result;
    }

    private Locale locale;
    private IRemoteAgent remoteAgent;

    public FormulaLanguageService()
    {
        // The JVM default locale is read once, here, so a later change to the default has no
        // effect unless setLocale is called.
        locale = Locale.getDefault();
        remoteAgent = null;
    }
}
