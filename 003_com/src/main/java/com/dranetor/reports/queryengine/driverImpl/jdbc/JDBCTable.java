package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.ITableAdvanced;
import com.torvevia.reports.jdbinterface.common.JDBUtils;
import com.torvevia.reports.jdbinterface.common.JoinType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ResultSetReader;
import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableIndex;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * JDBC implementation of a table: reads fields, indexes, foreign keys and stored procedure
 * parameters through DatabaseMetaData. SQLExceptions become DBException, except where index data
 * is treated as optional.
 */
public class JDBCTable implements ITableAdvanced, IParameters
{
	/**
	 * query that will be executed to determine the target of synonyms
	 */
	private static final String SYNONYM_QUERY = "SELECT table_owner, table_name FROM \"PUBLIC\".\"ALL_SYNONYMS\" WHERE ";
	private JDBCConnection connection = null;
	private TableInfo tableInfo = null;
	private ArrayList<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
	/**
	 * Maps JDBC table type names to table types.
	 */
	static public Map<String, TableType> TableTypeNameMap = new TreeMap<String, TableType>();
	static
	{
		// Keys are JDBC TABLE_TYPE names, matched case-sensitively. Several view variants all map
		// to view.
		TableTypeNameMap.put("TABLE", TableType.baseTable);
		TableTypeNameMap.put("VIEW", TableType.view);
		TableTypeNameMap.put("HIERARCHY VIEW", TableType.view);
		TableTypeNameMap.put("JOIN VIEW", TableType.view);
		TableTypeNameMap.put("CALC VIEW", TableType.view);
		TableTypeNameMap.put("COLUMN VIEW", TableType.view);
		TableTypeNameMap.put("OLAP VIEW", TableType.view); 

		TableTypeNameMap.put("SYSTEM TABLE", TableType.systemTable);
		TableTypeNameMap.put("ALIAS", TableType.alias);
		TableTypeNameMap.put("SYNONYM", TableType.synonym);
	}
	static public final boolean isLinkable = true;

	public JDBCTable(JDBCConnection connection, TableInfo tableInfo)
	{
		super();
		this.connection = connection;
		this.tableInfo = tableInfo;
	}

	public TableInfo getInfo()
	{
		return this.tableInfo;
	}

	public void setInfo(TableInfo i_m_Info)
	{
		tableInfo = i_m_Info;
	}

	/**
	 * Get the types of table that we're interested in here.
	 	* @param fetchTableOptions the kinds of tables to include
	 	* @return an array of strings, used by IDMD.getTables
	 	*/
	public static String[] FetchTableTypesArray(FetchTableOptions fetchTableOptions)
	{
		// Order is fixed, and no options selected yields an empty array.
		java.util.List	types = new ArrayList();

		if (fetchTableOptions.includeBaseTables)
			types.add("TABLE");
		if (fetchTableOptions.includeViews)
			types.add("VIEW");
		if (fetchTableOptions.includeSystemTables)
			types.add("SYSTEM TABLE");
		if (fetchTableOptions.includeAliases)
			types.add("ALIAS");
		if (fetchTableOptions.includeSynonyms)
			types.add("SYNONYM");

		return (String[])types.toArray(new String[] {});
	}

