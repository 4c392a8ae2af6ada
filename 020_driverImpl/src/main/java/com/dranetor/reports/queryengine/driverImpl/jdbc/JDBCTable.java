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
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSetMetaData;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * JDBC Driver implementation of the ITable interface
 */
public class JDBCTable implements ITableAdvanced, IParameters 
{
    /**
     * Class logger.
     */
    private final static Logger logger = Logger.getLogger(JDBCTable.class);
    
    // Maps JDBC table type names to TableType
	
    public static Map<String, TableType> TableTypeNameMap;

    static 
    {
        // TreeMap keys compare case-sensitively, so lookups need the upper-case names that JDBC
        // reports in TABLE_TYPE.
        TableTypeNameMap = new TreeMap<String, TableType>(); 
        TableTypeNameMap.put("TABLE", TableType.baseTable);
        TableTypeNameMap.put("VIEW", TableType.view);
        TableTypeNameMap.put("SYSTEM TABLE", TableType.systemTable);
        TableTypeNameMap.put("ALIAS", TableType.alias);
        TableTypeNameMap.put("SYNONYM", TableType.synonym);
    }

    /**
     * All tables are linkable
     */
    public final static boolean isLinkable = true;

    /**
     * Constructs a <code>JDBCTable</code>.
     * 
     * @param jdbcConnection A valid JDBC connection
     * @param tableInfo Information about this table
     */
    public JDBCTable(JDBCConnection jdbcConnection, TableInfo tableInfo)
    {
        m_jdbcConnection = jdbcConnection;
        m_tableInfo = tableInfo;
    }
    
    private JDBCConnection m_jdbcConnection = null;
    private TableInfo m_tableInfo = null;
    private ArrayList<ParameterInfo> m_parameters = new ArrayList<ParameterInfo>();

    /**
     * Get information about this table
     * @return information about this table
     */
    public TableInfo getInfo()
    {
        return m_tableInfo;
    }

    /**
     * Set information about this table
     * @param info The new table information
     */
    public void setInfo(TableInfo info)
    {
        this.m_tableInfo = info;
    }

    /**
     * Returns an array of type names from a FetchTableOptions instance
     * 
     * @param includeTypes the table types to include
     * 
     * @return Array of names of table types that are in JDBC
     */
    public static String[] FetchTableTypesArray(FetchTableOptions includeTypes)
    {
        // Collect the JDBC type names of the included table types.
        List<String> typeList = new ArrayList<String>();

        // The returned names match the keys of TableTypeNameMap. The order follows the checks
        // here, and a result with no types selected is an empty array.
        if (includeTypes.includeBaseTables)
            typeList.add("TABLE");
        if (includeTypes.includeViews)
            typeList.add("VIEW");
        if (includeTypes.includeSystemTables)
            typeList.add("SYSTEM TABLE");
        if (includeTypes.includeAliases)
            typeList.add("ALIAS");
        if (includeTypes.includeSynonyms)
            typeList.add("SYNONYM");

        // Convert the list to an array
        return typeList.toArray(new String[0]);
    }

