/*
 * Connects to a server-side managed connection, identified by CUID, through a logon token, and
 * creates jobs and dictionaries against it through a CORBA connection server environment. Create
 * gets the Environment for the token, reusing one from a static per-token cache when present, and
 * the constructor then runs the inherited initialize(). doInitialize reads the connection entry's
 * URI and client parameters and builds a secured connection manager. testConnectivity acts only in
 * the PREPARED state and moves to ESTABLISHED, which doCreateJob asserts. Non-LOB jobs are shared
 * through a static cache keyed by connection identifier, and doClose drops both that job and the
 * token's environment.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.Dictionary;
import com.torvevia.connectionserver.Environment;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.SecuredConnectionManager;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.UnsupportedDBException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.csbridge.migration.DatabaseTargetBuilder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.sap.connectivity.foundation.api.CSException;
import com.sap.connectivity.foundation.api.ConnectionDefinitionURI;
import com.sap.connectivity.foundation.api.Status;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * This class will create and connect to the server side BIP/UID.
 *
 */
class CSServerModeEnvironment extends CSEnvironment
{
    /**
     * Constructs the environment for extension framework
     * @param logonToken
     *            logonToken to create a new services session.
     * @param connectionCUID
     *            UID for the connection.
     * @param networkLayer
     *            type of network layer to be used
     * @param databaseTarget
     *            type of the database
     * @throws SDKException
     * @throws CSException
     * @throws DBException
     */
    static CSServerModeEnvironment Create(String logonToken,
            String connectionCUID, String networkLayer, String databaseTarget)
            throws SDKException, DBException, CSException
    {
        // The environment is resolved before the instance exists, so a failed token logon surfaces
        // from Create as an SDKException or RuntimeException rather than from the constructor.
        Environment environment = getEnvironment(logonToken);
        return new CSServerModeEnvironment(logonToken, environment,
                connectionCUID, networkLayer, databaseTarget);
    }

    private CSServerModeEnvironment(String logonToken, Environment environment,
            String connectionCUID, String networkLayer, String databaseTarget)
            throws DBException, CSException
    {
        super(networkLayer, databaseTarget, environment);
        // Both fields are assigned before initialize() runs, because doInitialize reads them and
        // would otherwise see nulls.
        this.connectionCUID = connectionCUID;
        this.logonToken = logonToken;
        initialize();
    }

    public void doInitialize() throws DBException, CSException
    {
        // Declared outside the try so that the finally block can close the manager even when the
        // lookup fails.
        com.sap.connectivity.cis.api.ConnectionManager cm = null;
        try
        {
            cm = com.sap.connectivity.cis.api.ConnectionManagerFactory
                    .getInstance().createFromToken(logonToken);
            com.sap.connectivity.cis.api.ConnectionManager.Entry entry = cm
                    .findByCUID(connectionCUID);
            // An unknown CUID becomes a plain Exception with a localized message, which the catch
            // below wraps into a DBException.
            if (entry == null)
            {
                throw new Exception(DatabaseConnectorResources.loadString(Locale
                        .getDefault(), "ManagedConnectionNotFound"));
            }

            connectionURI = entry.getURI();
            // The entry's network layer, DBMS and authentication mode replace the values passed to
            // Create.
            setNetworkLayer(entry
                    .getClientParam("NETWORKLAYER"));
            setDatabaseTarget(entry
                    .getClientParam("DBMS"));
            setAuthenticationMode(entry
                    .getClientParam("AUTHENTICATION_MODE"));
            clientParams = entry.getClientParams();
            createIdentifier();
            initializeConnectionManager();
            // The cast holds because getEnvironment only caches and returns CORBAEnvironment
            // instances.
            securedConnectionManager = ((com.torvevia.connectionserver.CORBAEnvironment)environment)
                    .CreateSecuredConnectionManager(getNetworkLayer(),
                            getDatabaseTarget());
            // Server mode keeps no connection description string and asks for no logon parameters.
            connDescStr = StringUtil.EMPTY_STRING;
            logonRequiredParameters = Collections.emptyList();
        }
        catch (Exception e)
        {
            // Every exception here becomes a ManagedConnectionAccessError DBException, including
            // runtime ones such as a failed cast.
            throwManagedConnectionAccessException(e);
        }
        finally
        {
            if (cm != null)
            {
                // The manager is only needed to read the entry, so it is closed on both success
                // and failure.
                cm.close();
            }
        }
    }

    protected void doClose()
    {
        // The job cache is static, so this closes the job that every environment for the same
        // connection identifier was sharing.
        Job job = jobCache.remove(connectionURI.getIdentifier());
        if (job != null && job.isClosed() == false)
        {
            job.close();
        }

        // The next Create with this token logs on again and builds a new environment.
        environmentsCache.remove(logonToken);
    }

