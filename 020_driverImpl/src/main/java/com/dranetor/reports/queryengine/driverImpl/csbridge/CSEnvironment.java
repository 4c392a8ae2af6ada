/*
 * Wraps a Connection Server Environment for one network layer and database target, tracking a
 * lifecycle state and deriving per-source settings from a CSIdentifier. Subclasses supply the
 * doInitialize, doCreateJob, doCreateDictionary and doClose steps, and the final initialize,
 * createJob and close methods wrap them with shared steps. initialize runs doInitialize first and
 * then picks the query targets from csId and dbmsVersion, so doInitialize has to build the
 * identifier through createIdentifier, or those steps throw NullPointerException. Connection
 * capabilities are read from the job profile into a map for pushing work down to the server. A
 * static helper lists the supported connectivities for a driver file name.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.ConnectionManager;
import com.torvevia.connectionserver.ConnectionServer;
import com.torvevia.connectionserver.DataBase;
import com.torvevia.connectionserver.DataBaseSet;
import com.torvevia.connectionserver.DbParameterSet;
import com.torvevia.connectionserver.Dictionary;
import com.torvevia.connectionserver.DictionaryPropertySet;
import com.torvevia.connectionserver.Environment;
import com.torvevia.connectionserver.JAVAType;
import com.torvevia.connectionserver.Job;
import com.torvevia.connectionserver.JobDescriptor;
import com.torvevia.connectionserver.NetworkLayer;
import com.torvevia.connectionserver.NetworkLayerSet;
import com.torvevia.connectionserver.SQLType;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.dranetor.reports.common.dblogoninfo.DatabaseConnectivityKind;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.sap.connectivity.foundation.api.CSException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class CSEnvironment {

	protected static final Logger logger = Logger
			.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");
	/**
	 * Starts UNINITIALIZED. initialize sets INITIALIZED, setPrepared sets PREPARED and close
	 * resets it to UNINITIALIZED. This class never sets ESTABLISHED itself, yet createDictionary
	 * asserts it.
	 */
	protected State state = State.UNINITIALIZED;
	protected final Environment environment;
	/**
	 * Created lazily by initializeConnectionManager and closed by close. The reference is kept
	 * after closing, so the isClosed check decides whether a new one is needed.
	 */
	protected ConnectionManager connectionManager;
	private String networkLayer;
	private String databaseTarget;
	private String authenticationMode;
	private CSIdentifier csId;
	protected enum State {
		UNINITIALIZED, INITIALIZED, PREPARED, ESTABLISHED, FAILED
	};
	/**
	 * Filled by subclasses. getLogonRequiredParameters hands out this same list, not a copy.
	 */
	protected List<ICSLogonParameter> logonRequiredParameters;
	protected String connDescStr;
	///
	/// @brief Is report Legacy
	///
	protected boolean isLegacyReport= false;
	/**
	 * Always set by a successful initialize, because the last branch of
	 * initializeDefaultQueryTarget is an unconditional else.
	 */
	private String defaultQueryTarget = null;
	/**
	 * Can stay null after initialize, for example for OLE DB or an unmatched source.
	 * getQueryTargets then falls back to defaultQueryTarget.
	 */
	private String queryTarget = null;
	// These capabilities of connection can be used to push down tasks to Database Server.
	private final Map<ConnectionProperty, CrystalValue> connCapabilities =
		new HashMap<ConnectionProperty, CrystalValue>();

	protected String dbmsName = null;
	protected String dbmsVersion = null;
	protected String pingInfo = null;
	protected String driverVersion = null;

	protected static final String DBMS_NAME = "DBMS name";
	protected static final String DBMS_VERSION = "DBMS version";
	protected static final String DRIVER_VERSION = "Driver version";


	/**
	 * The authentication mode and the identifier stay null until a subclass sets them.
	 */
	CSEnvironment(String networkLayer, String databaseTarget,
			Environment environment) {
		this.networkLayer = networkLayer;
		this.databaseTarget = databaseTarget;
		this.environment = environment;

	}

	
	/**
	 * doInitialize has to run first because the next two steps read csId and, for Oracle,
	 * dbmsVersion. If any step throws, state is not advanced to INITIALIZED.
	 */
	public final void initialize() throws DBException, CSException {
		doInitialize();

		initializeQueryTarget();
		initializeDefaultQueryTarget();

		// state can only be set to INITIALIZED after successful initialization
		state = State.INITIALIZED;
	}

	/**
	 * Initialize CSEnvironment.
	 */
	public abstract void doInitialize() throws DBException, CSException;

	/**
	 * initialize Connection Manager
	 * 
	 */
	protected void initializeConnectionManager() throws CSException {
		// Repeated calls reuse a manager that is still open. A missing or closed one is replaced.
		if (connectionManager == null || connectionManager.isClosed()) {
			connectionManager = environment.CreateConnectionManager(
					networkLayer, databaseTarget);
		}
	}

	/**
	 * Get Authentication Mode for the parameters in this CS bridge.
	 */
	public String getAuthenticationMode() {
		return authenticationMode;
	}

	protected void setAuthenticationMode(String mode) {
		authenticationMode = mode;
	}

	/**
	 * Return networkLayer name for this cs bridge.
	 * 
	 */
	public String getNetworkLayer() {
		return networkLayer;
	}

	/**
	 * Return database target name for this cs bridge.
	 * 
	 */
	public String getDatabaseTarget() {
		return databaseTarget;
	}

	/**
	 * @param networkLayer
	 *            the networkLayer to set
	 */
	protected void setNetworkLayer(String networkLayer) {
		this.networkLayer = networkLayer;
	}

	/**
	 * @param databaseTarget
	 *            the databaseTarget to set
	 */
	protected void setDatabaseTarget(String databaseTarget) {
		this.databaseTarget = databaseTarget;
	}

	public CSIdentifier getIdentifier() {
		return csId;
	}

	/**
	 * Has to be called before initialize's target steps, configJob, getExtendableOptions,
	 * getTableTypes or the join-type lookup, since all of them dereference csId.
	 */
	protected void createIdentifier() {
		csId = new CSIdentifier(this);
	}


	/**
	 * Picks the target from the source family alone, with the first matching check winning. Native
	 * Oracle or JDBC Oracle always gets NativeOracle10 here, whatever the server version, and any
	 * unmatched source gets ODBC3Default.
	 */
	private void initializeDefaultQueryTarget() {
		if (csId.isSybase()) {
			defaultQueryTarget = csId.isNativeSybase() ?
					"NativeSybase" : 
						"ODBC3Sybase";
		}
		else if (csId.isOracle()) {
			defaultQueryTarget = (csId.isNativeOracle() || csId.isJDBC()) ? 
					"NativeOracle10" : 
					"ODBC3Oracle";
		}
		else if (csId.isSQLServer()) {
			defaultQueryTarget = "ODBC3SQLServer";
		}
		else if (csId.isMySQL()) {
			defaultQueryTarget = "ODBC3MySQL";
		}
		else if (csId.isDB2()) {
			defaultQueryTarget = csId.isNativeDB2() ? 
					"NativeDB2" :
					"ODBC3DB2";
		}
		else if (csId.isInformix()) {
			defaultQueryTarget = "ODBC3Informix";
		}
		else if (csId.isAccess()) {
			defaultQueryTarget = "ODBC3Access";
		}
		else if (csId.isExcel()) {
			defaultQueryTarget = "ODBC3Excel";
		}
		else if (csId.isOLEDB()) {
			defaultQueryTarget = "ADODefault";
		}
		else if (csId.isHana()) {
			defaultQueryTarget = "ODBC3HANA";
		}
		else {
			defaultQueryTarget = "ODBC3Default";
		}
	}
	
	
	/**
	 * Differs from the default choice in three ways: it reads dbmsVersion for Oracle, it splits
	 * DB2 into z/OS and non-z/OS targets, and it has no OLE DB or fallback branch. Example: a
	 * native Oracle source with dbmsVersion "Oracle Database 12c" matches neither test below, so
	 * queryTarget is not set and getQueryTargets returns NativeOracle10 from the default.
	 */
	private void initializeQueryTarget() {
		if (csId.isSybase()) {
			queryTarget = csId.isNativeSybase() ?
					"NativeSybase" : 
						"ODBC3Sybase";
		}
		else if (csId.isOracle()) {
			if (csId.isNativeOracle() || csId.isJDBC()) {
				// choose the query target from the reported DBMS version
				if (dbmsVersion != null){
					// 11g is tested before 10g. A version string naming neither leaves queryTarget
					// unchanged.
					if( dbmsVersion.contains("Oracle Database 11g")) {
						queryTarget ="NativeOracle11" ;
					}else if( dbmsVersion.contains("Oracle Database 10g")) {
						queryTarget = "NativeOracle10";
					}
				}
				else {
					// A null version means no version text was gathered, so the 10g target is
					// assumed.
					queryTarget = "NativeOracle10";
				}
			}
			else {
				queryTarget = "ODBC3Oracle";
			}
		}
		else if (csId.isSQLServer()) {
			queryTarget = "ODBC3SQLServer";
		}
		else if (csId.isMySQL()) {
			queryTarget = "ODBC3MySQL";
		}
		else if (csId.isDB2()) {
			if (csId.isDB2ZOS() ) {
				queryTarget = csId.isNativeDB2() ? 
						"NativeDB2ZOS" :
						"ODBC3DB2ZOS";
			}
			else {
			queryTarget = csId.isNativeDB2() ? 
					"NativeDB2" :
					"ODBC3DB2";
			}
		}
		else if (csId.isInformix()) {
			queryTarget = "ODBC3Informix";
		}
		else if (csId.isAccess()) {
			queryTarget = "ODBC3Access";
		}
		else if (csId.isExcel()) {
			queryTarget = "ODBC3Excel";
		}
		else if (csId.isHana()) {
			queryTarget = "ODBC3HANA";
		}
	}

	
	/**
	 * Test Connectivity of the parameters in this CS bridge.
	 * 
	 * @param props
	 *            Properties for the connection.
	 */
	public abstract boolean testConnectivity(Properties props)
			throws DBException;

	/**
	 * Get database management system name.
	 * 
	 */
	public String getDBMSName() {
		return dbmsName;
	}

	/**
	 * Get database management system version.
	 * 
	 */
	public String getDBMSVersion() {
		return dbmsVersion;
	}

	/**
	 * Get driver version.
	 * 
	 */
	public String getDriverVersion() {
		return driverVersion;
	}

	/**
	 * Get Ping Info Item.
	 * 
	 */
	protected String getPingInfoItem(String pingInfoText, String itemName) {
		// Builds the pattern <Message Label="itemName">(.*?)</Message> and returns the first
		// captured body, or null when nothing matches. The reluctant group stops at the first
		// closing tag, DOTALL lets a value span lines, and the label is matched
		// case-insensitively.
		String result = null;
		StringBuffer rule = new StringBuffer(); 
		rule.append("<Message Label=\"");
		rule.append(itemName);
		rule.append("\">(.*?)</Message>");
		Pattern pattern = Pattern.compile(rule.toString(),Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		Matcher matcher = pattern.matcher(pingInfoText);
		if (matcher.find( )) {
			result = matcher.group(1);
		}
		return result;
	}

	/**
	 * Set Connection Capacibilities in this CS bridge.
	 * 
	 */
	@SuppressWarnings("unchecked")
	protected void initializeConnectionCapability() {
		// Every domain of the job profile's DB parameters is scanned, and keys are compared
		// ignoring case. If two domains set the same key, the later put replaces the earlier value
		// in the map. Unrecognised keys are skipped, so their capabilities stay absent from the
		// map rather than set to false.
		try {
			JobDescriptor jobDesc = environment.JobProfile(networkLayer,
					databaseTarget);
			DbParameterSet dbParameters = jobDesc.DbParameters();
			for (String domain : dbParameters.Domains()) {
				Map<String, String> configuration = dbParameters
						.Configuration(domain);
				for (Map.Entry<String, String> entry : configuration.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if (key.equalsIgnoreCase("ORDER_BY")) {
						CrystalValue capacibility = BooleanValue
								.fromBoolean(isTrue(value));
						connCapabilities.put(
								ConnectionProperty.canPushDownSorting,
								capacibility);
					} else if (key.equalsIgnoreCase("GROUP_BY")) {
						CrystalValue capacibility = BooleanValue
								.fromBoolean(isTrue(value));
						connCapabilities.put(
								ConnectionProperty.canPushDownGrouping,
								capacibility);
					} else if (key.equalsIgnoreCase("SELECT_SUPPORTS_NULL")) {
						CrystalValue capacibility = BooleanValue
								.fromBoolean(isTrue(value));
						connCapabilities.put(
								ConnectionProperty.canPushDownSelectIsNull,
								capacibility);
					} else if (key.equalsIgnoreCase("DISTINCT")) {
						CrystalValue capacibility = BooleanValue
								.fromBoolean(isTrue(value));
						connCapabilities.put(
								ConnectionProperty.canDoSelectDistinct,
								capacibility);
					} else if (key.equalsIgnoreCase("EXT_JOIN")) {
						CrystalValue capacibility = BooleanValue
								.fromBoolean(isTrue(value));
						connCapabilities.put(
								ConnectionProperty.canSupportExternalJoins,
								capacibility);
					}
				}
			}

			// The join-type value depends only on the identifier, not on the profile.
			CrystalValue capacibility = NumberValue.fromLong(getSupportJoinTypeValues());
			connCapabilities.put(ConnectionProperty.supportedJoinTypes,
					capacibility);

			// bit mask of the link operators supported by the driver
			long linkTypeValue = 0;
			// Each recognised operator tag ORs in its own bit, and unknown tags add nothing.
			// Example: tags AND, OR and EQUAL give 0x1 | 0x2 | 0x4 = 7. A repeated tag changes
			// nothing, because OR is idempotent.
			for (DbParameterSet.Operator oper : dbParameters.Operators().values()) {
				if (oper.Tag().equalsIgnoreCase("AND")) {
					linkTypeValue |= 0x1L;
				}
				else if (oper.Tag().equalsIgnoreCase("DIVIDE")) {
					linkTypeValue |= 0x800L;
				}
				else if (oper.Tag().equalsIgnoreCase("EQUAL")) {
					linkTypeValue |= 0x4L;
				}
				else if (oper.Tag().equalsIgnoreCase("STRICT_SUP")) {
					linkTypeValue |= 0x40L;
				}
				else if (oper.Tag().equalsIgnoreCase("SUP")) {
					linkTypeValue |= 0x80L;
				}
				else if (oper.Tag().equalsIgnoreCase("STRICT_INF")) {
					linkTypeValue |= 0x10L;
				}
				else if (oper.Tag().equalsIgnoreCase("INF")) {
					linkTypeValue |= 0x20L;
				}
				else if (oper.Tag().equalsIgnoreCase("SUBSTRACT")) {
					linkTypeValue |= 0x200L;
				}
				else if (oper.Tag().equalsIgnoreCase("MULTIPLY")) {
					linkTypeValue |= 0x400L;
				}
				else if (oper.Tag().equalsIgnoreCase("DIFF")) {
					linkTypeValue |= 0x8L;
				}
				else if (oper.Tag().equalsIgnoreCase("OR")) {
					linkTypeValue |= 0x2L;
				}
				else if (oper.Tag().equalsIgnoreCase("ADD")) {
					linkTypeValue |= 0x100L;
				}
			}
			capacibility = NumberValue.fromLong(linkTypeValue);
			connCapabilities.put(ConnectionProperty.supportedLinkTypes,
					capacibility);

		} catch (CSException e) {
			// Profile read errors become unchecked. Capabilities stored before the failure remain
			// in the map.
			logger.error("Read CS driver configure file error.", e);
			throw new RuntimeException("Read CS driver configure file error.",
					e);
		}

	}

	/**
	 * Get Connection Capacibilities Map.
	 * 
	 */
	public Map<ConnectionProperty, CrystalValue> getConnectionCapabilities() {
		// Returns the live map, so changes made by a caller are seen by this environment.
		return connCapabilities;
	}

	/**
	 * Returns false for null or empty. A single character counts as true only when it is y or Y,
	 * and longer text only when it is "YES" ignoring case. Examples: "Y" and "yes" give true,
	 * while "1" and "true" give false.
	 */
	private static boolean isTrue(String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		if (value.length() == 1) {
			char ch = value.charAt(0);
			return ch == 'y' || ch == 'Y';
		}
		return "YES".equalsIgnoreCase(value);

	}

	/**
	 * Marks this environment as prepared.
	 */
	public void setPrepared() {
		// Sets the state without checking the current one.
		state = State.PREPARED;
	}

	///
	/// @brief
	/// This method creates a Connection Server job and configures its SQL type bindings.
	/// 
	/// @param jobProperties
	///		Properties for the job.
	/// @param isLOB
	///		Passed on to doCreateJob.
	public final Job createJob( Properties jobProperties,
			boolean isLOB) throws DBException {


		
		// The subclass builds the job first, then the shared SQL-to-Java bindings are applied. A
		// null job passes through unconfigured.
		Job job = doCreateJob(jobProperties, isLOB);
		
		configJob(job);
		
		return job;
	}

	protected abstract Job doCreateJob(Properties jobProperties,
			boolean isLOB) throws DBException;

	private void configJob(Job job) {
		
		if (job == null) {
			return;
		}
		
		try {
			// Numeric, decimal and bigint columns map to BigDecimal, double and float map to
			// Double, and tinyint maps to Int.
			job.Properties().SQLBinding(SQLType.SQL_Numeric,
					JAVAType.JAVA_BigDecimal);
			job.Properties().SQLBinding(SQLType.SQL_Decimal,
					JAVAType.JAVA_BigDecimal);
			job.Properties().SQLBinding(SQLType.SQL_BigInt,
					JAVAType.JAVA_BigDecimal);
			job.Properties().SQLBinding(SQLType.SQL_Double,
					JAVAType.JAVA_Double);
			job.Properties().SQLBinding(SQLType.SQL_Float,
					JAVAType.JAVA_Double);
			job.Properties().SQLBinding(SQLType.SQL_TinyInt, JAVAType.JAVA_Int);
			
			// Bind long binary/char columns to Blob/Clob only for local
			// connectivity on sources other than the ones excluded here.
			if ( false == csId.isODBCSQLServer()
					&& false == csId.isNativeDB2()
					&& false == csId.isSybase()
					&& false == csId.isOLEDBSQLServer()
					&& false == csId.isInformix()
					&& isLocal()
				) {
				// The LOB bindings depend on the subclass's isLocal answer. Sources excluded by
				// the condition, or non-local ones, keep whatever binding the job already has for
				// long binary and long char columns.
				job.Properties().SQLBinding(SQLType.SQL_LongVarBinary,
						JAVAType.JAVA_Blob);

				job.Properties().SQLBinding(SQLType.SQL_LongVarChar,
						JAVAType.JAVA_Clob);




			}
			

			


		} catch (CSException e) {
			logger.error("Config ConnectionServer Job error", e);
			// The failure is rethrown unchecked, so createJob declares only DBException.
			throw new RuntimeException("Config ConnectionServer Job error");
		}

	}



	/**
	 * @param dictProperties
	 * @return the created dictionary
	 */
	public Dictionary createDictionary(Properties dictProperties) throws DBException {
		// Enforced only when assertions are enabled. Otherwise a dictionary can be created in any
		// state.
		assert (state == State.ESTABLISHED);

		Dictionary dictionary = null;

		try {
			// Profile properties are fetched fresh on each call, and every supplied property then
			// overrides one of them as a string. Null or empty input leaves the profile values as
			// they are. Only names are logged, not values.
			DictionaryPropertySet dictPropSet = environment.DictionaryProfile(networkLayer,
					databaseTarget).Properties();
			if (dictProperties != null && !dictProperties.isEmpty()) {
				Enumeration iter = dictProperties.propertyNames();
				while (iter.hasMoreElements()) {
					String propName = (String) iter.nextElement();
					String propValue = dictProperties.getProperty(propName);
					if (logger.isDebugEnabled()) {
						logger.debug("Dictionary property [" + propName
							+ "] has been set.");
					}
					dictPropSet.setStringProperty(propName, propValue);
				}
			}

			dictionary = doCreateDictionary(dictPropSet);
		} catch (CSException e) {
			logger.error("Create ConnectionServer Dictionary error", e);
			if (dictionary != null && !dictionary.isClosed()) {
				dictionary.close();
			}
			// The Connection Server error is wrapped as a DBException carrying the connector's
			// resource key and the original cause.
			throw new DBException(
					"CRC00000164",
					"",
					DatabaseConnectorResources.getFactory(),
					"UnexpectedDatabaseConnectorError",
					e);
		}

		configDict(dictionary);

		return dictionary;
	}

	/**
	 * This method get dictionary object handle.
	 * 
	 * @param dictPropSet
	 * @return
	 * @throws CSException 
	 */
	protected abstract Dictionary doCreateDictionary(
			DictionaryPropertySet dictPropSet) throws CSException, DBException;


	/**
	 * Returns the profile properties without any of the overrides that createDictionary applies.
	 */
	public DictionaryPropertySet DictionaryProfile() throws CSException {
		return environment.DictionaryProfile(networkLayer, databaseTarget).Properties();
	}
	
	
	private void configDict(Dictionary dict) {
	    
		if (dict == null) {
			return;
		}

	}

	/**
	 * The manager is closed before the subclass cleanup runs, and the state is reset last. A later
	 * initialize then finds the manager closed and creates a new one through
	 * initializeConnectionManager.
	 */
	public final void close() {

		if (connectionManager != null && !connectionManager.isClosed()) {
			connectionManager.close();
		}

		doClose();

		state = State.UNINITIALIZED;
	}

	protected abstract void doClose();


	public String getDefaultQueryTargets() {
		return defaultQueryTarget;
	}

	/**
	 * Prefers the version-specific target and falls back to the family default when none was
	 * chosen.
	 */
	public String getQueryTargets() {
		return (queryTarget == null) ? defaultQueryTarget : queryTarget;
	}

	/**
	 * Only native Sybase changes the options. It reads a fixed Sybase CTL / Adaptive Server 15
	 * profile, not this environment's own target, and sets both quote characters to a double quote
	 * when QUOTED_IDENTIFIER is defined and true. A CSException leaves the options at their
	 * defaults.
	 */
	public ExtendableOptions getExtendableOptions() {
		ExtendableOptions exttendableOptions = new ExtendableOptions();

		if (csId.isNativeSybase()) {
			try {
				// Use double quotes when the Sybase profile enables quoted identifiers.
				DictionaryPropertySet props =
					environment.DictionaryProfile(
						"Sybase CTL",
						"Sybase Adaptive Server 15").Properties("Identifier Quote String");
				String propertyName = "QUOTED_IDENTIFIER";
				if (props.isPropertyDefined(propertyName) && props.getBooleanProperty(propertyName) == true) {
					exttendableOptions.leftQuoteChar = exttendableOptions.rightQuoteChar = "\"";
				}
				
			} catch (CSException ex) {
				// ignore
			}
		}

		return exttendableOptions;
	}
	
	/*
	 *  Collects the table types requested by the fetch options into a Vector and returns it.
	 */
	public Collection<String> getTableTypes(FetchTableOptions tableOptions)
	{
		// OLE DB sources can only get TABLE. For other sources each requested kind is added, and
		// HANA then appends its extra view types whatever the options ask. Example: base tables
		// and views on HANA give TABLE, VIEW, then the HANA types.
		Vector<String> tableTypes = new Vector<String>(10, 10);
		if (tableOptions.includeBaseTables) {
			tableTypes.add(new String("TABLE"));
		}

		if (false == csId.isOLEDB()) {
			if (tableOptions.includeViews) {
				tableTypes.add("VIEW");
			}
			if (tableOptions.includeSystemTables) {
				tableTypes.add("SYSTEM TABLE");
			}
			if (tableOptions.includeSynonyms) {
				tableTypes.add("SYNONYM");
			}
			if (tableOptions.includeAliases) {
				tableTypes.add("ALIAS");
			}
			// SAP HANA
			if (csId.isHana()) {
				tableTypes.addAll(CSTable.HANA_VIEW_TYPES);
			}
		}

		return tableTypes;
	}

	
	/**
	 * Gets the list of all ConnectionServer supported connectivities and DBMSes,
	 * so as to be used to collect LocalConnectivity objects.
	 * @param driverName: selected driver name.
	 * @return List<DatabaseConnectivityKind> objects.  
	 */
	public static List<DatabaseConnectivityKind> getCSSupportedConnectivities(String driverName) {
		// The managed relational driver returns at once without opening a server instance, so env
		// is still null when finally runs. Otherwise only the network layer whose internal name
		// pairs with the driver's file suffix is kept. Each of its databases is kept only if
		// CSConnectorKinds accepts it. A driver name with no pairing yields an empty list, and the
		// instance is closed in finally on every path.
		List<DatabaseConnectivityKind> connKinds = new ArrayList<DatabaseConnectivityKind>();
		
		// The managed relational driver maps to a single connectivity kind.
		Environment env = null;
		try {
			if (driverName.endsWith("crdb_ManagedRelational.dll")) {
				connKinds.add(DatabaseConnectivityKind
						.getConnectivityKind("crdb_ManagedRelational.dll"));
				
				return connKinds;
			}
			
			env = ConnectionServer.getInstance(ConnectionServer.ImplementationID.csEX);

			// <1>. Get Connectivities.
			NetworkLayerSet networkLayerSet = env.NetworkLayers();
			for (int i=0; i<networkLayerSet.size(); i++) {
				NetworkLayer networkLayer = networkLayerSet.get(i);
				
				// The file-suffix to layer-name pairs are ODBC, OLE DB, JDBC, Oracle OCI, DB2 CAE
				// and Sybase CTL. Each layer that is not the driver's pair is skipped.
				if (!((driverName.endsWith("crdb_odbc.dll") 
						&& networkLayer.InternalName().equalsIgnoreCase("ODBC"))
						|| (driverName.endsWith("crdb_ado.dll") 
						&& networkLayer.InternalName().equalsIgnoreCase("OLE DB"))
						|| (driverName.endsWith("crdb_jdbc.dll") 
								&& networkLayer.InternalName().equalsIgnoreCase("JDBC"))
						|| (driverName.endsWith("crdb_oracle.dll") 
								&& networkLayer.InternalName().equalsIgnoreCase("Oracle OCI"))
						|| (driverName.endsWith("crdb_db2cli.dll") 
								&& networkLayer.InternalName().equalsIgnoreCase("DB2 CAE"))
						|| (driverName.endsWith("crdb_p2ssyb10.dll") 
								&& networkLayer.InternalName().equalsIgnoreCase("Sybase CTL"))
					)) {
					continue;
				}

				// <2>. Get DBMS or Dictionary.
				DataBaseSet databaseSet = env.DataBases(networkLayer);
				for (int j=0; j<databaseSet.size(); j++) {
					DataBase database = databaseSet.get(j);
					
					if (!CSConnectorKinds.isCurrentSupport(
									new CSIdentifier(networkLayer.InternalName(),
													 database.Name()))) {
						continue;
					}

					connKinds.add(new DatabaseConnectivityKind(networkLayer.InternalName(),
											driverName, database.Name(), database.Family()));
				}
			}
		} catch (CSException ex) {
			logger.error("ConnectionServer Driver Load Error.", ex);
			throw new RuntimeException("ConnectionServer Driver Load Error.", ex);
		} finally {
			if (env != null && !env.isClosed()) {
				env.close();
			}
		}

		return connKinds;
	}
	
	public abstract void resetPingInfo();
	
	public abstract boolean needToResetPingInfo();
	
	/**
	 * Only ODBC MySQL allows a null qualifier.
	 */
	public boolean canHaveNullQuailifer () {
		if (this.csId.isODBCMySQL()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false only for the generic driver when the reported DBMS name contains "SAP DB". A
	 * null dbmsName gives true.
	 */
	public boolean resetQualifierAvail () {
		if (this.csId.isGenericDriver() && this.dbmsName != null
				&& this.dbmsName.contains("SAP DB")) {
			// SAP DB through the generic driver
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * JDBC Progress is tested first, so it gets 3 before the broader Progress test below can
	 * apply. The listed families get 7, and all others get 15.
	 */
	private long getSupportJoinTypeValues() {
		long joinValue;
		if (csId.isJDBCProgress()) {
			joinValue = 3L;
		}
		else if ((csId.isODBC() && csId.isExcel())
				|| csId.isSybase() 
				|| csId.isMySQL()
				|| csId.isInformix()
                || csId.isProgress()) { 
			joinValue = 7L;
		}
		else {
			joinValue = 15L;
		}
		
		return joinValue;
	}
	
	public List<ICSLogonParameter> getLogonRequiredParameters() {
		return this.logonRequiredParameters;
	}
	
	/**
	 * Does nothing here. It is a hook that subclasses can override.
	 */
	public void logonParametersChanged() {
	}
	
	public String getConnectionDescription() {
		return connDescStr;
	}
	
	///
	/// @brief
	/// Set the report to be Legacy
	/// 
	/// @param isLegacyRep
	/// 	true  legacy report
	public void setIsLegacyReport(boolean isLegacyRep )
	{
		// The flag is stored before the check. The assertion rejects a legacy report on a
		// non-local environment only when assertions are enabled.
		isLegacyReport = isLegacyRep;
		assert !(isLegacyReport && !isLocal());
	}
	
	/**
	 * Decides whether configJob adds the Blob and Clob bindings, and is what the legacy-report
	 * assertion checks.
	 */
	public abstract boolean isLocal();
	
	public abstract String buildDatabaseTarget() throws DBException;



}