    /**
     * Get the indexes on this table
     * 
     * @return a List containing the indexes on this table (possibly empty),
     * or <code>null</code> if no metadata is available
     * @throws DBException if an error occurs while getting the indexes
     */
    public List<TableIndex> GetIndexes() throws DBException
    {
        List<TableIndex> indexList = new ArrayList<TableIndex>();

        try
        {
            DatabaseMetaData dmd = m_jdbcConnection.GetDatabaseMetaData();
            ServerDriverType databaseType = m_jdbcConnection.GetVendorJDBCDriverType();
            // This returns null, not an empty list, so that callers can tell "no metadata" apart
            // from "a table with no indexes".
            if (dmd == null)
            {
                // No metadata available.  We cannot get indexes on this table
                return null;
            }

            JDBCTableNameParts nameParts = GetTableNameParts();

            // There is no name here, so the result is an empty list rather than null.
            if (nameParts == null)
            {
                // No name available.  We cannot get indexes on this table
                return indexList;
            }

            // This is set only by an index whose name starts with "primary" in any case. It
            // decides whether the driver's primary key list is consulted.
            boolean foundPrimaryKey = false;

            // Walk through the indexes first.
            // If the name starts with "PRIMARY", then it's a primary key.
            // If no primary key is found, the primary keys reported
            // by the driver are used instead.

            try
                {
					// This stays null for an Oracle synonym. The index walk is then skipped, and
					// only the primary key lookup below can add entries.
					ResultSet idx = null;

					if (databaseType.isOracle())
					{
						// Indexes are not fetched for Oracle synonyms
						if (m_tableInfo.m_Type != TableType.synonym)
						{
							try
							{
							// The arguments unique=false and approximate=true ask for all indexes,
							// not just unique ones. They also allow the driver to return cached or
							// estimated statistics.
							idx = dmd.getIndexInfo(nameParts.getCatalogName(),
												   nameParts.getSchemaName(),
												   nameParts.getTableName(),
												   false, true);
							}
							catch (SQLException sqlEx1)
							{
								// Try once more with the table name quoted.
								try
								{
								    String nonQuotedTableName = nameParts.getTableName();
								    String quotedTableName = m_jdbcConnection.getQuoteString() + nonQuotedTableName + m_jdbcConnection.getQuoteString();
									idx =
										dmd.getIndexInfo(nameParts.getCatalogName(),
															   nameParts.getSchemaName(),
																quotedTableName, false, true);
								}
								catch (SQLException sqlEx2)
								{
									// Only error 1031 on a qualified table is tolerated.
									if (sqlEx2.getErrorCode() != 1031 ||
										(nameParts.getCatalogName() == null && nameParts.getSchemaName() == null 
										 && sqlEx2.getErrorCode() != 1702
										 && sqlEx2.getErrorCode() != 942))
									{
										throw sqlEx2;
									}
								}
							}
						}
					}
					else
					{
						idx = dmd.getIndexInfo(nameParts.getCatalogName(),
												 nameParts.getSchemaName(),
												 nameParts.getTableName(), false, true);
					}

					TableIndex currentTableIndex = null;

					if (idx != null)
					{
						try
						{
						while (idx.next())
						{
							// JDBC getIndexInfo column 4 is NON_UNIQUE, so it is negated here.
							// Columns 6 to 9 are INDEX_NAME, TYPE, ORDINAL_POSITION and
							// COLUMN_NAME.
							boolean isUnique = !idx.getBoolean(4);
							String indexName = idx.getString(6);
							if (indexName != null && indexName.length() > 0)
							{
								short indexType = idx.getShort(7);
								short ordinalPos = idx.getShort(8);
								String fieldName = idx.getString(9);
								if (indexType == DatabaseMetaData.tableIndexStatistic)
								{
									// Filter out statistics
								}
								else
								{
									// This relies on the driver returning the rows of one index
									// together, in ordinal order. A row with position 1 starts a
									// new index. Any later position is appended to the index
									// started last. For example, rows (IX_A,1,c1), (IX_A,2,c2),
									// (IX_B,1,c3) give IX_A[c1,c2] and IX_B[c3].
									if (currentTableIndex != null && ordinalPos > 1)
									{
										// Just add the field to the current index
										if (fieldName != null && fieldName.length() > 0)
										{
										    ((ArrayList<String>)currentTableIndex.fieldNames).add(fieldName);
										}
									}
									else
									{
										// New index.  Allocate everything
										boolean isPrimary =
											indexName != null && indexName.toLowerCase(Locale.ENGLISH).startsWith(
												"primary");

										// Keep track of whether there is a primary key or not
										if (isPrimary)
											foundPrimaryKey = true;

										currentTableIndex = new TableIndex();
										currentTableIndex.fieldNames = new ArrayList<String>();
										currentTableIndex.name = indexName;
										currentTableIndex.isPrimaryKey = isPrimary;
										currentTableIndex.hasUniqueValues = isUnique;

										if (fieldName != null && fieldName.length() > 0)
										{
										    ((ArrayList<String>)currentTableIndex.fieldNames).add(fieldName);
										}

										indexList.add(currentTableIndex);
									}
								}
							}
						}
						}
						finally
						{
							idx.close();
						}
					}
				}
			catch (SQLException e)
			{
				// A failure while reading indexes is logged, not thrown. The indexes collected so
				// far are kept, and the primary key fallback still runs.
				logger.error(e.getLocalizedMessage(), e);
			}

			if (!foundPrimaryKey)
				{
					// Get the primary indexes and use them
					try
					{
						// getPrimaryKeys returns one row per key column. Column 4 is COLUMN_NAME
						// and column 6 is PK_NAME. The first row decides the key name, and every
						// later row is appended to that key whatever name it reports.
						ResultSet idx = dmd.getPrimaryKeys(nameParts.getCatalogName(),
																 nameParts.getSchemaName(),
																 nameParts.getTableName());
						TableIndex currentTableIndex = null;

						while (idx.next())
						{
							String fieldName = idx.getString(4);
							String indexName = idx.getString(6);

							// If the first row's name matched an index already found,
							// currentTableIndex stays null. Each following row then repeats the
							// name check instead of appending.
							if (currentTableIndex != null)
							{
								// Just add the field to the current index
								if (fieldName != null && fieldName.length() > 0)
								{
								    ((ArrayList<String>)currentTableIndex.fieldNames).add(fieldName);
								}
							}
							else
							{
								// A driver may leave PK_NAME null. Without this default, the
								// equals check below would compare against null.
								if (indexName == null || indexName.length() == 0)
								{
									// A primary key index without a name is called PrimaryKey.
									indexName = "PrimaryKey";
								}

								// Check if an index was already added with this name.
								// If so, don't add it.
								boolean found = false;
								Iterator<TableIndex> iter = indexList.iterator();
								while (iter.hasNext())
								{
									TableIndex index = iter.next();
									if (index == null)
									{
										// This should not happen
										CrystalAssert.ASSERT(false);
									}
									else if (index.name.equals(indexName))
									{
										found = true;
										break;
									}
								}

								if (!found)
								{
									currentTableIndex = new TableIndex();
									currentTableIndex.fieldNames = new ArrayList<String>();
									currentTableIndex.name = indexName;
									currentTableIndex.isPrimaryKey = true;
									currentTableIndex.hasUniqueValues = true;

									if (fieldName != null && fieldName.length() > 0)
									{
									    ((ArrayList<String>)currentTableIndex.fieldNames).add(fieldName);
									}
									indexList.add(currentTableIndex);
								}
							}
						}
						idx.close();
					}
					catch (SQLException e)
					{
						// As with the index walk, a failure here is logged, and whatever was
						// collected is returned.
						logger.error(e.getLocalizedMessage(), e);
					}
				}

            // Notify the connection that we are done with the request.
            m_jdbcConnection.commitIfNotAutoCommit();

            return indexList;

        }
        catch (SQLException sqlEx)
        {
            // This covers SQLExceptions from getting metadata, resolving the name parts, or
            // committing. Failures inside the two index reads are logged above instead.
            throw new DBException("CRC00000235", "",
                DatabaseConnectorResources.getFactory(),
                "UnknownDatabaseConnectorError",sqlEx);
        }

    }

