package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;

/**
 * A table of a connection, with its fields, parameters, indexes and relations. It carries a table
 * name, an alias used as its local name, and the name it had when loaded. clone is redeclared
 * public.
 */
public interface ITable extends IQEBase, Cloneable
{
    /**
     * Return the connection that this table belongs to.
     */
    IConnection getConnection();

    /**
     * Returns the name of this table.
     * @return a string containing the name of this table.
     */
    String getTableName();

    /**
     * Returns the owner of this database table.
     *
     * @return a string containing the table owner.
     */
    String getOwner();

    /**
     * Returns the primary key names
     */
    String[] getPrimaryKeyNames();

    /**
     * Returns the display name of the table, which may be the same as
     * getTableName().
     */
    String getDisplayName();

    /**
     * Return the qualified name of this table, the name the database knows it by (a table
     * without one is given its quoted table name).
     */
    String getQualifiedName();
    void setQualifiedName(String qualifiedName) throws QueryEngineException;

    /**
     * Returns the qualifiers (catalog, owner) in front of the table name.
     */
    String[] getQualifiers();

    /**
     * Returns the description of this table.
     */
    String getDescription();

    /**
     * Return true if this table is flat.
     */
    boolean isFlat();

    /**
     * Return true if this table can be linked to others.
     */
    boolean isLinkable();

    /**
     * Returns the indexes declared outside the database, as XML.
     */
    String getExternalIndexes();

    /**
     * Returns the name that replaces the qualified name when the table is looked up.
     */
    String getOverriddenQualifiedTableName();

    /**
     * Returns the collection of parameters of this table.
     */
    ICollectionBase getParameters() throws QueryEngineException;

    /**
     * Returns the type of this table.
     */
    TableType getTableType();

    /**
     * Returns the collection of database columns associated with this table.
     */
    ICollectionBase getFields() throws QueryEngineException;

    /**
     * Return true if the field is contained in the table
     */
     boolean containsField(IDatabaseField element);

    /**
     * Returns the collection of indexes associated with this table.
     */
    ICollectionBase getIndexes() throws QueryEngineException;


    /**
     * Bit flags, combined with | and tested with &. ALL_CHANGED is a separate bit, not the OR of
     * the others: FIELDS_CHANGED|INDEXES_CHANGED is 0x5, while ALL_CHANGED is 0x10.
     */
    public static class ResyncChanges
    {
        public static final int NO_CHANGES =        0x0;
        public static final int FIELDS_CHANGED =    0x1;
        public static final int PARAMETERS_CHANGED =0x2;
        public static final int INDEXES_CHANGED =   0x4;
        public static final int RELATIONS_CHANGED = 0x8;
        public static final int ALL_CHANGED =       0x10;

        /**
         * Every set starts at NO_CHANGES (0), so any kind of change that resync does not mark
         * reads as unchanged.
         */
        public int fieldChanges = ResyncChanges.NO_CHANGES;
        public int indexChanges = ResyncChanges.NO_CHANGES;
        public int tableChanges = ResyncChanges.NO_CHANGES;
        public int parameterChanges = ResyncChanges.NO_CHANGES;
    }

    /**
     * Resync the properties and collections in this table. Return a ResyncChanges
     * object that tells what changes were made to the structures in this table.
     *
     * @param filter A collection used to filter the resync.
     */
    ResyncChanges resync(ICollectionBase filter) throws QueryEngineException;

    /**
     *  Return true if you can query records from this table.
     */
    boolean isSelectable();
    /**
     * Return true if you can update values into this table.
     */
    boolean isUpdatable();

    /**
     *  Open a rowset view on the table.
     *
     *  @param filter  A collection of fields to include in the rowset.
     */
    IRowset openRowset(ICollectionBase filter) throws QueryEngineException;

    /* Clone a table
    **/
    Object clone() throws CloneNotSupportedException;

    /**
     * Add a field to the table.
     *
     * @param fullName  can supply the full name of a field, if it is unique.
     */
    IField addField(String name, String fullName, FieldInfo fieldInfo) throws QueryEngineException;

    /**
     * Add a parameter to the table object.
     *
     * @param name The name or number of the parameter.
     * @param fullName  can supply the full name of a field, if it is unique.
     */
    IParameter addParameter(String name, String fullName, ParameterDirection midmDirectionType, FieldInfo FieldInfo, boolean isNullable ,boolean hasDefaultValue, boolean userHardCodeValueType, CrystalValue value) throws QueryEngineException;


    /**
     * Return the "alias name" for this table.  This alias is the local name
     * for the table.
     */
    String getAlias();

    /**
     * Set the "alias name" for this table.  This alias is the local
     * name for the table.
     */
    void setAlias(String aliasName) throws QueryEngineException;

    /**
     * Return the name that was set for this table when it was loaded.
     */
    String getOriginalName();

    /**
     * Look up a field by name and return it.
     *
     * @param originalFieldName  Specifying the original name or alias is OK
     *
     * @return null if there is no field on the table with this name or alias.
     */
    IDatabaseField getDatabaseField(String originalFieldName) throws QueryEngineException;


    /**
     * Return the name and any quoting necessary
     */
    String quoteName(String aliasName);

    /**
     * The command text of a command table (TableType.ROWSET_TABLE); null or empty for others.
     */
    String getCommandText();
    void setCommandText(String commandText) throws QueryEngineException;

    /**
     * The alias in a form the driver accepts: a reserved name in the driver's spelling, else the
     * name with each disallowed character replaced by an underscore.
     */
    String sanitizeName(String aliasName);
}
