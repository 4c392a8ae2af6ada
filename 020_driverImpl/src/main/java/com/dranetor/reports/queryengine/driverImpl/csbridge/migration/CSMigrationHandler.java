/*
 * Migrates a connection that is described by a legacy driver DLL name to a CS bridge network layer
 * and database target. resolveDatabaseTarget gets a resolver from ConnectionResolverFactory and
 * builds a temporary environment using the initial target. It fills that environment's required
 * parameters from the old properties and may test connectivity to derive a more specific target
 * from the DBMS name and versions. It then writes the filled parameters to the output list and
 * always closes the temporary environment.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge.migration;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonFailedException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSConnectorKinds;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironment;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSEnvironmentFactory;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSIdentifier;
import com.dranetor.reports.queryengine.driverImpl.csbridge.CSUtils;
import com.dranetor.reports.queryengine.driverImpl.csbridge.ICSLogonParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Main entry point to help co-op CSBridge with data migration logic
 *
 */
public class CSMigrationHandler {
    private final static Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");
    
    /**
     * Six DLL names are known. Lookups are exact and case sensitive, so any other name returns
     * null.
     */
    private static final Map<String,String> driverName2NetworkLayer = new HashMap<String,String>();
    
    static {
        driverName2NetworkLayer.put("crdb_ado.dll",		"OLE DB");
        driverName2NetworkLayer.put("crdb_odbc.dll",		"ODBC");
        driverName2NetworkLayer.put("crdb_jdbc.dll",		"JDBC");
        driverName2NetworkLayer.put("crdb_oracle.dll",      "Oracle OCI");
        driverName2NetworkLayer.put("crdb_db2cli.dll",      "DB2 CAE");
        driverName2NetworkLayer.put("crdb_p2ssyb10.dll",    "Sybase CTL");
    }

    /**
     * @param dllName driver name
     * @return the supported CSBridge network layer for specified driver
     */

    public static String resolveNetworkLayer(String dllName) {
        return driverName2NetworkLayer.get(dllName);
    } 
        
    /**
     * @param dllName driver name
     * @param inLogonProperties the existed logon properties 
     * @param outLogonProperties the more info from resolving process
     * @return the resolved Database Target for specified driver
     */
    public static String resolveDatabaseTarget(String dllName, List<ParameterInfo> inLogonProperties, List<ParameterInfo> outLogonProperties) 
            throws LogonFailedException,DBException {
        String databaseTarget = null;
        
		// An unsupported DLL name throws UnsupportedOperationException here, before any
		// environment exists.
		IConnectionResolver connResolver = ConnectionResolverFactory.newInstance(dllName, inLogonProperties);
        
        String initialNetworkLayer = resolveNetworkLayer(dllName);
        String initialDatabaseTarget = connResolver.getInitialDatabaseTarget();
        
		CSEnvironmentFactory factory = CSEnvironmentFactory.newInstance();
		factory.setDriverName(dllName);
		factory.setNetworkLayer(initialNetworkLayer);
		factory.setDatabaseTarget(initialDatabaseTarget);
        // Unlike the logon UI path, the connect description is not synced for this temporary
        // environment.
        factory.setSyncConnectDescription(false);
        
        // Created outside the try, so an exception from create() propagates unwrapped and there is
        // nothing to close.
        CSEnvironment tmpEnv = factory.create();
        assert tmpEnv != null;
        
        try {
            List<ICSLogonParameter> logonRequriedParameters = tmpEnv.getLogonRequiredParameters();
            connResolver.fillLogonRequriedParameters(logonRequriedParameters);
            
            // If the connectivity test fails, databaseTarget stays null, the method returns null,
            // and the output properties are still updated.
            if (connResolver.needResolveFromPingInfo(tmpEnv,inLogonProperties)) {
                tmpEnv.setPrepared();
                if (tmpEnv.testConnectivity(null)) {
                    tmpEnv.resetPingInfo();
                    
                    String newDatabaseTarget = DatabaseTargetBuilder.buildDatabaseTarget(
                            tmpEnv.getDBMSName(),
                            tmpEnv.getDBMSVersion(),
                            tmpEnv.getDriverVersion());
                    // The detected target is accepted only if it is non-empty and the pair
                    // (initial network layer, new target) is a supported combination. Otherwise
                    // the initial target is kept and an info message is logged.
                    if (!CSUtils.isEmpty(newDatabaseTarget) 
                            && CSConnectorKinds.supportedDatabaseMap.containsKey(new CSIdentifier(initialNetworkLayer, newDatabaseTarget))) {
                            databaseTarget = newDatabaseTarget;
                    } else {
                        databaseTarget = initialDatabaseTarget;
                        if (logger.isInfoEnabled())
                            logger.info("Cannot find best matched Database Target for current datasource.");
                    }
                }
                
            } else {
                databaseTarget = initialDatabaseTarget;
            }

            // This runs on both the ping and the non-ping paths, so callers get the filled
            // parameters either way.
            updateOutLogonProperties(dllName, logonRequriedParameters,outLogonProperties);
        } catch(RuntimeException e) {
            throw new LogonFailedException("CRC00000196", "", 
                    DatabaseConnectorResources.getFactory(), "LogonError", e.getLocalizedMessage(), e);
        } finally {
            // The finally block releases the temporary environment on every path, including
            // failures.
            if (tmpEnv != null)
                tmpEnv.close();
        }
        
        return databaseTarget;
    } 
    
    /**
     * @param dllName driver name
     * @param inLogonProperties the existed logon properties 
     * @return the initial Database Target for specified driver
     */
    public static String resolveInitialDatabaseTarget(String dllName, List<ParameterInfo> inLogonProperties) {
        // No environment is created here, so this gives the initial target without connecting.
        IConnectionResolver connResolver = ConnectionResolverFactory.newInstance(dllName, inLogonProperties);
        return connResolver.getInitialDatabaseTarget();
    }

    
    private static void updateOutLogonProperties(
            String dllName,
            List<ICSLogonParameter> logonRequriedParameters,
            List<ParameterInfo> outLogonProperties) {
        // A null output list is skipped. Otherwise it is cleared, its first entry is "Database
        // DLL", and then it gets every parameter whose ID and value are both non-empty.
        if (outLogonProperties == null) 
            return;

        outLogonProperties.clear();
        
        outLogonProperties.add(new ParameterInfo("Database DLL", StringValue.fromString(dllName)));
        for (ICSLogonParameter outLogonParameter : logonRequriedParameters) {
            if (!CSUtils.isEmpty(outLogonParameter.getValue()) && !CSUtils.isEmpty(outLogonParameter.getID())) {
                outLogonProperties.add(new ParameterInfo(outLogonParameter.getID(),StringValue.fromString(outLogonParameter.getValue()))) ;
            }
            
        }
    }


}
