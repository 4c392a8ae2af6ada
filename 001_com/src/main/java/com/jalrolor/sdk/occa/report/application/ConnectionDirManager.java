/*
 * Browses a server-side directory of database connections through a remote agent and caches the
 * results on the directory items themselves. initialize supplies the agent and locale from a
 * session, and open only records a mode and advances the ObjectState. The first browse call loads
 * the directory with request 101 and keeps its remote ID, which every later request sends so the
 * server knows which directory is meant. getChildren and getTables fetch only what is not yet
 * cached on an item. refresh and close tell the server to release the directory with request 136.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.ObjectState;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.CrystalProperties;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.FetchDirectoryItemChildrenRequest;
import com.jalrolor.proxy.remoteagent.RemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.ConnectionDirectory;
import com.jalrolor.sdk.occa.report.data.DirectoryItems;
import com.jalrolor.sdk.occa.report.data.IConnection;
import com.jalrolor.sdk.occa.report.data.IConnectionDirectory;
import com.jalrolor.sdk.occa.report.data.IConnectionDirectoryItem;
import com.jalrolor.sdk.occa.report.data.IDirectoryItem;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public class ConnectionDirManager implements IReportAppService
{
    /**
     * Used for error messages and replaced by initialize or setLocale. The ObjectState keeps the
     * default locale captured in the constructor, because setLocale does not forward it.
     */
    private Locale locale;
    private RemoteAgent remoteAgent;
    /**
     * Stored by open and sent as the second argument of the load request.
     */
    private int openMode;
    /**
     * A null value means not yet loaded, and every browse method loads it on demand.
     */
    private IConnectionDirectory connectionDirectory;
    private String directoryRemoteID;
    private ObjectState objectState;

    public ConnectionDirManager()
    {
        this.locale = Locale.getDefault();
        this.remoteAgent = null;
        this.openMode = 0;
        this.connectionDirectory = null;
        this.directoryRemoteID = null;
        this.objectState = null;
        this.objectState = new ObjectState(this.locale, -2147213274, "Error_Conndirmgr_IsNotOpened", -2147213274, "Error_Conndirmgr_IsOpening", -2147213274, "Error_Conndirmgr_IsClosing", -2147213274, "Error_Conndirmgr_IsClosed", -2147213274, "Error_Conndirmgr_IsAlreadyOpened");
    }

    /**
     * If the state is -1 or -4 the call does nothing. Otherwise a bare ConnectionDirectory
     * carrying only the remote ID asks the server to release the directory. The result of that
     * request is not checked before the agent is disposed.
     */
    public void close() throws ReportSDKException
    {
        final int state = this.objectState.getObjectState();
        if (state != -1 && state != -4)
		{
            this.objectState.stopping();
            if (this.remoteAgent != null)
			{
                if (this.connectionDirectory != null)
				{
                    final ConnectionDirectory connectionDirectory = new ConnectionDirectory();
                    connectionDirectory.setRemoteID(this.directoryRemoteID);
                    this.remoteAgent.execute(136, 0, connectionDirectory, RequestPriority.NORMAL);
                    this.connectionDirectory = null;
                }
                this.remoteAgent.dispose(false);
                this.remoteAgent = null;
            }
            this.objectState.stopped();
        }
    }

    /**
     * Works on a copy from clone(false) with any connection removed, so the request carries only
     * the item. The returned children are then written back onto the caller's original item and
     * marked as fetched.
     */
    private DirectoryItems fetchChildren(final IDirectoryItem directoryItem) throws ReportSDKException
    {
        if (this.remoteAgent == null)
		{
			ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.locale));
        }
        final IDirectoryItem directoryItem2 = (IDirectoryItem)directoryItem.clone(false);
        if (directoryItem2 instanceof IConnectionDirectoryItem)
		{
            ((IConnectionDirectoryItem)directoryItem2).setConnection(null);
        }
        final FetchDirectoryItemChildrenRequest fetchDirectoryItemChildrenRequest = new FetchDirectoryItemChildrenRequest();
        fetchDirectoryItemChildrenRequest.setID(RequestID.fetchDirectoryItemChildrenRequest);
        fetchDirectoryItemChildrenRequest.setParent(directoryItem2);
        fetchDirectoryItemChildrenRequest.setConnectionDirectoryRemoteID(this.directoryRemoteID);
        final ResultInfo sendRequest = this.sendRequest(135, 0, fetchDirectoryItemChildrenRequest);
        final int resultCode = sendRequest.getResultCode();
        if (ResultCode.FAILED(resultCode))
		{
            ExceptionHelper.throwResultInfoException(sendRequest, this.locale);
        }
        final IDirectoryItem directoryItem3 = (IDirectoryItem)sendRequest.getResultObj();
        final DirectoryItems children = directoryItem3.getChildren();
        directoryItem.setChildren(children);
        directoryItem.setChildrenFetched(true);
        return children;
    }

    /**
     * Lets garbage collection run close if the caller never did.
     */
    @Override
    protected void finalize() throws Throwable
    {
        this.close();
    }

    /**
     * A null item is rejected before the state is entered. Leaf items and items already fetched
     * return their cached children without a request, and a leaf's children may be null.
     */
    public DirectoryItems getChildren(final IDirectoryItem directoryItem) throws ReportSDKException
    {
        if (directoryItem == null)
		{
            throw new NullPointerException();
        }
        this.objectState.enter();
        if (this.connectionDirectory == null)
		{
            this.loadConnectionDirectory();
        }
        final boolean childrenFetched = directoryItem.getChildrenFetched();
        final boolean isLeaf = directoryItem.getIsLeaf();
        if (!childrenFetched && !isLeaf)
		{
            this.fetchChildren(directoryItem);
        }
        final DirectoryItems children = directoryItem.getChildren();
        this.objectState.leave();
        return children;
    }

    /**
     * After the directory has loaded, the values are read locally from the item by
     * CrystalProperties. This method sends no request for the properties themselves.
     */
    Object[] getProperties(final IDirectoryItem directoryItem, final String[] names) throws ReportSDKException
    {
        if (directoryItem == null || names == null)
		{
            throw new NullPointerException();
        }
        this.objectState.enter();
        if (this.connectionDirectory == null)
		{
            this.loadConnectionDirectory();
        }
        final CrystalProperties crystalProperties = new CrystalProperties();
        crystalProperties.loadFrom(directoryItem, names);
        final Object[] values = crystalProperties.getValues();
        this.objectState.leave();
        return values;
    }

    public Locale getLocale()
    {
        return this.locale;
    }

    RemoteAgent getRemoteAgent()
    {
        return this.remoteAgent;
    }

    /**
     * Never returns null: if there is no directory or it has no roots, an empty DirectoryItems is
     * returned.
     */
    public DirectoryItems getRoots() throws ReportSDKException
    {
        this.objectState.enter();
        if (this.connectionDirectory == null)
		{
            this.loadConnectionDirectory();
        }
        DirectoryItems roots = null;
        if (this.connectionDirectory != null)
		{
            roots = this.connectionDirectory.getRoots();
        }
        if (roots == null)
		{
            roots = new DirectoryItems();
        }
        this.objectState.leave();
        return roots;
    }

    public Tables getTables(final IConnectionDirectoryItem connectionDirectoryItem) throws ReportSDKException
    {
        this.objectState.enter();
        if (this.connectionDirectory == null)
		{
            this.loadConnectionDirectory();
        }
        // Tables are fetched whenever the item has no connection or the connection reports its
        // tables as not yet fetched.
        boolean b = false;
        final IConnection connection = connectionDirectoryItem.getConnection();
        if (connection != null)
		{
            b = connection.getTablesFetched();
        }
        if (!b)
		{
            // The deep copy has its children removed, so request 176 sends the connection without
            // the item's subtree.
            final IConnectionDirectoryItem connectionDirectoryItem2 = (IConnectionDirectoryItem)connectionDirectoryItem.clone(true);
            connectionDirectoryItem2.setChildren(null);
            final FetchDirectoryItemChildrenRequest fetchDirectoryItemChildrenRequest = new FetchDirectoryItemChildrenRequest();
            fetchDirectoryItemChildrenRequest.setID(RequestID.fetchConnectionTablesRequest);
            fetchDirectoryItemChildrenRequest.setParent(connectionDirectoryItem2);
            fetchDirectoryItemChildrenRequest.setConnectionDirectoryRemoteID(this.directoryRemoteID);
            final ResultInfo sendRequest = this.sendRequest(176, 0, fetchDirectoryItemChildrenRequest);
            if (ResultCode.FAILED(sendRequest.getResultCode()))
			{
                ExceptionHelper.throwResultInfoException(sendRequest, this.locale);
            }
            final IDirectoryItem directoryItem = (IDirectoryItem)sendRequest.getResultObj();
            // keep the item's own children while the fetched connection data is copied onto it
            final DirectoryItems children = connectionDirectoryItem.getChildren();
            connectionDirectoryItem.setChildren(null);
            directoryItem.copyTo(connectionDirectoryItem, true);
            connectionDirectoryItem.setChildren(children);
        }
        // This relies on copyTo having set a connection on the item whenever a fetch took place.
        final Tables tables = connectionDirectoryItem.getConnection().getTables();
        this.objectState.leave();
        return tables;
    }

    /**
     * Supplies the agent that every request uses, so it must run before any browse call. open does
     * not create an agent.
     */
    public void initialize(final ReportAppSession reportAppSession) throws ReportSDKException
    {
        this.remoteAgent = reportAppSession.createRemoteAgent();
        this.locale = reportAppSession.getLocale();
    }

    /**
     * The server is not contacted here. The directory loads on the first getRoots, getChildren,
     * getTables or getProperties call.
     */
    public void open(final int mode, final int options) throws ReportSDKException
    {
        this.objectState.starting();
        this.openMode = mode;
        this.objectState.started();
    }

    public void refresh(final IDirectoryItem directoryItem) throws ReportSDKException
    {
        this.objectState.enter();
        // With an item, the cached children are cleared and fetched again. With null, the server
        // is told to release the directory, and it is reloaded through getRoots.
        if (directoryItem != null)
		{
            directoryItem.setChildrenFetched(false);
            directoryItem.setChildren(null);
            this.getChildren(directoryItem);
        }
        else
		{
            if (this.connectionDirectory != null)
			{
                final ConnectionDirectory connectionDirectory = new ConnectionDirectory();
                connectionDirectory.setRemoteID(this.directoryRemoteID);
                this.sendRequest(136, 0, connectionDirectory);
            }
            this.connectionDirectory = null;
            this.getRoots();
        }
        this.objectState.leave();
    }

    private void loadConnectionDirectory() throws ReportSDKException
    {
        // The load request sends no object, only the open mode. The remote ID of the result
        // identifies the directory in every later request.
        final ResultInfo sendRequest = this.sendRequest(101, this.openMode, null);
        final int resultCode = sendRequest.getResultCode();
        if (ResultCode.FAILED(resultCode))
		{
            ExceptionHelper.throwResultInfoException(sendRequest, this.locale);
        }
        this.connectionDirectory = (IConnectionDirectory)sendRequest.getResultObj();
        this.directoryRemoteID = this.connectionDirectory.getRemoteID();
    }

    /**
     * Every request from this class uses NORMAL priority, whereas ClientDocument sends its
     * document request at MAX.
     */
    private ResultInfo sendRequest(final int n, final int n2, final IXMLSerializable xmlSerializable)
	throws ReportSDKException
	{
        return this.remoteAgent.execute(n, n2, xmlSerializable, RequestPriority.NORMAL);
    }

    public void setLocale(final Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Replaces the agent that initialize set. close disposes whichever agent is current at that
     * point.
     */
    void setRemoteAgent(final RemoteAgent remoteAgent)
    {
        this.remoteAgent = remoteAgent;
    }

}
