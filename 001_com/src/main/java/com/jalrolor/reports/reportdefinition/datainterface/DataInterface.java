/*
 * Holds one report's query-engine state: its tables, the links between their fields, and the query
 * modifications, all tied to an ISession. DataInterface instances with the same session token
 * share that session through a static cache. Tables live in a list plus an alias index that every
 * add, remove, rename and replace updates together. When a table is resynced, replaced or remapped
 * through a FieldMapping, the report's field manager definitions and the links are moved to the
 * new fields or dropped. Saving and loading are two-phase: save or load opens a session saver or
 * loader, callers may then save or load individual database fields, and endSave or endLoad
 * finishes and clears it.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidReportFileException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.DatabaseInfoType;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.FieldKind;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ISessionLoader;
import com.jalrolor.reports.queryengine.ISessionSaver;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Link;
import com.jalrolor.reports.queryengine.OpenState;
import com.jalrolor.reports.queryengine.ParameterDirection;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryModifications;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.Parameters;
import com.jalrolor.reports.reportdefinition.ConvertDateTimeType;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinitionType;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterType;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMapping;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMappingException;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldRef;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.TargetFieldRef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DataInterface
{

	private static int defaultConnectionMode = Connection.matchOptionsFlag;

	private static final String SESSION_ENTRY_NAME = "QESession";
	/**
	 * Shared by every instance. When it is false, loadFrom calls matchConnections after reading
	 * the tables; when true, that step is skipped. Only setMatchStrategy changes it.
	 */
	private static boolean matchLogonInfo = false;
	// Debug switches read by DatabaseQuery.createRowset: write the query info / the rowset to a
	// temporary XML file. Off; nothing sets them.
	static boolean dumpQueryInfo = false;
	static boolean dumpRowset = false;
	static boolean saving = false;
	private IReportDefinition reportDefinition;
	/**
	 * Maps an Integer session token to its ISession, so every DataInterface built with the same
	 * token gets the same session. Lookups and inserts happen in the static synchronized
	 * getOrCreateSession, and close removes entries under the same DataInterface.class lock, so
	 * all access uses one monitor.
	 */
	private static Map sessionCache = new HashMap();
	private ISession session = null;
	/**
	 * Order matters: index-based methods address tables by position, and the first table's
	 * connection serves getFirstConnection, expression fields and findExpressionField.
	 */
	private List<ITable> tables = new ArrayList<ITable>();
	/**
	 * Keys are aliases lowercased and trimmed, so " Orders" and "orders" find the same table.
	 * insertTable, replaceTable, removeTable, removeTableEntry, renameTable and
	 * replaceTableWithValues each update this map together with the tables list.
	 */
	private Map<String, ITable> tablesByAlias = new HashMap<String, ITable>();
	/**
	 * The link editor's properties string; empty until set, kept in memory only, as the com.dranetor
	 * ReportDefinition keeps it.
	 */
	private String linkEditorProperties = "";
	/**
	 * addLink stores only Link instances, which getLinksBetween relies on when it casts each entry
	 * to Link.
	 */
	private List<ILink> links = new ArrayList<ILink>();
	private boolean connectionMatch = false;
	/**
	 * Read by needConnection whenever connections are opened for tables that are not yet
	 * connected.
	 */
	private PromptMode promptMode = PromptMode.SKIP;
	/**
	 * Starts as the report document's default name; only setDataSourceName changes it afterwards.
	 */
	private String dataSourceName = "";
	/**
	 * Non-null only between save and endSave; isSaving, saveObject and getSaveId depend on that
	 * window.
	 */
	private ISessionSaver sessionSaver = null;
	/**
	 * Non-null only from loadSessionData until endLoad; loadObject and loadDatabaseField fail
	 * outside that window.
	 */
	private ISessionLoader sessionLoader = null;
	private QueryModifications queryModifications = null;
	/**
	 * Written to and read from the end of the table record; it is not otherwise interpreted here.
	 */
	private boolean parameterFlag = false;
	/**
	 * Persisted in the table record right after the ORDER BY suffix. readTables restores it only
	 * when the record still has bytes left at that point, so an older record without it leaves the
	 * empty default.
	 */
	String sessionKey = "";
	private static final Logger logger = Logger.getLogger("com.jalrolor.reports.reportdefinition.datainterface");

	public static DataInterface create(IReportDefinition reportDefinition)
	{
		return new DataInterface(reportDefinition);
	}

	/**
	 * Takes the session shared under the report's session token and creates this report's query
	 * modifications from it. A failure to create the session is logged, then thrown as
	 * IllegalStateException.
	 */
	private DataInterface(IReportDefinition reportDefinition)
	{
		// The field is cleared first and the null check comes before any other work, so a null
		// definition fails with NullPointerException before a session is fetched or cached.
		this.reportDefinition = null;
		if (reportDefinition == null)
		{
			throw new NullPointerException();
		}
		this.reportDefinition = reportDefinition;
		this.dataSourceName = reportDefinition.getReportDocument().getDefaultName();
		try
		{
			// Fetches the session cached for this report's token, creating and caching one on
			// first use. Instances that share a token therefore share the connections and tables
			// that session owns.
			this.session = getOrCreateSession(reportDefinition.getSessionToken());
			CrystalAssert.assertTrue(this.session != null);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.log(Level.ERROR, "Failed to create a Query Engine session.", (Throwable)qee);
			throw new IllegalStateException("Failed to create a Query Engine session.", qee);
		}
		// Read only after the session exists. writeTables saves these fields and readTables
		// overwrites them.
		this.queryModifications = this.session.getModifications();
	}

	public void close()
	{
		// getConnections lists each distinct connection once, so a connection shared by several
		// tables is disconnected once. A failure is only logged, and closing continues with the
		// next connection.
		List<IConnection> connections = this.getConnections();
		for (final IConnection connection : connections)
		{
			try
			{
				connection.disconnect();
			}
			catch (QueryEngineException ex)
			{
				DataInterface.logger.warn((Object)"Exception while trying to close connection");
			}
		}
		// Only a root report document removes the cached session for its token; for any other
		// document the session stays in the cache.
		if (this.reportDefinition.getReportDocument().isRoot())
		{
			final Integer key = new Integer(this.reportDefinition.getSessionToken());
			// Locks the same monitor as the static synchronized getOrCreateSession, so a removal
			// cannot interleave with a concurrent lookup or creation.
			synchronized (DataInterface.class)
			{
				if (DataInterface.sessionCache.containsKey(key))
				{
					DataInterface.sessionCache.remove(key);
				}
			}
		}
	}

	public static int getMatchStrategy()
	{
		// Reports the shared flag as a connection flag value: matchOptionsFlag when matching is
		// on, noMatchFlags otherwise.
		return DataInterface.matchLogonInfo ? Connection.matchOptionsFlag : Connection.noMatchFlags;
	}

	public static void setMatchStrategy(final int nMatchStrategy)
	{
		// Any value other than matchOptionsFlag turns matching off, including values that are
		// neither flag.
		DataInterface.matchLogonInfo = (nMatchStrategy == Connection.matchOptionsFlag);
	}

	public ISession getSession()
	{
		return this.session;
	}

	public int getTableCount()
	{
		return this.tables.size();
	}

	/**
	 * True when the interface holds no tables.
	 */
	public boolean isEmpty()
	{
		return this.tables.isEmpty();
	}

	public ITable getTable(final int index)
	{
		return this.tables.get(index);
	}

	public List getTables(final boolean validate)
	{
		// A read-only live view, not a snapshot: later additions or removals show through it, and
		// changing the tables while iterating it fails.
		return Collections.unmodifiableList((List<?>)this.tables);
	}

	public List getLinks()
	{
		return Collections.unmodifiableList((List<?>)this.links);
	}

	public List getConnections()
	{
		// Distinctness uses the connections' equals, and order follows first appearance among the
		// tables. With no tables the list is empty.
		final List result = new ArrayList();
		for (final ITable table : this.tables)
		{
			final IConnection connection = table.getConnection();
			if (!result.contains(connection))
			{
				result.add(connection);
			}
		}
		return result;
	}

	/**
	 * False with more than one connection, or with a non-local table unless featureType is
	 * serverEquality; true otherwise.
	 */
	public boolean supportsFeature(final DatabaseInfoType featureType, final boolean checkWithFirstConnectionOnly)
	{
		if (this.usesMultipleConnections())
		{
			return false;
		}
		if (!this.allTablesAreLocal() && featureType != DatabaseInfoType.serverEquality)
		{
			return false;
		}
		this.getFirstConnection();
		return true;
	}

	public boolean usesMultipleConnections()
	{
		// Compares connections by identity, not equals, so two equal but separate connection
		// objects count as multiple connections.
		if (this.tables.size() < 2)
		{
			return false;
		}
		final IConnection firstConnection = this.tables.get(0).getConnection();
		for (int len = this.tables.size(), i = 1; i < len; ++i)
		{
			if (firstConnection != this.tables.get(i).getConnection())
			{
				return true;
			}
		}
		return false;
	}

	public boolean usesMultipleDatabaseDLLs()
	{
		try
		{
			// Driver names are compared ignoring case against the first table's. Any query-engine
			// error is logged at INFO and answered as false.
			if (this.tables.size() < 2)
			{
				return false;
			}
			final String name = this.tables.get(0).getConnection().getDatabaseDriverName();
			for (int len = this.tables.size(), i = 1; i < len; ++i)
			{
				if (!name.equalsIgnoreCase(this.tables.get(i).getConnection().getDatabaseDriverName()))
				{
					return true;
				}
			}
			return false;
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.log(Level.INFO, "Exception in DataInterface.reportUsesMultipleDatabaseDLLs().", (Throwable)qee);
			return false;
		}
	}

	public boolean allTablesAreLocal()
	{
		// Each table's type code is checked: codes 5 and 7 make the answer false, codes 1 to 4 and
		// 6 are accepted, and any other code fails the assertion and returns false. An empty table
		// list returns true.
		for (final ITable table : this.tables)
		{
			switch (table.getTableType().getCode())
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				{
					continue;
				}
				case 5:
				case 7:
				{
					return false;
				}
				default:
				{
					CrystalAssert.assertTrue(false, "Unknown TableType");
					return false;
				}
			}
		}
		return true;
	}

	public IConnection getFirstConnection()
	{
		// Returns null when there are no tables, which expression field creation turns into
		// SqlExpressionsNotSupported.
		if (this.tables.isEmpty())
		{
			return null;
		}
		return this.tables.get(0).getConnection();
	}

	public void setConnectionMatch(final boolean match)
	{
		this.connectionMatch = match;
	}

	public boolean getConnectionMatch()
	{
		return this.connectionMatch;
	}

	public String getDatabaseName()
	{
		final IConnection connection = this.getFirstConnection();
		if (connection == null)
		{
			return "";
		}
		final DatabaseConnection conn = new DatabaseConnection(this, connection);
		return conn.getQuoteChar();
	}

	public void clearLinks()
	{
		this.links.clear();
	}

	void addLink(final ILink link) throws DataInterfaceException
	{
		// Equality is by left and right full names in the same direction, so A.id→B.id does not
		// match B.id→A.id. The link is stored only when no equal link exists and it is a Link
		// instance; any other case throws with the LinkAlreadyExists key.
		final ILink matchingLink = this.findMatchingLink(link);
		if (matchingLink == null && link instanceof Link)
		{
			this.links.add(link);
			return;
		}
		throw new DataInterfaceException(DataInterfaceResources.getFactory(), "LinkAlreadyExists", link.toString());
	}

	public ITable findTableByAlias(final String alias)
	{
		// Normalises the alias the same way insertTable does, so " Orders " finds the table stored
		// under "orders". A null alias throws NullPointerException.
		final String lookupKey = alias.toLowerCase().trim();
		return this.tablesByAlias.get(lookupKey);
	}

	public String getTableAlias(final int nTable)
	{
		return this.tables.get(nTable).getAlias();
	}

	public String getLinkEditorProperties()
	{
		return this.linkEditorProperties;
	}

	public void setLinkEditorProperties(final String properties)
	{
		this.linkEditorProperties = properties;
	}

	public int indexOfTable(final ITable table)
	{
		// Returns -1 when the table is not in the list.
		return this.tables.indexOf(table);
	}

	/**
	 * An inner, non-static class, so an instance needs an enclosing DataInterface. verifyTables
	 * sets bits 0x1, 0x4, 0x8, 0x10, 0x2000 and 0x4000 of flagBits.
	 */
	public class VerifyOutputFlags
	{
		public static final int FLAG_1 = 1;
		public static final int FLAG_2 = 2;
		public static final int FLAG_4 = 4;
		public static final int FLAG_8 = 8;
		public static final int FLAG_16 = 16;
		public static final int FLAG_32 = 32;
		public static final int FLAG_64 = 64;
		public static final int FLAG_128 = 128;
		public static final int FLAG_256 = 256;
		public static final int FLAG_512 = 512;
		public static final int FLAG_1024 = 1024;
		public static final int FLAG_2048 = 2048;
		public static final int FLAG_4096 = 4096;
		public static final int FLAG_8192 = 8192;
		public static final int FLAG_16384 = 16384;
		public static final int FLAG_32768 = 32768;
		public static final int FLAG_65536 = 65536;
		public static final int FLAG_131072 = 131072;
		public static final int FLAG_262144 = 262144;
		public static final int FLAG_524288 = 524288;
		public static final int FLAG_1048576 = 1048576;
		public static final int FLAG_2097152 = 2097152;
		public static final int FLAG_4194304 = 4194304;
		/**
		 * verifyTables only ORs bits into this field and never clears it, so a caller that reuses
		 * an instance sees the bits from earlier runs.
		 */
		public int flagBits;
		/**
		 * Set by verifyTables to the needConnectionsFor result for all tables, or for pushed-data
		 * tables only when pushedOnly is set.
		 */
		public boolean needsConnection;

		public VerifyOutputFlags()
		{
			this.flagBits = 0;
			this.needsConnection = false;
		}
	}

	public DatabaseVerifier verifyDatabase(final FieldMapping fieldMapping, final ICollectionBase parameters, final boolean fullVerify) throws DatabaseConnectionException,
			QueryEngineException
	{
		// The verifier does all the checking. It is returned so the caller can read its results
		// after verify completes.
		final DatabaseVerifier verifier = new DatabaseVerifier(this, fieldMapping, fullVerify);
		verifier.verify();
		return verifier;
	}

	private boolean isPushedDataSource(final ITable table)
	{
		// Only two driver names can make the answer true. For the XML driver, the table counts as
		// pushed when the named logon property exists. For the JavaBeans driver, it counts as
		// pushed when that property's tag is a java.sql.ResultSet. Any other driver, or any
		// query-engine error, which is logged, gives false.
		final IConnection connection = table.getConnection();
		try
		{
			final String driverName = connection.getDatabaseDriverName();
			if ("crdb_xml.dll".equalsIgnoreCase(driverName))
			{
				return null != connection.getLogonProperties().getByName("XML DataSet Object");
			}
			if ("crdb_javabeans.dll".equalsIgnoreCase(driverName))
			{
				final Object property = connection.getLogonProperties().getByName("Java ResultSet");
				if (property instanceof Property)
				{
					return ((Property)property).getTag() instanceof ResultSet;
				}
			}
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.warn((Object)"Cannot verify whether the tables is using a pushed data source.", (Throwable)qee);
		}
		return false;
	}

	public void verifyTables(final boolean attemptReconnect, final VerifyOutputFlags flags, final ICollectionBase parameters, final int verifyCycleCount,
			final boolean superficialOnly, final boolean externalTablesOnly, final boolean pushedOnly) throws DatabaseConnectionException, QueryEngineException,
			DataInterfaceException
	{
		int i = 0;
		try
		{
			// Opens any connections the tables still need before resyncing, using the current
			// prompt mode. A connection failure sets bit 0x4; with attemptReconnect it returns
			// quietly and no table is resynced, otherwise the exception propagates.
			flags.needsConnection = this.needConnectionsFor(false, pushedOnly);
		}
		catch (DatabaseConnectionException ce)
		{
			flags.flagBits |= 0x4;
			if (!attemptReconnect)
			{
				throw ce;
			}
			return;
		}
		final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
		if (fieldMgr == null)
		{
			CrystalAssert.assertTrue(false, "fieldMgr == null");
			return;
		}
		// Iterates over a copy because removeTable and replaceTable below change this.tables,
		// which would break iteration over the live list.
		final List<ITable> tables = new ArrayList<ITable>(this.tables);
		ITable.ResyncChanges changes = null;
		for (final ITable table : tables)
		{
			if (pushedOnly && !this.isPushedDataSource(table))
			{
				continue;
			}
			// With externalTablesOnly, a table of type code 5 or 7 is verified only when the
			// report option for stored procedures on first refresh is set, and any other table
			// only when the verify-on-first-refresh option is set.
			if (externalTablesOnly)
			{
				final TableType tableType = table.getTableType();
				final boolean checkCommands = this.reportDefinition.getReportOptions().isVerifyOnFirstRefresh();
				final boolean checkSP = this.reportDefinition.getReportOptions().isVerifyStoredProceduresOnFirstRefresh();
				boolean skip = false;
				switch (tableType.getCode())
				{
					case 5:
					case 7:
					{
						if (!checkSP)
						{
							skip = true;
							break;
						}
						break;
					}
					default:
					{
						if (!checkCommands)
						{
							skip = true;
							break;
						}
						break;
					}
				}
				if (skip)
				{
					continue;
				}
			}
			final String origTableName = table.getAlias();
			ITable oldTableClone = null;
			try
			{
				// The clone keeps the table's fields as they were before resync, so
				// compareTableFields and replaceTable can compare and remap the report's old
				// fields after the table changes.
				oldTableClone = (ITable)table.clone();
			}
			catch (CloneNotSupportedException ex)
			{
				DataInterface.logger.error((Object)ex);
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
			this.reportDefinition.getReportOptions();
			// The resync result describes what changed. Null means nothing to report, and the
			// table is skipped.
			changes = table.resync(parameters);
			if (changes == null)
			{
				continue;
			}
			// When the table itself is unchanged and either the field or the parameter changes are
			// zero, the report's in-use fields are compared by name, type and size. This can add
			// field change bits that resync did not report.
			if (changes.tableChanges == 0 && (changes.fieldChanges == 0 || changes.parameterChanges == 0))
			{
				this.compareTableFields(oldTableClone, table, changes);
			}
			if (changes.tableChanges != 0)
			{
				// The assertion messages name bit 0x1 "added" and bit 0x8 "reordered"; neither may
				// appear in tableChanges.
				CrystalAssert.assertTrue((changes.tableChanges & 0x1) == 0x0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._added) == 0");
				// Table bit 0x2 sets flag bit 0x1; table bits 0x4 or 0x10 set flag bit 0x8. For
				// example, tableChanges 0x14 sets only 0x8.
				if ((changes.tableChanges & 0x2) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags = flags;
					verifyOutputFlags.flagBits |= 0x1;
				}
				if ((changes.tableChanges & 0x4) != 0x0 || (changes.tableChanges & 0x10) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags2 = flags;
					verifyOutputFlags2.flagBits |= 0x8;
				}
				CrystalAssert.assertTrue((changes.tableChanges & 0x8) == 0x0, "Failed Assert: (changes.tableChanges & ITable.ResyncChanges._reordered) == 0");
			}
			if (changes.indexChanges != 0)
			{
				final VerifyOutputFlags verifyOutputFlags3 = flags;
				verifyOutputFlags3.flagBits |= 0x10;
			}
			// Field and parameter changes map alike: bits 0x1 or 0x2 set flag bit 0x2000, and bits
			// 0x4, 0x8 or 0x10 set flag bit 0x4000. For example, fieldChanges 0x3 sets 0x2000
			// only, and 0x9 sets both.
			if (changes.fieldChanges != 0)
			{
				if ((changes.fieldChanges & 0x1) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags4 = flags;
					verifyOutputFlags4.flagBits |= 0x2000;
				}
				if ((changes.fieldChanges & 0x2) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags5 = flags;
					verifyOutputFlags5.flagBits |= 0x2000;
				}
				if ((changes.fieldChanges & 0x4) != 0x0 || (changes.fieldChanges & 0x10) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags6 = flags;
					verifyOutputFlags6.flagBits |= 0x4000;
				}
				if ((changes.fieldChanges & 0x8) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags7 = flags;
					verifyOutputFlags7.flagBits |= 0x4000;
				}
			}
			if (changes.parameterChanges != 0)
			{
				if ((changes.parameterChanges & 0x1) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags8 = flags;
					verifyOutputFlags8.flagBits |= 0x2000;
				}
				if ((changes.parameterChanges & 0x2) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags9 = flags;
					verifyOutputFlags9.flagBits |= 0x2000;
				}
				if ((changes.parameterChanges & 0x4) != 0x0 || (changes.parameterChanges & 0x10) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags10 = flags;
					verifyOutputFlags10.flagBits |= 0x4000;
				}
				if ((changes.parameterChanges & 0x8) != 0x0)
				{
					final VerifyOutputFlags verifyOutputFlags11 = flags;
					verifyOutputFlags11.flagBits |= 0x4000;
				}
			}
			// In superficial mode only the flags are collected: no table is removed or remapped,
			// and the report's fields are untouched.
			if (superficialOnly)
			{
				continue;
			}
			// A table flagged with bit 0x2 is removed under its pre-resync alias, even when the
			// report still uses its fields, because removeAnyway is true.
			if ((changes.tableChanges & 0x2) != 0x0)
			{
				this.removeTable(origTableName, true, false);
			}
			else
			{
				if (changes.fieldChanges != 0)
				{
					// Moves the report's field definitions and links from the pre-resync clone's
					// fields to the resynced table's fields with the same name and a matching
					// type. Fields with no match are unregistered.
					this.replaceTable(oldTableClone, table, true, false);
				}
				if (changes.parameterChanges != 0)
				{
					fieldMgr.refreshParameters(false);
				}
			}
		}
		// Runs once after all tables are processed, dropping any link whose two field types are no
		// longer compatible.
		this.removeMismatchedLinks();
	}

	public IDatabaseField findDatabaseFieldByQualifiedName(final String qualifiedTableFieldName) throws DataInterfaceException
	{
		// Splits the name at dots into at most two parts, which the assertion checks:
		// "Orders.Amount" gives alias "Orders" and field "Amount". A name with no dot throws
		// DatabaseFieldDoesNotExist.
		final String[] nameParts = StringUtil.split(qualifiedTableFieldName, ".", 2);
		CrystalAssert.assertTrue(nameParts.length <= 2, "Failed Assert: nameParts.length <= 2");
		if (nameParts.length < 2)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", qualifiedTableFieldName);
		}
		return this.lookupDatabaseField(nameParts[1], nameParts[0]);
	}

	public IDatabaseField lookupDatabaseField(final String fieldName, final String tableAlias) throws DataInterfaceException
	{
		// The table is found by alias, not by database table name. A missing table or a missing
		// field both raise DatabaseFieldDoesNotExist naming the field, and query-engine errors are
		// wrapped.
		final ITable table = this.findTableByAlias(tableAlias);
		if (table == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", fieldName);
		}
		IDatabaseField field = null;
		try
		{
			field = (IDatabaseField)table.getFields().getByName(fieldName);
			if (field == null)
			{
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", fieldName);
			}
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new DataInterfaceException(qee);
		}
		return field;
	}

	public List getAllParameters(final boolean includeInputParms) throws QueryEngineException
	{
		final List parmList = new ArrayList();
		// Parameters are gathered table by table in list order, and a parameter name shared by two
		// tables appears twice.
		for (int i = 0, size = this.tables.size(); i < size; ++i)
		{
			parmList.addAll(this.tables.get(i).getParameters());
		}
		// Despite the flag's name, true restricts the result to input and inputOutput parameters;
		// false returns every direction.
		if (includeInputParms)
		{
			final Iterator iterator = parmList.iterator();
			while (iterator.hasNext())
			{
				final IParameter parm = (IParameter)iterator.next();
				if (parm.getDirection() != ParameterDirection.input && parm.getDirection() != ParameterDirection.inputOutput)
				{
					iterator.remove();
				}
			}
		}
		return parmList;
	}

	public void collectParameters(final String parameterName, final List resultVector, final boolean inputParametersOnly) throws QueryEngineException
	{
		for (int i = 0, size = this.tables.size(); i < size; ++i)
		{
			final IParameter parm = (IParameter)this.tables.get(i).getParameters().getByName(parameterName);
			if (parm != null)
			{
				// With inputParametersOnly, only direction input qualifies, unlike
				// getAllParameters, which also keeps inputOutput. Each table can contribute at
				// most one parameter, the one found by name.
				if (!inputParametersOnly || parm.getDirection() == ParameterDirection.input)
				{
					resultVector.add(parm);
				}
			}
		}
	}

	public void collectConnectionParameters(final String parameterName, final List resultVector) throws QueryEngineException
	{
		// Each distinct connection contributes its own parameter of that name, if it has one, in
		// table order.
		for (final IConnection connection : (List<IConnection>)this.getConnections())
		{
			final IParameter parm = (IParameter)connection.getParameters().findByName(parameterName);
			if (parm == null)
			{
				continue;
			}
			resultVector.add(parm);
		}
	}

	public FieldInfo getExpressionFieldInfo(final String sqlText, final Set dependentDbFieldSet) throws DataInterfaceException, QueryEngineException
	{
		// Opens any connections still needed with the current prompt mode before the expression is
		// created and parsed on the first table's connection.
		this.needConnections(false);
		final IExpressionField resultField = this.createExpressionField(sqlText, dependentDbFieldSet);
		try
		{
			resultField.parse();
		}
		catch (QueryEngineException ex)
		{
			DataInterface.logger.warn((Object)ex);
			throw new DataInterfaceException(ex);
		}
		// The type and size come from the parsed expression, not from the caller.
		final FieldInfo fieldInfo = new FieldInfo();
		fieldInfo.kind = FieldKind.calculatedKind;
		fieldInfo.valueType = resultField.getValueType();
		fieldInfo.size = resultField.getFieldSize();
		return fieldInfo;
	}

	public boolean needConnections(final boolean includeConnSucceededTables) throws DatabaseConnectionException, QueryEngineException
	{
		// Same as needConnectionsFor with every table included, not just pushed-data ones.
		return this.needConnectionsFor(includeConnSucceededTables, false);
	}

	public boolean needConnectionsFor(final boolean includeConnSucceededTables, final boolean pushedOnly) throws DatabaseConnectionException, QueryEngineException
	{
		boolean needConn = false;
		// Every table is visited, even after one connection has been opened, so all unopened
		// connections get an open attempt. The result is true when any needConnection call
		// returned true.
		for (final ITable table : this.tables)
		{
			if (pushedOnly && !this.isPushedDataSource(table))
			{
				continue;
			}
			if (DataInterface.logger.isInfoEnabled())
			{
				DataInterface.logger.info((Object)("Need Connection for this table: " + table.toString()));
			}
			if (this.needConnection(table, includeConnSucceededTables))
			{
				needConn = true;
			}
		}
		return needConn;
	}

	public void closeConnections()
	{
		// Each table's connection is wrapped and closed unless already closed. Close errors are
		// ignored, so one failing connection does not stop the rest.
		for (final ITable table : this.tables)
		{
			final IConnection connection = table.getConnection();
			final DatabaseConnection rptConnection = new DatabaseConnection(this, connection);
			if (rptConnection.isClosed())
			{
				continue;
			}
			try
			{
				rptConnection.close();
			}
			catch (DatabaseConnectionException ex)
			{}
		}
	}

	public synchronized void matchConnections() throws SaveLoadException
	{
		// matchConnections runs only while matching is off, so getMatchStrategy below always
		// yields noMatchFlags. The first failure is logged and ends the loop as SaveLoadException.
		CrystalAssert.assertTrue(!DataInterface.matchLogonInfo, "Failed Assert: !MatchLogonInfo");
		CrystalAssert.assertTrue(this.session != null);
		final List<Connection> connections = this.getConnections();
		for (final Connection connection : connections)
		{
			try
			{
				this.session.openConnection(connection, getMatchStrategy(), true);
			}
			catch (QueryEngineException qee)
			{
				DataInterface.logger.log(Level.ERROR, "Exception in DataInterface.matchConnections().", (Throwable)qee);
				throw new SaveLoadException(qee);
			}
		}
	}

	static boolean isConnectable(final ITable table)
	{
		// Only a rowset table can be unconnectable: one with no command text whose rowset is
		// already open. Every other case, including a query-engine error while checking, counts as
		// connectable.
		if (table.getTableType() != TableType.ROWSET_TABLE)
		{
			return true;
		}
		try
		{
			if (table.getCommandText().length() > 0)
			{
				return true;
			}
			final IRowset rowset = table.openRowset(null);
			if (rowset == null || rowset.getOpenState() != OpenState.OPEN)
			{
				return true;
			}
			return false;
		}
		catch (QueryEngineException ex)
		{
			return true;
		}
	}

	public boolean needConnection(final ITable table, final boolean includeConnSucceededTables) throws DatabaseConnectionException, QueryEngineException
	{
		final IConnection connection = table.getConnection();
		final DatabaseConnection rptConnection = new DatabaseConnection(this, connection);
		// An open connection or an unconnectable table needs nothing and returns false. Otherwise
		// the result is whatever open returns. With includeConnSucceededTables the open skips
		// prompting; without it the interface's prompt mode applies.
		if (rptConnection.isOpen())
		{
			return false;
		}
		if (!isConnectable(table))
		{
			return false;
		}
		boolean usedPrompt = false;
		return rptConnection.open(includeConnSucceededTables ? PromptMode.SKIP : this.getPromptMode(), false);
	}

	String getDataSourceName()
	{
		return this.dataSourceName;
	}

	public void setDataSourceName(final String name)
	{
		this.dataSourceName = name;
	}

	public IField getField(final FieldDefinition fieldDef) throws DataInterfaceException
	{
		// A database field definition returns the field it already holds. A SQL expression
		// definition gets a new expression field on each call. Any other definition type fails.
		if (fieldDef instanceof DatabaseFieldDefinition)
		{
			final IDatabaseField dbField = ((DatabaseFieldDefinition)fieldDef).getDatabaseField();
			return dbField;
		}
		if (fieldDef instanceof SQLExpressionFieldDefinition)
		{
			final SQLExpressionFieldDefinition sqlDef = (SQLExpressionFieldDefinition)fieldDef;
			final IExpressionField expressionField = this.createSqlExpressionField(sqlDef);
			return expressionField;
		}
		CrystalAssert.assertTrue(false, "UnexpectedFieldType");
		throw new DataInterfaceException(DataInterfaceResources.getFactory(), "UnexpectedFieldType");
	}

	IExpressionField findExpressionField(final String name) throws DataInterfaceException
	{
		// Searches the first table's connection only, and returns null when there are no tables.
		final IConnection connection = this.getFirstConnection();
		if (connection == null)
		{
			return null;
		}
		try
		{
			return (IExpressionField)connection.getFields().getByName(name);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new DataInterfaceException(qee);
		}
	}

	private IExpressionField createSqlExpressionField(final SQLExpressionFieldDefinition sqlDef) throws DataInterfaceException
	{
		final String fieldName = sqlDef.getName();
		final String sqlText = sqlDef.getSqlText();
		// Uses the definition's own value type and size, so the created field reports those rather
		// than the result of parsing.
		final FieldInfo fieldInfo = new FieldInfo();
		fieldInfo.kind = FieldKind.calculatedKind;
		fieldInfo.valueType = sqlDef.getValueType();
		fieldInfo.size = sqlDef.getSize();
		return this.createExpressionFieldFor(fieldName, sqlText, sqlDef.getReferencedFields(), fieldInfo);
	}

	private IExpressionField createExpressionField(final String sqlText, final Set dependentDbFieldSet) throws DataInterfaceException
	{
		// Creates a nameless expression field without preset field info; the caller parses it to
		// learn its type and size.
		return this.createExpressionFieldFor("", sqlText, dependentDbFieldSet, (FieldInfo)null);
	}

	private IExpressionField createExpressionFieldFor(final String fieldName, final String sqlText, final Set dependentDbFieldSet, FieldInfo fieldInfo)
			throws DataInterfaceException
	{
		// SQL expressions need a connection, so with no tables this throws
		// SqlExpressionsNotSupported before anything is created.
		final IConnection firstConn = this.getFirstConnection();
		if (firstConn == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "SqlExpressionsNotSupported");
		}
		if (fieldInfo == null)
		{
			fieldInfo = new FieldInfo();
			fieldInfo.kind = FieldKind.calculatedKind;
		}
		IExpressionField resultField;
		try
		{
			resultField = firstConn.createExpressionField(sqlText, fieldName, fieldInfo);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.warn((Object)qee);
			throw new DataInterfaceException(qee);
		}
		// Each dependent field definition contributes its table, and the set collapses duplicates,
		// so two fields from Orders add Orders to the expression once.
		final Set dependentTableSet = new HashSet();
		for (final DatabaseFieldDefinition defn : (Set<DatabaseFieldDefinition>)dependentDbFieldSet)
		{
			dependentTableSet.add(defn.getDatabaseField().getTable());
		}
		final ICollectionBase col = resultField.getTables();
		for (final ITable table : (Set<ITable>)dependentTableSet)
		{
			col.add(table);
		}
		return resultField;
	}

	public void getConnectionStrings(final int tableNum, final StringBuilder driver, final StringBuilder server, final StringBuilder database, final StringBuilder uid,
			final StringBuilder pwd, final StringBuilder connectionString) throws DataInterfaceException
	{
		// All six builders are emptied first, so after a bad index or a query-engine error they
		// hold no stale text.
		driver.delete(0, driver.length());
		server.delete(0, server.length());
		database.delete(0, database.length());
		uid.delete(0, uid.length());
		pwd.delete(0, pwd.length());
		connectionString.delete(0, connectionString.length());
		// Only the upper bound is checked here; a negative index fails in the list lookup instead,
		// also with IndexOutOfBoundsException.
		if (tableNum >= this.getTableCount())
		{
			throw new IndexOutOfBoundsException("Invalid table number");
		}
		final ITable table = this.getTable(tableNum);
		final IConnection connection = table.getConnection();
		final DatabaseConnection conn = new DatabaseConnection(this, connection);
		try
		{
			driver.append(conn.getConnection().getDatabaseDriverName());
			conn.getConnectionInfo(server, database, uid, pwd);
			conn.appendConnectionString(connectionString);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new DataInterfaceException(qee);
		}
	}

	public void setLogonInfo(final int tableNum, final String server, final String database, final String uid, final String pwd, final boolean promptOnFailure)
			throws DataInterfaceException
	{
		// With no tables this does nothing and does not throw, whatever tableNum is.
		if (this.getTableCount() > 0)
		{
			if (tableNum >= this.getTableCount())
			{
				throw new IndexOutOfBoundsException("Invalid table number");
			}
			final ITable table = this.getTable(tableNum);
			final IConnection connection = table.getConnection();
			final DatabaseConnection conn = new DatabaseConnection(this, connection);
			try
			{
				conn.setLogonInfo(server, database, uid, pwd, promptOnFailure);
			}
			catch (QueryEngineException qee)
			{
				DataInterface.logger.error((Object)qee);
				throw new DataInterfaceException(qee);
			}
		}
	}

	public void ensureConnectionOpen(final int tableNum, final boolean promptOnFailure) throws DatabaseConnectionException, QueryEngineException
	{
		if (tableNum >= this.getTableCount())
		{
			// The exception object is built only for its localized message in the report's locale;
			// the caller receives an IllegalArgumentException.
			final DatabaseConnectionException badParamException = new DatabaseConnectionException(DataInterfaceResources.getFactory(), "InvalidTableIndex");
			throw new IllegalArgumentException(badParamException.getLocalizedMessage(this.reportDefinition.getLocale()));
		}
		final ITable table = this.getTable(tableNum);
		// Tables that need no connection, such as an already-open command-less rowset table,
		// return without opening anything.
		if (!isConnectable(table))
		{
			return;
		}
		final IConnection connection = table.getConnection();
		final DatabaseConnection rptConnection = new DatabaseConnection(this, connection);
		rptConnection.ensureOpen(promptOnFailure);
	}

	public boolean isSaving()
	{
		return this.sessionSaver != null;
	}

	public void save(final ITslvOutputRecordArchive archive, final DirectoryEntry dir) throws SaveLoadException, ArchiveException
	{
		// A second save while one is still open fails, because the saver is set until endSave.
		CrystalAssert.assertTrue(!this.isSaving());
		CrystalAssert.assertTrue(!this.isLoading());
		if (this.sessionSaver != null)
		{
			CrystalAssert.assertTrue(false);
			throw new SaveLoadException(DataInterfaceResources.getFactory(), "ErrorSavingDatabaseInfo");
		}
		// The saver set here stays in place after save returns, so getSaveId can add field records
		// until the caller calls endSave.
		this.sessionSaver = this.session.getSaver();
		try
		{
			// The session stream is written first, then the table record, which stores the ids
			// that writeObject returned for tables and links.
			this.saveSessionData(dir);
			this.writeTables(archive);
		}
		catch (Exception e)
		{
			// On failure the saver is flushed and cleared before the wrapped exception is thrown,
			// leaving the interface ready for another save.
			this.endSave();
			throw new SaveLoadException(DataInterfaceResources.getFactory(), null, e);
		}
	}

	public int getSaveId(final IDatabaseField dbField) throws SaveLoadException, ArchiveException
	{
		// Valid only between save and endSave; outside that window saveObject fails with
		// ErrorSavingDatabaseInfo.
		return this.saveObject(dbField);
	}

	public void endSave() throws SaveLoadException, ArchiveException
	{
		try
		{
			// The finally block clears the saver even when flushing fails, so a failed flush still
			// ends the saving state.
			if (this.sessionSaver != null)
			{
				this.sessionSaver.flush();
			}
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new SaveLoadException(qee);
		}
		finally
		{
			this.sessionSaver = null;
		}
	}

	public void saveToFile(final String fullPath) throws SaveLoadException, ArchiveException
	{
		try
		{
			// Creates the file if absent, then writes the same tables and links through a separate
			// saver, so a save in progress is not disturbed.
			final File file = new File(fullPath);
			file.createNewFile();
			final ISessionSaver saver = this.session.getSaver();
			saver.setTargetName(fullPath);
			saver.writeObjects(this.getSessionObjects(), 2, 1);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new SaveLoadException(qee);
		}
		catch (IOException ie)
		{
			DataInterface.logger.error((Object)ie);
			throw new SaveLoadException(ie);
		}
	}

	public static DataInterface load(final IReportDefinition reportDefinition, final ITslvInputRecordArchive archive, final DirectoryEntry sessionDirectoryEntry)
			throws SaveLoadException, ArchiveException
	{
		// The constructor fetches or creates the shared session before loading. On success the
		// loader stays open, so the caller can use loadDatabaseField before calling endLoad.
		final DataInterface rptDataIface = new DataInterface(reportDefinition);
		rptDataIface.loadFrom(archive, sessionDirectoryEntry);
		return rptDataIface;
	}

	public boolean isLoading()
	{
		return this.sessionLoader != null;
	}

	private void loadFrom(final ITslvInputRecordArchive archive, final DirectoryEntry sessionDirectoryEntry) throws SaveLoadException, ArchiveException
	{
		CrystalAssert.assertTrue(!this.isSaving(), "Failed Assert: !isSaving ()");
		CrystalAssert.assertTrue(!this.isLoading(), "Failed Assert: !isLoading ()");
		CrystalAssert.assertTrue(this.session != null);
		if (this.sessionLoader != null)
		{
			CrystalAssert.assertTrue(false, "sessionLoader != null");
			throw new SaveLoadException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
		}
		try
		{
			// Order matters: the session stream must be open before readTables can resolve the
			// record's ids to tables and links.
			this.loadSessionData(sessionDirectoryEntry);
			this.readTables(archive);
			// With matching off, every loaded connection is reopened through the session with
			// noMatchFlags after the tables are read.
			if (!DataInterface.matchLogonInfo)
			{
				this.matchConnections();
			}
		}
		catch (SaveLoadException ex)
		{
			// Only SaveLoadException triggers this cleanup, which completes and clears the loader
			// before the exception is rethrown.
			this.endLoad();
			DataInterface.logger.error((Object)ex);
			throw ex;
		}
	}

	public IDatabaseField loadDatabaseField(final int saveId) throws SaveLoadException, ArchiveException
	{
		CrystalAssert.assertTrue(saveId != 0, "Failed Assert: saveID != 0");
		if (this.sessionLoader == null)
		{
			CrystalAssert.assertTrue(false, "sessionLoader == null");
			throw new SaveLoadException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
		}
		// Ids are the ones getSaveId returned during save, so 0 is never a valid id.
		return (IDatabaseField)this.loadObject(saveId);
	}

	public void endLoad() throws SaveLoadException, ArchiveException
	{
		try
		{
			// Completes the session load, and the finally block clears the loader even when that
			// step fails.
			if (this.sessionLoader != null)
			{
				this.sessionLoader.loadSession();
			}
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new SaveLoadException(qee);
		}
		finally
		{
			this.sessionLoader = null;
		}
	}

	public PromptMode getPromptMode()
	{
		return this.promptMode;
	}

	public void setPromptMode(final PromptMode promptMode)
	{
		this.promptMode = promptMode;
	}

	ConvertDateTimeType getDateTimeConversion()
	{
		// Falls back to NONE when there is no report definition.
		if (this.reportDefinition == null)
		{
			return ConvertDateTimeType.NONE;
		}
		return this.reportDefinition.getReportOptions().getConvertDateTimeType();
	}

	public IReportDefinition getReportDefinition()
	{
		return this.reportDefinition;
	}

	public QueryModifications getQueryModifications()
	{
		return this.queryModifications;
	}

	/**
	 * Puts newTable in the list place of the table at index and maps its alias to it. Links and
	 * field usage are left alone; the caller remaps the fields first.
	 */
	void replaceTable(final ITable newTable, final int index)
	{
		final ITable oldTable = this.tables.remove(index);
		// The key is normalised the same way insertTable stores it, so the old alias entry is
		// really removed before the new table is inserted.
		this.tablesByAlias.remove(oldTable.getAlias().toLowerCase().trim());
		this.insertTable(newTable, index);
	}

	protected void addTableToReport(final ITable table)
	{
		// An index of -1 makes insertTable append the table.
		this.insertTable(table, -1);
	}

	protected void insertTable(final ITable table, final int index)
	{
		final String alias = table.getAlias();
		// The alias must be unused; callers such as addTable make it unique first. A negative
		// index appends the table; otherwise the table is inserted at that position.
		CrystalAssert.assertTrue(this.findTableByAlias(alias) == null, "Failed Assert: lookupTableByAlias (tableAlias) == null");
		if (index < 0)
		{
			this.tables.add(table);
		}
		else
		{
			this.tables.add(index, table);
		}
		final String lookupKey = alias.toLowerCase().trim();
		this.tablesByAlias.put(lookupKey, table);
		if (DataInterface.logger.isDebugEnabled())
		{
			DataInterface.logger.debug((Object)("Table added to report (" + table.toString() + ")."));
		}
	}

	void saveSessionData(final DirectoryEntry dir) throws ArchiveException, QueryEngineException, SaveLoadException, IOException
	{
		CrystalAssert.assertTrue(this.sessionSaver != null);
		// The session saver needs an OutputStream, while the directory needs a whole stream to
		// create the document, so the session is written to a temporary file and copied in as the
		// QESession entry.
		final File tempFile = File.createTempFile("tslv", (String)null);
		try (OutputStream tempOut = new FileOutputStream(tempFile))
		{
			final Object[] objectsToSave = this.getSessionObjects();
			this.sessionSaver.setOutputStream(tempOut);
			this.sessionSaver.writeObjects(objectsToSave, 0x10001 | 0x20000, 1);
			try (InputStream tempInp = new FileInputStream(tempFile))
			{
				dir.createDocument("QESession", tempInp);
			}
		}
		finally
		{
			// The temporary file is deleted whatever happens above; a failed delete only trips an
			// assertion.
			if (!tempFile.delete())
			{
				CrystalAssert.assertTrue(false);
			}
		}
	}

	void writeTables(final ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		// Record layout that readTables reads in the same order: table count and ids, link count
		// and ids, then override flag, prefix and suffix for FROM, WHERE and ORDER BY, the session
		// key, an empty per-table parameter block, the parameter flag, and a final zero count.
		archive.startRecord(351, 1792, 4);
		archive.storeCount(this.tables.size());
		for (final ITable table : this.tables)
		{
			final int id = this.saveObject(table);
			archive.writeId(id);
		}
		archive.storeCount(this.links.size());
		for (final ILink link : this.links)
		{
			final int id = this.saveObject(link);
			archive.writeId(id);
		}
		archive.storeBoolean(this.queryModifications.overrideFrom);
		archive.storeString(this.queryModifications.fromPrefix);
		archive.storeString(this.queryModifications.fromSuffix);
		archive.storeBoolean(this.queryModifications.overrideWhere);
		archive.storeString(this.queryModifications.wherePrefix);
		archive.storeString(this.queryModifications.whereSuffix);
		archive.storeBoolean(this.queryModifications.overrideOrderBy);
		archive.storeString(this.queryModifications.orderByPrefix);
		archive.storeString(this.queryModifications.orderBySuffix);
		archive.storeString(this.sessionKey);
		// Always written empty. readTables reads this block as a table count, each table alias,
		// and a parameter count, and skips each parameter value.
		archive.storeCount(0);
		archive.storeBoolean(this.parameterFlag);
		archive.storeCount(0);
		archive.endRecord();
	}

	Object[] getSessionObjects()
	{
		// Tables come before links, the same order writeTables uses for the ids.
		final List list = new ArrayList();
		list.addAll(this.tables);
		list.addAll(this.links);
		return list.toArray();
	}

	int saveObject(final Object obj) throws SaveLoadException, ArchiveException
	{
		try
		{
			// An object must be non-null and a save must be open; otherwise this throws
			// ErrorSavingDatabaseInfo. The returned id is what the archive stores and what
			// loadObject later resolves.
			CrystalAssert.assertTrue(this.isSaving(), "Failed Assert: isSaving ()");
			if (this.sessionSaver == null || obj == null)
			{
				CrystalAssert.assertTrue(false, "Failed Assert: sessionSaver == null || obj == null");
				throw new SaveLoadException(DataInterfaceResources.getFactory(), "ErrorSavingDatabaseInfo");
			}
			return this.sessionSaver.writeObject(obj);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new SaveLoadException(qee);
		}
	}

	void loadSessionData(final DirectoryEntry sessionDirectoryEntry) throws SaveLoadException, ArchiveException
	{
		// Opening the QESession entry can fail with IOException, which becomes
		// InvalidReportFileException. A query-engine error while preparing the loader becomes
		// SaveLoadException.
		if (sessionDirectoryEntry == null)
		{
			throw new NullPointerException();
		}
		CrystalAssert.assertTrue(this.sessionLoader == null, "Failed Assert: sessionLoader == null");
		DocumentEntry sessionEntry = null;
		DocumentInputStream inp = null;
		try
		{
			sessionEntry = (DocumentEntry)sessionDirectoryEntry.getEntry("QESession");
			inp = new DocumentInputStream(sessionEntry);
		}
		catch (IOException ex)
		{
			DataInterface.logger.error((Object)ex);
			throw new InvalidReportFileException(ex);
		}
		try
		{
			this.sessionLoader = this.session.getLoader();
			this.sessionLoader.setInputStream(inp);
			this.sessionLoader.seek(1);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new SaveLoadException(qee);
		}
	}

	void readTables(final ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		archive.startRecord(351, 1792, 101);
		final ReportDocument doc = this.reportDefinition.getReportDocument();
		for (int i = 0, cnt = archive.loadCount(); i < cnt; ++i)
		{
			final int id = archive.readTag();
			CrystalAssert.assertTrue(id != 0);
			final ITable table = (ITable)this.loadObject(id);
			CrystalAssert.assertTrue(table != null);
			// Loaded tables go through insertTable, so their aliases are indexed. Loading records
			// on the document when a rowset table or a driver named crdb_query.dll is present.
			this.addTableToReport(table);
			if (table.getTableType() == TableType.ROWSET_TABLE)
			{
				doc.setMissingFeature(MissingFeatureType.commandTableFeature, true);
			}
			final IConnection connection = table.getConnection();
			if (connection != null)
			{
				try
				{
					// An error reading the driver name is ignored; the table stays loaded and only
					// the missing-feature check is skipped.
					final String dllName = connection.getDatabaseDriverName();
					if (dllName != null && dllName.equals("crdb_query.dll"))
					{
						doc.setMissingFeature(MissingFeatureType.repositoryObjectFeature, true);
					}
				}
				catch (QueryEngineException ex)
				{}
			}
		}
		int i = 0;
		for (int cnt = archive.loadCount(); i < cnt; ++i)
		{
			final int id = archive.readTag();
			CrystalAssert.assertTrue(id != 0);
			final ILink link = (ILink)this.loadObject(id);
			CrystalAssert.assertTrue(link != null);
			try
			{
				// Links go through addLink, so a repeated link in the record, or an object that is
				// not a Link, fails the whole load as SaveLoadException.
				this.addLink(link);
			}
			catch (DataInterfaceException e)
			{
				throw new SaveLoadException(e);
			}
		}
		// Each later section is read only when bytes remain, so a shorter record leaves the query
		// modifications, session key and parameter flag at their current values.
		if (archive.getRemainingRecordLength() > 0)
		{
			this.queryModifications.overrideFrom = archive.loadBoolean();
			this.queryModifications.fromPrefix = archive.loadString();
			this.queryModifications.fromSuffix = archive.loadString();
			this.queryModifications.overrideWhere = archive.loadBoolean();
			this.queryModifications.wherePrefix = archive.loadString();
			this.queryModifications.whereSuffix = archive.loadString();
			this.queryModifications.overrideOrderBy = archive.loadBoolean();
			this.queryModifications.orderByPrefix = archive.loadString();
			this.queryModifications.orderBySuffix = archive.loadString();
			if (archive.getRemainingRecordLength() > 0)
			{
				this.sessionKey = archive.loadString();
			}
		}
		if (archive.getRemainingRecordLength() > 0)
		{
			// Per-table parameter values are read and discarded: each alias is read, and each
			// value is skipped through ParameterValues.skip.
			for (int tableCount = archive.loadCount(), ii = 0; ii < tableCount; ++ii)
			{
				final String tableAlias = archive.loadString();
				for (int parmCount = archive.loadCount(), j = 0; j < parmCount; ++j)
				{
					ParameterValues.skip(archive);
				}
			}
		}
		if (archive.getRemainingRecordLength() > 0)
		{
			this.parameterFlag = archive.loadBoolean();
		}
		archive.endRecord();
	}

	Object loadObject(final int id) throws SaveLoadException, ArchiveException
	{
		try
		{
			// Ids come from the archive record, and the loader resolves each one to the object
			// written under it during save.
			CrystalAssert.assertTrue(this.isLoading(), "Failed Assert: isLoading ()");
			CrystalAssert.assertTrue(id != 0);
			if (this.sessionLoader == null)
			{
				CrystalAssert.assertTrue(false, "sessionLoader == null");
				throw new SaveLoadException(DataInterfaceResources.getFactory(), "ErrorLoadingDatabaseInfo");
			}
			return this.sessionLoader.readRecord(id);
		}
		catch (QueryEngineException qee)
		{
			DataInterface.logger.error((Object)qee);
			throw new SaveLoadException(qee);
		}
	}

	private static synchronized ISession getOrCreateSession(final int sessionToken) throws QueryEngineException
	{
		final Integer key = new Integer(sessionToken);
		// Runs under the class lock, so two threads asking for the same token get one session and
		// one cache entry.
		Object session = DataInterface.sessionCache.get(key);
		if (session == null)
		{
			session = createSession();
			DataInterface.sessionCache.put(key, session);
		}
		return (ISession)session;
	}

	private static ISession createSession() throws QueryEngineException
	{
		final ISession newSession = new Session();
		// Each session created here gets the same fixed user name string.
		newSession.setUserName("{D438F301-3448-11d6-BF2B-00609708411E}");
		return newSession;
	}

	public void compareTableFields(final ITable oldTableClone, final ITable table, final ITable.ResyncChanges changes) throws QueryEngineException,
			DataInterfaceException
	{
		final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
		final List fields = new ArrayList();
		// Only in-use fields and link endpoints of the pre-resync clone are checked, so a changed
		// column the report never uses sets no bit.
		this.hasDefinedFields(oldTableClone, true, fields);
		this.collectLinkFields(oldTableClone, fields);
		final Iterator iterator = fields.iterator();
		// The loop stops at the first change found: a missing field sets bit 0x2 and breaks, and a
		// type or size change sets bit 0x4, which ends the loop through its condition.
		while (iterator.hasNext() && changes.fieldChanges == 0)
		{
			final IDatabaseField dbField = (IDatabaseField)iterator.next();
			if (dbField == null)
			{
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
			}
			final String name = dbField.getName();
			final String qualifiedName = dbField.getFullName();
			final IDatabaseField newClonedDbField = table.getDatabaseField(name);
			if (newClonedDbField == null)
			{
				final ITable.ResyncChanges resyncChanges = changes;
				resyncChanges.fieldChanges |= 0x2;
				break;
			}
			int oldSize;
			ValueType oldDataType;
			// The old type and size come from the registered field definition when there is one,
			// otherwise from the cloned field. For example, a definition of string size 20 against
			// a new field of string size 30 sets bit 0x4.
			final DatabaseFieldDefinition dbFieldDef = fieldMgr.findDatabaseField(qualifiedName);
			if (dbFieldDef == null)
			{
				oldSize = dbField.getFieldSize();
				oldDataType = dbField.getValueType();
			}
			else
			{
				oldSize = dbFieldDef.getSize();
				oldDataType = dbFieldDef.getValueType();
			}
			if (oldDataType == newClonedDbField.getValueType() && oldSize == newClonedDbField.getFieldSize())
			{
				continue;
			}
			final ITable.ResyncChanges resyncChanges2 = changes;
			resyncChanges2.fieldChanges |= 0x4;
		}
	}

	public void removeTable(final String tableAlias, final boolean removeAnyway, final boolean doingSubReport) throws DataInterfaceException,
			QueryEngineException
	{
		// The normalised key serves both the lookup and the later alias removal. An unknown alias
		// returns quietly without changing anything.
		final String lookupKey = tableAlias.toLowerCase().trim();
		final ITable tobeDeleted = this.findTableByAlias(lookupKey);
		if (tobeDeleted == null)
		{
			return;
		}
		try
		{
			// Unless removeAnyway is set, a table whose fields the report uses is refused with
			// ErrorRemovingTable.
			if (!removeAnyway && this.isTableInUse(lookupKey, (List)null, false))
			{
				CrystalAssert.assertTrue(false, "!removeIfInUse");
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ErrorRemovingTable");
			}
			final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
			final ICollectionBase fieldsColToRemove = tobeDeleted.getFields();
			for (final IDatabaseField dbField : (Iterable<IDatabaseField>)fieldsColToRemove)
			{
				fieldMgr.unregisterDatabaseField(dbField);
			}
			for (final IDatabaseField dbField : (Iterable<IDatabaseField>)fieldsColToRemove)
			{
				fieldMgr.unregisterDatabaseField(dbField);
			}
		}
		catch (QueryEngineException ex)
		{
			DataInterface.logger.error((Object)ex);
			throw new DataInterfaceException(ex);
		}
		// Links are removed before the table leaves the list. Parameters are refreshed afterwards,
		// and subreport links are revalidated from the main report document.
		this.removeLinksForTable(tobeDeleted);
		this.tables.remove(tobeDeleted);
		this.tablesByAlias.remove(lookupKey);
		this.reportDefinition.getFieldManager().refreshParameters(false);
		this.makeSubreportLinksValid();
	}

	protected int removeTableEntry(final ITable table)
	{
		// Removes the table and its alias key without touching links or field definitions. Returns
		// the former position, or -1 when the table was not in the list; the alias key is removed
		// either way.
		final int index = this.tables.indexOf(table);
		if (index >= 0)
		{
			this.tables.remove(index);
		}
		final String lookupKey = table.getAlias().toLowerCase().trim();
		this.tablesByAlias.remove(lookupKey);
		return index;
	}

	private static String lookupOrDefault(final Map m, final String key)
	{
		// Returns the key itself when there is no map or no entry for it, so {"a":"b"} maps "a" to
		// "b" and "c" to "c".
		String result = null;
		if (m == null)
		{
			return key;
		}
		result = (String)m.get(key);
		if (result == null)
		{
			return key;
		}
		return result;
	}

	public void applyFieldMapping(final FieldMapping fieldMapping) throws QueryEngineException, FieldMappingException
	{
		if (fieldMapping == null)
		{
			return;
		}
		// Every source alias must name a table here, otherwise TableAliasNotFound is thrown before
		// any change.
		final Set aliases = fieldMapping.getSourceTableNames();
		final List sourceFields = new ArrayList();
		for (final String tableAlias : (Set<String>)aliases)
		{
			final ITable table = this.findTableByAlias(tableAlias);
			if (table == null)
			{
				throw new FieldMappingException(DataInterfaceResources.getFactory(), "TableAliasNotFound", tableAlias, (List)null);
			}
			for (final IDatabaseField field : (Iterable<IDatabaseField>)table.getFields())
			{
				sourceFields.add(field);
			}
		}
		final List mismatches = new ArrayList();
		final List mappedSources = new ArrayList();
		final List mappedTargets = new ArrayList();
		final List nonMappedTargets = new ArrayList();
		for (final IDatabaseField field2 : (List<IDatabaseField>)sourceFields)
		{
			final FieldRef sourceFieldRef = new FieldRef(field2.getFullName());
			final FieldRef targetFieldRef = fieldMapping.lookup(sourceFieldRef);
			// EMPTY means the source field has no target, so it is unregistered and its links
			// dropped. A null lookup or a target equal to the source leaves the field alone. Any
			// other target must exist and have a matching type under the non-exact rules.
			if (targetFieldRef == TargetFieldRef.EMPTY)
			{
				nonMappedTargets.add(field2);
			}
			else
			{
				if (targetFieldRef == null)
				{
					continue;
				}
				if (field2.getFullName().equals(targetFieldRef.getFullName()))
				{
					continue;
				}
				final ITable table2 = this.findTableByAlias(targetFieldRef.getTableName());
				if (table2 == null)
				{
					throw new FieldMappingException(DataInterfaceResources.getFactory(), "TableAliasNotFound", targetFieldRef.getTableName(), (List)null);
				}
				final IDatabaseField targetField = table2.getDatabaseField(targetFieldRef.getFieldName());
				if (targetField == null)
				{
					throw new FieldMappingException(DataInterfaceResources.getFactory(), "FieldNotFound", targetFieldRef.getFullName(), (List)null);
				}
				if (typesMatch(field2.getValueType(), targetField.getValueType(), false))
				{
					mappedSources.add(field2);
					mappedTargets.add(targetField);
				}
				else
				{
					mismatches.add(field2);
				}
			}
		}
		// All type mismatches are collected and reported together, before any field is remapped,
		// so a failed check leaves the report unchanged.
		if (!mismatches.isEmpty())
		{
			throw new FieldMappingException(DataInterfaceResources.getFactory(), "FieldMappingFailed", Collections.unmodifiableList((List<?>)mismatches));
		}
		try
		{
			// Any error during remapping, checked or not, becomes FieldMappingFatalError; changes
			// already made at that point are not undone.
			this.applyFieldMappings(mappedSources, mappedTargets, nonMappedTargets);
			this.removeMismatchedLinks();
		}
		catch (Throwable letfException)
		{
			throw new FieldMappingException(DataInterfaceResources.getFactory(), "FieldMappingFatalError", letfException);
		}
	}

	protected void applyFieldMappings(final List sourceList, final List targetList, final List not2Map) throws QueryEngineException
	{
		final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
		// Unmapped fields first lose their links, then their definitions. Mapped pairs then move
		// definitions and link endpoints from source to target by position in the two parallel
		// lists.
		for (final IDatabaseField dbField : (List<IDatabaseField>)not2Map)
		{
			this.replaceFieldInLinks(dbField, null, false);
			fieldMgr.unregisterDatabaseField(dbField);
		}
		final Iterator iterTarget = targetList.iterator();
		final Iterator iterSource = sourceList.iterator();
		while (iterSource.hasNext())
		{
			CrystalAssert.assertTrue(iterTarget.hasNext(), "target list shorter than source list");
			final IDatabaseField sourceDbField = (IDatabaseField)iterSource.next();
			final IDatabaseField targetDbField = (IDatabaseField)iterTarget.next();
			fieldMgr.replaceDatabaseField(sourceDbField, targetDbField, true);
			this.replaceFieldInLinks(sourceDbField, targetDbField, false);
		}
		CrystalAssert.assertTrue(!iterTarget.hasNext(), "target list longer than source list");
		// Remapping can leave a link joining a field to itself. For example, after mapping B.id to
		// A.id, the link A.id→B.id becomes A.id→A.id and is removed here.
		final List removeLinkSet = new ArrayList();
		for (final ILink link : this.links)
		{
			final IDatabaseField leftDbField = link.getLeftField();
			final IDatabaseField rightDbField = link.getRightField();
			if (leftDbField.getFullName().equals(rightDbField.getFullName()))
			{
				removeLinkSet.add(link);
			}
		}
		for (final ILink link : (List<ILink>)removeLinkSet)
		{
			this.links.remove(link);
		}
	}

	public void replaceTable(final ITable oldTable, final ITable newTable, final boolean postReplace, final boolean removeMismatchedLinks) throws QueryEngineException
	{
		final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
		int newID = 0;
		final List fieldsToRemove = new ArrayList();
		// Collects the old table's in-use fields plus its link endpoints, each once, then pairs
		// each with a same-named, type-matching field of the new table. Unmatched fields lose
		// their links and definitions; matched fields are remapped. The tables list and alias
		// index are not changed here.
		this.hasDefinedFields(oldTable, true, fieldsToRemove);
		this.collectLinkFields(oldTable, fieldsToRemove);
		final List notMatchedSource = new ArrayList();
		final List matchedSource = new ArrayList();
		final List matchedTarget = new ArrayList();
		final ICollectionBase fields = newTable.getFields();
		for (final IDatabaseField dbField : (List<IDatabaseField>)fieldsToRemove)
		{
			matchFieldInTable(dbField, fields, notMatchedSource, matchedSource, matchedTarget);
		}
		for (final IDatabaseField sourceField : (List<IDatabaseField>)notMatchedSource)
		{
			this.replaceFieldInLinks(sourceField, null, removeMismatchedLinks);
			fieldMgr.unregisterDatabaseField(sourceField);
		}
		// Runs after unmatched fields are unregistered, so subreport links that pointed at those
		// fields are revalidated before the remaining fields are remapped.
		this.makeSubreportLinksValid();
		final Iterator sourceIterator = matchedSource.iterator();
		final Iterator targetIterator = matchedTarget.iterator();
		while (sourceIterator.hasNext() && targetIterator.hasNext())
		{
			final IDatabaseField sourceDbField = (IDatabaseField)sourceIterator.next();
			final IDatabaseField targetDbField = (IDatabaseField)targetIterator.next();
			fieldMgr.replaceDatabaseField(sourceDbField, targetDbField, true);
			this.replaceFieldInLinks(sourceDbField, targetDbField, removeMismatchedLinks);
		}
	}

	void makeSubreportLinksValid()
	{
		// Subreport links belong to the main report, so a subreport document delegates to its main
		// document.
		ReportDocument doc = this.reportDefinition.getReportDocument();
		if (!doc.isRoot())
		{
			doc = doc.getMainReportDocument();
		}
		doc.makeValidSubreportLinks();
	}

	boolean isTableInUse(final String lookupKey, final List fields, final boolean retrieveFields) throws QueryEngineException
	{
		// Answers for the table under this alias: without retrieveFields, whether any of its
		// fields is in use; with it, the in-use fields are also added to the list.
		final ITable table = this.findTableByAlias(lookupKey);
		if (table == null)
		{
			return false;
		}
		this.reportDefinition.getFieldManager();
		return this.hasDefinedFields(table, retrieveFields, fields);
	}

	void collectLinkFields(final ITable table, final List fields) throws QueryEngineException
	{
		// Adds each endpoint of every link that lies in the table, with duplicates removed by full
		// name.
		for (final ILink link : this.links)
		{
			final IDatabaseField linkedDbField1 = link.getLeftField();
			final IDatabaseField linkedDbField2 = link.getRightField();
			if (table.containsField(linkedDbField1))
			{
				addUniqueField(fields, linkedDbField1);
			}
			if (table.containsField(linkedDbField2))
			{
				addUniqueField(fields, linkedDbField2);
			}
		}
	}

	static void addUniqueField(final List fields, final IDatabaseField dbField)
	{
		CrystalAssert.assertTrue(fields != null);
		CrystalAssert.assertTrue(dbField != null);
		boolean needToAdd = true;
		for (final IDatabaseField tmpField : (List<IDatabaseField>)fields)
		{
			// Duplicates are detected by full name ignoring case, so "Orders.ID" is skipped when
			// "orders.id" is already listed.
			final int ncmp = tmpField.getFullName().compareToIgnoreCase(dbField.getFullName());
			if (ncmp == 0)
			{
				needToAdd = false;
				break;
			}
		}
		if (needToAdd)
		{
			fields.add(dbField);
		}
	}

	static void matchFieldInTable(final IDatabaseField sourceField, final ICollectionBase targetTableFields, final List notMatchedSource, final List matchedSource,
			final List matchedTarget)
	{
		// The first target field with the same name ignoring case and a non-exact type match wins.
		// A same-named field with an incompatible type does not stop the search. Adding to both
		// matched lists at once keeps them parallel by position.
		for (final IDatabaseField targetField : (Iterable<IDatabaseField>)targetTableFields)
		{
			final int ncmp = sourceField.getName().compareToIgnoreCase(targetField.getName());
			if (ncmp == 0)
			{
				if (typesMatch(sourceField.getValueType(), targetField.getValueType(), false))
				{
					matchedSource.add(sourceField);
					matchedTarget.add(targetField);
					return;
				}
			}
		}
		notMatchedSource.add(sourceField);
	}

	static boolean typesMatch(final ValueType valueType1, final ValueType valueType2, final boolean exactMatch)
	{
		// Non-exact rules: memo and string match either way, a blob matches only a blob, and a
		// target memo or blob is accepted only from a memo or blob source. Everything else
		// matches: date to string is true, and int32s to memo is false.
		if (!exactMatch)
		{
			if ((valueType1 == ValueType.memoType && valueType2 == ValueType.stringType) || (valueType1 == ValueType.stringType && valueType2 == ValueType.memoType))
			{
				return true;
			}
			if ((valueType1 != ValueType.memoType && valueType1 != ValueType.blobType) && (valueType2 == ValueType.memoType || valueType2 == ValueType.blobType))
			{
				return false;
			}
			if (valueType1 == ValueType.blobType && valueType2 != ValueType.blobType)
			{
				return false;
			}
			if (valueType1 != ValueType.blobType && valueType2 == ValueType.blobType)
			{
				return false;
			}
			return true;
		}
		else
		{
			// Exact rules: identical types, memo to string in that direction only, any two numeric
			// types including currency, or date with dateTime.
			if (valueType1 == valueType2)
			{
				return true;
			}
			if (valueType1 == ValueType.memoType && valueType2 == ValueType.stringType)
			{
				return true;
			}
			if (((valueType1 == ValueType.int8sType || valueType1 == ValueType.int8uType || valueType1 == ValueType.int16sType || valueType1 == ValueType.int16uType
					|| valueType1 == ValueType.int32sType || valueType1 == ValueType.int32uType || valueType1 == ValueType.int64sType
					|| valueType1 == ValueType.int64uType || valueType1 == ValueType.currencyType || valueType1 == ValueType.decimalType || valueType1 == ValueType.numberType)
					&& (valueType2 == ValueType.int8sType || valueType2 == ValueType.int8uType || valueType2 == ValueType.int16sType || valueType2 == ValueType.int16uType
							|| valueType2 == ValueType.int32sType || valueType2 == ValueType.int32uType || valueType2 == ValueType.int64sType
							|| valueType2 == ValueType.int64uType || valueType2 == ValueType.currencyType || valueType2 == ValueType.decimalType || valueType2 == ValueType.numberType)))
			{
				return true;
			}
			if ((valueType1 == ValueType.dateType || valueType1 == ValueType.dateTimeType) && (valueType2 == ValueType.dateType || valueType2 == ValueType.dateTimeType))
			{
				return true;
			}
			return false;
		}
	}

	static boolean typesCompatible(final ValueType valueType1, final ValueType valueType2)
	{
		// Compatible means the same type among currency, string, date, time, dateTime and boolean,
		// or both in the integer/decimal/number group. Currency belongs only to the first rule, so
		// currency with decimal is false; memo with memo is also false.
		if (valueType1 == valueType2
				&& (valueType1 == ValueType.currencyType || valueType1 == ValueType.stringType || valueType1 == ValueType.dateType || valueType1 == ValueType.timeType
						|| valueType1 == ValueType.dateTimeType || valueType1 == ValueType.booleanType))
		{
			return true;
		}
		if ((valueType1 == ValueType.int8sType || valueType1 == ValueType.int8uType || valueType1 == ValueType.int16sType || valueType1 == ValueType.int16uType
				|| valueType1 == ValueType.int32sType || valueType1 == ValueType.int32uType || valueType1 == ValueType.int64sType || valueType1 == ValueType.int64uType
				|| valueType1 == ValueType.decimalType || valueType1 == ValueType.numberType)
				&& (valueType2 == ValueType.int8sType || valueType2 == ValueType.int8uType || valueType2 == ValueType.int16sType || valueType2 == ValueType.int16uType
						|| valueType2 == ValueType.int32sType || valueType2 == ValueType.int32uType || valueType2 == ValueType.int64sType
						|| valueType2 == ValueType.int64uType || valueType2 == ValueType.decimalType || valueType2 == ValueType.numberType))
		{
			return true;
		}
		return false;
	}

	void replaceFieldInLinks(final IDatabaseField oldField, final IDatabaseField newField, final boolean unmatchedLinks) throws QueryEngineException
	{
		final List removeLinkSet = new ArrayList();
		for (final ILink link : this.links)
		{
			final IDatabaseField linkedDbField1 = link.getLeftField();
			final IDatabaseField linkedDbField2 = link.getRightField();
			// Link endpoints are matched by full name ignoring case. With no new field the link is
			// dropped; otherwise the matching endpoint is replaced.
			final String linkedField1 = linkedDbField1.getFullName();
			final String linkedField2 = linkedDbField2.getFullName();
			final String oldQualifiedName = oldField.getFullName();
			if (oldQualifiedName.compareToIgnoreCase(linkedField1) == 0)
			{
				if (newField == null)
				{
					removeLinkSet.add(link);
				}
				else
				{
					link.setLeftField(newField);
				}
			}
			if (oldQualifiedName.compareToIgnoreCase(linkedField2) == 0)
			{
				if (newField == null)
				{
					removeLinkSet.add(link);
				}
				else
				{
					link.setRightField(newField);
				}
			}
			// With unmatchedLinks, any link whose endpoint types are now incompatible is dropped
			// too, even one that does not touch the old field.
			if (unmatchedLinks && !typesCompatible(link.getLeftField().getValueType(), link.getRightField().getValueType()))
			{
				removeLinkSet.add(link);
			}
		}
		// Removal is deferred until after the loop because removing from links while iterating it
		// would throw ConcurrentModificationException.
		for (final ILink link : (List<ILink>)removeLinkSet)
		{
			this.links.remove(link);
		}
	}

	void removeMismatchedLinks() throws QueryEngineException
	{
		final List removeLinkSet = new ArrayList();
		// Keeps only links whose two field types pass typesCompatible; for example, a link between
		// a string field and an int32s field is removed.
		for (final ILink link : this.links)
		{
			final IDatabaseField linkedDbField1 = link.getLeftField();
			final IDatabaseField linkedDbField2 = link.getRightField();
			if (!typesCompatible(linkedDbField1.getValueType(), linkedDbField2.getValueType()))
			{
				removeLinkSet.add(link);
			}
		}
		for (final ILink link : (List<ILink>)removeLinkSet)
		{
			this.links.remove(link);
		}
	}

	void removeLinksForTable(final ITable oldTable) throws QueryEngineException
	{
		final List removeLinkSet = new ArrayList();
		// Whether a link involves the table is decided by the link itself.
		for (final ILink link : this.links)
		{
			if (link.involvesTable(oldTable))
			{
				removeLinkSet.add(link);
			}
		}
		for (final ILink link : (List<ILink>)removeLinkSet)
		{
			this.links.remove(link);
		}
	}

	void removeLink(final ILink link) throws QueryEngineException
	{
		this.links.remove(link);
	}

	public ILink findMatchingLink(final ILink link)
	{
		for (final ILink linkIter : this.links)
		{
			try
			{
				// Compares full names case-sensitively and in the same direction on both sides. An
				// exception from any stored link skips that link, so a link whose fields cannot be
				// read never matches.
				if (linkIter.getLeftField().getFullName().equals(link.getLeftField().getFullName()))
				{
					if (linkIter.getRightField().getFullName().equals(link.getRightField().getFullName()))
					{
						return linkIter;
					}
				}
			}
			catch (Exception ex)
			{}
		}
		return null;
	}

	public boolean hasDefinedFields(final ITable table, final boolean retrieveFields, final List fields) throws QueryEngineException
	{
		final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
		CrystalAssert.assertTrue(fieldMgr != null);
		if (retrieveFields)
		{
			CrystalAssert.assertTrue(fields != null);
		}
		// Fields are looked up in the field manager by full name, and only definitions the report
		// uses count. The list receives the definition's database field, not the table's own field
		// object.
		final ICollectionBase tableFieldCol = table.getFields();
		for (int i = 0; i < tableFieldCol.size(); ++i)
		{
			final IDatabaseField dbField = (IDatabaseField)tableFieldCol.get(i);
			final String qualifiedName = dbField.getFullName();
			final DatabaseFieldDefinition fd = fieldMgr.findDatabaseField(qualifiedName);
			if (fd == null)
			{
				continue;
			}
			if (!this.reportDefinition.isFieldInUse(fd))
			{
				continue;
			}
			if (!retrieveFields)
			{
				return true;
			}
			fields.add(fd.getDatabaseField());
		}
		// With retrieveFields, the result is whether the list is non-empty afterwards, which
		// includes entries the caller added beforehand.
		return retrieveFields ? (fields.size() > 0) : false;
	}

	void replaceTableWithValues(final ITable oldTable, ITable newTable, final boolean propagate, final boolean makeCopy,
			final com.jalrolor.reports.queryengine.collections.ParameterValues paramValues) throws QueryEngineException, DataInterfaceException
	{
		if (oldTable == null || newTable == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		String tableAlias = oldTable.getAlias();
		oldTable.getQualifiedName();
		// With makeCopy the interface keeps a clone, so the caller's table object is neither
		// renamed nor inserted.
		if (makeCopy)
		{
			try
			{
				newTable = (ITable)newTable.clone();
			}
			catch (CloneNotSupportedException e)
			{
				DataInterface.logger.error((Object)e);
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
			if (newTable == null)
			{
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
			}
		}
		// The new table takes the old alias so the report's field names stay valid.
		try
		{
			newTable.setAlias(tableAlias);
		}
		catch (QueryEngineException ex)
		{
			// If the new table rejects the alias, the table's sanitized form of it is used. The
			// old table is renamed to that form first, and if that fails, to a numbered unique
			// alias such as "Orders_1".
			String newAlias = newTable.sanitizeName(tableAlias);
			if (newAlias != null && newAlias.length() != 0)
			{
				try
				{
					this.renameTable(tableAlias, newAlias);
				}
				catch (QueryEngineException ex2)
				{
					newAlias = this.makeUniqueAlias(newAlias);
					if (newAlias == null || newAlias.length() == 0)
					{
						throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
					}
					this.renameTable(tableAlias, newAlias);
				}
				newTable.setAlias(newAlias);
				tableAlias = newAlias;
			}
			else
			{
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
			}
		}
		// Resyncing with the given values brings the new table's fields up to date before the old
		// fields are matched against them.
		newTable.resync(paramValues);
		// Moves the report's fields and links to the new table's fields and drops links whose
		// types became incompatible. The tables list is updated below.
		this.replaceTable(oldTable, newTable, false, true);
		// The old table is still listed under the alias; its position is kept so the new table
		// takes the same slot, or is appended when the alias was not found.
		final ITable existingTable = this.findTableByAlias(tableAlias);
		int nPosition = -1;
		if (existingTable != null)
		{
			final String lookupKey = tableAlias.toLowerCase().trim();
			nPosition = this.tables.indexOf(existingTable);
			if (nPosition >= 0)
			{
				this.tables.remove(nPosition);
			}
			this.tablesByAlias.remove(lookupKey);
		}
		// addTable is given the old position, no copy, and no viewer step, so no connection is
		// opened and no second resync happens. It then refreshes the field manager's parameters.
		this.addTable(newTable, false, true, nPosition, paramValues, false);
		if (propagate)
		{
			this.propagateTableChange(oldTable, newTable, propagate, makeCopy);
		}
	}

	/**
	 * A plain value holder. setTableLocation passes the map's keys to addTableParameters, and
	 * buildParameterValues matches them to table parameters by name.
	 */
	public static class TableParameter
	{
		private String name;
		private String valueString;
		private ValueType valueType;
		boolean inFlag;
		boolean outFlag;
		boolean defaultFlag;
		CrystalValue value;

		public TableParameter(final String name, final String valueString, final ValueType valueType, final boolean inFlag, final boolean outFlag,
				final boolean defaultFlag, final CrystalValue value)
		{
			this.name = name;
			this.valueString = valueString;
			this.valueType = valueType;
			this.inFlag = inFlag;
			this.outFlag = outFlag;
			this.defaultFlag = defaultFlag;
			this.value = value;
		}

		public CrystalValue getValue()
		{
			return this.value;
		}

		public String getValueString()
		{
			return this.valueString;
		}

		public String getName()
		{
			return this.name;
		}

		public boolean getOutFlag()
		{
			return this.outFlag;
		}

		public boolean getInFlag()
		{
			return this.inFlag;
		}

		public boolean getDefaultFlag()
		{
			return this.defaultFlag;
		}

		public ValueType getValueType()
		{
			return this.valueType;
		}
	}

	public static void addTableParameters(final ITable table, final Set tableParameters) throws QueryEngineException
	{
		if (table == null)
		{
			throw new IllegalArgumentException();
		}
		if (tableParameters != null)
		{
			// Every parameter is added with input direction. The in, out and default flags are
			// passed in that order as addParameter's three boolean arguments.
			for (final TableParameter tableParameterStruct : (Set<TableParameter>)tableParameters)
			{
				final String parameterName = tableParameterStruct.getName();
				final String parameterValueStr = tableParameterStruct.getValueString();
				final FieldInfo fieldInfo = new FieldInfo();
				fieldInfo.kind = FieldKind.parameterKind;
				fieldInfo.valueType = tableParameterStruct.getValueType();
				final boolean useDftValue = tableParameterStruct.getInFlag();
				final boolean hasDftValue = tableParameterStruct.getOutFlag();
				final boolean formalParm = tableParameterStruct.getDefaultFlag();
				table.addParameter(parameterName, parameterValueStr, ParameterDirection.input, fieldInfo, useDftValue, hasDftValue, formalParm, tableParameterStruct.getValue());
			}
		}
	}

	public static com.jalrolor.reports.queryengine.collections.ParameterValues buildParameterValues(final ITable table, final Map tableParameterMap)
			throws QueryEngineException
	{
		// Returns an empty collection when the map is null. Keys are TableParameter objects and
		// values are lists of CrystalValue.
		final com.jalrolor.reports.queryengine.collections.ParameterValues paramValues = new com.jalrolor.reports.queryengine.collections.ParameterValues();
		if (tableParameterMap != null)
		{
			final ICollectionBase tableParamCol = table.getParameters();
			for (final IParameter tableParm : (Iterable<IParameter>)tableParamCol)
			{
				// Only input-direction table parameters are filled, and each is matched to the
				// first map key whose name equals it ignoring case.
				if (tableParm.getDirection() != ParameterDirection.input)
				{
					continue;
				}
				List paramVals = null;
				final Set mapKeySet = tableParameterMap.keySet();
				for (final TableParameter key : (Set<TableParameter>)mapKeySet)
				{
					if (key.getName().equalsIgnoreCase(tableParm.getName()))
					{
						paramVals = (List)tableParameterMap.get(key);
						break;
					}
				}
				if (paramVals == null)
				{
					continue;
				}
				final IParameterValue paramValue = table.getConnection().getSession().getParameterValue();
				paramValue.setParameter(tableParm);
				// The first value in the list is used; an empty list falls back to the parameter's
				// default value. A parameter with no map entry is left out.
				if (paramVals.size() > 0)
				{
					paramValue.setValue((CrystalValue)paramVals.get(0));
				}
				else
				{
					paramValue.setValue(tableParm.getDefaultValue());
				}
				paramValues.add(paramValue);
			}
		}
		return paramValues;
	}

	public void setTableLocation(final String tableAlias, final String tableName, final Map parameterMap, final String sqlText,
			final DatabaseConnection dbConnection) throws QueryEngineException, DatabaseConnectionException, DataInterfaceException
	{
		if (DataInterface.logger.isInfoEnabled())
		{
			DataInterface.logger.info((Object)("SetTableLocation - from origAlias " + tableAlias + "to newTable " + tableName));
		}
		// The target connection is opened without prompting before any table lookup, because
		// lookups and command tables need it.
		dbConnection.open(PromptMode.SKIP, false);
		final ITable tobeReplaced = this.findTableByAlias(tableAlias);
		ITable newTable = null;
		// Non-empty SQL text creates a command table named after tableName, with its parameters
		// declared from the map's keys.
		if (sqlText != null && sqlText.length() > 0)
		{
			if (DataInterface.logger.isInfoEnabled())
			{
				DataInterface.logger.info((Object)"SetTableLocation - creating a new command table");
			}
			newTable = dbConnection.getConnection().createTable(tableName, "", tableName, tableName, TableType.ROWSET_TABLE, false);
			newTable.setCommandText(sqlText);
			addTableParameters(newTable, parameterMap.keySet());
		}
		else
		{
			// A given tableName is looked up alone, and if it is not found the method throws. Only
			// without a tableName are the old table's qualified name, plain name and alias tried
			// in turn.
			if (tableName != null && tableName.length() > 0)
			{
				if (DataInterface.logger.isInfoEnabled())
				{
					DataInterface.logger.info((Object)("SetTableLocation - 1> lookupTableByName: supplied newTableName " + tableName));
				}
				newTable = dbConnection.getTable(tableName);
			}
			else if (newTable == null)
			{
				newTable = dbConnection.getTable(tobeReplaced.getQualifiedName());
				if (DataInterface.logger.isInfoEnabled())
				{
					DataInterface.logger.info((Object)("SetTableLocation - 2> lookupTableByName: oldTable's qualifiedName " + tobeReplaced.getQualifiedName()));
				}
				if (newTable == null)
				{
					newTable = dbConnection.getTable(tobeReplaced.getTableName());
					if (DataInterface.logger.isInfoEnabled())
					{
						DataInterface.logger.info((Object)("SetTableLocation - 3> lookupTableByName: oldTable's Name " + tobeReplaced.getTableName()));
					}
					if (newTable == null)
					{
						if (DataInterface.logger.isInfoEnabled())
						{
							DataInterface.logger.info((Object)("SetTableLocation - 4> lookupTableByName: oldTable's Alias " + tobeReplaced.getAlias()));
						}
						newTable = dbConnection.getTable(tobeReplaced.getAlias());
					}
				}
			}
			if (newTable == null)
			{
				String noTableName = null;
				if (tableName != null && tableName.length() > 0)
				{
					noTableName = tableName;
				}
				else if (tobeReplaced != null)
				{
					noTableName = tobeReplaced.getTableName();
				}
				if (DataInterface.logger.isInfoEnabled())
				{
					if (tableName != null)
					{
						DataInterface.logger.info((Object)("Tried to use the new TableName: " + tableName));
					}
					else if (tobeReplaced != null)
					{
						DataInterface.logger.info((Object)("Tried to use existing qualified Table Name: " + tobeReplaced.getQualifiedName()));
						DataInterface.logger.info((Object)("Tried to use existing Table Name: " + tobeReplaced.getTableName()));
						DataInterface.logger.info((Object)("Tried to use existing alias Table Name: " + tobeReplaced.getAlias()));
					}
					DataInterface.logger.info((Object)"Below are the tables from the dbConnection that we are trying to match");
					final IConnection dbConn = dbConnection.getConnection();
					if (dbConn != null)
					{
						final ITables dbTables = dbConn.getTables();
						if (dbTables != null)
						{
							for (int i = 0; i < dbTables.size(); ++i)
							{
								final ITable tblArray = (ITable)dbTables.get(i);
								if (tblArray != null)
								{
									DataInterface.logger.info((Object)tblArray.toString());
								}
							}
						}
					}
				}
				// Before this failure, and only with INFO logging on, the names tried and every
				// table the connection knows are logged.
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseTableDoesNotExist", noTableName);
			}
		}
		final com.jalrolor.reports.queryengine.collections.ParameterValues paramValues = buildParameterValues(newTable, parameterMap);
		// The new table is copied into place under the old alias and is not propagated to
		// subreports.
		this.replaceTableWithValues(tobeReplaced, newTable, false, true, paramValues);
	}

	public IParameterValue createParameterValue(final ParameterFieldDefinition paramFieldDef, final CrystalValue value) throws DataInterfaceException
	{
		try
		{
			// Only database parameters can get a query-engine value; any other kind fails with
			// QEParameterFieldDoesNotExist.
			if (!paramFieldDef.isDatabaseParameter())
			{
				CrystalAssert.assertTrue(false, "Attempting to create QEParameter value for non-database parameters.");
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "QEParameterFieldDoesNotExist");
			}
			final List value2 = new ArrayList();
			// Table parameters are searched among input-direction table parameters, and connection
			// parameters among each connection's parameters. Any other parameter type finds
			// nothing and fails.
			if (paramFieldDef.getParameterType() == ParameterType.DB_TABLE)
			{
				this.collectParameters(paramFieldDef.getName(), value2, true);
			}
			else if (paramFieldDef.getParameterType() == ParameterType.DB_CONNECTION)
			{
				this.collectConnectionParameters(paramFieldDef.getName(), value2);
			}
			if (value2.size() == 0)
			{
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "QEParameterFieldDoesNotExist");
			}
			// The first parameter found is used. A null value means the parameter's default value.
			final IParameter parm = (IParameter)value2.get(0);
			final IParameterValue paramValue = this.session.getParameterValue();
			paramValue.setParameter(parm);
			if (value != null)
			{
				paramValue.setValue(value);
			}
			else
			{
				paramValue.setValue(parm.getDefaultValue());
			}
			return paramValue;
		}
		catch (QueryEngineException qee)
		{
			throw new DataInterfaceException(qee);
		}
	}

	void setTableLocationWithConnection(final String tableAlias, final String tableName, final Map parameterVector, final String className, final String sqlText,
			final String dllName) throws QueryEngineException, DataInterfaceException
	{
		final ITable tobeReplaced = this.findTableByAlias(tableAlias);
		if (tobeReplaced == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		IConnection connection = null;
		// An empty class name keeps the old table's connection. Otherwise a new session connection
		// gets the class name as server name and the given driver, falling back to the old table's
		// driver when none is given.
		if (className.length() == 0)
		{
			connection = tobeReplaced.getConnection();
		}
		else
		{
			connection = this.session.getConnection();
			connection.setServerName(className);
			String databaseDriverName2Use = null;
			if (dllName != null)
			{
				databaseDriverName2Use = dllName;
			}
			if (databaseDriverName2Use == null || databaseDriverName2Use.length() == 0)
			{
				databaseDriverName2Use = tobeReplaced.getConnection().getDatabaseDriverName();
			}
			connection.changeDatabaseDriver(databaseDriverName2Use);
		}
		final DatabaseConnection dbConnection = new DatabaseConnection(this, connection);
		this.setTableLocation(tableAlias, tableName, parameterVector, sqlText, dbConnection);
	}

	void renameTable(final String oldAlias, final String newAlias) throws QueryEngineException, DataInterfaceException
	{
		// An identical alias is a no-op. A case-only change such as "orders" to "Orders" skips the
		// conflict check because both normalise to the same key.
		if (newAlias.compareTo(oldAlias) == 0)
		{
			return;
		}
		final ITable tobeRenamed = this.findTableByAlias(oldAlias);
		if (tobeRenamed == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		final String oldAlias2 = oldAlias.toLowerCase().trim();
		final String newAlias2 = newAlias.toLowerCase().trim();
		// Renaming onto an alias another table already uses fails with ProgrammingError.
		if (newAlias2.compareTo(oldAlias2) != 0 && this.findTableByAlias(newAlias) != null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		tobeRenamed.setAlias(newAlias);
		this.tablesByAlias.remove(oldAlias2);
		this.tablesByAlias.put(newAlias2, tobeRenamed);
		// Database field definitions are renamed from the old alias to the new one so report
		// fields keep pointing at the table.
		this.reportDefinition.getFieldManager().renameField(oldAlias, newAlias, FieldDefinitionType.DATABASE_TYPE);
	}

	String makeUniqueAlias(final String prefix)
	{
		// Tries prefix_1, prefix_2 and so on, returning the first unused one: with "Orders_1"
		// taken, "Orders" becomes "Orders_2".
		int nIndex = 1;
		while (true)
		{
			final String suffix = Integer.toString(nIndex++);
			final String newAlias = prefix + "_" + suffix;
			final ITable existingTable = this.findTableByAlias(newAlias);
			if (existingTable == null)
			{
				return newAlias;
			}
		}
	}

	void addTable(final ITable table, final boolean makeCopy, final boolean preserveLinks, final int index,
			final com.jalrolor.reports.queryengine.collections.ParameterValues paramValues, final boolean doAddToViewer)
			throws QueryEngineException, DatabaseConnectionException, DataInterfaceException
	{
		if (table == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		boolean promptMode = false;
		if (doAddToViewer)
		{
			// Passes false as includeConnSucceededTables, so opening uses the interface's prompt
			// mode.
			this.needConnection(table, promptMode);
		}
		ITable newTable = table;
		if (makeCopy)
		{
			try
			{
				newTable = (ITable)table.clone();
			}
			catch (CloneNotSupportedException e)
			{
				DataInterface.logger.error((Object)e);
				throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
			}
			if (newTable == null)
			{
				throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
			}
		}
		CrystalAssert.assertTrue(newTable != null);
		final String nextAlias = newTable.getAlias();
		final ITable conflictTable = this.findTableByAlias(nextAlias);
		// A clashing alias is replaced with a numbered unique alias before insertion, so the alias
		// index never holds two tables under one key.
		if (conflictTable != null)
		{
			final String uniqueAlias = this.makeUniqueAlias(nextAlias);
			newTable.setAlias(uniqueAlias);
		}
		this.insertTable(newTable, index);
		// Parameters are refreshed after insertion so the field manager sees the new table's
		// parameters. Only with doAddToViewer is the table also resynced.
		this.refreshFieldManager();
		if (doAddToViewer)
		{
			newTable.resync(paramValues);
		}
	}

	void addTableClone(final ITable table) throws QueryEngineException, DatabaseConnectionException, DataInterfaceException
	{
		// Adds a copy at the end, opening its connection first and resyncing it with no parameter
		// values.
		this.addTable(table, true, true, -1, null, true);
	}

	void propagateTableChange(final ITable oldTable, final ITable newTable, final boolean propagate, final boolean makeCopy) throws QueryEngineException,
			DataInterfaceException
	{
		if (oldTable == null || newTable == null)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		// Subreports find their copy by the old table's connection, qualified name and alias, so
		// these are read before anything changes.
		final String tableAlias = oldTable.getAlias();
		final String qualifiedName = oldTable.getQualifiedName();
		final IConnection oldConnection = oldTable.getConnection();
		for (int rptCnt = this.reportDefinition.getSubreportCount(), i = 0; i < rptCnt; ++i)
		{
			// Each subreport's DataInterface replaces its matching table and, with propagate,
			// passes the change on to its own subreports.
			this.reportDefinition.getSubreport(i).getSubreportDefinition().getDataInterface().replaceMatchingTable(oldConnection, qualifiedName, tableAlias, newTable, propagate,
					makeCopy);
		}
	}

	void refreshFieldManager()
	{
		final IFieldManager fieldMgr = this.reportDefinition.getFieldManager();
		if (fieldMgr == null)
		{
			// A missing field manager only trips the assertion; the method then returns without
			// refreshing.
			CrystalAssert.assertTrue(false, "fieldMgr == null");
			return;
		}
		fieldMgr.refreshParameters(false);
	}

	void replaceMatchingTable(final IConnection connection, final String qualifiedTableName, final String tableAlias, final ITable table, final boolean propagate,
			final boolean makeCopy) throws QueryEngineException, DataInterfaceException
	{
		if (connection == null || qualifiedTableName.length() == 0)
		{
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "ProgrammingError");
		}
		// This is the live read-only view. replaceTableWithValues changes the tables list, so the
		// loop must stop right after the first replacement.
		final List<ITable> tablesToReplace = this.getTables(false);
		for (final ITable tobeReplaced : tablesToReplace)
		{
			if (!((Connection)tobeReplaced.getConnection()).matchesConnection(connection, false))
			{
				continue;
			}
			final String currentTableName = tobeReplaced.getQualifiedName();
			CrystalAssert.assertTrue(currentTableName.length() > 0, "Failed Assert: currentTableName.length() > 0");
			final String currentAliasName = tobeReplaced.getAlias();
			CrystalAssert.assertTrue(currentAliasName.length() > 0, "Failed Assert: currentAliasName.length() > 0");
			// A table matches only when its connection matches and both the qualified name and the
			// alias are equal ignoring case.
			if (currentTableName.compareToIgnoreCase(qualifiedTableName) == 0 && currentAliasName.compareToIgnoreCase(tableAlias) == 0)
			{
				this.replaceTableWithValues(tobeReplaced, table, propagate, makeCopy, null);
				break;
			}
		}
	}

	public void applyParameterValues(final ICollectionBase parameterValues) throws DataInterfaceException
	{
		try
		{
			final com.jalrolor.reports.queryengine.collections.ParameterValues locParamValues = new com.jalrolor.reports.queryengine.collections.ParameterValues();
			// Each connection receives only the values whose names match its own parameters, and
			// connections without parameters are skipped. The same collection is cleared and
			// refilled for each connection.
			for (final IConnection connection : (List<IConnection>)this.getConnections())
			{
				locParamValues.clear();
				final Parameters parms = connection.getParameters();
				if (parms.size() == 0)
				{
					continue;
				}
				for (final IParameter parm : (Iterable<IParameter>)parms)
				{
					final IParameterValue parmValue = (IParameterValue)parameterValues.getByName(parm.getName());
					if (parmValue == null)
					{
						continue;
					}
					locParamValues.add(parmValue);
				}
				connection.applyParameterValues(locParamValues);
			}
		}
		catch (QueryEngineException qee)
		{
			throw new DataInterfaceException(qee);
		}
	}

	public IDatabaseField findDatabaseField(final String tableQualifiedName, final String fieldQualifiedName) throws CrystalException
	{
		// The table is looked up by alias, although the parameter is called a qualified name. A
		// missing table or field raises DatabaseTableDoesNotExist or DatabaseFieldDoesNotExist
		// with that name.
		final ITable table = this.findTableByAlias(tableQualifiedName);
		if (table == null)
		{
			final String[] args = { tableQualifiedName };
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseTableDoesNotExist", args);
		}
		final IDatabaseField result = table.getDatabaseField(fieldQualifiedName);
		if (result == null)
		{
			final String[] argas = { fieldQualifiedName };
			throw new DataInterfaceException(DataInterfaceResources.getFactory(), "DatabaseFieldDoesNotExist", argas);
		}
		return result;
	}

	public List getLinksBetween(final String sourceAlias, final String destinationAlias) throws QueryEngineException
	{
		final List rtnList = new ArrayList();
		final Iterator iterator = this.links.iterator();
		while (iterator.hasNext())
		{
			final ILink link = (Link)iterator.next();
			final IDatabaseField fromField = link.getLeftField();
			final IDatabaseField toField = link.getRightField();
			// Direction matters: only links from a field of sourceAlias to a field of
			// destinationAlias count, with aliases compared ignoring case.
			if (fromField.getTable().getAlias().equalsIgnoreCase(sourceAlias) && toField.getTable().getAlias().equalsIgnoreCase(destinationAlias))
			{
				rtnList.add(link);
			}
		}
		return rtnList;
	}

	List getLinksForTable(final ITable table) throws QueryEngineException
	{
		final List result = new ArrayList();
		// A null table gives an empty list rather than an error.
		if (table == null)
		{
			return result;
		}
		for (final ILink link : this.links)
		{
			if (link.involvesTable(table))
			{
				result.add(link);
			}
		}
		return result;
	}

	public String getSessionKey()
	{
		return this.sessionKey;
	}

	public void setSessionKey(final String key)
	{
		this.sessionKey = key;
	}

	public void setParameterFlag(final boolean flag)
	{
		this.parameterFlag = flag;
	}

	public boolean getParameterFlag()
	{
		return this.parameterFlag;
	}
}
