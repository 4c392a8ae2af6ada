package com.dranetor.sdk.occa.report.application;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.torvevia.sdk.erom.remoteagent.IConnectionAgentFactory;
import com.torvevia.sdk.erom.remoteagent.commands.CommandObject;
import com.dranetor.proxy.remoteagent.ClientSDKOptions;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.ITextWriter;
import com.dranetor.proxy.remoteagent.RecordingUtil;
import com.dranetor.proxy.remoteagent.RequestEntry;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.RequestRecorder;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.ConnectionType;
import com.dranetor.sdk.occa.report.data.ConnectionTypes;
import com.dranetor.sdk.occa.report.data.IConnection;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerError;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.trace.ILogger;
import com.dranetor.sdk.occa.report.lib.trace.TraceManager;

import java.io.IOException;
import java.util.Locale;

/**
 * Connection manager is responsible for opening and attaching database connections.
 * <p/>
 * Use the ConnectionManager to open custom (IConnection) connections not associated with a report.
 */
public class ConnectionManager implements IConnectionFactory
{

    /** Get logger object */
    private static final ILogger logger = TraceManager.getLogger(ConnectionManager.class);
    /**
     * Default locale captured when the object is built; the constructors replace it only with a
     * non-null locale.
     */
    private Locale locale = Locale.getDefault();
    private Agent agent = null;
    private ITextWriter            logWriter = null;
      
    /**
     * Creates the ConnectionManager using the specified server and locale.  The server should be
     * "localhost", a remote server address, or "inproc:jrc" for in-proc connection operations.
     * @param server the name of the server where this report engine should run; if server is null,
     *               "localhost" is used
     * @param locale the locale this report engine should use to return locale-dependent data;
     *               if null, the default locale is used
     * @exception ReportSDKException the connection agent could not be created
     */
    public ConnectionManager(String server, Locale locale) throws ReportSDKException
    {
        if (locale != null)
        {
            this.locale = locale;
        }

        // The locale is settled before the agent is created, so the agent gets the same locale
        // that getLocale reports.
        agent = createAgent(this.locale, server);

        initialize();
    }   
    
    /**
     * Wraps an existing agent instead of creating one. A null locale keeps the default; a null
     * agent throws IllegalArgumentException.
     */
    public ConnectionManager(Agent agent, Locale locale)
    {
        if (locale != null)
        {
            this.locale = locale;
        }
        
        if ( agent == null )
            throw new IllegalArgumentException();
        this.agent = agent;
        
        initialize();
    }    


    /**
     * Shared by both constructors. Request recording must be set up first, because logWriter stays
     * null until initRequestRecording assigns it. The constructor log line is written only when
     * recording is on.
     */
    private void initialize()
    {   
        initRequestRecording();
        
        if ( logWriter != null )
        {
            try
            {       
                logWriter.writeText("<Log>ConnectionManager::Contructor</Log>");
                logWriter.writeNewLine();
            }
            catch (IOException ex)
            {
                // A failed log write is printed and ignored, and construction still completes.
                ex.printStackTrace();
            }
        }
        
        // Runs whether or not request recording is enabled.
        RecordingUtil.acquire();    
    }
    
    
    /**
     * Read the client sdk options and initialize the request recording if enabled
     */
    private void initRequestRecording()
    {
       ClientSDKOptions.readClientSDKOptions();
       
       // With no recording options, or with recording switched off, logWriter stays null and every
       // later logging step is skipped.
       if( null != ClientSDKOptions.m_RequestRecordingOptions )
       {
           if ( ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequests )
           {
               logWriter = new RequestRecorder();
                              
               // The log path is the output directory, "/", the recorder's hash code and ".log".
               // For example, hash 12345 in /tmp gives /tmp/12345.log.
               StringBuffer logFileName = new StringBuffer(ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequestsOutputDir);
               logFileName.append("/");
               logFileName.append(((RequestRecorder) logWriter).hashCode());
               logFileName.append(".log");
               
               // If the log cannot be opened, recording is turned off for this manager and
               // commands still run.
               try
               {
                   ((RequestRecorder) logWriter).open(logFileName.toString());
               }
               catch (IOException ex)
               {
                   // Disable the request recording
                   logWriter = null;
               }
           }
       }       
    }
    
