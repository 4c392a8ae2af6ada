package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentEvent;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.dranetor.client.helper.ObjectState;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.RemoteAgent;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.trace.ILogger;
import com.dranetor.sdk.occa.report.lib.trace.TraceManager;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.undomanager.IUndoUnit;
import com.dranetor.undomanager.OpenParentState;
import com.dranetor.undomanager.UndoManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The <code>ClientDocument</code> class is the parent class to all client
 * document classes. The class should never be directly instantiated.
 * Common methods such as Open, Close, IsModified, SetLocale, etc. are
 * defined here.
 */
public abstract class ClientDocument implements IReportAppService
{
    /**
     * Logger name is the ReportClientDocument class name, so this class's debug output shares that
     * category.
     */
    private final static ILogger logger = TraceManager.getLogger("com.dranetor.sdk.occa.report.application.ReportClientDocument");

    /**
     * Constructs an empty <code>ClientDocument</code> object.
     */
    public ClientDocument()
    {
        // The state must exist before any public call; every guarded method calls enter or
        // starting on it.
        initState();
    }

    /**
     * Constructs an empty <code>ClientDocument</code> object.
     * 
     * @param enterprisePlugin
     *            The Enterprise plugin to use for requests to the Enterprise
     *            system.
     */
    public ClientDocument(IEnterprisePlugin enterprisePlugin)
    {
        initState();
        this.enterprisePlugin = enterprisePlugin;
    }

    private void initState()
    {
        // Each lifecycle state is paired with the error code and resource key reported when a call
        // arrives in that state.
        this.objectState = new ObjectState(this.locale, -2147215349, "Error_DocIsNotOpen", -2147215349, "Error_DocIsOpening", -2147215349, "Error_DocIsClosing", -2147215349, "Error_DocIsClosed", -2147215348, "Error_DocIsOpenedAlready");
    }

    public static final String URIPROTOCAL_RAS = "ras://";

    public static final String URIPROTOCAL_RASSDK = "rassdk://";

    public static final String URIPROTOCAL_CEIS = "ceis://";

    public static final String URIPROTOCAL_CECUID = "cecuid:///";

    private Locale locale = Locale.getDefault();

    private TimeZone timeZone = null;

    private ReportAppSession session = null;

    private RemoteAgent remoteAgent = null;

    private boolean modified = false;

    /**
     * Last undo unit present when the document was marked unmodified; getIsModified compares
     * against it by identity.
     */
    private IUndoUnit savedUndoUnit = null;

    private IUndoManager undoManager = null;

    /**
     * Copy-on-write lists let a listener add or remove listeners during an event without breaking
     * the loop.
     */
    private List<IClientDocumentEventListener> documentListeners = new CopyOnWriteArrayList<IClientDocumentEventListener>();

    private List<IAdvancedClientDocumentEventListener> advancedDocumentListeners = new CopyOnWriteArrayList<IAdvancedClientDocumentEventListener>();

    private ObjectState objectState = null;

    protected IEnterprisePlugin enterprisePlugin = null;

    /**
     * Indicates whether the document is to be reported as modified until it
     * is saved, regardless of what the Undo Manager tracks.
     */
    protected boolean modifiedUntilSaved = false;

    /**
     * Adds an event listener for the client document.
     * 
     * @param listener
     *            The event listener to add
     */
    public void addClientDocumentEventListener(IClientDocumentEventListener listener)
    {
        this.documentListeners.add(listener);
    }

    /**
     * Adds an advanced event listener for the client document.
     * 
     * @param listener
     *            The event listener to add
     */
    public void addAdvancedClientDocumentEventListener(IAdvancedClientDocumentEventListener listener)
    {
        this.advancedDocumentListeners.add(listener);
    }

    /**
     * Closes the <code>ClientDocument</code> object. Triggers the appropriate
     * events.
     */
    public void close() throws ReportSDKException
    {
        ClientDocumentEvent clientDocEvent = new ClientDocumentEvent(this, null);

        // Any single listener returning true from preClosing vetoes the close before the state
        // changes.
        if (firePreClosing(clientDocEvent))
        {
            return;
        }

        int docState = this.objectState.getObjectState();

        // Teardown runs only when the state is neither -1 nor -4; in those two states close does
        // nothing further.
        if (docState != -1 && docState != -4)
        {
            // The order matters: move to stopping, notify closing, tear down while the server
            // connection still exists, drop the session, then dispose the agent.
            this.objectState.stopping();

            // the user made it to here, now we can trigger the event
            fireClosing(new ClientDocumentEvent(this, null));

            try
            {
                try
                {
                    teardown();
                }
                finally
                {
                    // disconnect from the server ReportEngine if any already
                    this.session = null;

                    uninitializeServerConnection();
                }

                // the user made it to here, now we can trigger the event
                fireClosed(new ClientDocumentEvent(this, null));
            }
            finally
            {
                this.objectState.stopped();
            }
        }
    }