    /**
     * Get the foreign keys between this table and another table
     * 
     * @param pkTable The other table
     * 
     * @return a list containing the foreign keys found (possibly
     * <code>null</code> if no metadata is available)
     * 
     * @throws DBException
     */
    public List<TableForeignKey> GetForeignKeys(ITable pkTable)
        throws DBException
    {
        try
        {
            // Get our JDBC database interface pointer
            DatabaseMetaData dmd = m_jdbcConnection.GetDatabaseMetaData();
            ServerDriverType databaseType = m_jdbcConnection.GetVendorJDBCDriverType();
            if (dmd == null)
            {
                // No metadata available.  We cannot get foreign keys on this table
                return null;
            }

            List<TableForeignKey> foreignKeyInfoList = new ArrayList<TableForeignKey>();
            TableInfo pkTableInfo = pkTable.getInfo();

            String pcat = null;
            String pschem = null;
            // One qualifier is taken as the catalog. Two are taken as catalog then schema. Any
            // other count leaves both null. The qualifier array is expected to be non-null.
            if (m_tableInfo.m_Qualifiers.length == 1)
            {
                pcat = m_tableInfo.m_Qualifiers[0];
            }
            else if (m_tableInfo.m_Qualifiers.length == 2)
            {
                pcat = m_tableInfo.m_Qualifiers[0];
                pschem = m_tableInfo.m_Qualifiers[1];
            }

            String fcat = null;
            String fschem = null;
            if (pkTableInfo.m_Qualifiers.length == 1)
            {
                fcat = pkTableInfo.m_Qualifiers[0];
            }
            else if (pkTableInfo.m_Qualifiers.length == 2)
            {
                fcat = pkTableInfo.m_Qualifiers[0];
                fschem = pkTableInfo.m_Qualifiers[1];
            }

            // The Oracle synonym branch below replaces the name and qualifier with those of the
            // object the synonym points to.
            String psynonym = m_tableInfo.m_Name;
            if (databaseType.isOracle() && m_tableInfo.m_Type == TableType.synonym)
            {
                // Slot 1 of the result holds the owner and slot 2 the name. Both are null when the
                // synonym lookup finds no row.
                String[] originalTableInfo = Convert2OriginalTableInfo(m_jdbcConnection, null, fcat, psynonym);
                pcat  = originalTableInfo[1];	//pcat will be tableInfo's original schema
                psynonym = originalTableInfo[2];	//psynonym will be tableInfo's original name
            }

            String fsynonym = pkTableInfo.m_Name;
            if (databaseType.isOracle() && pkTableInfo.m_Type == TableType.synonym)
            {
                String[] originalTableInfo = Convert2OriginalTableInfo(m_jdbcConnection, null, fcat, fsynonym);
                fcat  = originalTableInfo[1];		//fcat will be pkTableInfo's original schema
                fsynonym = originalTableInfo[2];	//fsynonym will be pkTableInfo's original name	
            }	

            // The owning table's names are passed as the primary key side, and the other table's
            // names as the foreign key side.
            ResultSet fk = genericGetForeignKey(databaseType, dmd, pcat, pschem, fcat, fschem, psynonym, fsynonym);

            while (fk.next())
            {
                // There is one row per column of each foreign key. A multi-column key therefore
                // adds several entries that share the same FK_NAME.
                String fkName = fk.getString("FK_NAME");
                String fkColumnName = fk.getString("FKCOLUMN_NAME");
                if (fkName != null && fkColumnName != null) 
                {
                    // Always create a new foreign key.  There will always be
                    // one key entry for each column of the foreign keys.
                    String pkName = fk.getString("PK_NAME");
                    TableForeignKey foreignKey = new TableForeignKey();
                    foreignKey.primaryKeyName = pkName;
                    foreignKey.foreignKeyName = fkName;

                    // Joins and links can never be figured out algorithmically,
                    // so both are left unknown.
                    foreignKey.joinType = JoinType.unknown;
                    foreignKey.linkType = LinkOperator.unknown;

                    foreignKeyInfoList.add(foreignKey);
                }

            }

            // Close the JDBC result set.
            fk.close();
            fk = null;

            return foreignKeyInfoList;


        }
        catch (SQLException sqlEx)
        {
            throw new DBException("CRC00000236", "",
                DatabaseConnectorResources.getFactory(),
                "UnexpectedDatabaseConnectorError",sqlEx);
        }
    }
    