    /**
     * Returns the locale this connection manager using when returning locale-dependent data.
     * @return the locale this connection manager using when returning locale-dependent data
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Sends one command to the agent and returns its result. A failure code is turned into a typed
     * ReportSDKException. IOException and NullPointerException raised inside are reported as a
     * generic server failure.
     */
    ResultInfo sendCommand(int cmdId, PropertyBag reqInfo) throws ReportSDKException
    {
        ResultInfo result = null;
        
        try
        {
            if ( logWriter != null )
            {
                // The request is recorded before it runs, so the log holds it even when execution
                // fails.
                RequestEntry reqEntry = 
                    new RequestEntry(null, "", cmdId, 0, reqInfo, RequestPriority.NORMAL);
                RecordingUtil.writeRequest(logWriter, reqEntry);                                        
            }

            CommandObject cmd = new CommandObject(cmdId, reqInfo);
            agent.execute(cmd);
            
            result = (ResultInfo) cmd.getOutput();  
            
            if (result == null)
            {
                /*
                 * Handle unexpected null return
                 */
                result = new ResultInfo();
                // A missing output becomes a failing result, so it goes through the same recording
                // and exception path as a failure reported by the server.
                result.setResultCode(-2147217405);
                result.setErrorMsg(ExceptionHelper.loadResultCodeMsg(-2147217405, locale));
                result.setResultObj(null);
            }
            
            if ( logWriter != null )
            {
                boolean logResponse = true;
                // logWriter is set only when m_RequestRecordingOptions was non-null, so the
                // options can be read here without a null check. Details of successful results
                // (code 0) are logged only when this option is on; failures are always logged in
                // full.
                if ( !ClientSDKOptions.m_RequestRecordingOptions.m_RecordSucceededResultDetails )
                {
                    if ( result.getResultCode() == 0 )
                        logResponse = false;
                }
                                       
                RecordingUtil.writeResult(logWriter, result, logResponse);         
            }            
           
            int resultCode = result.getResultCode();
            if (ResultCode.FAILED(resultCode))
            {               
                // If result doesn't contain error msg add one.
                if(result.getErrorMsg(true).length()==0)
                {
                    result.setErrorMsg(ExceptionHelper.loadResultCodeMsg(resultCode, locale));
                }
                logger.error("send(): " + result.getErrorMsg());                         
                // Throw exception correctly typed according to errorCode
                ExceptionHelper.throwResultInfoException(result, locale);
            }
        }
        catch (IOException  te)
        {
            result = null;
            ReportSDKServerException.throwReportSDKServerException(ReportSDKServerError.failed.value(), te.toString());
        }
        catch (NullPointerException  npe )
        {
            result = null;
            ReportSDKServerException.throwReportSDKServerException(ReportSDKServerError.failed.value(), npe.toString());
        }
        return result;
    }

    /**
     * Returns an immutable collection of IConnectionType objects that represent the set of
     * custom connection types available in the SDK and their associated properties.
     * @return an immutable collection of IConnectionType objects representing the set of available 
     *          connection types; may not be null
     */
    public ConnectionTypes getAvailableConnectionTypes()throws ReportSDKException
    {
        // An empty request asks for every connection type, with no filter.
        PropertyBag requestInfo = new PropertyBag();
        ResultInfo resultInfo = this.sendCommand(372, requestInfo);
        logger.assertNotNull(resultInfo, "ResultInfo");
        // Any other result object, null included, becomes a generic server failure instead of a
        // ClassCastException.
        if( !(resultInfo.getResultObj() instanceof ConnectionTypes) )
        {
            logger.error("getAvailableConnectionTypes(): The Result object is not an instance of ConnectionTypes!");
            // Call the generic report engine exception.
            ReportSDKServerException.throwReportSDKServerException(ReportSDKServerError.failed.value(), "");
        }
        return (ConnectionTypes)resultInfo.getResultObj();      
    }

    /**
     * Returns an immutable collection of IConnectionType objects that represent the set of
     * custom connection types available in the SDK for the given driver name and server type,
     * and their associated properties.
     * @return an immutable collection of IConnectionType objects representing the set of available 
     *          connection types; may not be null
     */
    public ConnectionTypes getAvailableConnectionTypes(String driverName, String serverType)throws ReportSDKException
    {
        PropertyBag requestInfo = new PropertyBag();
        // Narrows the same command used by the no-argument overload to the given driver name and
        // server type.
        requestInfo.putStringValue("ConnectionTypeDriverName", driverName);
        requestInfo.putStringValue("ConnectionTypeServerType", serverType);
        
        ResultInfo resultInfo = this.sendCommand(372, requestInfo);
        logger.assertNotNull(resultInfo, "ResultInfo");
        if( !(resultInfo.getResultObj() instanceof ConnectionTypes) )
        {
            logger.error("getAvailableConnectionTypes(): The Result object is not an instance of ConnectionTypes!");
            // Call the generic report engine exception.
            ReportSDKServerException.throwReportSDKServerException(ReportSDKServerError.failed.value(), "");
        }
        return (ConnectionTypes)resultInfo.getResultObj();      
    }

