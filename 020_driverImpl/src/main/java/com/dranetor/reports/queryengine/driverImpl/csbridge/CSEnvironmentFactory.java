/*
 * Builds the connection environment for a query driver from values set beforehand through the
 * setters, which must all be called before create(). create() takes one of three paths. Drivers
 * other than crdb_ManagedRelational.dll get a local-mode environment from the given network layer
 * and target. The managed driver, when the engine is loaded by a server, reads its connection from
 * a ConnectionManager session and otherwise gets a server-mode environment from the logon token.
 * If the managed driver has neither a non-empty token nor a session, create() fails with a
 * LogonFailedException.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.sdk.exception.SDKServerException;
import com.sap.connectivity.cis.api.ConnectionManager;
import com.sap.connectivity.cis.api.ConnectionManagerFactory;

import java.util.Locale;

public final class CSEnvironmentFactory {
	
	private String logonToken = null;
	private String serializedSession = null;

	private String connectionCUID = null;
	
	private String driverName = null;

	
	private String networkLayer = null;
	private String databaseTarget = null;
	
	private boolean syncConnectDescription = false;
	
	private CSEnvironmentFactory() {
	}

	/**
	 * Instances are only made here, and each call returns a new factory with every field null or
	 * false.
	 */
	public static final CSEnvironmentFactory newInstance() {
		return new CSEnvironmentFactory();
	}

	public CSEnvironment create() throws LogonFailedException, DBException {
		if (this.driverName != null && 
				this.driverName.equalsIgnoreCase("crdb_ManagedRelational.dll")) {
			// An empty token counts as absent, but any non-null session, even an empty one, is
			// enough to go on.
			if ((this.logonToken != null && this.logonToken.length() > 0) || this.serializedSession != null) {
				ConnectionManager cm = null;
				try {
					ConfigurationManager configManager = Engine.getDefault().getConfigurationManager();
					// This setting decides between reading the managed connection right here and
					// delegating to the server-mode environment.
					if (configManager.getValue(ConfigurationManager.LOADED_BY_SERVER)) {
						if (this.serializedSession == null) {
							throw new LogonFailedException("CRC00000196","",
									DatabaseConnectorResources.getFactory(), "LogonError" );
						}
						// The manager is kept in cm so the finally block closes it on every exit,
						// including the return below; the environment receives only strings copied
						// out of the entry beforehand.
						cm = ConnectionManagerFactory.getInstance().createFromSession(serializedSession);
						ConnectionManager.Entry entry = cm.findByCUID(this.connectionCUID);
						if (entry == null)
							throw new Exception(DatabaseConnectorResources.loadString( Locale.getDefault(), "ManagedConnectionNotFound"));
						String connectString = entry.getConnection().ConnectString();
						String paramString = entry.getConnection().ParamString();
						// These overwrite the factory's own network layer and target, so a later
						// create() on the same factory starts from the managed connection's
						// values.
						this.networkLayer = entry.getConnection().NetworkLayer();
						this.databaseTarget = entry.getConnection().DataBase();
						String authenticationMode = entry.getClientParam("AUTHENTICATION_MODE");
						
						return new CSLocalModeEnvironment( this.driverName,  this.networkLayer, this.databaseTarget, 
										this.syncConnectDescription, connectString, paramString, authenticationMode);
					}
					return CSServerModeEnvironment.Create( this.logonToken, this.connectionCUID, this.networkLayer, this.databaseTarget );
				} catch(SDKServerException sde){
					//ignore -> falls through to the logon failure below.
				} catch(Exception e){
					// Any other failure, including a missing CUID entry, is handed to the
					// server-mode helper; if that returns, control reaches the logon failure
					// below.
					CSServerModeEnvironment.throwManagedConnectionAccessException(e);
				}finally {
					if(cm !=null)
						cm.close();
				}
			}
			throw new LogonFailedException("CRC00000196","",
					DatabaseConnectorResources.getFactory(), "LogonError" );
		}
		return new CSLocalModeEnvironment( this.driverName, this.networkLayer, this.databaseTarget,
				this.syncConnectDescription);
	}

	public void setLogonToken(String logonToken) {
		this.logonToken = logonToken;
	}
	
	public void setSerializedSession(String serializedSession) {
		this.serializedSession = serializedSession;
	}

	public void setConnectionCUID (String connectionCUID) {
		this.connectionCUID = connectionCUID;
	}


	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setNetworkLayer(String networkLayer) {
		this.networkLayer = networkLayer;
	}

	public void setDatabaseTarget(String databaseTarget) {
		this.databaseTarget = databaseTarget;
	}

	public void setSyncConnectDescription(boolean syncConnectDescription) {
		this.syncConnectDescription = syncConnectDescription;
	}
}
