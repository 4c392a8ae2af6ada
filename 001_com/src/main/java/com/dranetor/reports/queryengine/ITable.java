package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.Collection;

/**
 * A table or SQL command table with fields, parameters and indexes.
 */
public interface ITable extends IDFMSQLCommandTable, IQEBase, Cloneable {
		
    @Override
    IConnection getConnection();
    
    void setAlias(String newAlias);
    
    /**
     * May hold several names for a compound key.
     */
    String[] getPrimaryKeyNames();

    @Override
    ICollectionBase<IDatabaseField> getFields();

	boolean containsField(IDatabaseField field);
    
	@Override
	ICollectionBase<IParameter> getParameters();
    
	Collection<IIndex> getIndexes() throws QueryEngineException;
    
    /**
     * @param inputParameterValues a Collection of IParameterValue
     */
    ResyncChanges resync(Collection<IParameterValue> inputParameterValues, ResyncTableOptions resyncOptions)
    throws QueryEngineException;
    
	/**
	 * Apply the values passed in the arg as IParameterValue's to the list of IParameter's that we have.
	 */
    void applyParameters(Collection<IParameterValue> inputParameterValues) 
    throws QueryEngineException;

    /**
     * @return boolean indicating if the table is updatable
     */
    boolean isUpdatable();
    
    /**
     * 
     * @return boolean indicating if the table supports querying
     */
    boolean isSelectable();

    String getOverriddenQualifiedTableName();
    
	/**
	 * Do a query on this table.
	 * @param inputValues
	 * @throws QueryEngineException
	 */
    IRowset query(Collection<IParameterValue> inputValues) throws QueryEngineException;
  
	Object clone() throws CloneNotSupportedException;

	/**
     * Factory method to add a database field for this table.
     */
    IField addField(String name, String description, FieldInfo fieldInfo) 
            throws QueryEngineException;
    
    /**
     * Similar to addField.
     */
    IParameter addParameter(
        final String parmName,
        final String description,
        final ParameterDirection parameterDirection, 
        final FieldInfo fieldInfo,
        final boolean hasDefaultValue,
        final boolean isOptional,
        final boolean allowNullValue,
        final CrystalValue parameterValue)
            throws QueryEngineException;


    public String getName();

    String getTableName();

    String getQualifiedName();

    String getDescription();

    DFTableType getType();

    public void setName(String name) throws QueryEngineException;
    
    IDatabaseField getFieldByName(String fieldName) throws QueryEngineException;
	/**
	 * Returns the name in the quoting form this table uses.
	 */
	String quoteName(String name);
	String getSchema();
	void setSchema(String schema);
	TableInfo getTableInfo();

    /*
     * What changed when the table was resynchronized.
     */
    public static class ResyncChanges {
     	
        // kinds of changes that might have happened after resync
        public static final int NONE = 0;
         
        // row value changes 
        public static final int UPDATED = 1;
        public static final int INSERTED = 2;
        public static final int DELETED = 4;
        
        // structural changes 
        public static final int TABLE_STRUCTURE = 8;
        public static final int INDEXES = 16;

        //information that states what the changes were
        public int rowChangeKind = NONE;
        /**
         * Each field holds NONE or a bitwise combination of the constants above.
         */
        public int parameterChanges = NONE;
        public int indexChanges = NONE;
        public int fieldChanges = NONE;
        /** 2 when the table is gone from its connection. */
        public int tableChanges = NONE;

        /**
         * True when any of the change fields is not NONE; a fresh instance with no fields set
         * reports no changes.
         */
        boolean hasChanges() {
            return (rowChangeKind != NONE) || (parameterChanges != NONE) || (indexChanges != NONE) || (fieldChanges != NONE)
                || (tableChanges != NONE);
        }

        boolean isTableRemoved() {
            return (tableChanges & 2) != 0;
        }

        /**
         * Compares for equality, so a row change that combines INSERTED with another bit, such as
         * 6, is not reported as an insert.
         */
        boolean isRowInsert() {
            return (rowChangeKind == INSERTED);
        }

        boolean hasParamChanges() {
            return parameterChanges != NONE;
        }
    }

    /**
     * Wraps an int of flag bits; the shared constants each carry a single flag, and other
     * combinations go through the constructor.
     */
    public static class ResyncTableOptions {

    	public static final int NONE_FLAG   = 0x00;
        public static final int UPDATE_FLAG = 0x01;
        public static final int INSERT_FLAG = 0x02;
        public static final int DELETE_FLAG = 0x04;

        public static final ResyncTableOptions NONE   
        = new ResyncTableOptions(NONE_FLAG);
        public static final ResyncTableOptions UPDATE 
        = new ResyncTableOptions(UPDATE_FLAG);
        public static final ResyncTableOptions INSERT 
        = new ResyncTableOptions(INSERT_FLAG);
        public static final ResyncTableOptions DELETE 
        = new ResyncTableOptions(DELETE_FLAG);
        
    	private int flags = NONE_FLAG;
    	/**
    	 * Flags are stored as given, with no check that only the defined bits are set.
    	 */
    	public ResyncTableOptions(final int flags) {
    		this.flags = flags;
    	}
    	
    	public int getFlags() {
    		return flags ;
    	}
    }

    /** Tells the table apart from the other tables of its connection: its qualified name. */
    String getIdentifier();
}