	public List<TableIndex> GetIndexes() throws DBException
	{
		List indexList = new ArrayList();
		// Get the DatabaseMetaData interface.
		try
		{
			// A null metadata object gives null rather than an empty list. A table with no usable
			// name gives an empty list.
			DatabaseMetaData dbInfo = connection.GetDatabaseMetaData();
			ServerDriverType	serverDriverType = this.connection.GetVendorJDBCDriverType();
			if (dbInfo == null)
				return null;
			JDBCTableNameParts parts = getTableNameParts();
			if(parts == null)
				return indexList;
			boolean foundPrimary = false;
			try {
				ResultSet rs = null;
				if (serverDriverType.isOracle())
				{
					// For ORACLE, don't try to fetch synonym indexes.
					if(tableInfo.m_Type != TableType.synonym)
					{
						try
						{
							rs = dbInfo.getIndexInfo(parts.getCatalogName(), parts.getSchemaName(),
																		   parts.getTableName(), false, true);
						} 
						catch (SQLException e) 
						{
							// Retry with the table name quoted.
							try 
							{
								rs = dbInfo.getIndexInfo(parts.getCatalogName(), parts.getSchemaName(),
								this.connection.getIdentifierQuote() + parts.getTableName() + this.connection.getIdentifierQuote(), 
									false, true);
							} 
							catch(SQLException se) 
							{
								if(se.getErrorCode() != 1031)
								{
									throw se;
								}
								if(parts.getCatalogName() != null || parts.getSchemaName() != null || se.getErrorCode() == 1702)
								{
									// Ignore.
								}
								else if(se.getErrorCode() == 942)
								{
									// Ignore.
								}
								else
								{
									throw se;
								}
							}
						}
					}
				}
				else
				{
					rs = dbInfo.getIndexInfo(parts.getCatalogName(), parts.getSchemaName(),
							parts.getTableName(), false, true);
				}
				TableIndex tableIndex = null;
				if (rs != null)
				{
					while (rs.next())
					{
						String  fieldName = null;
						// getIndexInfo rows use the standard JDBC layout: 4 NON_UNIQUE, 6
						// INDEX_NAME, 7 TYPE, 8 ORDINAL_POSITION, 9 COLUMN_NAME. Uniqueness is the
						// inverse of NON_UNIQUE.
						boolean unique = !rs.getBoolean(4);
						String  name   = rs.getString(6);
						if (name != null && name.length() > 0)
						{
							int indexType = rs.getShort(7);
							short ordinalPosition = rs.getShort(8);
							fieldName = rs.getString(9);
							// Statistic rows describe the table rather than an index and carry no
							// index name to group by, so they are skipped.
							if (indexType != DatabaseMetaData.tableIndexStatistic)
							{
								// Rows arrive grouped by index, so ORDINAL_POSITION 1 starts a new
								// TableIndex and later positions add to the current one. An index
								// over columns A and B gives rows with positions 1 and 2, which
								// become one entry with field names [A, B].
								if (tableIndex == null || ordinalPosition <=1 )
								{
									boolean primaryKey = false;
									// A primary key is recognised only by an index name starting
									// with "primary", in any case. Setting foundPrimary here skips
									// the getPrimaryKeys pass below.
									if (name != null && name.toLowerCase().startsWith("primary"))
									{
										primaryKey = true;
										foundPrimary = true;
									}
									tableIndex = new TableIndex();
									tableIndex.fieldNames = new ArrayList();
									tableIndex.name       = name;
									tableIndex.isPrimaryKey = primaryKey;
									tableIndex.hasUniqueValues = unique;
									if (fieldName != null && fieldName.length() > 0)
										((ArrayList) tableIndex.fieldNames).add(fieldName);
									indexList.add(tableIndex);
								}
								else
								{
									if (fieldName != null && fieldName.length() > 0)
										((ArrayList) tableIndex.fieldNames).add(fieldName);
								}
							}
						}
					}
					// Index metadata is optional. Any SQLException from here on leaves indexList
					// with whatever was read so far.
					rs.close();
				}
			}
			catch (SQLException e1)
			{
				// Since this is not critical data, just swallow the exception
			}
			// If there are no primary key indexes, then check the key reference.
			if (!foundPrimary)
			{
				try
				{
					// Get the primary key fields
					ResultSet rs = dbInfo.getPrimaryKeys(parts.getCatalogName(), parts.getSchemaName(), parts.getTableName());
					TableIndex tableIndex = null;
					while (rs.next())
					{
						String fieldName = rs.getString(4);
						String name = rs.getString(6);
						if (tableIndex != null)
						{
							if (fieldName != null && fieldName.length() > 0)
								((ArrayList) tableIndex.fieldNames).add(fieldName);
						}
						else
						{
							// A key with no name is filed under "PrimaryKey".
							if (name == null || name.length() == 0)
								name = "PrimaryKey";
							boolean foundSame = false;
							Iterator indexIterator = indexList.iterator();
							while (indexIterator.hasNext() && !foundSame)
							{
								TableIndex thisTableIndex = (TableIndex) indexIterator.next();
								if (thisTableIndex != null)
								{
									if (thisTableIndex.name.equals(name))
									{
										foundSame = true;
									}
								}
								else
								{
									CrystalAssert.ASSERT(false);
								}
							}
							// If an index of the same name was already collected, tableIndex stays
							// null. Every later row then repeats this lookup and adds nothing, so
							// no duplicate entry is made.
							if (!foundSame)
							{
								tableIndex                 = new TableIndex();
								tableIndex.fieldNames      = new ArrayList();
								tableIndex.name            = name;
								tableIndex.isPrimaryKey    = true;
								tableIndex.hasUniqueValues = true;
								if (fieldName != null && fieldName.length() > 0)
									((ArrayList) tableIndex.fieldNames).add(fieldName);
								indexList.add(tableIndex);
							}
						}
					}
					rs.close();
				}
				catch (SQLException e1)
				{
					// Not critical data; ignore.
				}
			}
			// Metadata calls may open a transaction on drivers that are not in auto-commit, so it
			// is closed here before returning.
			this.connection.commitIfNeeded();
		}
		catch (SQLException sqlException)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
					"UnknownDatabaseConnectorError", sqlException);
		}
		return indexList;
	}

	public List<TableForeignKey> GetForeignKeys(ITable parentTable) throws DBException
	{
		try
		{
			// Get the DatabaseMetaData interface.
			DatabaseMetaData dbInfo = connection.GetDatabaseMetaData();
			ServerDriverType	serverDriverType = this.connection.GetVendorJDBCDriverType();
			if (dbInfo == null)
				return null;
			List foreignKeys = new ArrayList();
			TableInfo parentInfo = parentTable.getInfo();
			String parentCatalog = null;
			String parentSchema = null;
			// Qualifiers are read as [catalog] or [catalog, schema]. Any other length leaves both
			// null, so the lookup is unqualified.
			if (tableInfo.m_Qualifiers.length == 1)
				parentCatalog = tableInfo.m_Qualifiers[0];
			else if (tableInfo.m_Qualifiers.length == 2)
			{
				parentCatalog = tableInfo.m_Qualifiers[0];
				parentSchema  = tableInfo.m_Qualifiers[1];
			}
			String child1Catalog = null;
			String child1Schema = null;
			if (parentInfo.m_Qualifiers.length == 1)
				child1Catalog = parentInfo.m_Qualifiers[0];
			else if (parentInfo.m_Qualifiers.length == 2)
			{
				child1Catalog = parentInfo.m_Qualifiers[0];
				child1Schema  = parentInfo.m_Qualifiers[1];
			}
			String parentName = tableInfo.m_Name;
			// For ORACLE, HANDLE SYNONYMS (BOTH HERE AND DOWN THERE)
			if (serverDriverType.isOracle() && tableInfo.m_Type == TableType.synonym)
			{
				// The resolved owner goes into the catalog slot. getKeyResultSet passes the Oracle
				// catalog as the schema argument, so it reaches the driver as the schema.
				String synonymData[] = fetchSynonymTarget(connection, null, parentCatalog, parentName);
				parentCatalog = synonymData[1];
				parentName = synonymData[2];
			}
			String child1Name = parentInfo.m_Name;
			// For ORACLE, HANDLE SYNONYMS (BOTH HERE AND UP THERE) 
			if (serverDriverType.isOracle() && parentInfo.m_Type == TableType.synonym)
			{
				String synonymData[] = fetchSynonymTarget(connection, null, child1Catalog, child1Name);
				child1Catalog = synonymData[1];
				child1Name = synonymData[2];
			}
			ResultSet rs = getKeyResultSet(serverDriverType, dbInfo, parentCatalog, parentSchema, child1Catalog, child1Schema, parentName, child1Name);
			while (rs.next())
			{
				// One entry is added per key column row. A key over two columns yields two entries
				// with the same FK_NAME and PK_NAME. Rows with no FK name or column are skipped.
				String fkName      = rs.getString("FK_NAME");
				String fieldName   = rs.getString("FKCOLUMN_NAME");
				if (fkName != null && fieldName != null)
				{
					String pkName = rs.getString("PK_NAME");
					TableForeignKey tableForeignKey = new TableForeignKey();
					tableForeignKey.primaryKeyName = pkName;
					tableForeignKey.foreignKeyName = fkName;    
					tableForeignKey.joinType       = JoinType.unknown;
					tableForeignKey.linkType       = LinkOperator.unknown;
					foreignKeys.add(tableForeignKey);
				}
			}
			rs.close();
			return foreignKeys;
		}
		catch (SQLException sqlException)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
					"UnexpectedDatabaseConnectorError", sqlException);
		}
	}

	/**
	 * Look up the owner and name of the table that a synonym refers to.
	 * 
	 * @param conn the connection to query
	 * @param catalogName unused
	 * @param tableOwner the owner of the synonym, or null
	 * @param tableName the name of the synonym
	 * @return an array whose element 1 is the table owner and element 2 the table name
	 */
	private String[] fetchSynonymTarget(JDBCConnection conn, String catalogName, String tableOwner, String tableName) 
		throws SQLException
	{
		// [ 0 = catalog, 1 = schema, 2 = table ]
		String rv[] = new String[3];

		// create & execute the query
		String query = buildSynonymQuery(catalogName, tableOwner, tableName);
		ResultSet rs = conn.CreateStatement().executeQuery(query);

		// sweep the result; the last row wins
		while(rs.next()) 
		{
			// Only owner and name are filled, so element 0 is always null. When several rows
			// match, the last one wins. When none match, elements 1 and 2 stay null.
			rv[1] = rs.getString(1);
			rv[2] = rs.getString(2);
		}
		
		java.sql.Statement stmt = rs.getStatement();
		rs.close();
		if (stmt != null)
			stmt.close();
		return rv;
	}

	/**
	 * Build the query (see above) that will return the target of a synonym
	 * @param catalogName unused
	 * @param tableOwner the owner of the synonym to resolve, or null
	 * @param tableName the name of the synonym to resolve
	 * @return the query string
	 */
	private static String buildSynonymQuery(String catalogName, String tableOwner, String tableName) 
	{
		// With a null owner, only the synonym name is matched. For example, name A'B gives
		// ...WHERE synonym_name='A''B'.
		String rv = SYNONYM_QUERY;
		if(tableOwner != null)
			rv += "owner='" + escapeLiteral(tableOwner) + "' AND ";
		rv += "synonym_name='" + escapeLiteral(tableName) + "'";
		return rv;
	}

	/**
	 * Double single quotes so the value can be placed inside a SQL string literal.
	 */
	private static String escapeLiteral(String value)
	{
		if (value == null)
			return null;
		// A null input returns null, so buildSynonymQuery would then put the text null into the
		// literal.
		return value.replace("'", "''");
	}

	/**
	 * Appropriately generate a JDBC request for table foreign keys.
	 *
	 * This method can generate different requests for different RDBMS's.
	 *
	 * @param serverDriverType the driver type requesting the table keys
	 * @param dbInfo the JDBC DatabaseMetaData reference
	 * @param parentCatalog the catalog name of the parent table
	 * @param parentSchema the schema name of the parent table
	 * @param child1Catalog the catalog name of the potential child table
	 * @param child1Schema the schema name of the potential child table
	 * @param parentName the name of the parent table
	 * @param child1Name the name of the potential child table
	 * @return the resultset that should contain any keys that exist between
	 * these two tables
	 */
	private ResultSet getKeyResultSet(ServerDriverType serverDriverType,
																							DatabaseMetaData dbInfo,
																							String parentCatalog,
																							String parentSchema,
																							String child1Catalog,
																							String child1Schema,
																							String parentName,
																							String child1Name) 
		throws SQLException
	{
		// select appropriate args for the request
		String pkCatalog = null, pkSchema = null;
		String fkCatalog = null, fkSchema = null;
		ResultSet rs = null;

		// ORACLE retains schema and ignores catalog
		if(serverDriverType.isOracle()) 
		{
			// Values given as catalog are moved into the schema arguments here. This matches how
			// the Oracle synonym owner is stored above.
			pkSchema = parentCatalog;
			fkSchema = child1Catalog;
		}
		// MySQL retains catalog and ignores schema
		else if(serverDriverType.isMySQL()) 
		{
			pkCatalog = parentCatalog;
			fkCatalog = child1Catalog;
		}
		// everybody else gets all four fields
		else
		{
			pkCatalog = parentCatalog;
			pkSchema = parentSchema;
			fkCatalog = child1Catalog;
			fkSchema = child1Schema;
		}

		// get foreign keys
		if(parentName.equalsIgnoreCase("") || child1Name.equalsIgnoreCase("")) 
		{
			if(child1Name.equalsIgnoreCase("")) 
			{
				//Get reference keys items from child
				rs = dbInfo.getExportedKeys(pkCatalog, pkSchema, parentName);
			}
			else
			{							
				rs = dbInfo.getImportedKeys(fkCatalog, fkSchema, child1Name);		
			}
		}
		else
			rs = dbInfo.getCrossReference(pkCatalog, pkSchema, parentName, fkCatalog, fkSchema, child1Name);

		// done!
		return rs;
	}

	public List<IDatabaseField> GetFields() throws DBException
	{
		try
		{
			DatabaseMetaData dbInfo = connection.GetDatabaseMetaData();
			List theFields = new ArrayList();
			JDBCTableNameParts parts = getTableNameParts();
			if (parts == null)
				return theFields;
			// Stored procedures list their columns through getProcedureColumns. createField keeps
			// only result columns from that list.
			if (tableInfo.m_Type == TableType.storedProc)
			{
				ResultSet rs = dbInfo.getProcedureColumns(parts.getCatalogName(), parts.getSchemaName(),
					parts.getTableName(), null);
				if (rs != null)
				{
					while (rs.next())
					{
						IDatabaseField addField = createField(rs);
						if (addField != null)
							theFields.add(addField);
					}
					rs.close();
				}
				// Do we have fields?  If no, then try unrolling it via a prepare statement
				if (theFields.size() == 0)
				{
					JDBCQueryDefinition queryDef = new JDBCQueryDefinition(connection);
					ArrayList  manualTable = new ArrayList();
					manualTable.add(tableInfo);
					queryDef.SetRequiredTables(manualTable);
					// Only pass parameters that are not of type pointer.
					ArrayList goodParams = new ArrayList();
					Iterator paramIterator = parameters.iterator();
					while (paramIterator.hasNext())
					{
						ParameterInfo info = (ParameterInfo) paramIterator.next();
						if (info != null && info.dataType != ValueType.pointer)
							goodParams.add(info);
					}
					queryDef.setParameters(goodParams);
					List theMetaDataFields = ResultSetReader.GetFieldsFromResultSetMetaData(
						queryDef.Execute().fetchResultSet().getMetaData(), connection.GetVendorJDBCDriverType());
					Iterator fieldIterator = theMetaDataFields.iterator();
					while (fieldIterator.hasNext())
					{
						FieldInfo info = (FieldInfo) fieldIterator.next();
						DbFieldInfo dbFieldInfo = new DbFieldInfo(info, tableInfo);
						JDBCDatabaseField databaseField = new JDBCDatabaseField(this, dbFieldInfo);
						theFields.add(databaseField);
					}
				}
			}
			else
			{
				ResultSet rs = dbInfo.getColumns(parts.getCatalogName(), parts.getSchemaName(),
					parts.getTableName(), null);
				if (rs != null)
				{
					while (rs.next())
					{
						IDatabaseField addField = createField(rs);
						if (addField != null)
							theFields.add(addField);
					}
					rs.close();
				}
			}  
			connection.commitIfNeeded();
			return theFields;
		}
		catch (SQLException sqlException)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
					"UnexpectedDatabaseConnectorError", sqlException);
		}
	}

	/**
	 * Determine the multi-value name parts intended.
	 */
	private JDBCTableNameParts getTableNameParts() throws SQLException, DBException {
		DatabaseMetaData dbInfo = connection.GetDatabaseMetaData();
		String catalogName = null;
		String schemaName = null;
		String tableName = null;
		tableName = tableInfo.m_Name;
		String fullName = tableInfo.m_QualifiedName;
		// If we are missing both the unqualified name and the fully qualifed
		// name, then reject this table right here.
		if ((tableName == null || tableName.length() == 0) && (fullName == null || fullName.length() == 0))
		{
			return null;
		}
		// If we have the table name, but not the various attributes that go with
		// that table, such as the catalog and the schema, then parse it out
		if (tableInfo.m_Qualifiers == null || tableInfo.m_Qualifiers.length == 0)
		{
			// With no qualifiers, the qualified name is parsed and the result is written back into
			// tableInfo. Later calls then take the else branch, where a two-element [catalog,
			// schema] array is read in the same order.
			JDBCTableNameParts parts = JDBCTableNameParts.parseQualifiedTableName(connection, fullName);
			// add the catalog/schema info back into TableInfo
			String[] qualArray = { parts.getCatalogName(), parts.getSchemaName() };
			tableInfo.m_Qualifiers = qualArray;
			return parts;
		}
		else
		{
			// We have the qualifiers, just build the qualified name.
			CrystalAssert.ASSERT(tableInfo.m_Qualifiers.length <= 2);
			boolean catalogSupported = dbInfo.supportsCatalogsInDataManipulation();
			boolean schemaSupported = dbInfo.supportsSchemasInDataManipulation();
			ServerDriverType driverType = connection.GetVendorJDBCDriverType();
			boolean storedProcsFirst = (driverType.isOracle() && tableInfo.m_Type == TableType.storedProc);
			// When catalogs are supported, element 0 is the catalog and element 1 (if schemas are
			// supported) the schema. Otherwise a single qualifier is taken as the schema.
			if (catalogSupported)
			{
				catalogName = tableInfo.m_Qualifiers[0];
				if (schemaSupported && tableInfo.m_Qualifiers.length > 1)
				{
					schemaName = tableInfo.m_Qualifiers[1];
				}
			}
			else
			{
				// With two qualifiers, an Oracle stored procedure reads them as [schema, catalog],
				// the reverse of the usual order.
				if (storedProcsFirst && tableInfo.m_Qualifiers.length > 1)
				{
					// ORACLE stored procedures are a special case -- [schema, catalog] ORDER
					schemaName  = tableInfo.m_Qualifiers[0];
					catalogName = tableInfo.m_Qualifiers[1];
				}
				else if (schemaSupported && tableInfo.m_Qualifiers.length > 1)
				{
					schemaName = tableInfo.m_Qualifiers[1];
				}
				else
				{
					CrystalAssert.ASSERT(schemaSupported);
					CrystalAssert.ASSERT(tableInfo.m_Qualifiers.length <= 1);
					schemaName = tableInfo.m_Qualifiers[0];
				}
			}
			// catalog or schema may be null here
			JDBCTableNameParts parts = new JDBCTableNameParts(catalogName, schemaName, tableName);
			return parts;
		}
	}

	/**
	 * Return any sub-tables that this view is associated with.
	 * @return null -- not implemented.
	 */
	public List<ITable> GetChildren() throws DBException
	{
		// Callers receive null, not an empty list.
		return null;
	}

	public List<ParameterInfo> getParameters() throws DBException
	{
		List params = new ArrayList();
		try
		{
			DatabaseMetaData dbInfo = connection.GetDatabaseMetaData();
			if (dbInfo == null)
				return null;
			JDBCTableNameParts parts = getTableNameParts();
			if (parts == null)
				return params;
			if (tableInfo.m_Type == TableType.storedProc)
			{
				ResultSet rs = dbInfo.getProcedureColumns(parts.getCatalogName(), parts.getSchemaName(),
					parts.getTableName(), null);
				if (rs != null)
				{
					Map tableParams = new TreeMap();
					while (rs.next())
					{
						// Passing null for theParameters drops rows of unknown direction unless
						// they are Oracle REF CURSOR rows.
						ParameterInfo addField = createParameterInfo(rs, null);
						// Rows repeating a name are dropped and the first one kept. The map
						// compares names case-sensitively.
						if (addField != null && tableParams.get(addField.m_Name) == null)
						{
							params.add(addField);
							tableParams.put(addField.m_Name, addField);
						}
					}
					rs.close();
				}
			}    
			return params;
		}
		catch (SQLException sqlException)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
					"UnexpectedDatabaseConnectorError", sqlException);
		}
	}
	
	public List<JDBCParameterInfo> GetParametersWithSQLType(List<ParameterInfo> theParameters) throws DBException
	{
		List params = new ArrayList();
		try
		{
			DatabaseMetaData dbInfo = connection.GetDatabaseMetaData();
			if (dbInfo == null)
				return null;
			JDBCTableNameParts parts = getTableNameParts();
			if (parts == null)
				return params;
			if (tableInfo.m_Type == TableType.storedProc)
			{
				ResultSet rs = dbInfo.getProcedureColumns(parts.getCatalogName(), parts.getSchemaName(),
					parts.getTableName(), null);
				if (rs != null)
				{
					Map tableParams = new TreeMap();
					while (rs.next())
					{
						JDBCParameterInfo addField = createParameterInfo(rs, theParameters);
						if (addField != null && tableParams.get(addField.m_Name) == null)
						{
							params.add(addField);
							tableParams.put(addField.m_Name, addField);
						}
					}
					rs.close();
				}
				else
				{
					// Build SQL types off the fly
					if (theParameters != null)
					{
						Iterator paramIterator = theParameters.iterator();
						while (paramIterator.hasNext())
						{
							ParameterInfo parameter = (ParameterInfo) paramIterator.next();
							if (parameter == null)
								continue;
							JDBCParameterInfo jdbcParam = new JDBCParameterInfo(parameter);
							jdbcParam.sqlType = JDBCSQLTypes.GetBestSQLTypeForValueType(parameter.dataType);
							params.add(jdbcParam);
						}
					}
				}
			}    
			return params;
		}
		catch (SQLException sqlException)
		{
			throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
					"UnexpectedDatabaseConnectorError", sqlException);
		}
	}
	
	/**
	 * Return an IDatabaseField that describes this field, as found
	 * in the provided ResultSet, which is created via a call to
	 * DatabaseMetaData.getColumns or DatabaseMetaData.getProcedureColumns.
	 *
	 * @param rs the current ResultSet that's describing the field
	 * @return the field, or null if the field is invalid
	 */
	private IDatabaseField createField(ResultSet rs) throws SQLException
	{
		String name = null, remarks = null, typeName = null;
		short sqlType = 0, position = 0;
		short decimalDigits = 0;
		int columnSize = 0;
		boolean isProcedure = false;

		// Determine if these are procedure fields or not, which have a different layout
		if (tableInfo.m_Type == TableType.storedProc)
			isProcedure = true;

		// Retrieve fields
		if (isProcedure)
		{
			name = rs.getString(4);
			position = rs.getShort(5);
			sqlType = rs.getShort(6);
			typeName = rs.getString(7);
			remarks = rs.getString(13);
			try
			{
				columnSize = rs.getInt(8);
				decimalDigits = rs.getShort(10);
			}
			catch (SQLException sqlException) 
			{
				// Missing size info is ignored.
			} 
		}
		else
		{
			name = rs.getString(4);
			sqlType = rs.getShort(5);
			typeName = rs.getString(6);
			columnSize = rs.getInt(7);
			remarks = rs.getString(12);
			try
			{
				decimalDigits = rs.getShort(9);
			}
			catch (SQLException sqlException) 
			{
				// Missing decimal digits are ignored.
			}
		}  
		// Must have a name
		if (name == null || name.length() == 0)
			return null;
		// For procedures return only procedure fields
		if (isProcedure)
		{
			if (position != DatabaseMetaData.procedureColumnResult)
				return null;
		}
		// Fill in the rest of the info with JDBUtils
		DbFieldInfo theInfo = new DbFieldInfo(tableInfo);
		JDBUtils.FillInFieldInfo(theInfo, connection.GetVendorJDBCDriverType(), sqlType, typeName, decimalDigits, columnSize);
		theInfo.m_Name = name;
		if (remarks != null)
			theInfo.m_Description = remarks;
		else
			theInfo.m_Description = "";
		return new JDBCDatabaseField(this, theInfo);
	}

	/**
	 * Build a JDBCParameterInfo from the current row of a
	 * DatabaseMetaData.getProcedureColumns result, or null if the row is
	 * not a usable parameter.
	 */
	private JDBCParameterInfo createParameterInfo(ResultSet rs, List<ParameterInfo> theParameters) throws SQLException
	{
		// Retrieve fields
		String name = rs.getString(4);
		// Column 5 is the column direction (COLUMN_TYPE), not an ordinal position. 0 is
		// procedureColumnUnknown.
		short position = rs.getShort(5);
		short sqlType = rs.getShort(6);
		String typeName = rs.getString(7);
		short nullable = rs.getShort(12);
		String remarks = rs.getString(13);
		ServerDriverType	serverDriverType = this.connection.GetVendorJDBCDriverType();
		// Length and precision may not be supplied by every driver.
		int columnSize = 0;
		short decimalDigits = 0;
		try
		{
			columnSize = rs.getInt(8);
			decimalDigits = rs.getShort(10);
		}
		catch (SQLException sqlException)
		{
			// If this parameter has no size info then ignore it.
		}
		// Must have a name
		if (name == null || name.length() == 0)
			return null;
		// For unknown directions, return only parameters listed in theParameters.
		if (position == 0 && theParameters != null)
		{
			Iterator paramIterator = theParameters.iterator();
			boolean found = false;
			while (paramIterator.hasNext() && !found)
			{
				ParameterInfo paramInfo = (ParameterInfo) paramIterator.next();
				if (paramInfo != null)
				{
					if (paramInfo.m_Name.compareToIgnoreCase(name) == 0)
					{
						found = true;
					}
				}
			}
			// No, this parameter was not found, so this parameter is not a real
			// one, ignore it.
			if (!found)
				return null;
		}
		else
		{
			// IN or (ORACLE) a REF CURSOR? Else ignore
			if (!((position == DatabaseMetaData.procedureColumnIn) ||
			(serverDriverType.isOracle() && typeName.equalsIgnoreCase("REF CURSOR"))))
				return null;
		}
		int adjustedSqlType = ResultSetReader.GetAdjustedSQLDataType(sqlType, typeName, columnSize, serverDriverType);
		JDBCParameterInfo theParam = new JDBCParameterInfo();
		ParameterDirection parameterDirection;
		switch (position)
		{
			case DatabaseMetaData.procedureColumnUnknown:
				parameterDirection = ParameterDirection.unknown;
				break;
			case DatabaseMetaData.procedureColumnIn:
				parameterDirection = ParameterDirection.input;
				break;
			case DatabaseMetaData.procedureColumnInOut:
				// The adjusted type is tested, not the raw DATA_TYPE.
				if (serverDriverType.isOracle())
				{
					// For ORACLE, an in/out parameter of SQL type REF is treated as output.
					if (adjustedSqlType == Types.REF)
					{
						parameterDirection = ParameterDirection.output;
						break;
					}
				}
				parameterDirection = ParameterDirection.inputOutput;
				break;
			case DatabaseMetaData.procedureColumnResult:
				parameterDirection = ParameterDirection.returnColumn;
				break;
			case DatabaseMetaData.procedureColumnOut:
				parameterDirection = ParameterDirection.output;
				break;
			case DatabaseMetaData.procedureColumnReturn:
				parameterDirection = ParameterDirection.returnValue;
				break;
			default:
				parameterDirection = ParameterDirection.unknown;
				CrystalAssert.ASSERT(false);
				break;
		}
		// An ORACLE REF CURSOR output parameter returns the result columns.
		if (serverDriverType.isOracle() && typeName.equalsIgnoreCase("REF CURSOR")
			&& position == DatabaseMetaData.procedureColumnOut)
		{
			parameterDirection = ParameterDirection.returnColumn;
			theParam.dataType = ValueType.pointer;
		}
		else
		{
			// Fill in the rest of the info with JDBUtils
			JDBUtils.FillInFieldInfo(theParam, serverDriverType, sqlType, typeName, decimalDigits, columnSize);
		}
		theParam.m_Name = name;
		theParam.m_Description = remarks;
		// Both procedureNullable and procedureNullableUnknown count as nullable; only
		// procedureNoNulls (0) does not.
		theParam.isNullable = nullable != 0;
		theParam.parameterDirection = parameterDirection;
		theParam.fieldKind = FieldKind.parameter;
		// FillInFieldInfo received the raw DATA_TYPE, while sqlType stores the driver-adjusted
		// type.
		theParam.sqlType = adjustedSqlType;
		return theParam;
	}

	public void setParameters(List<ParameterInfo> theParameters) throws DBException
	{
		// A null list clears the field. GetFields iterates this
		// field when it falls back to executing a procedure.
		if (theParameters == null)
			parameters.clear();
		else
		{
			// Make a copy of the parameters
			parameters.clear();
			Iterator paramIterator = theParameters.iterator();
			while (paramIterator.hasNext())
			{
				ParameterInfo info =  (ParameterInfo) paramIterator.next();
				parameters.add(info);
			}
		}
	}

} /* end JDBCTable */