    // target table is a synonym.  We need to find
    // what the synonym is a synonym of.
    private String[] Convert2OriginalTableInfo(JDBCConnection jdbcConnection, 
    														  String catalog, 
															  String schema, 
															  String tableName) throws SQLException
    {															  
	    // Slot 0 is never filled. Callers read only slots 1 and 2.
	    String[] originalTableInfo = new String[3];

		// Convert to a SQL query.  
		String sql = GetOriginalTableInfoSql(catalog, schema, tableName);

		// Execute the SQL query
		Statement statement = jdbcConnection.CreateStatement();	
		try
		{
		// get original tableInfo.
		ResultSet rs = statement.executeQuery(sql);
	    // If several synonyms match, the last row returned wins.
	    while (rs.next())
    	{
		    originalTableInfo[1] = rs.getString(1);
		    originalTableInfo[2] = rs.getString(2);
		}
	    rs.close();
		}
		finally
		{
			statement.close();
		}
		
		return originalTableInfo;
	}
	
	// Table Info sql query;
	private final static String SELECT_ORIGINAL_TABLEINFO_FROM_SYNONYMS ="SELECT table_owner, table_name FROM \"PUBLIC\".\"ALL_SYNONYMS\" WHERE ";		
		
	private static String GetOriginalTableInfoSql(String catalog, String schema, String tableName)

	{
		// A null schema leaves out the owner filter, so the synonym name alone selects the rows.
		String sql = SELECT_ORIGINAL_TABLEINFO_FROM_SYNONYMS;
		// Quotes in the names are doubled so they stay inside the literals
		if(schema != null)
		{
			sql += "owner='";
			// Doubling single quotes keeps a name such as O'Hara inside the literal:
			// owner='O''Hara'.
			sql += schema.replace("'", "''");
			sql += "' AND ";
		}	
		sql += "synonym_name='";
		sql += tableName == null ? null : tableName.replace("'", "''");
		sql += "'";
		return sql;
	}

    private ResultSet genericGetForeignKey(ServerDriverType databaseType,
        DatabaseMetaData dmd, String pcat, String pschem, String fcat,
        String fschem, String psynonym, String fsynonym) throws SQLException
    {
        String pk_catalog_name = null, pk_schema_name = null, fk_catalog_name = null, fk_schema_name = null;
        ResultSet fk = null;

        // For Oracle, the single qualifier is the owner, so it is passed as the schema. For MySQL
        // it is passed as the catalog. Other drivers get both parts.
        if (databaseType.isOracle())
        {
        	pk_schema_name = pcat;
        	fk_schema_name = fcat;      
        }
        else if (databaseType.isMySQL())
        {
            pk_catalog_name = pcat;
            fk_catalog_name = fcat;
        }
        else
        {
            pk_catalog_name = pcat;
            pk_schema_name = pschem;
            fk_catalog_name = fcat;
            fk_schema_name = fschem;
        }

        // If both names are non-empty, only the keys between the two tables are asked for. An
        // empty other-table name lists the keys exported by this table. An empty own name lists
        // the keys imported by the other table.
        if (!psynonym.equalsIgnoreCase("")
            && !fsynonym.equalsIgnoreCase(""))
            fk = dmd.getCrossReference(pk_catalog_name, pk_schema_name,
            psynonym, fk_catalog_name, fk_schema_name, fsynonym);
        else if (fsynonym.equalsIgnoreCase(""))
            fk = dmd.getExportedKeys(pk_catalog_name, pk_schema_name, psynonym);
        else 
            fk = dmd.getImportedKeys(fk_catalog_name, fk_schema_name ,fsynonym);

        return fk;
    }


