package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.connectionserver.ColumnDescription;
import com.torvevia.connectionserver.ColumnInfo;
import com.torvevia.connectionserver.ColumnSet;
import com.torvevia.connectionserver.DBObject;
import com.torvevia.connectionserver.DescriptionSet;
import com.torvevia.connectionserver.Dictionary;
import com.torvevia.connectionserver.Mode;
import com.torvevia.connectionserver.Parameter;
import com.torvevia.connectionserver.ParameterSet;
import com.torvevia.connectionserver.Procedure;
import com.torvevia.connectionserver.ProcedureJob;
import com.torvevia.connectionserver.ProcedureParamInfo;
import com.torvevia.connectionserver.ProcedureParamSet;
import com.torvevia.connectionserver.RDBMSDictionary;
import com.torvevia.connectionserver.Record;
import com.torvevia.connectionserver.RefCursor;
import com.torvevia.connectionserver.ResultSet;
import com.torvevia.connectionserver.SQLType;
import com.torvevia.connectionserver.Table;
import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.ITableAdvanced;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableIndex;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.sap.connectivity.foundation.api.CSException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This class uses the CS dictionary to represent a CS dictionary 
 * Table/View/StoredProcedure/...
 */
public class CSTable implements 
    ITableAdvanced, 
    IParameters {
    
    // Logger
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.queryengine.driverImpl.csbridge");
    
    /**
     * TableType name constants
     */
    public static final String TABLE_TYPE_BASE_TABLE = "TABLE";
    public static final String TABLE_TYPE_VIEW = "VIEW";
    public static final String TABLE_TYPE_SYSTEM_TABLE = "SYSTEM TABLE";
    public static final String TABLE_TYPE_ALIAS = "ALIAS"; 
    public static final String TABLE_TYPE_SYNONYM = "SYNONYM"; 
    public static final String TABLE_TYPE_PROCEDURE = "PROCEDURE"; 
    public static final String TABLE_TYPE_HIERACHY_VIEW = "HIERARCHY VIEW"; 
    public static final String TABLE_TYPE_JOIN_VIEW = "JOIN VIEW"; 
    public static final String TABLE_TYPE_CALC_VIEW = "CALC VIEW"; 
    public static final String TABLE_TYPE_COLUMN_VIEW = "COLUMN VIEW"; 
    public static final String TABLE_TYPE_OLAP_VIEW = "OLAP VIEW";
    
    public static Vector<String> HANA_VIEW_TYPES = new Vector<String>();
    static {
    	HANA_VIEW_TYPES.add(TABLE_TYPE_CALC_VIEW);
    	HANA_VIEW_TYPES.add(TABLE_TYPE_COLUMN_VIEW);
    	HANA_VIEW_TYPES.add(TABLE_TYPE_HIERACHY_VIEW);
    	HANA_VIEW_TYPES.add(TABLE_TYPE_JOIN_VIEW);
    	HANA_VIEW_TYPES.add(TABLE_TYPE_OLAP_VIEW);
    }
    
    // Connection server connection
    private final CSConnection connection;
    
    /**
     * Information about the database table
     */
    private final TableInfo tableInfo = new TableInfo();
    /**
     * Cached fields of the table
     */
    private List<IDatabaseField> fields = null;
    /**
     * The set of parameters
     */
    private ArrayList<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

    /**
     * Type map for the supported datasource type.
     * 
     */
    public static final Map<String, TableType> TableTypeNameMap;
    public static final Map<TableType, String> TableNameTypeMap;
    
    static {
    	
        TableTypeNameMap = new TreeMap<String, TableType>();
        TableTypeNameMap.put(TABLE_TYPE_BASE_TABLE, TableType.baseTable);
        TableTypeNameMap.put(TABLE_TYPE_VIEW, TableType.view);
        TableTypeNameMap.put(TABLE_TYPE_SYSTEM_TABLE, TableType.systemTable);
        TableTypeNameMap.put(TABLE_TYPE_ALIAS, TableType.alias);
        TableTypeNameMap.put(TABLE_TYPE_SYNONYM, TableType.synonym);
        TableTypeNameMap.put(TABLE_TYPE_PROCEDURE, TableType.storedProc);
        
        // HANA Views
        for(String type : HANA_VIEW_TYPES) {
        	// Every HANA view type becomes TableType.view. TableNameTypeMap therefore maps view
        	// back only to "VIEW", so the reverse mapping is not one-to-one.
        	TableTypeNameMap.put(type, TableType.view);
        }
        
        TableNameTypeMap = new HashMap<TableType, String>();
        TableNameTypeMap.put(TableType.baseTable, TABLE_TYPE_BASE_TABLE);
        TableNameTypeMap.put(TableType.view, TABLE_TYPE_VIEW);
        TableNameTypeMap.put(TableType.systemTable, TABLE_TYPE_SYSTEM_TABLE);
        TableNameTypeMap.put(TableType.alias, TABLE_TYPE_ALIAS);
        TableNameTypeMap.put(TableType.synonym, TABLE_TYPE_SYNONYM);
        TableNameTypeMap.put(TableType.storedProc, TABLE_TYPE_PROCEDURE);
    }

    boolean qualifierAvailable;
    boolean ownerAvailable;
    private boolean qualifierListed = false;

    public CSTable(CSConnection conn, DBObject table) throws CSException {
        
        this.connection = conn;
        
        //determine if qualifiers and owners are supported for this database
        Dictionary dictionary = connection.getDictionary();
        qualifierAvailable = dictionary.Properties().getBooleanProperty("QUALIFIERS_AVAILABLE");
        ownerAvailable = dictionary.Properties().getBooleanProperty("OWNERS_AVAILABLE");

        String qualifierName = table.Qualifier() == null ? "" : table.Qualifier().toString();
        String ownerName = table.Owner() == null ? "" : table.Owner().toString();
        List<String> qualifiers = new ArrayList<String>();
        // For Oracle without qualifier support, a non-empty qualifier becomes part of the name,
        // e.g. qualifier "DB1" and table "EMP" give m_Name "DB1.EMP", and no qualifier is listed.
        // Otherwise the qualifier is listed only when the dictionary reports qualifier support.
        if(dictionary.DataBase().contains("Oracle") && 
			!qualifierAvailable &&
			qualifierName != null &&
			qualifierName.length() > 0) {
        	//for oracle without qualifier support, prefix the table name
        	//with the qualifier instead of listing it as a qualifier.
        	tableInfo.m_Name = qualifierName + "." + table.Name();
        } else {
        	tableInfo.m_Name	    = table.Name();
        	if (qualifierAvailable &&
    				qualifierName != null && qualifierName.length() > 0) {
    			qualifiers.add(qualifierName);
    			qualifierListed = true;
    		}
        }
		// The owner is added whenever it is non-empty, regardless of ownerAvailable. So
		// m_Qualifiers holds, in order, at most [qualifier, owner].
		if (ownerName != null && ownerName.length() > 0) {
			qualifiers.add(ownerName);
		}
		
		tableInfo.m_Qualifiers = qualifiers.toArray(new String[qualifiers.size()]);
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < tableInfo.m_Qualifiers.length; i++) {
			buf.append(tableInfo.m_Qualifiers[i]+'.');
		}
		// Each qualifier is joined with a trailing dot before the name, e.g. ["Q", "O"] and "T"
		// give "Q.O.T". With no qualifiers the qualified name equals m_Name.
		tableInfo.m_QualifiedName = buf.append(tableInfo.m_Name).toString();
		tableInfo.m_Alias	        = StringUtil.replaceInvalidCharactersInAlias(tableInfo.m_Name);			
        tableInfo.m_Description     = table.Description();
        // This is computed from the connection capabilities for every object. Stored procedures
        // override it to false just below.
        tableInfo.m_IsLinkable      = this.isTableLinkable();
        
        if (table instanceof Procedure){
        	tableInfo.m_Type = TableType.storedProc;
            tableInfo.m_IsLinkable = false; // stored procedures are never linkable
        } else { 
       	 	// The trimmed type is looked up in TableTypeNameMap, where all HANA view kinds map to
       	 	// view. Unknown type strings fall back to baseTable.
       	 	if(TableTypeNameMap.containsKey(table.Type().trim())) {
    			tableInfo.m_Type       = TableTypeNameMap.get(table.Type().trim());
       	 	} else{
       	 		tableInfo.m_Type = TableType.baseTable;
       	 	}
        }
    }

    /**
     * Helper method to check if the table is linkable
     */
    private boolean isTableLinkable(){
        // Get the configured connection capabilities
    	CrystalValue value = connection.GetConnectionCapabilities().get(ConnectionProperty.supportedLinkTypes);
    	if (value != null && value instanceof NumberValue) {
    		int intValue = ((NumberValue)value).getInt();
    		// A capability of zero or less, or exactly 4096, counts as not linkable. Any other
    		// positive number counts as linkable, and a missing or non-numeric value also counts
    		// as not linkable.
    		if (intValue <= 0 || intValue == 4096) {
    			return false;
    		} else {
    			return true;
    		}
    	} else {
    		return false;
    	}
    }

    /**
     * Getter
     */
    public CSConnection getConnection(){
        return this.connection;
    }

    /**
     * @return always an empty list (we don't have children)
     */
	public List<ITable> GetChildren() throws DBException {
        return Collections.emptyList();
    }

    /**
     * @return vector of fields of the table
     */
    public List<IDatabaseField> GetFields() throws DBException {
        // craete a local field array the 1st time
        // this method is called.
        if( this.fields == null ) {
        	this.fields = new ArrayList<IDatabaseField>();
            
            try {
                // If we have a store procedure describe its result
                // to return a list of fields
                if ( this.tableInfo.m_Type == TableType.storedProc ) {
                    DBObject obj = connection.getDBObject(this.tableInfo);
                    buildStoredProcedureFields((Procedure)obj, this.fields);
                } else {
                    // Grab the fields of this table object
                    DBObject obj = connection.getDBObject(this.tableInfo);
                	buildTableFields((Table)obj, this.fields);
                }
            }
            catch(CSException e) {
            	logger.error("Create CS Field error", e);
                // The cache is reset so a later call retries the fetch instead of returning a
                // partly filled list.
                this.fields = null; // don't cache any errors
                throw new DBException("CRC00000337", "", JDBInterfaceResources.getFactory(),
                        "FailedToFetchProcedureFields", e);
            }
        }
        
        return this.fields;
    }

    /**
     * This method will build stored procedure's fields
     * for the list.
     * 
     * @param allFields
     * @throws DBException
     */
    private List<IDatabaseField> buildStoredProcedureFields(
                                Procedure table, 
                                List<IDatabaseField> allFields) throws DBException, CSException {

        // The field parameter should have been checked already
        if ( allFields != null ) {
            ProcedureJob job = (ProcedureJob) this.connection.createJob(true);
            ProcedureParamSet params = null;
            
            try {
                // Get the ProcedureParamSet from ConnectionServer
                Dictionary dictionary = this.connection.getDictionary();
                params = ((RDBMSDictionary)dictionary).ProcedureParams(table);
                
                // Build a ParameterSet that the job will use to execute
                ParameterSet exec_params = ParameterSet.getInstance();
                for (ProcedureParamInfo param: params){
                    // Create a cursor parameter so we can get a metadata about the fields 
                    if (param.DataType() == SQLType.SQL_RefCursor) {
                        exec_params.add(Parameter.getInstance(new RefCursor()));
                    } else if (param.ParameterMode() == Mode.In ||
                        param.ParameterMode() == Mode.InOut) 
                    {
                        // Input values come from the parameters supplied through setParameters,
                        // matched by name. Input parameters that have not been supplied are left
                        // out of the execution set.
                        ParameterInfo crParam = getParameter(param.Name());
                        if (crParam != null) {
                            // Don't add to the parameter set if the parameter is not set by the user
                            exec_params.add(CSUtils.crParameterInfo2csParameter(crParam));
                        }
                    }
                }
                
                // Get the column descriptions on the SQL statement based on the current 
                // parameter values
                DescriptionSet descriptionSet = null;
                // With no parameters to pass, the plain Describe overload is used.
                if (exec_params.isEmpty()) {
                    descriptionSet = job.Describe(table);
                } else {
                    descriptionSet = job.Describe(table, exec_params);
                }
                for (ColumnDescription column: descriptionSet) {
                    IDatabaseField csField = new CSDatabaseField(this, column);
                    allFields.add(csField);
                }
            }
            catch (CSException e){
                //propagate the exception
                throw e;
            }
            finally{
                // The job is closed on both success and failure. It is opened once per describe
                // call.
                job.close();
                if (params != null) {
                    params.close();
                }
            }
        }
        
        return allFields;
    }
    
    /**
     * Get parameter by name
     * 
     * @param name
     * @return parameter info or null is not defined
     */
    public ParameterInfo getParameter(String name) {
        // This is a linear search by exact, case-sensitive name, and the first match wins. It
        // fails with a NullPointerException if setParameters was called with null.
        for (ParameterInfo info: this.parameters){
            if (info.m_Name.equals(name)){
                return info;
            }
        }
        return null;
    }

    /**
     * This method will build a table's fields
     * for the list.
     * 
     * @param allFields
     * @throws CSException
     */
    private List<IDatabaseField> buildTableFields(
                                Table table, 
                                List<IDatabaseField> allFields) throws CSException {

        // The field parameter should have been checked already
        if ( allFields != null ) {
            Dictionary dictionary = this.connection.getDictionary();
            ColumnSet columns = null;
            
            // For Progress, look the columns up by qualifier, owner and table name
            // instead of by the Table object
            if(connection.getEnvironment().getIdentifier().isProgress()) {
            	columns = dictionary.Columns(getQualifierName(), getOwnerName(), tableInfo.m_Name);
            } else {
            	try{
            		columns = dictionary.Columns(table);
            	} catch(CSException ex){
            		columns = dictionary.Columns(getQualifierName(), getOwnerName(), tableInfo.m_Name);
            	}
            }
            
            for (ColumnInfo colInfo: columns) {
                IDatabaseField csField = new CSDatabaseField(this, colInfo);
                allFields.add(csField);
            }
        }
        
        return allFields;
    }

    /**
     * @return the structure that describes this table
     * 
     * @see ITable#getInfo()
     */
    public TableInfo getInfo(){
    	return(tableInfo);
    }
    
    /**
     * @return qualifier name
     */
    private String getQualifierName() throws CSException {
    	if (!qualifierAvailable || !qualifierListed) {
    		return null;
    	} else {
        	// The qualifier was stored first in m_Qualifiers. The constructor only adds it
        	// when qualifierAvailable is true and the qualifier is non-empty, so otherwise
        	// no qualifier name is returned.
        	return new String(tableInfo.m_Qualifiers[0]);
        }
    }
    /**
     * @return owner name
     */
    private String getOwnerName() throws CSException {
    	if (!ownerAvailable) {
    		return null;
    	} else if (getQualifierName() != null) {
    		return new String(tableInfo.m_Qualifiers[1]);
    	} else {
        	return new String(tableInfo.m_Qualifiers[0]);
        }
    }
    
    /**
     * Fill in (parsed) parameters
     * 
     * @return list of parsed parameters
     */
    public List<ParameterInfo> getParameters() throws DBException{
        List<ParameterInfo> parameterList = new ArrayList<ParameterInfo>();
        
        // only stored procedures have parameters
        if (this.tableInfo.m_Type != TableType.storedProc) {
            return parameterList;
        }
        ProcedureParamSet parameterSet = null;
        
        try{
    
            Dictionary dictionary = this.connection.getDictionary();
            assert dictionary instanceof RDBMSDictionary;
            
            DBObject obj = connection.getDBObject(this.tableInfo);
            assert obj instanceof Procedure;
            
            parameterSet = ((RDBMSDictionary)dictionary).ProcedureParams((Procedure)obj);
            
            // Extract the parameter information for each parameter. Add the relevant information
            // to the ParameterInfo class.
            for (ProcedureParamInfo procedureParamInfo: parameterSet) {
                //CS cursor parameter is not a real parameter and should not be processed here. 
                //The values(fields) of the cursor parameter will be fetched as the result set, not the parameter.
                if( procedureParamInfo.DataType() == SQLType.SQL_RefCursor ) {
                    continue;
                }
                
                String parameterName = procedureParamInfo.Name();
                if(parameterName == null) {
                    continue;
                }
                SQLType dataType = procedureParamInfo.DataType();
                Mode paramMode = procedureParamInfo.ParameterMode();
                
                // For Oracle only input parameters are kept
                if(dictionary.DataBase().contains("Oracle") && 
                    	(paramMode != Mode.In && dataType != SQLType.SQL_RefCursor)	) {
                    continue;
                }
                ParameterInfo parameterInfo = new ParameterInfo();
                
                CSDatabaseField.fillInFieldInfo(
                        parameterInfo, 
                        dataType, 
                        procedureParamInfo.ColumnSize(), 
                        procedureParamInfo.Unsigned(), 
                        procedureParamInfo.DecimalDigits(), 
                        "", 
                        true);
              
                parameterInfo.isNullable = procedureParamInfo.Nullable();
                parameterInfo.m_Name = parameterName; 
                parameterInfo.fieldKind = FieldKind.parameter;
                
                // Map CS param mode to JDBI param mode
                if(paramMode == Mode.In) {
                    parameterInfo.parameterDirection = ParameterDirection.input;
                }
                else if(paramMode == Mode.Out) {
                    parameterInfo.parameterDirection = ParameterDirection.output;
                }
                else if(paramMode == Mode.InOut) {
                    parameterInfo.parameterDirection = ParameterDirection.inputOutput;
                }
                else {
                    parameterInfo.parameterDirection = ParameterDirection.unknown;
                }
                
                parameterList.add(parameterInfo);
            }
        }
        catch (CSException se){
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToGetParameters", se);
        }
        finally{
            // The parameter set is closed even when building the list failed. A failure in close
            // replaces any exception already in flight.
            if (parameterSet != null){
                try{
                    parameterSet.close();
                }
                catch(CSException se){
                    throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "",
                            JDBInterfaceResources.getFactory(), "FailedToGetParameters", se);
                }
            }
        }
        return parameterList;
    }


    public void setParameters( List<ParameterInfo> tableParameters ) throws DBException {
        // A null list sets the parameters to null, which makes later calls to getParameter or
        // setParameters fail until a non-null list is set. Otherwise the entries are copied into
        // the existing list, replacing the old ones.
        if( tableParameters == null ) {
            this.parameters = null;
            return;
        }
        
        this.parameters.clear();
        for (ParameterInfo parameterInfo : tableParameters) {
        	this.parameters.add(parameterInfo);
        }
    }

    /**
     * @see ITable#GetForeignKeys(ITable)
     */
    public List<TableForeignKey> GetForeignKeys(ITable otherTable) throws DBException {
        
        // Stored procedures have no foreign keys
        if (otherTable.getInfo().m_Type == TableType.storedProc) {
            return null;
        }
        
        List<TableForeignKey> fkList = new ArrayList<TableForeignKey>();
        
        try{
            // Foreign keys are read from otherTable's dictionary object, but each key's foreign
            // key table name is set to this table's qualified name.
            DBObject dbObj = connection.getDBObject(otherTable.getInfo());
            // Query connection server, to get the ResultSet containing the foreign keys
            Dictionary dictionary = this.connection.getDictionary();
            ResultSet resultSet = dictionary.ForeignKeys((Table)dbObj);
            
            // Iterate over all the Records in the ResultSet
            for (Record record: resultSet.Records()) {
                TableForeignKey foreignKey = new TableForeignKey();
                
                // Record columns are read by position. Index 0 is the FK column, 1 to 3 are the PK
                // qualifier, owner and table, 4 is the PK column, 5 is the FK name and 6 is the PK
                // name.
                foreignKey.foreignKeyName = record.get(5).getString();
                foreignKey.primaryKeyName = record.get(6).getString();
                foreignKey.foreignKeyTableName = tableInfo.m_QualifiedName; 
                
                // parse primary key table name from CS RecordSet
                StringBuffer primaryKeyTableQualifierName = new StringBuffer();
                // Null parts are skipped, so with qualifier null, owner "O" and table "T" the name
                // becomes "O.T".
                if(!record.get(1).NullData()) {
                	primaryKeyTableQualifierName = primaryKeyTableQualifierName.append(record.get(1).getString()).append(".");
                }
                if(!record.get(2).NullData()) {
                	primaryKeyTableQualifierName = primaryKeyTableQualifierName.append(record.get(2).getString()).append(".");;
                }
                if(!record.get(3).NullData()) {
                	primaryKeyTableQualifierName = primaryKeyTableQualifierName.append(record.get(3).getString());
                }
                foreignKey.primaryKeyTableName = primaryKeyTableQualifierName.toString();
                
                // Each record yields a key with one column. Composite keys therefore appear as
                // several single-column entries.
                foreignKey.foreignKeyFieldNames = new String[]{record.get(0).getString()};
                foreignKey.primaryKeyFieldNames = new String[]{record.get(4).getString()};
                
                fkList.add(foreignKey);
            }
        }
        catch (CSException se){
            throw new DBException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "", JDBInterfaceResources.getFactory(),
                    "FailedToGetForeignKeys", se);
        }
        
        return fkList;
    }

    /**
     * @see ITable#GetIndexes()
     */
    public List<TableIndex> GetIndexes() throws DBException {
        // just return an empty array because the connection server
        // gives no access to index information.
        return new ArrayList<TableIndex>();
    }
    
}