    @SuppressWarnings("unchecked")
    protected Job doCreateJob(Properties jobProperties, boolean isLOB)
    throws DBException
    {
        // Only checked when assertions are enabled; otherwise a job may be created before
        // testConnectivity has succeeded.
        assert (state == State.ESTABLISHED);
        try
        {
            com.torvevia.connectionserver.SecuredJobFactory factory = (com.torvevia.connectionserver.SecuredJobFactory)environment;

            com.torvevia.connectionserver.JobDescriptor descriptor = environment
                    .JobProfile(getNetworkLayer(), getDatabaseTarget());
            // The property set starts from the connection's client parameters; the LOB setting and
            // the custom properties are then applied on top of it.
            com.torvevia.connectionserver.JobPropertySet props = descriptor
                    .Properties(clientParams);

            if (isLOB)
            {
                // Large object jobs fetch one row at a time
                props.setIntProperty(
                        "ARRAY_FETCH_SIZE",
                        1);
            }

            // Set the custom job properties if any
            if (jobProperties != null && !jobProperties.isEmpty())
            {
                // Loop through the properties and add them to the job property set
                String propName;
                String propValue;
                for (Enumeration iter = jobProperties.propertyNames(); iter
                        .hasMoreElements();)
                {
                    // propertyNames also returns names that come only from the Properties
                    // defaults, and each value is copied as a string.
                    propName = (String)iter.nextElement();
                    propValue = jobProperties.getProperty(propName);
                    props.setStringProperty(propName, propValue);
                }
            }
            // Check what the reusable job is for the given UID
            String id = connectionURI.getIdentifier();
            Job job = jobCache.get(id);
            // A new job is created when none is cached, the cached one is closed, or a LOB job is
            // wanted. For example, an open cached job whose Abort returns a non-Success status is
            // closed and replaced.
            boolean createJob = (job == null || job.isClosed() || isLOB);
            // For LOB requests the cached job is left untouched; only non-LOB requests abort the
            // cached job so that it can be reused.
            if (job != null && !isLOB)
            {
                try
                {
                    // try reusing the existing job
                    if (job.Abort() != Status.Success)
                    {
                        // The stale cache entry is not removed here because the put below
                        // overwrites it.
                        job.close();
                        createJob = true;
                    }
                }
                catch (Exception e)
                {
                    // Here the entry is removed before recreation so that a failing job stays out
                    // of the cache even if CreateSecuredJob then throws.
                    job.close();
                    jobCache.remove(id);
                    createJob = true;
                }
            }
            if (createJob)
            {
                // create a job for the given URI.
                job = factory.CreateSecuredJob(connectionURI,
                        getNetworkLayer(), getDatabaseTarget(), props);
                // LOB jobs are returned without being cached, so doClose never closes them.
                if (isLOB == false)
                {
                    jobCache.put(id, job);
                }
            }
            return job;
        }
        catch (CSException e)
        {
            String err = "CS csOCA - Failed to create job.";
            logger.error(err, e);
            throwManagedConnectionAccessException(e);
            // Unreachable, since throwManagedConnectionAccessException always throws; it is there
            // only to satisfy the compiler.
            return null;
        }
    }

    public boolean testConnectivity(Properties properties) throws DBException
    {
        // Without a manager, or in any state but PREPARED, no ping is made and false is returned.
        // This means a second call after success returns false.
        if (securedConnectionManager != null
                && state == CSEnvironment.State.PREPARED)
        {
            try
            {
                if (properties != null && !properties.isEmpty())
                {
                    pingInfo = securedConnectionManager.TestConnection(
							connectionURI, properties);
                }
                else
                {
                    pingInfo = securedConnectionManager.TestConnection(connectionURI);
                }
                // The state becomes ESTABLISHED only after the ping and the capability setup both
                // return normally; a CSException leaves it PREPARED.
                initializeConnectionCapability();
                state = State.ESTABLISHED;
                return true;
            }
            catch (CSException e)
            {
                String err = "CS csOCA - Test connection failed";
                logger.error(err, e);
                throwManagedConnectionAccessException(e);
                return false;
            }
        }

        return false;
    }

    protected Dictionary doCreateDictionary(
            com.torvevia.connectionserver.DictionaryPropertySet props)
        throws CSException, DBException
    {
        try
        {
	        // The environment also implements the secured dictionary factory, so the dictionary is
	        // bound to the same URI, network layer and DBMS as the jobs.
	        com.torvevia.connectionserver.SecuredDictionaryFactory dictionaryFactory = 
	            (com.torvevia.connectionserver.SecuredDictionaryFactory) environment;
	        return dictionaryFactory.CreateSecuredDictionary(
	                connectionURI, getNetworkLayer(), getDatabaseTarget(), props);

        } 
		catch (CSException e) 
        {
        	throwManagedConnectionAccessException(e);
            return null;
        }
    }

    public boolean isLocal()
    {
        // Always false: connections in this class go through the remote connection server.
        return false;
    }

    public boolean needToResetPingInfo()
    {
        // Always true, so callers are told to refresh the DBMS details from the ping info.
        return true;
    }