    /**
     * Get the fields defined in this table 
     * @return a List containing the fields defined in this table
     * @throws DBException
     */
    public List<IDatabaseField> GetFields() throws DBException
    {
        try
        {
            // Get our JDBC database interface pointer
            DatabaseMetaData dmd = m_jdbcConnection.GetDatabaseMetaData();

            // It is not an error if there are no fields in the database.  Create an empty List
            List<IDatabaseField> fieldList =  new ArrayList<IDatabaseField>();

            JDBCTableNameParts nameParts = GetTableNameParts();
            if (nameParts == null)
            {
                // No name available.  We cannot get fields on this table
                return fieldList;
            }

            // For a stored procedure, fields are its result columns. For every other table type
            // they come from getColumns.
            if (m_tableInfo.m_Type == TableType.storedProc)
            {
                // The driver may not report the result columns of a
                // stored procedure.  If none are found, the procedure is
                // executed and the columns are taken from its result set.
                ResultSet cm = dmd.getProcedureColumns(nameParts.getCatalogName(),
                                                        nameParts.getSchemaName(),
                                                        nameParts.getTableName(),
                                                        null);
                if (cm != null)
                {
                    while (cm.next())
                    {
                        IDatabaseField newField = BuildFieldFromSchemaInfo(cm);
                        if (newField != null)
                            fieldList.add(newField);
                    }
                    cm.close();
                }

                // This runs only when metadata gave no result columns. It executes the procedure
                // once, with the table's stored parameters, to read the column layout.
                if (fieldList.size() == 0)
                {
                    // Create an instance of the query engine to execute this
                    // stored procedure.
                    JDBCQueryDefinition jdbcQueryDefinition
                        = new JDBCQueryDefinition(m_jdbcConnection);

                    ArrayList<TableInfo> requiredTables = new ArrayList<TableInfo>();
                    requiredTables.add(m_tableInfo);
                    jdbcQueryDefinition.SetRequiredTables(requiredTables);

					// Pointer (REF CURSOR) parameters are not passed to the query
					ArrayList<ParameterInfo> newParameters = new ArrayList<ParameterInfo>();
					// Pointer parameters are left out of the execution. Null entries are skipped.
					if (m_parameters != null)
					for (ParameterInfo parameter : m_parameters)
					{
						if ((parameter==null) || (parameter.dataType==ValueType.pointer))
						{
							continue;
						}
						newParameters.add(parameter);
					}
					jdbcQueryDefinition.setParameters(newParameters);
		        
                    // Execute the query
                    JDBCResultSet jdbcResultSet = jdbcQueryDefinition.Execute();
                    CrystalResultSet javaResultSet = jdbcResultSet.fetchResultSet();

                    // Get the meta data from the result cursor
                    CrystalResultSetMetaData rsmd = javaResultSet.getMetaData();
                    List<FieldInfo> resultColumns
                        = ResultSetReader.GetFieldsFromResultSetMetaData(rsmd,
                        m_jdbcConnection.GetVendorJDBCDriverType());
                    for (FieldInfo fi : resultColumns)
                    {
                        // Each column found this way is tied to this table's TableInfo, the same
                        // as fields built from metadata.
                        DbFieldInfo dbField = new DbFieldInfo(fi, m_tableInfo);
                        JDBCDatabaseField jdbcDatabaseField  = new JDBCDatabaseField(this, dbField);
                        fieldList.add(jdbcDatabaseField);
                    }
                }
            }
            else
            {
                ResultSet cm = dmd.getColumns(nameParts.getCatalogName(),
                                                nameParts.getSchemaName(),
                                                nameParts.getTableName(), null);
                if (cm != null)
                {
                    while (cm.next())
                    {
                        IDatabaseField newField = BuildFieldFromSchemaInfo(cm);
                        if (newField != null)
                            fieldList.add(newField);
                    }
                    cm.close();
                }
            }

            // Notify the connection that we are done with the request.
            m_jdbcConnection.commitIfNotAutoCommit();

            return fieldList;

        }
        catch (SQLException sqlEx)
        {
            throw new DBException("CRC00000237", "",
                DatabaseConnectorResources.getFactory(),
                "UnexpectedDatabaseConnectorError",sqlEx);
        }
    }