    /**
     * Get the display name. Property will be set or UID depending on the
     * document type. Name is not always available, internal representation of
     * the document.
     * 
     * @return The name of the document
     */
    public abstract String displayName() throws ReportSDKException;

    /**
     * Calls the appropriate teardown method in the subclass.
     */
    abstract void teardown() throws ReportSDKException;

    /**
     * Initializes this ClientDocument as a new ClientDocument
     */
    abstract void initNewDocument() throws ReportSDKException;

    /**
     * Loads the document described by the given property bag.
     */
    abstract void loadDocument(PropertyBag docURI, int filesToSendToServer) throws ReportSDKException;

    private void fireClosed(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onClosed(event);
        }
    }

    private void fireClosing(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onClosing(event);
        }
    }

    /**
     * The first listener that vetoes stops the loop; listeners after it are not asked.
     */
    private boolean firePreClosing(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            if (listener.preClosing(event))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same veto rule as firePreClosing: the first true result stops the loop and is returned.
     */
    boolean firePreSaving(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            if (listener.preSaving(event))
            {
                return true;
            }
        }
        return false;
    }

    void firePropertyChanged(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onPropertyChanged(event);
        }
    }

    void firePropertyChanging(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onPropertyChanging(event);
        }
    }

    void fireSaved(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onSaved(event);
        }
    }

    void fireSaving(ClientDocumentEvent event)
    {
        Iterator<IClientDocumentEventListener> listeners = this.documentListeners.iterator();
        IClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onSaving(event);
        }
    }

    void fireRemoved(AdvancedClientDocumentEvent event)
    {
        // A null event is ignored so callers can pass the result of a build that produced nothing.
        if (event == null)
        {
            return;
        }

        Iterator<IAdvancedClientDocumentEventListener> listeners = this.advancedDocumentListeners.iterator();
        IAdvancedClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onRemoved(event);
        }
    }

    void fireAdded(AdvancedClientDocumentEvent event)
    {
        if (event == null)
        {
            return;
        }

        Iterator<IAdvancedClientDocumentEventListener> listeners = this.advancedDocumentListeners.iterator();
        IAdvancedClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onAdded(event);
        }
    }

    void fireChanged(AdvancedClientDocumentEvent event)
    {
        if (event == null)
        {
            return;
        }

        Iterator<IAdvancedClientDocumentEventListener> listeners = this.advancedDocumentListeners.iterator();
        IAdvancedClientDocumentEventListener listener;

        while (listeners.hasNext())
        {
            listener = listeners.next();
            listener.onChanged(event);
        }
    }

    /**
     * Normalizes every accepted open argument into a bag holding "path" and "isremotedoc". Null
     * input gives null.
     */
    PropertyBag toPropertyBag(Object uriObj) throws ReportSDKException
    {
        if (uriObj == null)
        {
            return null;
        }

        boolean isNewEnterpriseObject = false;

        // If the object sent in is a Number, treat it as the id of an
        // Enterprise object
        if (uriObj instanceof Number)
        {
            isNewEnterpriseObject = true;
        }
        else
        {
            // check if we have been passed an Enterprise object, if so then
            // we will create the URI for it and use that
            Class[] interfaces = uriObj.getClass().getInterfaces();
            for (int i = 0; i < interfaces.length; ++i)
            {
                Class intf = interfaces[i];

                // Matched by interface name so that this class needs no compile-time dependency on
                // the Enterprise plugin types.
                if (intf.getName().indexOf("com.dranetor.sdk.plugin.desktop.folder.IFolder") != -1 || intf.getName().indexOf("com.dranetor.sdk.plugin.desktop.report.IReport") != -1)
                {
                    isNewEnterpriseObject = true;
                    break;
                }
            }
        }

        String path = "";
        PropertyBag props = null;

        // If there is no plugin, an Enterprise object falls through to the type checks. A Number
        // then matches none of them and is rejected.
        if (isNewEnterpriseObject && this.enterprisePlugin != null)
        {
            path = enterprisePlugin.getObjectURI(uriObj, this.locale);
        }
        // Check if we were passed an Agent
        else if (uriObj instanceof Agent)
        {
            // An agent carries its own connection, so no path is needed; open skips the path check
            // for agents.
            path = "";
        }
        // Check if we were passed a String - assume it's a URI of some form
        else if (uriObj instanceof String)
        {
            path = (String)uriObj;
        }
        else if (uriObj instanceof PropertyBag)
        {
            props = (PropertyBag)uriObj;
            // A caller-supplied bag is reused and modified in place, not copied.
            path = props.getStringValue("path");
        }
        else
        {
            throw new IllegalArgumentException();
        }

        boolean isRemoteDoc = true;

        if (props == null)
        {
            props = new PropertyBag();
        }

        // A bag without a path keeps no "path" entry, yet is still marked remote.
        if (path != null)
        {
            props.put("path", path);

            if (path.toLowerCase().startsWith(URIPROTOCAL_RASSDK))
            {
                isRemoteDoc = false;
            }
        }
        props.putBooleanValue("isremotedoc", isRemoteDoc);

        return props;
    }

    /**
     * Checks if the document has unsaved changes.
     * 
     * @return <code>true</code> if modified, <code>false</code> if not
     *         modified
     */
    public boolean getIsModified() throws ReportSDKException
    {
        try
        {
            // State errors are rethrown as client-document exceptions that keep the same code and
            // message.
            this.objectState.enter();
        }
        catch (ReportSDKException sdkEx)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(sdkEx.errorCode(), sdkEx.getMessage());
        }

        boolean isModified = this.modified;

        // The sticky flag wins over undo tracking until a save clears it.
        if (this.modifiedUntilSaved)
        {
            isModified = true;
        }
        // A disabled undo manager keeps no undo point to compare with, so the flag stands.
        else if (isModified && getUndoManager().getOpenParentState() != OpenParentState.DISABLED)
        {
            IUndoManager undoManager = getUndoManager();
            IUndoUnit lastUndoPoint = undoManager.getLastUndoUnit();

            // Back at the saved undo point with no open undo transaction means every change was
            // undone, so the flag is cleared for good.
            if (lastUndoPoint == this.savedUndoUnit && !undoManager.isOpen())
            {
                isModified = false;

                this.modified = false;
            }
        }

        this.objectState.leave();

        return isModified;
    }

    /**
     * Gets the <code>Locale</code> object for the client document.
     * 
     * @return The <code>Locale</code> object. The default is the system
     *         locale.
     * 
     */
    public Locale getLocale()
    {
        return this.locale;
    }

    ObjectState getObjectState()
    {
        return this.objectState;
    }

    RemoteAgent getRemoteAgent()
    {
        return this.remoteAgent;
    }

    /**
     * Gets the name of the report application server.
     * 
     * @return the name of the report application server or an empty string if
     *         no servers are set.
     */
    public String getReportAppServer()
    {
        if (this.session != null)
        {
            return this.session.getReportAppServer();
        }

        return "";
    }

    /**
     * Gets the <code>ReportAppSession</code> object used by this client
     * document.
     * 
     * @return The <code>ReportAppSession</code> object used. If no session
     *         was set yet, a new one is created.
     */
    public ReportAppSession getReportAppSession()
    {
        // Created lazily, with the current locale and time zone, so that setters called before
        // this are not lost.
        if (this.session == null)
        {
            this.session = new ReportAppSession();
            this.session.setLocale(this.locale);
            this.session.setTimeZone(this.timeZone);
        }
        return (this.session);
    }

    /**
     * Gets the <code>IUndoManager</code> for the client document.
     * 
     * @return The <code>IUndoManager</code> for the client document.
     */
    public IUndoManager getUndoManager()
    {
        if (this.undoManager == null)
        {
            this.undoManager = new UndoManager();
        }

        return this.undoManager;
    }

    /**
     * Initializes the service and prepares it to process requests.
     * 
     * @param session
     *            The <code>ReportAppSession</code> object that the report app
     *            service object will use.
     * @see ReportAppSession
     */
    public void initialize(ReportAppSession session) throws ReportSDKException
    {
        setReportAppSession(session);
    }

    /**
     * Same lazy creation as getReportAppSession, but it also initializes the session, which open
     * and newDocument require.
     */
    void ensureSession() throws ReportSDKException
    {
        if (this.session == null)
        {
            this.session = new ReportAppSession();
            this.session.setLocale(this.locale);
            this.session.setTimeZone(this.timeZone);
        }
        this.session.initialize();
    }

    void setAgent(Agent agent) throws ReportSDKException
    {
        if (agent == null)
        {
            String errorMessage = SDKResourceManager.getString("Error_InvalidFilePath", this.locale);
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, errorMessage);
        }

        // Wraps the caller's agent instead of creating a connection from a path.
        this.remoteAgent = new RemoteAgent(agent);
    }

    void connectToServer(String path) throws ReportSDKException
    {
        // A null path asks for a connection without a document, as used by newDocument.
        this.remoteAgent = RemoteAgent.createRemoteAgent(getLocale(), path, getReportAppServer());
    }

    void initializeServerConnection() throws ReportSDKException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("initializeServerConnection() is being called");
        }

        // After connecting, the document locale is replaced by the locale reported by the agent.
        this.locale = this.remoteAgent.getLocale();
        assert (this.session != null);
    }

    static boolean isCeisOrCecuidUri(String path)
    {
        if (path != null)
        {
            // Prefix match is case-sensitive here, unlike the rassdk check in toPropertyBag.
            return (path.startsWith(URIPROTOCAL_CEIS) || path.startsWith(URIPROTOCAL_CECUID));
        }
        return false;
    }

    public abstract boolean isReadOnly() throws ReportSDKException;

    /**
     * Opens a new, blank <code>ClientDocument</code>.
     */
    public void newDocument() throws ReportSDKException
    {
        try
        {
            // Fails if the document is already open or mid-transition; the state error is
            // rethrown as a client-document exception.
            this.objectState.starting();
        }
        catch (ReportSDKException sdkEx)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(sdkEx.errorCode(), sdkEx.getMessage());
        }

        try
        {

            ensureSession();

            connectToServer((String)null);

            initializeServerConnection();

            initNewDocument();
            this.objectState.started();
        }
        catch (ReportSDKException e)
        {
            // On failure the state is walked through started and stopping so teardown runs under
            // the same states as a normal close, then reset so a retry can open.
            this.objectState.started();
            this.objectState.stopping();

            teardown();

            uninitializeServerConnection();

            this.objectState.stopped();
            this.objectState.reset();

            throw e;
        }
    }

    /**
     * Opens an existing <code>ClientDocument</code>.
     * 
     * @param uriObject
     *            The document to open: a path or URI string, a
     *            <code>PropertyBag</code> holding the path, an agent object,
     *            or an Enterprise object or its id. An empty path is
     *            rejected.
     * 
     * @param openMode
     *            The OpenMode to use when opening a document
     * 
     */
    public void open(Object uriObject, int openMode) throws ReportSDKException
    {
        try
        {
            this.objectState.starting();
        }
        catch (ReportSDKException sdkEx)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(sdkEx.errorCode(), sdkEx.getMessage());
        }

        try
        {

            // convert the documentURI to a PropertyBag
            PropertyBag docURI = toPropertyBag(uriObject);

            ensureSession();

            if (uriObject instanceof Agent)
            {
                setAgent((Agent)uriObject);
            }
            else
            {
                String path = docURI != null ? (String)docURI.get("path") : null;

                // Missing or empty paths are rejected with the invalid-file-path error before any
                // connection attempt.
                if (path == null || path.length() == 0)
                {
                    String errorMessage = SDKResourceManager.getString("Error_InvalidFilePath", this.locale);
                    ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, errorMessage);
                }

                connectToServer(path);
            }

            initializeServerConnection();

            // The document loads only after the connection and locale are set up.
            loadDocument(docURI, openMode);
            this.objectState.started();
        }
        catch (ReportSDKException | RuntimeException e)
        {
            this.objectState.started();
            this.objectState.stopping();

            teardown();

            uninitializeServerConnection();

            this.objectState.stopped();
            this.objectState.reset();

            throw e;
        }
    }

    /**
     * Gets the path or URI of the document.
     * 
     * @return The document path or URI.
     */
    public abstract String path() throws ReportSDKException;

    /**
     * Removes the specified listener from the listener list.
     * 
     * @param listener
     *            The listener to be removed
     */
    public void removeClientDocumentEventListener(IClientDocumentEventListener listener)
    {
        this.documentListeners.remove(listener);
    }

    /**
     * Removes the specified advanced listener from the listener list.
     * 
     * @param listener
     *            Listener to remove
     */
    public void removeAdvancedClientDocumentEventListener(IAdvancedClientDocumentEventListener listener)
    {
        this.advancedDocumentListeners.remove(listener);
    }

    /**
     * Saves the document.
     * 
     * @exception IOException
     *                Thrown if one of the the I/O streams fails
     */
    public abstract void save() throws IOException, ReportSDKException;

    /**
     * Saves the document under a new name.
     * 
     * @param fileName
     *            The name to save the document as.
     * 
     * @param uriObject
     *            The location to save the document to.
     * 
     * @param saveAsOptions
     *            Save As Options.
     * 
     */
    public abstract void saveAs(String fileName, Object uriObject, int saveAsOptions) throws ReportSDKException, IOException;

    /**
     * Listeners are told before and after, even when the value does not change.
     */
    void setModified(boolean modified)
    {
        this.firePropertyChanging(new ClientDocumentEvent(this, "IsModified"));

        this.modified = modified;

        // If we're no longer modified, record what the current undo point is
        // so we know when we're back to a state that doesn't have any changes
        // left to save
        if (!modified)
        {
            // Snapshot the undo point on save so that undoing back to it later reads as
            // unmodified.
            UndoManager undoManager = (UndoManager)this.getUndoManager();

            // A disabled undo manager has no undo point (its stacks were emptied).
            this.savedUndoUnit = undoManager.getOpenParentState() != OpenParentState.DISABLED ? undoManager.getLastUndoUnit() : null;
        }

        this.firePropertyChanged(new ClientDocumentEvent(this, "IsModified"));
    }

    /**
     * Sets the document to always be considered modified. This will be cleared
     * on the next save.
     */
    public void setIsModifiedUntilSaved()
    {
        this.firePropertyChanging(new ClientDocumentEvent(this, "IsModified"));

        this.modified = true;
        // Cleared only by the save logic in subclasses; setModified alone leaves it set.
        this.modifiedUntilSaved = true;

        this.firePropertyChanged(new ClientDocumentEvent(this, "IsModified"));
    }

    /**
     * Sets the document locale for all reports associated with this
     * <code>ClientDocument</code>.
     * 
     * @param locale
     *            The locale; the system default is used when null
     */
    public void setLocale(Locale locale) throws ReportSDKException
    {
        // Null falls back to the system default rather than being rejected.
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        
        this.locale = locale;

        /*
         * Set the exception object state to the new locale.
         */
        this.objectState.setLocale(locale);

        if (this.remoteAgent != null)
        {
            this.remoteAgent.setLocale(locale);
        }

        if (this.session != null)
        {
            this.session.setLocale(locale);
        }
    }

    /**
     * Sets the time zone for the user session.
     * 
     * @param tz
     *            The time zone; ignored when null
     */
    public void setTimeZone(TimeZone tz) throws ReportSDKException
    {
        if (tz != null)
        {
            timeZone = tz;

            if (this.session != null)
            {
                this.session.setTimeZone(this.timeZone);
            }
        }
    }

    /**
     * Specifies the name of an report application server. This information is
     * used by the client document object when it loads or saves a document on
     * the server.
     * 
     * @param reportAppServer
     *            Name of an report application server.
     */
    public void setReportAppServer(String reportAppServer) throws ReportSDKException
    {
        // The changing event fires even when the call then fails because a session already exists.
        this.firePropertyChanging(new ClientDocumentEvent(this, "ReportAppServer"));

        // The server can be chosen only before a session exists; any session, even one created
        // lazily by a getter, blocks this.
        if (this.session != null)
        {
            String errorMessage = SDKResourceManager.getString("Error_ChangeServer", this.locale);
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215346, errorMessage);
        }

        this.session = new ReportAppSession();
        this.session.setLocale(this.locale);
        this.session.setTimeZone(this.timeZone);

        // A null or empty name leaves the session's server at its default.
        if (reportAppServer != null && reportAppServer.length() > 0)
        {
            this.session.setReportAppServer(reportAppServer);
        }

        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportAppServer"));
    }

    /*
     * This method allow user to pass in the session object. It must be used
     * before load document.
     */
    public void setReportAppSession(ReportAppSession session) throws ReportSDKException
    {
        this.firePropertyChanging(new ClientDocumentEvent(this, "ReportAppSession"));

        Locale sessionLocale = session.getLocale();

        // Must run before the document connects; once an agent exists the session cannot be
        // replaced. The error uses the session's locale.
        if (this.remoteAgent != null)
        {
            String errorMessage = SDKResourceManager.getString("Error_DocServerConnectionAlreadySetup", sessionLocale);
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215355, errorMessage);
        }

        // assign the session
        this.session = session;

        // set all locales from the session
        setLocale(sessionLocale);

        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportAppSession"));
    }

    /**
     * Gets the UID of the document. Property will be set or UID depending on
     * the document type. Name is not always available, internal representation
     * of the document.
     * 
     * @return The UID of the document
     */
    public abstract PropertyBag UID() throws ReportSDKException;

    /**
     * Uninitializes the current server connection. This is the counterpart to
     * initializeServerConnection.
     */
    void uninitializeServerConnection()
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("uninitializeServerConnection() is being called");
        }

        if (this.remoteAgent != null)
        {
            // Disposed and cleared so a repeated call, or close after a failed open, does nothing.
            this.remoteAgent.release(true);
            this.remoteAgent = null;
        }
    }
}
