/*
 * Runs ConnectionServer in local mode. All instances share one Environment, loaded once when the
 * class initialises, and each instance holds the connect and parameter strings used to open jobs
 * and dictionaries. A connection description is fetched per network layer and target, cached in a
 * static map, then parsed into logon parameters. testConnectivity moves the state from PREPARED to
 * ESTABLISHED or FAILED, and doCreateJob expects ESTABLISHED. Ping information from a test can
 * later rebuild the database target through DatabaseTargetBuilder.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.ConnectionServer;
import com.torvevia.connectionserver.Dictionary;
import com.torvevia.connectionserver.DictionaryFactory;
import com.torvevia.connectionserver.DictionaryPropertySet;
import com.torvevia.connectionserver.Environment;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.JobDescriptor;
import com.torvevia.connectionserver.JobFactory;
import com.torvevia.connectionserver.JobPropertySet;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.UnsupportedDBException;
import com.dranetor.reports.common.ThreadLocaleInformation;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.csbridge.migration.DatabaseTargetBuilder;
import com.sap.connectivity.foundation.api.CSException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class CSLocalModeEnvironment extends CSEnvironment {
	

	//Identify connection description
	private static final Map<CSIdentifier, String> codMap = 
										new HashMap<CSIdentifier, String> ();

	//when set, the connection description is rebuilt instead of being taken from codMap
	private final boolean syncConnectDescription;
	
	
	private final String driverName;
	

	private static Environment localModeEnvironment = null;
	static{
		try{
			localModeEnvironment = ConnectionServer.getInstance(ConnectionServer.ImplementationID.csEX);
		}catch(CSException e){
			String err = "ConnectionServer Driver Load Error.";
			logger.error(err, e );
			throw new RuntimeException(err, e );
		}
	}
	
	private String connectString = null;
	private String paramString = null;
	private final boolean connectStringProvided;
	
	CSLocalModeEnvironment(String driverName, String networkLayer, String databaseTarget, 
						boolean syncConnectDescription ) {
		this(driverName, networkLayer, databaseTarget, syncConnectDescription, null, null, null);
	}
	
	CSLocalModeEnvironment(String driverName, String networkLayer, String databaseTarget, 
							boolean syncConnectDescription, String connectString, String paramString, String authenticationMode) {
		super(networkLayer,  databaseTarget, localModeEnvironment);
		this.driverName = driverName;
		this.syncConnectDescription = syncConnectDescription;
		//connectString and paramString may be supplied by the caller
		this.connectString = connectString;
		this.paramString = paramString;
		// Building the strings from logon parameters is skipped only when both are given; with
		// only one given, the instance behaves as if neither was.
		this.connectStringProvided = (connectString != null  && paramString != null);
		setAuthenticationMode(authenticationMode);
		// All fields are assigned before initialize() runs, and any failure there becomes a
		// RuntimeException, so a constructor that returns has completed initialisation.
		try {
			initialize();
		} catch(Exception e) {
			String err = "ConnectionServer - Failed to initalize local mode.";
			logger.error(err, e );
			throw new RuntimeException(err, e );
		}
	}
	
	@Override
	protected void doClose() {
		//nothing to do
	}

	public String getDriverName() {
		return this.driverName;
	}
	
	/**
	 * @return true if the connection is established
	 * @throws LogonFailedException
	 */
	@Override
	public boolean testConnectivity(Properties properties) throws LogonFailedException {
		// Only a PREPARED environment does work here; FAILED always throws again without retrying,
		// and any other state just returns whether it is ESTABLISHED.
		if(state == CSEnvironment.State.PREPARED) {
			// With caller-supplied strings, nothing is built and no test connection is made, so
			// pingInfo keeps its earlier value.
			if (!this.connectStringProvided) {
				String connectionDefinition = CSConnectionDescriptionHelper.serializeCSLogonParameter(this.logonRequiredParameters);
				try {
					List<?> boStrings = connectionManager.BuildBOStrings(connectionDefinition); 
					// BuildBOStrings returns the connect string at index 0 and the parameter
					// string at index 1.
					this.connectString = (String) boStrings.get(0);
					this.paramString = (String) boStrings.get(1);	
					if (properties != null && !properties.isEmpty()){
						this.pingInfo = connectionManager.TestConnection(connectionDefinition, properties);
					}
					else{
						this.pingInfo = connectionManager.TestConnection(connectionDefinition);
					}
				}catch (CSException e) {
					// The state is set before closing and throwing, so later calls fail fast
					// through the FAILED branch.
					state = CSEnvironment.State.FAILED;
					if(logger.isDebugEnabled()) {
						logger.debug("Error occurs when test connectivity.", e);
					}
					if (connectionManager != null && !connectionManager.isClosed()){
						connectionManager.close();
					}
					throw new LogonFailedException("CRC00000196","",
							DatabaseConnectorResources.getFactory(), "LogonError", e.getLocalizedMessage(), e);				
				}				
			}
			initializeConnectionCapability();
			state = CSEnvironment.State.ESTABLISHED;
		} else if(state == CSEnvironment.State.FAILED) {
			throw new LogonFailedException("CRC00000196","",
					DatabaseConnectorResources.getFactory(), "LogonError" );
		}
		return state == CSEnvironment.State.ESTABLISHED;
	}
	
	@Override
	public void doInitialize() throws CSException {
		
		createIdentifier();
		CSIdentifier csId = this.getIdentifier();
		initializeConnectionManager();

		synchronized (codMap) {
			// A cached description is reused unless syncConnectDescription is set; otherwise it is
			// rebuilt with the product locale and replaces the cached entry.
			if (codMap.containsKey(csId) && !syncConnectDescription)
			{
				connDescStr = codMap.get(csId);
			}
			else {
				Locale pdl = ThreadLocaleInformation.GetProductLocale();
				if(this.connectStringProvided == true) {
					connDescStr = connectionManager.ConnectionDescription(this.connectString, this.paramString, pdl);			
				}else {
					connDescStr = connectionManager.ConnectionDescription(pdl);
				}
				connDescStr = CSConnectionDescriptionHelper.hackAuthenticationModelList(connDescStr);
				codMap.put(csId, connDescStr);
			}
		}
		// Parsing runs outside the lock, on this instance's own reference to the string.
		this.logonRequiredParameters = CSConnectionDescriptionHelper.parseLogonParameter(connDescStr);
	}

	/**
	 * 
	 * @return the created ConnectionServer job
	 */
	@Override
	public Job doCreateJob(Properties jobProperties, boolean isLOB) {
		// This is checked only when assertions are enabled; otherwise a job is attempted in any
		// state.
		assert(state == CSEnvironment.State.ESTABLISHED);
		Job job = null;
		try {
			JobFactory factory = (JobFactory) environment;
			JobDescriptor descriptor = environment.JobProfile(getNetworkLayer(), getDatabaseTarget());
			JobPropertySet props = descriptor.Properties(this.paramString);
			if(isLOB){
				// Large-object jobs get an array fetch size of 1 before caller properties are
				// applied, so a caller property with the same name overrides it.
				props.setIntProperty("ARRAY_FETCH_SIZE", 1);
			}
			if(jobProperties != null && !jobProperties.isEmpty()){
				Enumeration iter = jobProperties.propertyNames();
				while(iter.hasMoreElements()){
					String propName = (String) iter.nextElement();
					String propValue = jobProperties.getProperty(propName);
					if(logger.isDebugEnabled()){
						// Only property names are logged, never their values.
						logger.debug("Job property [" + propName + "] has been set.");
					}
					props.setStringProperty(propName, propValue);
				}
			}
			job = factory.CreateJob(this.connectString, getNetworkLayer(), getDatabaseTarget(), props);
			return job;
		} catch (CSException e) {
			logger.error("CS Local - Create ConnectionServer Job error", e );
			if(job != null && !job.isClosed()){
				job.close();
			}
			throw new RuntimeException ("CS Local - Create ConnectionServer Job error", e );
		}
	}

	@Override
	protected Dictionary doCreateDictionary(DictionaryPropertySet props) throws CSException, DBException {
		DictionaryFactory dictionaryFactory = (DictionaryFactory) environment;
		return dictionaryFactory.CreateDictionary(
				this.connectString, getNetworkLayer(), getDatabaseTarget(), props);
	}

	/**
	 * Checks if current environment is in local mode or not.
	 * @return true if local. False if in server mode.
	 */
	@Override
	public boolean isLocal() {
		return true;
	}
	
	@Override
	public void resetPingInfo() {
		// Does nothing when there is no ping data. Driver version is read only for ODBC layers;
		// for other layers the previous driverVersion value goes to the builder.
		if (!CSUtils.isEmpty(pingInfo)) {
			dbmsName = getPingInfoItem(pingInfo, "DBMS name");
			dbmsVersion = getPingInfoItem(pingInfo, "DBMS version");
			if (getIdentifier().isODBC()) {
				driverVersion = getPingInfoItem(pingInfo, "Driver version");
			}
			setDatabaseTarget(DatabaseTargetBuilder.buildDatabaseTarget(dbmsName, dbmsVersion,
					driverVersion));
		}
	}
	
	@Override
	public boolean needToResetPingInfo() {
		if (!CSUtils.isEmpty(pingInfo)) {
			// As in resetPingInfo, the ping values are stored in the fields even when the answer
			// turns out false.
			dbmsName = getPingInfoItem(pingInfo, "DBMS name");
			dbmsVersion = getPingInfoItem(pingInfo, "DBMS version");
			if (getIdentifier().isODBC()) {
				driverVersion = getPingInfoItem(pingInfo, "Driver version");
			}
			String dbTargetFormPingInfo = DatabaseTargetBuilder.buildDatabaseTarget(dbmsName, dbmsVersion,
					driverVersion);	
				
			// Returns true only when the ping yields a target that is outside the current target's
			// family and is in supportedDatabaseMap, and either the report is legacy or the
			// current target is not one of the four generic names. Example: a current "Generic
			// ODBC datasource" and a ping naming a supported Oracle version give false for a new
			// report and true for a legacy one.
			if (dbTargetFormPingInfo == null) {
				return false;
			}
			CSIdentifier newcsId = new CSIdentifier(this.getNetworkLayer(), dbTargetFormPingInfo);
			if (getIdentifier().dbTargetBelongsToOneFamily(newcsId))
				return false;
			if (!CSConnectorKinds.supportedDatabaseMap.containsKey(newcsId)) {
				return false;
			}			
			//legacy reports are always reset
			if (isLegacyReport) {
				return true;
			}
			//generic ODBC, ODBC3, JDBC and OLEDB targets are kept as they are
			if (getDatabaseTarget().equals("Generic ODBC datasource") || 
					getDatabaseTarget().equals("Generic ODBC3 datasource") ||
					getDatabaseTarget().equals("Generic JDBC datasource") ||
					getDatabaseTarget().equals("Generic OLEDB Provider"))
				return false;
			return true;
		}
		return false;
	}
	
	@Override
	public void logonParametersChanged() {
		String connectionDefinition = CSConnectionDescriptionHelper.serializeCSLogonParameter(this.logonRequiredParameters);
		try {
			// If BuildBOStrings succeeds but ConnectionDescription fails, the new connect and
			// parameter strings are kept alongside the old description; the cached entry in codMap
			// is not updated here.
			List<?> boStrings = connectionManager.BuildBOStrings(connectionDefinition);
			this.connectString = (String) boStrings.get(0);
			this.paramString = (String) boStrings.get(1);
			this.connDescStr = connectionManager.ConnectionDescription(this.connectString, this.paramString);
		}catch (CSException e) {
			logger.warn("Error occured when rebuilding connection description", e);
		}
	}
	
	@Override
	public String buildDatabaseTarget() throws DBException {
		String newDatabaseTarget = DatabaseTargetBuilder.buildDatabaseTarget(getDBMSName(), getDBMSVersion(),
																			 getDriverVersion());
		// needToResetPingInfo answers false on a null target, but this path reports it as an
		// error.
		if (newDatabaseTarget == null) {
			throw new UnsupportedDBException("CRC00000335", "", DatabaseConnectorResources.getFactory(), 
					"UnsupportedDatabaseTarget", getDatabaseTarget());			
		} else {
			return newDatabaseTarget;
		}
	}


}