    // Construct catalog, schema, and table names from qualifiers
    private JDBCTableNameParts GetTableNameParts() throws SQLException, DBException
    {
        DatabaseMetaData dmd = m_jdbcConnection.GetDatabaseMetaData();

        String tableName = null;
        String catalogName = null;
        String schemaName = null;
        String qualifiedTableName = null;
        tableName = m_tableInfo.m_Name;
        qualifiedTableName = m_tableInfo.m_QualifiedName;
        
        if ((tableName == null || tableName.length() == 0) && (qualifiedTableName == null || qualifiedTableName.length() == 0))
            return null;
        
        String[] qualifiers = m_tableInfo.m_Qualifiers;
        if (qualifiers == null || qualifiers.length == 0)
        {
            // The parsed qualifiers are written back to the TableInfo. Later calls then take the
            // qualifier branch below instead of parsing again.
            JDBCTableNameParts namedParts = JDBCTableNameParts.parseQualifiedTableName(m_jdbcConnection, qualifiedTableName);
            m_tableInfo.m_Qualifiers = new String[]
            { namedParts.getCatalogName(), namedParts.getSchemaName() };
            return namedParts;
        }
        
        // Translate the qualifiers to name parts
        CrystalAssert.ASSERT(qualifiers.length <= 2);
        boolean supportsCatalogs = dmd.supportsCatalogsInDataManipulation();
        boolean supportsSchemas = dmd.supportsSchemasInDataManipulation();

        boolean isOracleCall = m_jdbcConnection.GetVendorJDBCDriverType().isOracle()
                                && m_tableInfo.m_Type == TableType.storedProc;

        // With catalog support, the first qualifier is the catalog and the second the schema, for
        // example ["db","dbo"] gives catalog db and schema dbo.
        if (supportsCatalogs)
        {
            catalogName = qualifiers[0];
            if (supportsSchemas && qualifiers.length > 1)
                schemaName = qualifiers[1];
        }
        else if (isOracleCall && qualifiers.length > 1)
        {
            schemaName = qualifiers[0];
            catalogName = qualifiers[1];
        }
        else if (supportsSchemas && qualifiers.length > 1)
        {
            schemaName =  qualifiers[1];
        }
        else
        {
            // If only owner is being passed in, pass it in as schema qualifier
            CrystalAssert.ASSERT(supportsSchemas);
            CrystalAssert.ASSERT(qualifiers.length <= 1);
            schemaName = qualifiers[0];
        }
        
        return new JDBCTableNameParts(catalogName, schemaName, tableName);
    }

    /**
     * Get all children of this table
     * @return null, this operation is not supported by JDBC driver
     */
    public List<ITable> GetChildren() throws DBException
    {
        // Not supported on this database
        return null;
    }

    /**
     * Get parameters for this table
     * @return a list containing these parameters
     */
    public List<ParameterInfo> getParameters() throws DBException
    {
        // The list stays empty for anything that is not a stored procedure.
        List<ParameterInfo> parameterList = new ArrayList<ParameterInfo>();
        try
        {
            // Get our JDBC database interface pointer
            DatabaseMetaData dmd = m_jdbcConnection.GetDatabaseMetaData();
            // This returns null when there is no metadata and an empty list when there is no name,
            // the same as GetIndexes.
            if (dmd == null)
            {
                // No metadata available.  We cannot get parameters on this table
                return null;
            }

            JDBCTableNameParts nameParts = GetTableNameParts();
            if (nameParts == null)
            {
                // No name available.  We cannot get parameters on this table
                return parameterList;
            }

            if (m_tableInfo.m_Type == TableType.storedProc)
            {
                ResultSet cm = dmd.getProcedureColumns(nameParts.getCatalogName(),
                                                        nameParts.getSchemaName(),
                                                        nameParts.getTableName(),
                                                        null);
                if (cm != null)
                {
                    // If you have more than one result
                    // returned for the same name, use the first one.
                    Map<String, ParameterInfo> nameToObjectMap = new TreeMap<String, ParameterInfo>();

                    while (cm.next())
                    {
                        // With no supplied values, parameters of unknown direction are dropped by
                        // BuildParameterFromSchemaInfo.
                        ParameterInfo newParameter = BuildParameterFromSchemaInfo(cm, null);
                        if (newParameter != null)
                        {
                            // Skip duplicate names
                            if (nameToObjectMap.get(newParameter.m_Name) == null)
                            {
                                parameterList.add(newParameter);
                                nameToObjectMap.put(newParameter.m_Name, newParameter);
                            }
                        }
                    }
                    cm.close();
                }
            }

            return parameterList;

        }
        catch (SQLException sqlEx)
        {
            throw new DBException("CRC00000238", "",
                DatabaseConnectorResources.getFactory(),
                "UnexpectedDatabaseConnectorError",sqlEx);
        }
    }