    /**
     * Attach an existing IConnection and return a connection explorer for it.
     * @param connection the connection to attach; may not be null
     * @return a ConnectionExplorer the can be used to explorer the structure of the Connection;
     *          may not be null
     * @throws ReportSDKException if the connection could not be attached
     */
    public ConnectionExplorer attachConnection(IConnection connection) throws ReportSDKException 
    {
        if (connection == null)
        {
            throw new IllegalArgumentException();
        }
        PropertyBag requestInfo = new PropertyBag();
        // The result object from the server is not used; only success matters. The explorer wraps
        // the caller's own connection.
        requestInfo.put("Connection", connection);
        ResultInfo resultInfo = this.sendCommand(374, requestInfo);
        logger.assertNotNull(resultInfo, "ResultInfo");
        return new ConnectionExplorer(connection, this);
    }
    /**
     * Open a new database connection of the specified connection type and returns a connection
     * explorer to explore the connection's contents.
     * @param connectionType the type of connection to open; may not be null
     * @return a ConnectionExplorer the can be used to explorer the structure of the returned Connection;
     *          may not be null
     * @throws ReportSDKException if connectionType is invalid or the connection could not be opened
     */
    public ConnectionExplorer newConnection(ConnectionType connectionType) throws ReportSDKException
    {
        if (connectionType == null)
        {
            throw new IllegalArgumentException();
        }

        PropertyBag requestInfo = new PropertyBag();
        requestInfo.put("ConnectionType", connectionType);
        ResultInfo resultInfo = this.sendCommand(373, requestInfo);
        logger.assertNotNull(resultInfo, "ResultInfo");
        // The explorer wraps the connection the server created. A result of any other type, null
        // included, is reported as a generic server failure.
        if( !(resultInfo.getResultObj() instanceof IConnection) )
        {
            logger.error("newConnection(): The Result object is not an instance of IConnection!");
            // Call the generic report engine exception.
            ReportSDKServerException.throwReportSDKServerException(ReportSDKServerError.failed.value(), "");
        }
        IConnection conn = (IConnection)resultInfo.getResultObj();

        return new ConnectionExplorer(conn, this);
    }
         
    
 
    /**
     * Creates a connection agent object based on the specified server and locale. 
     * The server should be "localhost", a remote server address, or "inproc:jrc" for in-proc connection operations.
     * If server is null, "localhost" is used.
     * @param locale the locale this agent should use
     * @param server the name of the server this agent should run
     * @throws ReportSDKException if the agent factory could not be loaded
     */
    private Agent createAgent(Locale locale, String server) throws ReportSDKException
    {       
        Agent agent = null;
        // A null or empty server name both mean "localhost".
        if( server == null || server.length() == 0 )
        {
            server = "localhost";
        }
        
        try
        {
            // Any server name beginning with "inproc:jrc" selects the in-process agent. Every
            // other name goes to the remote agent factory.
            if( server.startsWith("inproc:jrc") )
            {
                agent = createInProcAgent(locale);
            }
            else
            {
                agent = createRemoteAgent(locale, server);
            }
        }
        catch (ClassNotFoundException e)
        {
            // All three reflection failures map to the same ReportSDKException code and keep the
            // original message.
            ReportSDKException.throwReportSDKException(-2147215357, e.getLocalizedMessage());
        }
        catch (InstantiationException e)
        {
            ReportSDKException.throwReportSDKException(-2147215357, e.getLocalizedMessage());
        }
        catch (IllegalAccessException e)
        {
            ReportSDKException.throwReportSDKException(-2147215357, e.getLocalizedMessage());
        }
        return agent;
    }    
    
    /**
     * Loads the in-process factory by name, so its class is needed only when this path is taken.
     * The agent gets no server name.
     */
    private static Agent createInProcAgent(Locale locale) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ReportSDKException
    {
        // get the inproc connect agent
        IConnectionAgentFactory connAgentFactory = (IConnectionAgentFactory)Class.forName
        ("com.torvevia.reports.sdk.ConnectionAgentFactory").newInstance();           
        return connAgentFactory.createAgent(locale, null);
    }
    
    /**
     * Loads the remote factory by name and passes the server name through to it.
     */
    private static Agent createRemoteAgent(Locale locale, String server) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ReportSDKException
    {
        String connAgentFactoryClass = "com.torvevia.sdk.erom.ras21.internal.ConnectionServiceFactory";  
        
        // get the connect agent
        IConnectionAgentFactory connAgentFactory = (IConnectionAgentFactory)Class.forName(connAgentFactoryClass).newInstance();            
        
        return connAgentFactory.createAgent(locale, server);              
    }
       
}