    public void resetPingInfo()
    {
        // With empty ping info the previous DBMS name, version and driver version are kept.
        if (CSUtils.isEmpty(pingInfo) == false)
        {
            // Getting the database name and version from the ping info.
            dbmsName = getPingInfoItem(pingInfo, "DBMS name");
            dbmsVersion = getPingInfoItem(pingInfo, "DBMS version");
            // The driver version is read only for ODBC connections, so for other connections it
            // keeps its earlier value.
            if (getIdentifier().isODBC())
            {
                driverVersion = getPingInfoItem(pingInfo, "Driver version");
            }
        }
    }

    /**
     * This method returns the environment from the log on token
     * @param logonToken -
     *            Logon token for a valid logon
     * @return environment corresponding to logon token
     * @throws SDKException
     */
    private static Environment getEnvironment(String logonToken)
            throws SDKException
    {
        // The cache is keyed by the raw logon token, so the same token always maps to one
        // environment until doClose removes it.
        com.torvevia.connectionserver.Environment environment = environmentsCache
                .get(logonToken);
        if (environment == null)
        {
            try
            {
                // Logging on with the token yields the serialized session, which binds the
                // connection server environment to this user's session.
                String serializedSession = CrystalEnterprise.getSessionMgr()
                        .logonWithToken(logonToken).getSerializedSession();
                environment = com.torvevia.connectionserver.ConnectionServer
                        .getInstance(com.torvevia.connectionserver.ConnectionServer.ImplementationID.csOCA);

                // Only CORBA environments can carry the session ID. Any other implementation
                // raises an IllegalArgumentException with no message, which escapes Create
                // unchecked.
                if (environment instanceof com.torvevia.connectionserver.CORBAEnvironment)
                {
                    ((com.torvevia.connectionserver.CORBAEnvironment)environment)
                            .sessionID(serializedSession);
                    environmentsCache.put(logonToken, environment);
                }
                else
                {
                    throw new IllegalArgumentException();
                }
            }
            catch (CSException e)
            {
                logger.error(
                                "ConnectionServer - failed to instantiate remote mode",
                                e);
                // Wrapping the CSException keeps getEnvironment's signature limited to
                // SDKException.
                throw new RuntimeException(
                        "ConnectionServer - failed to instantiate remote mode", e);
            }
        }
        return environment;
    }

    String getSerializedSession()
    {
        try
        {
            // Reads back the session ID stored by getEnvironment; a CSException is rethrown
            // unchecked with its message.
            return ((com.torvevia.connectionserver.CORBAEnvironment)environment)
                    .sessionID();
        }
        catch (CSException e)
        {
            throw new RuntimeException("Retrieving Serialized Session Failed: " + e.getMessage(), e);
        }
    }

    public String buildDatabaseTarget() throws DBException
    {
        // Combines the DBMS name, version and driver version, which resetPingInfo fills from the
        // ping info, into a database target name.
        String newDatabaseTarget = DatabaseTargetBuilder
                .buildDatabaseTarget(getDBMSName(), getDBMSVersion(),
                        getDriverVersion());
        // A null result means the combination is unsupported; the current target is named in the
        // UnsupportedDBException, which is wrapped as an access error.
        if (newDatabaseTarget == null)
        {
            throwManagedConnectionAccessException(new UnsupportedDBException(
                            "CRC00000335", "",
                            DatabaseConnectorResources.getFactory(),
                            "UnsupportedDatabaseTarget",
                            getDatabaseTarget()));
        }

        return newDatabaseTarget;
    }

    /**
     * This method to implement a generic way to throw a DBException while
     * retrieving the ManagedConnectionAccessException information
     * @param e -
     *            An exception object raised while accessing the managed
     *            connection
     * @throws DBException
     */
    public static void throwManagedConnectionAccessException(Exception e) throws DBException
    {
        // throw a new DBException with the exception's message
        throw new DBException(
                        "CRC00000338", "",
                        DatabaseConnectorResources.getFactory(),
                        "ManagedConnectionAccessError", e.getMessage(), e);
    }

    // Private members
    private final String logonToken;

    /**
     * Used once, in doInitialize, to find the connection entry.
     */
    private final String connectionCUID;

    /**
     * Stays null until doInitialize gets past the environment cast; testConnectivity checks it
     * before pinging.
     */
    private SecuredConnectionManager securedConnectionManager;

    /**
     * Set by doInitialize; its identifier is the key of the shared job cache.
     */
    private ConnectionDefinitionURI connectionURI;

    // Environments cached per logon token, reusable jobs cached per connection identifier.
    private static Map<String,Environment> environmentsCache = Collections.synchronizedMap(new HashMap<String,Environment>());

    /**
     * Shared by all instances and keyed by the connection identifier, so environments for the same
     * connection reuse one job; the map itself is synchronized.
     */
    private static Map<String,Job> jobCache = Collections.synchronizedMap(new HashMap<String,Job>());

    /**
     * The client parameters read from the connection entry; every job property set is built from
     * them.
     */
    private Map<String,String> clientParams;
}