    /**
     * Get parameters for this table against a provided list of values.
     * 
     * @param parameterValues the supplied parameter values
     * @return a list containing these parameters
     * @throws DBException
     */
    public List<JDBCParameterInfo> GetParametersWithSQLType
        (List<ParameterInfo> parameterValues)
        throws DBException
    {
        List<JDBCParameterInfo> parameterList = new ArrayList<JDBCParameterInfo>();
        try
        {
            // Get our JDBC database interface pointer
            DatabaseMetaData dmd = m_jdbcConnection.GetDatabaseMetaData();
            if (dmd == null)
            {
                // No metadata available.  We cannot get parameters on this table
                return null;
            }

            JDBCTableNameParts nameParts = GetTableNameParts();
            if (nameParts == null)
            {
                // No name available.  We cannot get parameters on this table
                return parameterList;
            }

            if (m_tableInfo.m_Type == TableType.storedProc)
            {
                ResultSet cm = dmd.getProcedureColumns(nameParts.getCatalogName(),
                                                        nameParts.getSchemaName(),
                                                        nameParts.getTableName(),
                                                        null);
                if (cm != null)
                {
                    // If you have more than one result
                    // returned for the same name, use the first one.
                    Map<String, ParameterInfo> nameToObjectMap = new TreeMap<String, ParameterInfo>();

                    while (cm.next())
                    {
                        JDBCParameterInfo newParameter = BuildParameterFromSchemaInfo(cm, parameterValues);
                        if (newParameter != null)
                        {
                            // Skip duplicate names
                            if (nameToObjectMap.get(newParameter.m_Name) == null)
                            {
                                parameterList.add(newParameter);
                                nameToObjectMap.put(newParameter.m_Name, newParameter);
                            }
                        }
                    }
                    cm.close();
                }
                else if (parameterValues != null)
                {
                    // No parameter column information was available.
                    // Use the SQL type that best fits each supplied value type.
                    for (ParameterInfo pl : parameterValues)
                    {
                        if (pl == null)
                            continue;

                        JDBCParameterInfo newParameter = new JDBCParameterInfo(pl);
                        // Types are guessed from the supplied values because the driver gave none.
                        // Each value's name and settings are copied from the supplied entry.
                        int sqlDataType = JDBCSQLTypes.GetBestSQLTypeForValueType(pl.dataType);
                        newParameter.sqlType = sqlDataType;

                        parameterList.add(newParameter);
                    }
                }
            }

            return parameterList;

        }
        catch (SQLException sqlEx)
        {
            throw new DBException("CRC00000239", "",
                DatabaseConnectorResources.getFactory(),
                "UnexpectedDatabaseConnectorError",sqlEx);
        }
    }

	// Builds a field from a row of column or procedure column metadata.
    private IDatabaseField BuildFieldFromSchemaInfo(ResultSet rs) throws SQLException
    {
        String fieldName = null;
        short sqlDataType = 0;
        String sqlDataTypeName = null;
        int columnSize = 0;
        String description = null;
        int decimalDigits = 0;
        short columnType = 0;
        boolean isProc = false;

        if (m_tableInfo.m_Type == TableType.storedProc)
            isProc = true;

        if (isProc)
        {
            // Columns in this result set are different for Procedures
            fieldName = rs.getString(4);
            columnType = rs.getShort(5);
            sqlDataType = rs.getShort(6);
            sqlDataTypeName = rs.getString(7);
            description = rs.getString(13);

			// If reading column 8 fails, column 10 is not read, so both stay 0.
			try
			{
				// Not all drivers return these.
				columnSize = rs.getInt(8);
				decimalDigits = rs.getShort(10);
			}
			catch (SQLException sqlEx)
			{
			}


        }
        else
        {
            // getColumns columns are: 4 COLUMN_NAME, 5 DATA_TYPE, 6 TYPE_NAME, 7 COLUMN_SIZE, 9
            // DECIMAL_DIGITS and 12 REMARKS.
            fieldName = rs.getString(4);
            sqlDataType = rs.getShort(5);
            sqlDataTypeName = rs.getString(6);
            columnSize = rs.getInt(7);
            description = rs.getString(12);

			try
			{
				// Some drivers can't supply these.
				decimalDigits = rs.getShort(9);
			}
			catch (SQLException sqlEx)
			{
			}


        }

        if (fieldName == null || fieldName.length() == 0)
            return null;
            
        // Procedure rows also describe the procedure's parameters. Only rows of type
        // procedureColumnResult become fields.
        if (isProc)
        {
            // Only result columns are fields
            if (columnType != DatabaseMetaData.procedureColumnResult)
                return null;
        }

        DbFieldInfo dbField = new DbFieldInfo(m_tableInfo);
        JDBUtils.FillInFieldInfo(dbField,
            m_jdbcConnection.GetVendorJDBCDriverType(), sqlDataType,
            sqlDataTypeName, decimalDigits, columnSize);

		dbField.m_Name = fieldName;
		
		// A missing description is stored as an empty string, never as null.
		if (description != null)
	        dbField.m_Description = description;
		else
	        dbField.m_Description = "";

        JDBCDatabaseField jdbcDatabaseField  = new JDBCDatabaseField(this, dbField);
        return jdbcDatabaseField;
    }

