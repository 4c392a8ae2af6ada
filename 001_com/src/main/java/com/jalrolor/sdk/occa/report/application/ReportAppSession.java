/*
 * Holds a client session's server address, locale, time zone and security context, and connects
 * the session to a report application server. initialize picks a server address, builds the
 * communication adapter, and fetches a security context from the server into the session's own
 * context. Only after that can createRemoteAgent hand out agents. createService creates a class by
 * name and initializes it with this session when it is an IReportAppService. The server address
 * cannot be changed once the session is initialized. The locale and time zone setters push their
 * values to any adapter or channel that already exists.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.SecurityContext;
import com.jalrolor.proxy.remoteagent.ClientSDKOptions;
import com.jalrolor.proxy.remoteagent.CommunicationAdapterFactory;
import com.jalrolor.proxy.remoteagent.CommunicationChannel;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.ICommunicationAdapter;
import com.jalrolor.proxy.remoteagent.RemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.ServerInfo;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;
import java.util.TimeZone;

public class ReportAppSession
{

    /**
     * An empty value means no server is set; initialize then tries the client SDK options.
     */
    private String reportAppServer = "";
    private Locale locale = Locale.getDefault();
    private TimeZone timeZone = null;
    private ISecurityContext securityContext = new SecurityContext();
    /**
     * Set only at the end of initialize, after the security context is fetched, so a failed
     * initialize can be called again.
     */
    private boolean initialized = false;
    /**
     * May be supplied through setCommunicationAdapter before initialize; in that case the options
     * are not read and no server address is resolved.
     */
    private ICommunicationAdapter communicationAdapter = null;
    private CommunicationChannel communicationChannel = null;

    public ReportAppSession()
    {
        // Stamps the security context with a fixed client version before any request uses it.
        securityContext.setClientVersion(33566723);
    }

    /**
     * Called lazily by sendRequest and takes the adapter current at that moment; a later
     * setCommunicationAdapter does not reach a channel that already exists.
     */
    private void createCommunicationChannel()
    {
        communicationChannel = new CommunicationChannel();
        communicationChannel.setAdapter(communicationAdapter);
        communicationChannel.setLocale(locale);
    }

    /**
     * A null or empty address raises ServerNotFound. The new adapter gets the session's locale
     * through the factory and the session's time zone.
     */
    private void createCommunicationAdapter()
        throws ReportSDKException
    {
        ICommunicationAdapter icommunicationadapter = null;
        String s = resolveServerAddress();
        if (s == null || s.length() == 0)
            ReportSDKServerException.throwReportSDKServerException(-2147217390, SDKResourceManager.getString("Error_ServerNotFound", locale));
        CommunicationAdapterFactory communicationadapterfactory = new CommunicationAdapterFactory();
        communicationadapterfactory.setLocale(locale);
        String s1 = null;
        icommunicationadapter = communicationadapterfactory.createAdapter(s);
        icommunicationadapter.setTimeZone(timeZone);
        communicationAdapter = icommunicationadapter;
    }

    /**
     * Fails until initialize has succeeded. Each agent gets a clone of the session's security
     * context, or a fresh context with the session locale when none is set.
     */
    RemoteAgent createRemoteAgent()
        throws ReportSDKException
    {
        if (!initialized)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215351, SDKResourceManager.getString("Error_ReportAppSessionNotInitialized", locale));
        RemoteAgent remoteagent = new RemoteAgent();
        ICommunicationAdapter icommunicationadapter = null;
        Object obj = null;
        remoteagent.setCommunicationAdapter(communicationAdapter);
        ISecurityContext isecuritycontext;
        if (securityContext == null)
        {
            isecuritycontext = new SecurityContext();
            isecuritycontext.setLocale(locale);
        } else
        {
            isecuritycontext = (ISecurityContext)((IClone)securityContext).clone(true);
        }
        remoteagent.setSecurityContext(isecuritycontext);
        remoteagent.setLocale(locale);
        return remoteagent;
    }

    /**
     * Loads and creates the class by name through reflection, so the class needs an accessible
     * no-argument constructor. Only an IReportAppService receives initialize(this).
     */
    public Object createService(String s)
        throws ClassNotFoundException, ReportSDKException, IllegalAccessException, InstantiationException
    {
        Class class1 = Class.forName(s);
        Object obj = null;
        obj = class1.newInstance();
        if (obj instanceof IReportAppService)
            ((IReportAppService)obj).initialize(this);
        return obj;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    public String getReportAppServer()
    {
        return reportAppServer;
    }

    public ISecurityContext getSecurityContext()
    {
        return securityContext;
    }

    /**
     * Runs in a fixed order: read the options, choose a server, create the adapter, fetch the
     * security context, then set the flag. Options are read only when no adapter was supplied. A
     * later call after success returns at once.
     */
    public void initialize()
        throws ReportSDKException
    {
        if (securityContext == null)
            throw new NullPointerException();
        if (initialized)
            return;
        if (communicationAdapter == null)
        {
            ClientSDKOptions.readClientSDKOptions();
            if (reportAppServer == null || reportAppServer.length() == 0)
            {
                ServerInfo serverinfo = ClientSDKOptions.getNextServerInfo();
                // A server entry is used only if its adapter type is TCPIP, ignoring case;
                // otherwise the address stays empty and createCommunicationAdapter raises
                // ServerNotFound.
                if (serverinfo != null && serverinfo.m_Adapter.equalsIgnoreCase("TCPIP"))
                    reportAppServer = serverinfo.m_ServerName;
            }
            createCommunicationAdapter();
        }
        fetchSecurityContext();
        initialized = true;
    }

    private void fetchSecurityContext()
        throws ReportSDKException
    {
        // A failed result code becomes an exception built from the result info.
        ResultInfo resultinfo = sendRequest(null, 154, 0, null);
        if (ResultCode.FAILED(resultinfo.getResultCode()))
            ExceptionHelper.throwResultInfoException(resultinfo, locale);
        Object obj = null;
        IXMLSerializable ixmlserializable = resultinfo.getResultObj();
        SecurityContext securitycontext;
        // The server may return the security context itself, or a property bag holding it under
        // "SecurityContext".
        if (ixmlserializable instanceof ISecurityContext)
            securitycontext = (SecurityContext)ixmlserializable;
        else
            securitycontext = (SecurityContext)((PropertyBag)ixmlserializable).get("SecurityContext");
        if (securitycontext == null)
            throw new NullPointerException();
        // Copied into the existing context, so a reference already returned by getSecurityContext
        // sees the server's values.
        securitycontext.copyTo(securityContext, true);
    }

    /**
     * Builds the channel on first use and always sends the session's own security context at
     * normal priority.
     */
    private ResultInfo sendRequest(String s, int i, int j, IXMLSerializable ixmlserializable)
        throws ReportSDKException
    {
        if (communicationChannel == null)
            createCommunicationChannel();
        return communicationChannel.sendRequest(securityContext, s, i, j, ixmlserializable, RequestPriority.NORMAL);
    }

    public void setCommunicationAdapter(ICommunicationAdapter icommunicationadapter)
    {
        communicationAdapter = icommunicationadapter;
    }

    /**
     * Pushes the locale to the security context and to any adapter or channel that exists; ones
     * created later take the locale when they are built.
     */
    public void setLocale(Locale locale1)
    {
        locale = locale1;
        if (securityContext != null)
            securityContext.setLocale(locale);
        if (communicationAdapter != null)
            communicationAdapter.setLocale(locale);
        if (communicationChannel != null)
            communicationChannel.setLocale(locale);
    }

    public void setTimeZone(TimeZone timezone)
    {
        timeZone = timezone;
        if (communicationAdapter != null)
            communicationAdapter.setTimeZone(timeZone);
    }

    /**
     * Setting the same value, including null when the current value is null, is always a no-op,
     * even after initialize. A different value after initialize raises ChangeIdentity.
     */
    public void setReportAppServer(String s)
        throws ReportSDKException
    {
        if (reportAppServer == null && s == null)
            return;
        if (reportAppServer != null && s != null && reportAppServer.equals(s))
            return;
        if (initialized)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215350, SDKResourceManager.getString("Error_ChangeIdentity", locale));
        reportAppServer = s;
    }

    /**
     * A null or empty address raises ServerNotFound; any other value is returned unchanged.
     */
    private String resolveServerAddress()
        throws ReportSDKException
    {
        String s = null;
        if (reportAppServer != null && (reportAppServer.length() != 0 || reportAppServer.startsWith("IOR")))
            s = reportAppServer;
        else
            ReportSDKServerException.throwReportSDKServerException(-2147217390, SDKResourceManager.getString("Error_ServerNotFound", locale));
        return s;
    }
}
