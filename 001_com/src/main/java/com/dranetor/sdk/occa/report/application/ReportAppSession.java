/*
 * Holds per-session settings (server name, locale, time zone and a security context) and creates
 * services by class name, giving each IReportAppService this session. initialize picks a server
 * once. An empty name is filled from the server info returned after reading the client SDK options
 * when that info's adapter is TCPIP, and otherwise gets the fixed name "inproc:jrc". Once the
 * session is initialized, setReportAppServer refuses any real change of server.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.SecurityContext;
import com.dranetor.proxy.remoteagent.ClientSDKOptions;
import com.dranetor.proxy.remoteagent.ServerInfo;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;
import java.util.TimeZone;

public class ReportAppSession
  {
    private String serverName = "";
    private Locale locale = Locale.getDefault();
    private TimeZone timeZone = null;
    private ISecurityContext securityContext = new SecurityContext();
    private boolean initialized = false;
    public ReportAppSession() {
        // The client version is set on the security context as soon as the session is built.
        securityContext.setClientVersion(33566723);
    }
    /**
     * Loads the class by name and calls its no-argument constructor. Objects that are not
     * IReportAppService are returned without initialize, and loading or construction errors
     * propagate as the declared checked exceptions.
     */
    public Object createService(String controllerClassName)  throws ClassNotFoundException,
        ReportSDKException, IllegalAccessException,
        InstantiationException {
        Class<?> controllerClass = Class.forName(controllerClassName);
        IReportAppService controller = null;
        Object result = controllerClass.newInstance();
        if (result instanceof IReportAppService)
        {
            controller = (IReportAppService)result;
            controller.initialize(this);
        }
        return result;
    }

    public Locale getLocale() {
        return locale;
    }

    protected TimeZone getTimeZone() {
        return timeZone;
    }

    public String getReportAppServer() {
        return serverName;
    }

    public void initialize() throws ReportSDKException {
        if (this.securityContext == null)
        {

            throw new NullPointerException();
        }
        // Later calls return here, so the server is resolved only on the first call.
        if (this.initialized)
            return;
        if (this.serverName == null ||  this.serverName.length() == 0)
        {
            ClientSDKOptions.readClientSDKOptions();
            ServerInfo info = ClientSDKOptions.getNextServerInfo();
            if (info != null && info.m_Adapter.equalsIgnoreCase("TCPIP"))
            {
                this.serverName = info.m_ServerName;
            }
        }
        if (this.serverName == null ||  this.serverName.length() == 0)
        {
                this.serverName = "inproc:jrc";
        }
        this.initialized = true;
    }

    /**
     * Keeps the security context's locale in step with the session's.
     */
    public void setLocale(Locale p) {
        locale = p;
        if (securityContext != null)
            securityContext.setLocale(p);
    }

    protected void setTimeZone(TimeZone p) {
        timeZone = p;
    }

    /**
     * Setting the same value, including null over null, is a no-op even after initialization. A
     * real change after initialize goes to the Error_ChangeIdentity error before the assignment.
     */
    public void setReportAppServer(String newServerName) throws ReportSDKException {
    if ( (serverName == null) && (newServerName == null) )
        return;
    if ( (serverName!=null) && (newServerName!=null) && (serverName.equals(newServerName)) )
        return;
        
        if (this.initialized)
      ReportSDKClientDocException.throwReportSDKClientDocException(
        -2147215350,
        SDKResourceManager.getString("Error_ChangeIdentity", locale));
        serverName = newServerName;
    }
    /**
     * Sets the flag without resolving a server, so serverName stays as it is and later changes to
     * it are refused.
     */
    protected void markInitialized() {
        initialized = true;
    }
}
