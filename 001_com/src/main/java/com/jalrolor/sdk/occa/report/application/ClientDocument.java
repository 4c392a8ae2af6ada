/*
 * Base class for a client-side report document whose content lives on a report application server,
 * reached through a session and a remote agent. newDocument and open move the ObjectState from
 * starting to started, connect a remote agent from the session, and then hand off to the subclass
 * hooks initializeNewDocument or loadDocument. close runs the listener chain preClosing,
 * onClosing, onClosed, then releases subclass resources, the session and the agent. The session
 * must be configured before the agent connects: setReportAppServer works only while no session
 * exists, and setReportAppSession works only while no agent exists. Locale changes are pushed to
 * the ObjectState, the session and the agent alike.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.cachemanager.ICacheItem;
import com.jalrolor.client.helper.InternalPropertyBagHelper;
import com.jalrolor.client.helper.ObjectState;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.IRemoteAgentHost;
import com.jalrolor.proxy.remoteagent.RemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.document.IDocument;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.undomanager.IUndoManager;
import com.jalrolor.undomanager.IUndoUnit;
import com.jalrolor.undomanager.UndoManager;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public abstract class ClientDocument implements IRemoteAgentHost, ICacheItem, IReportAppService
{
    /**
     * Starts as the JVM default. initObjectState reads it, so this initializer must run before the
     * constructor body, and setLocale later forwards replacements.
     */
    private java.util.Locale locale = Locale.getDefault();
    /**
     * Stays null until setTimeZone is called, and initSession copies it into a new session even
     * when it is null.
     */
    private TimeZone timeZone = null;
    private ReportAppSession session = null;
    private RemoteAgent remoteAgent = null;
    /**
     * Read together with savedUndoUnit: getIsModified reports false once the undo stack is back at
     * the unit recorded by setModifiedFlag(false).
     */
    private boolean modified = false;
    private IUndoUnit savedUndoUnit = null;
    private IUndoManager undoManager = null;
    /**
     * The dispatch loops re-read size() on each pass, so a listener added during dispatch is also
     * called. firePreClosing is the exception, because it reads the size once.
     */
    private Vector listeners = new Vector();
    private Vector advancedListeners = new Vector();
    private ObjectState objectState;
    protected IEnterprisePlugin enterprisePlugin;

    /**
     * With no plugin, toPropertyBag never resolves numbers or folders to a URI and always falls
     * back to InternalPropertyBagHelper.
     */
    public ClientDocument()
    {
        this.objectState = null;
        this.enterprisePlugin = null;
        this.initObjectState();
    }

    public ClientDocument(IEnterprisePlugin enterprisePlugin)
    {
        this.objectState = null;
        this.enterprisePlugin = null;
        this.initObjectState();
        // Assigned after initObjectState, so the plugin plays no part in building the state
        // object.
        this.enterprisePlugin = enterprisePlugin;
    }

    private void initObjectState()
    {
        // Each lifecycle state gets an error code and a resource key, and the current locale is
        // passed in as well.
        this.objectState = new ObjectState(this.locale, -2147215349, "Error_DocIsNotOpen", -2147215349, "Error_DocIsOpening", -2147215349, "Error_DocIsClosing", -2147215349, "Error_DocIsClosed", -2147215348, "Error_DocIsOpenedAlready");
    }

    public void addClientDocumentEventListener(IClientDocumentEventListener listener)
    {
        this.listeners.add(listener);
    }

    public void addAdvancedClientDocumentEventListener(IAdvancedClientDocumentEventListener listener)
    {
        this.advancedListeners.add(listener);
    }

    public void close() throws ReportSDKException
    {
        // A listener that returns true vetoes the close completely, so there is no state change,
        // no event and no release.
        if (this.firePreClosing(new ClientDocumentEvent(this, (String)null)))
            return;
        final int state = this.objectState.getObjectState();
        // If the state is -1 or -4 the close does nothing and fires no events.
        if (state != -1 && state != -4)
            {
                // onClosing listeners still see a live document, and onClosed runs only after the
                // session and remote agent are dropped. If releaseResources throws, the session and
                // remote agent are still released and the state still reaches stopped().
                this.objectState.stopping();
                this.fireClosing(new ClientDocumentEvent(this, (String)null));
                try
                {
                    try
                    {
                        this.releaseResources();
                    }
                    finally
                    {
                        this.session = null;
                        this.releaseRemoteAgent();
                    }
                    this.fireClosed(new ClientDocumentEvent(this, (String)null));
                }
                finally
                {
                    this.objectState.stopped();
                }
            }
    }

    /**
     * Called by initServerAgent when the server has already returned a created document but a
     * later check throws.
     */
    abstract void onAgentFailure() throws ReportSDKException;

    public abstract String displayName() throws ReportSDKException;

    /**
     * Only ReportSDKException is caught and printed here, so runtime exceptions from close or from
     * listeners still propagate to the caller.
     */
    public void dispose()
    {
        try
        {
            this.close();
        }
        catch (ReportSDKException e)
		{
            e.printStackTrace();
        }
    }

    /**
     * Called by close, and also by the failure paths of newDocument and open, before the remote
     * agent is released.
     */
    abstract void releaseResources() throws ReportSDKException;

    abstract void initializeNewDocument() throws ReportSDKException;

    abstract void loadDocument(PropertyBag propertyBag, int contentType) throws ReportSDKException;

    private void fireClosing(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            ((IClientDocumentEventListener)this.listeners.elementAt(i)).onClosing(clientDocumentEvent);
    }

    private void fireClosed(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            ((IClientDocumentEventListener)this.listeners.elementAt(i)).onClosed(clientDocumentEvent);
    }

    /**
     * Stops at the first listener that returns true, so later listeners are never asked.
     */
    private boolean firePreClosing(ClientDocumentEvent clientDocumentEvent)
    {
        int i = this.listeners.size();
        for (int j = 0; j < i; ++j)
            {
                if (((IClientDocumentEventListener)this.listeners.elementAt(j)).preClosing(clientDocumentEvent))
                    return true;
            }
        return false;
    }

    /**
     * Same short-circuit rule as firePreClosing, here for a save veto.
     */
    boolean firePreSaving(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            {
                final IClientDocumentEventListener clientDocumentEventListener = (IClientDocumentEventListener)this.listeners.elementAt(i);
                if (clientDocumentEventListener.preSaving(clientDocumentEvent))
                    return true;
            }
        return false;
    }

    void firePropertyChanging(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            ((IClientDocumentEventListener)this.listeners.elementAt(i)).onPropertyChanging(clientDocumentEvent);
    }

    void firePropertyChanged(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            ((IClientDocumentEventListener)this.listeners.elementAt(i)).onPropertyChanged(clientDocumentEvent);
    }

    void fireSaving(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            ((IClientDocumentEventListener)this.listeners.elementAt(i)).onSaving(clientDocumentEvent);
    }

    void fireSaved(ClientDocumentEvent clientDocumentEvent)
    {
        for (int i = 0; i < this.listeners.size(); ++i)
            ((IClientDocumentEventListener)this.listeners.elementAt(i)).onSaved(clientDocumentEvent);
    }

    /**
     * Unlike the plain listener fire methods, the advanced ones ignore a null event instead of
     * passing it on.
     */
    void fireRemoved(AdvancedClientDocumentEvent advancedClientDocumentEvent)
    {
        if (advancedClientDocumentEvent == null)
            return;
        for (int i = 0; i < this.advancedListeners.size(); ++i)
            ((IAdvancedClientDocumentEventListener)this.advancedListeners.elementAt(i)).onRemoved(advancedClientDocumentEvent);
    }

    void fireAdded(AdvancedClientDocumentEvent advancedClientDocumentEvent)
    {
        if (advancedClientDocumentEvent == null)
            return;
        for (int i = 0; i < this.advancedListeners.size(); ++i)
            ((IAdvancedClientDocumentEventListener)this.advancedListeners.elementAt(i)).onAdded(advancedClientDocumentEvent);
    }

    void fireChanged(AdvancedClientDocumentEvent advancedClientDocumentEvent)
    {
        if (advancedClientDocumentEvent == null)
            return;
        for (int i = 0; i < this.advancedListeners.size(); ++i)
            ((IAdvancedClientDocumentEventListener)this.advancedListeners.elementAt(i)).onChanged(advancedClientDocumentEvent);
    }

    /**
     * Example: Integer 42 with a plugin set gives a bag with path set to the plugin's URI and
     * isremotedoc true. The same Integer with no plugin goes to
     * InternalPropertyBagHelper.fromObject. A null input returns null.
     */
    PropertyBag toPropertyBag(Object input) throws ReportSDKException
    {
        if (input != null)
        {
            // numbers and enterprise folders or reports are resolved to a URI by the enterprise plugin
            boolean flag = false;
            if (!(input instanceof Number))
            {
                // getInterfaces lists only the interfaces the runtime class declares directly, not
                // those inherited from superclasses or superinterfaces.
                Class<?>[] interfaces = input.getClass().getInterfaces();
                for (int i = 0; i < interfaces.length; i++)
                {
                    Class<?> interfaceClass = interfaces[i];
                    // This is a substring match on the interface name, so any interface whose name
                    // contains one of these strings also qualifies.
                    if ((interfaceClass.getName().indexOf("com.jalrolor.sdk.plugin.desktop.folder.IFolder") != -1) || (interfaceClass.getName().indexOf("com.jalrolor.sdk.plugin.desktop.report.IReport") != -1))
                    {
                        flag = true;
                        break;
                    }
                }
            }
            else
                flag = true;

            if (flag && this.enterprisePlugin != null)
            {
                String uri = this.enterprisePlugin.getObjectURI(input, this.locale);
                final PropertyBag propertyBag = new PropertyBag();
                propertyBag.put("path", uri);
                propertyBag.put("isremotedoc", new Boolean(true));
                return propertyBag;
            }
            else
                return InternalPropertyBagHelper.fromObject(input);
        }
        return null;
    }

    abstract IDocument getDocument();

    /**
     * Reading the flag can also clear it as a side effect, once an undo has returned the document
     * to its saved point.
     */
    public boolean getIsModified() throws ReportSDKException
    {
        try
        {
            this.objectState.enter();
        }
        catch (ReportSDKException reportSDKException)
		{
            // Rethrows the state error as a client-document exception that keeps the original code
            // and message.
            ReportSDKClientDocException.throwReportSDKClientDocException(reportSDKException.errorCode(), reportSDKException.getMessage());
        }
        boolean flag = this.modified;
        // back at the undo unit of the last save: the document is unmodified again
        if (this.modified && ((UndoManager)this.getUndoManager()).getLastUndoUnit() == this.savedUndoUnit)
            {
                flag = false;
                this.modified = false;
            }
        this.objectState.leave();
        return flag;
    }

    /**
     * Enters and leaves immediately, only to check that the document is in a usable state.
     */
    public Locale getLocale() throws ReportSDKException
    {
        try
        {
            this.objectState.enter();
            this.objectState.leave();
        }
        catch (ReportSDKException reportSDKException)
		{
            ReportSDKClientDocException.throwReportSDKClientDocException(reportSDKException.errorCode(), reportSDKException.getMessage());
        }
        return this.locale;
    }

    public TimeZone getTimeZone()
    {
        return this.timeZone;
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
     * Returns an empty string rather than null while no session exists.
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
     * Creates a session lazily but, unlike initSession, does not copy the locale or time zone into
     * it. Once this has run, setReportAppServer throws.
     */
    public ReportAppSession getReportAppSession()
    {
        if (this.session == null)
		{
            this.session = new ReportAppSession();
		}
        return this.session;
    }

    /**
     * This is the only place the field is assigned, which keeps the UndoManager casts in
     * getIsModified and setModifiedFlag valid.
     */
    public IUndoManager getUndoManager()
    {
        if (this.undoManager == null)
		{
            this.undoManager = new UndoManager();
        }
        return this.undoManager;
    }

    public void initialize(ReportAppSession reportAppSession) throws ReportSDKException
    {
        this.setReportAppSession(reportAppSession);
    }

    /**
     * The server is applied only when it is non-null and non-empty, whether the session is new or
     * already exists. Example: initSession("") leaves an existing session's server unchanged.
     */
    private void initSession(String server) throws ReportSDKException
    {
        if (this.session == null)
		{
            this.session = new ReportAppSession();
            this.session.setLocale(this.locale);
            this.session.setTimeZone(this.timeZone);
        }

        if ((server != null) && (server.length() > 0))
		{
			this.session.setReportAppServer(server);
		}
	}

    /**
     * Order matters here: the session exists and is initialized before the agent is created from
     * it. This document is registered as the agent's host and given the current locale.
     */
    void connectRemoteAgent() throws ReportSDKException
    {
        this.initSession(null);
        this.session.initialize();
        this.remoteAgent = this.session.createRemoteAgent();
        this.remoteAgent.setHost(this);
        this.remoteAgent.setLocale(this.locale);
    }

    /**
     * Sends request 105 with the document at MAX priority and copies the server's remote ID onto
     * the local document. It returns early if the state is -1 or -4 or if there is no document
     * yet.
     */
    public void initServerAgent(boolean bLoad) throws ReportSDKException
    {
        final int objectState = this.objectState.getObjectState();
        if (objectState != -1 && objectState != -4)
		{
            IDocument resultObj = null;
            final RemoteAgent remoteAgent = this.getRemoteAgent();
            final IDocument document = this.getDocument();
            if (document == null)
			{
                return;
            }
            try
			{
                final ResultInfo resultInfo = remoteAgent.execute(105, 0, (IXMLSerializable)document, RequestPriority.MAX);
                final int resultCode = resultInfo.getResultCode();
                if (ResultCode.FAILED(resultCode))
				{
                    // If this throws, resultObj is still null, so the catch block does not call
                    // onAgentFailure.
                    ExceptionHelper.throwResultInfoException(resultInfo, this.locale);
                }
                resultObj = (IDocument)resultInfo.getResultObj();
                // When the result code is 266247 and this is not a load, the
                // Error_ExceedLicenseLimit exception is thrown after resultObj has been set. The
                // catch block therefore calls onAgentFailure before rethrowing.
                if (resultCode == 266247 && !bLoad)
				{
                    ReportSDKServerException.throwReportSDKServerException(266247, SDKResourceManager.getString("Error_ExceedLicenseLimit", this.getCurrentLocale()));
                }
                document.setRemoteID(resultObj.getRemoteID());
            }
            catch (ReportSDKException ex)
			{
                // the server already created the document
                if (resultObj != null)
				{
                    this.onAgentFailure();
                }
                throw ex;
            }
        }
    }

    Locale getCurrentLocale()
    {
        return this.locale;
    }

    static boolean isCeisPath(final String s)
    {
        if (s != null)
		{
            return s.startsWith("ceis://") || s.startsWith("cecuid:///");
        }
        return false;
    }

    public abstract boolean isReadOnly() throws ReportSDKException;

    /**
     * Returns true while no state object exists, and otherwise true only when ObjectState reports
     * no processing in progress.
     */
    public boolean isReadyToDispose()
    {
        if (this.objectState != null)
		{
            return !ObjectState.isProcessing(this.objectState.getObjectState());
        }
        return true;
    }

    /**
     * If starting() fails, nothing has been connected yet, so the error is only rewrapped as a
     * client-document exception.
     */
    public void newDocument() throws ReportSDKException
    {
        try
        {
            this.objectState.starting();
        }
        catch (ReportSDKException reportSDKException)
		{
            ReportSDKClientDocException.throwReportSDKClientDocException(reportSDKException.errorCode(), reportSDKException.getMessage());
        }
        try
        {
            this.connectRemoteAgent();
            this.initializeNewDocument();
            this.objectState.started();
        }
        catch (ReportSDKException reportSDKException)
		{
            // The failure path walks the state through started, stopping, stopped and reset so
            // each ObjectState transition happens in sequence. It releases resources and the agent
            // but keeps the session, and then rethrows the original error.
            this.objectState.started();
            this.objectState.stopping();
            this.releaseResources();
            this.releaseRemoteAgent();
            this.objectState.stopped();
            this.objectState.reset();
            throw reportSDKException;
        }
    }

    public void open(Object objectInfo, int contentType) throws ReportSDKException
    {
        // The path is checked before starting(), so an empty path is rejected with the state
        // unchanged.
        final PropertyBag propertyBag = this.toPropertyBag(objectInfo);
        if (((String)propertyBag.get("path")).length() == 0)
		{
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, SDKResourceManager.getString("Error_InvalidFilePath", this.locale));
        }
        try
        {
            this.objectState.starting();
        }
        catch (ReportSDKException reportSDKException)
		{
            ReportSDKClientDocException.throwReportSDKClientDocException(reportSDKException.errorCode(), reportSDKException.getMessage());
        }
        try
        {
            this.connectRemoteAgent();
            this.loadDocument(propertyBag, contentType);
            this.objectState.started();
        }
        catch (ReportSDKException reportSDKException)
		{
            this.objectState.started();
            this.objectState.stopping();
            this.releaseResources();
            this.releaseRemoteAgent();
            this.objectState.stopped();
            this.objectState.reset();
            throw reportSDKException;
        }
    }

    public abstract String path() throws ReportSDKException;

    /**
     * This host callback and the ones below have no effect in this class.
     */
    public void postCloseServerAgent()
    {
    }

    public void postCreateServerAgent(final boolean bLoad)
    {
        final int objectState = this.objectState.getObjectState();
        if (objectState != -1 && objectState != -4)
		{

        }
    }

    public void preCloseServerAgent()
    {
    }

    public void preCreateServerAgent(final boolean bLoad)
    {
        final int objectState = this.objectState.getObjectState();
        if (objectState != -1 && objectState != -4)
		{

        }
    }

    public void removeClientDocumentEventListener(IClientDocumentEventListener clientDocumentEventListener)
    {
        this.listeners.remove(clientDocumentEventListener);
    }

    public void removeAdvancedClientDocumentEventListener(IAdvancedClientDocumentEventListener advancedClientDocumentEventListener)
    {
        this.advancedListeners.remove(advancedClientDocumentEventListener);
    }

    public abstract void save() throws IOException, ReportSDKException;

    public abstract void saveAs(String name, Object target, int options) throws ReportSDKException, IOException;

    /**
     * Listeners get IsModified changing and changed events around the update. Example: save at
     * undo unit U, then edit to add V and the flag becomes true. Undoing back to U makes
     * getIsModified return false and clear the flag.
     */
    void setModifiedFlag(boolean modified)
    {
        this.firePropertyChanging(new ClientDocumentEvent(this, "IsModified"));
        this.modified = modified;
        if (!modified)
		{
            // Only clearing the flag records a saved point. Setting it to true leaves the earlier
            // saved unit in place.
            this.savedUndoUnit = ((UndoManager)this.getUndoManager()).getLastUndoUnit();
        }
        this.firePropertyChanged(new ClientDocumentEvent(this, "IsModified"));
    }

    /**
     * A null locale is ignored. Otherwise the new locale goes to the state object and, if they
     * exist, to the agent and the session.
     */
    public void setLocale(Locale locale) throws ReportSDKException
    {
        if (locale != null)
		{
            this.locale = locale;
            this.objectState.setLocale(this.locale);
            if (this.remoteAgent != null)
			{
                this.remoteAgent.setLocale(this.locale);
            }
            if (this.session != null)
			{
                this.session.setLocale(this.locale);
            }
        }
    }

    /**
     * A null time zone is ignored. Only a session that already exists receives the new value.
     */
    public void setTimeZone(TimeZone timeZone) throws ReportSDKException
    {
        if (timeZone != null)
		{
            this.timeZone = timeZone;
            if (this.session != null)
			{
                this.session.setTimeZone(this.timeZone);
            }
        }
    }

    public void setReportAppServer(String s) throws ReportSDKException
    {
        // The changing event fires before the session check, so when this throws, listeners see
        // changing without a matching changed.
        this.firePropertyChanging(new ClientDocumentEvent(this, "ReportAppServer"));
        if (this.session != null)
		{
            // This throws once any session exists, including one created lazily by
            // getReportAppSession or by connectRemoteAgent.
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215346, SDKResourceManager.getString("Error_ChangeServer", this.locale));
        }
        this.initSession(s);
        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportAppServer"));
    }

    public void setReportAppSession(ReportAppSession reportAppSession) throws ReportSDKException
    {
        this.firePropertyChanging(new ClientDocumentEvent(this, "ReportAppSession"));
        // The session's locale becomes the document locale, and setLocale then pushes it back to
        // the session and to the ObjectState.
        final java.util.Locale locale = reportAppSession.getLocale();
        // The session can be swapped only before an agent has been created from the current one.
        if (this.remoteAgent != null)
		{
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215355, SDKResourceManager.getString("Error_DocServerConnectionAlreadySetup", locale));
        }
        this.session = reportAppSession;
        this.setLocale(locale);
        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportAppSession"));
    }

    public abstract PropertyBag UID() throws ReportSDKException;

    void releaseRemoteAgent()
    {
        if (this.remoteAgent != null)
		{
            // The host is detached before dispose(true), and the field is cleared so that repeated
            // calls do nothing.
            this.remoteAgent.setHost(null);
            this.remoteAgent.dispose(true);
            this.remoteAgent = null;
        }
    }

    public void uninitServerAgent()
    {
    }

}