    // Builds a parameter from a row of procedure column metadata.
    private JDBCParameterInfo BuildParameterFromSchemaInfo(ResultSet rs, List<ParameterInfo> parameterValues)
        throws SQLException
    {
        // The columns read here use the same getProcedureColumns layout as in
        // BuildFieldFromSchemaInfo. Column 12 is NULLABLE.
        String parameterName = rs.getString(4);
        short columnType = rs.getShort(5);
        int sqlDataType = rs.getShort(6);
        String sqlDataTypeName = rs.getString(7);
        short nullable = rs.getShort(12);
        String description = rs.getString(13);

        ServerDriverType databaseType = m_jdbcConnection.GetVendorJDBCDriverType();

        int columnSize = 0;
        int decimalDigits = 0;
        try
		{
			// Some database interfaces don't have this.
			columnSize = rs.getInt(8);
			decimalDigits = rs.getShort(10);
		}
		catch (SQLException sqlEx)
		{
		}


        if (parameterName == null || parameterName.length() == 0)
            return null;

        // The value names are matched ignoring case. When no values are supplied, an unknown
        // column falls to the later branches. It is kept only if it is an Oracle REF CURSOR.
        if (columnType == DatabaseMetaData.procedureColumnUnknown
            && parameterValues != null)
        {
            // An unknown column is kept only if a value was supplied for it.
			boolean isParameter = false;
            Iterator<ParameterInfo> iter = parameterValues.iterator();
			while (iter.hasNext() && !isParameter)
			{
                ParameterInfo parameter = iter.next();
                
                if (parameter == null)
                    continue;
                
                String parmName = parameter.m_Name;
                if (parmName.compareToIgnoreCase(parameterName) == 0)
					isParameter = true;
			}

			if (!isParameter)
				return null;
        }
        else if (columnType == DatabaseMetaData.procedureColumnIn)
        {
            // Normal parameter.
        }
        else if (databaseType.isOracle()
                 && sqlDataTypeName.equalsIgnoreCase("REF CURSOR"))
        {
            // Oracle REF CURSOR parameters are kept.
        }
        else
        {
            // Ignore anything else.
            return null;
        }

        // This adjusted type is stored as sqlType. The driver's raw type and name still feed
        // FillInFieldInfo.
        int realSQLDataType =
            ResultSetReader.GetAdjustedSQLDataType(
            sqlDataType, sqlDataTypeName, columnSize,
            databaseType);

        JDBCParameterInfo parameter = new JDBCParameterInfo();

        ParameterDirection direction = ParameterDirection.input;
        switch (columnType)
        {
            case DatabaseMetaData.procedureColumnUnknown:
                direction = ParameterDirection.unknown;
                break;
            case DatabaseMetaData.procedureColumnIn:
                direction = ParameterDirection.input;
                break;
            case DatabaseMetaData.procedureColumnInOut:
                // Oracle REF parameters reported as inout are treated as output.
                if (databaseType.isOracle()
                    && (realSQLDataType == Types.REF))
                {
                    direction = ParameterDirection.output;
                }
                else
                {
                    direction = ParameterDirection.inputOutput;
                }
                break;
            case DatabaseMetaData.procedureColumnResult:
                direction = ParameterDirection.returnColumn;
                break;
            case DatabaseMetaData.procedureColumnOut:
                direction = ParameterDirection.output;
                break;
            case DatabaseMetaData.procedureColumnReturn:
                direction = ParameterDirection.returnValue;
                break;
            default:
                // What's columnType?
                CrystalAssert.ASSERT(false);
                direction = ParameterDirection.unknown;
                break;
        }

        // This overrides the direction chosen above. It also skips FillInFieldInfo, so only the
        // pointer data type is set. GetFields leaves such parameters out when executing.
        if (databaseType.isOracle()
            && sqlDataTypeName.equalsIgnoreCase("REF CURSOR")
            && columnType == DatabaseMetaData.procedureColumnOut)
        {
            // An output REF CURSOR carries the procedure's result columns.
            direction = ParameterDirection.returnColumn;
            parameter.dataType = ValueType.pointer;
        }
        else
        {
            JDBUtils.FillInFieldInfo( parameter, databaseType, 
            						  sqlDataType, sqlDataTypeName,
            						  decimalDigits, columnSize );
        }

        parameter.m_Name = parameterName;
        parameter.m_Description = description;

		// JDBC procedureNoNulls is 0. Both nullable and unknown count as nullable.
		parameter.isNullable = nullable != 0;
		parameter.parameterDirection = direction;
        parameter.fieldKind = FieldKind.parameter;
		parameter.sqlType = realSQLDataType;

        return parameter;
    }

    /**
     * Associate <code>ParameterInfo</code>s with this table
     * @param tableParameters The new parameters
     * @throws DBException
     */
	public void setParameters(List<ParameterInfo> tableParameters)
        throws DBException
	{
		// A null list sets the field to null, not to an empty list. The stored procedure path of
		// GetFields iterates this field.
		if (tableParameters == null)
			m_parameters = null;
		else
		{
			// The entries are copied into the existing list, so later changes to the caller's list
			// are not seen here. Null entries are kept.
			m_parameters.clear();

            for(ParameterInfo temp : tableParameters)
			{
			    m_parameters.add(temp);
			}
		}
	}
}
