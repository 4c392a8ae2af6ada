/*
 * Declares the contract a database driver fulfils for the query engine: logon and logoff, table
 * and field discovery, query building and execution, row movement and value reading, and parameter
 * handling. Connection, rowset and binding handles are passed as plain Object values, so only the
 * implementing driver knows their types. The nested classes are holders for arguments and results;
 * their constructors start fields as empty strings, empty lists, nulls, false or zero.
 */
package com.jalrolor.reports.queryengine.driver;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.IQEBase;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.MatchLogonInfoOptions;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryType;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.ParameterValues;

import java.util.ArrayList;
import java.util.List;

public interface IDatabaseDriver extends IQEBase
{
    /**
     * Powers of two, so these flags can be combined into one int with | and tested with &; for
     * example, FLAG_FIRST | FLAG_THIRD is 5.
     */
    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_THIRD = 4;
    public static final int FLAG_FOURTH = 8;
    public static final int FLAG_FIFTH = 16;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    
    /**
     * The kind of information requested is a DbInfoType, e.g. DbInfoType.quoteChars, and the
     * answer comes back as a CrystalValue.
     */
    CrystalValue getDbInfo(final Object p0, final DbInfoType p1) throws QueryEngineException;
    
    String getDriverName();
    
    String getServerName(final Object p0) throws QueryEngineException;
    
    /**
     * StillExecutingException extends QueryEngineException, so a caller that handles it separately
     * must catch it before QueryEngineException.
     */
    Object logon(final LogonInfo p0, final LogonInfo p1, final LogonOptions p2) throws QueryEngineException, StillExecutingException;
    
    void logoff(final Object p0) throws QueryEngineException;
    
    List fetchTables(final Object p0, final FetchTableOptions p1, final TableQualifierNode p2, final boolean p3) throws QueryEngineException;
    
    ITable findTable(final Object p0, final String p1) throws QueryEngineException;
    
    List getFields(final Object p0, final ITable p1, final ICollectionBase p2) throws QueryEngineException;
    
    List getParameters(final Object p0, final ITable p1) throws QueryEngineException;
    
    List getIndexes(final Object p0, final ITable p1) throws QueryEngineException;
    
    List getForeignKeys(final Object p0, final ITable p1, final ITable p2) throws QueryEngineException;
    
    FieldInfo getFieldInfo(final Object p0, final String p1, final ITables p2) throws QueryEngineException;
    
    String buildSql(final IQueryInfo p0, final boolean p1) throws QueryEngineException, NotImplementedException;
    
    AttachToRowsetResults attachToRowset(final Object p0) throws QueryEngineException, NotImplementedException;
    
    Object executeQuery(final Object p0, final IQueryInfo p1, final QueryType p2, final String p3, final ICollectionBase p4) throws QueryEngineException;
    
    boolean rewind(final Object p0, final boolean p1) throws QueryEngineException;
    
    void closeRowset(final Object p0) throws QueryEngineException;
    
    List getFieldsFromRowset(final Object p0, final Object p1) throws QueryEngineException;
    
    Object bindField(final Object p0, final FieldBindingInfo p1) throws QueryEngineException;
    
    boolean moveRowset(final Object p0, final boolean p1) throws QueryEngineException;
    
    CrystalValue readValue(final Object p0, final Object p1, final ValueType p2) throws QueryEngineException;
    
    List getHandleEntries(final Object p0, final int p1) throws QueryEngineException;
    
    String quoteName(final String p0);
    
    boolean matchLogonInfo(final IProperties p0, final IProperties p1, final String p2, final String p3, final byte[] p4, final byte[] p5, final MatchLogonInfoOptions p6);
    
    /**
     * Writes into the caller's StringBuilder instead of returning a string, so several values can
     * be appended to one buffer.
     */
    void appendValue(final ValueType p0, final int p1, final CrystalValue p2, final boolean p3, final StringBuilder p4) throws QueryEngineException;
    
    List getParameterList(final Object p0, final GetParameterOptions p1) throws QueryEngineException;
    
    void setParameterValues(final Object p0, final ParameterValues p1) throws QueryEngineException;
    
    /**
     * Has no fields; it is passed to getParameterList as an options object.
     */
    public static class GetParameterOptions
    {
    }
    
    /**
     * Describes one argument by name and type; it starts with an empty name and no type.
     */
    public static class ServerFnArgumentInfo
    {
        public String argumentName;
        public ValueType argumentType;
        
        public ServerFnArgumentInfo() {
            this.argumentName = "";
            this.argumentType = null;
        }
    }
    
    /**
     * arguments starts as an empty raw ArrayList and kind starts as 0; this declaration does not
     * fix the element type of the list.
     */
    public static class ServerFunction
    {
        public String functionName;
        public ValueType returnType;
        public List arguments;
        public int kind;
        
        public ServerFunction() {
            this.functionName = "";
            this.returnType = null;
            this.arguments = new ArrayList();
            this.kind = 0;
        }
    }
    
    /**
     * Groups functions under a category name; functions starts as an empty raw list.
     */
    public static class ServerFunctionCatagory
    {
        public String categoryName;
        public List functions;
        
        public ServerFunctionCatagory() {
            this.categoryName = "";
            this.functions = new ArrayList();
        }
    }
    
    /**
     * Every field starts null, so a driver fills in only what its attachToRowset produces.
     */
    public static class AttachToRowsetResults
    {
        public Object rowset;
        public IProperties properties;
        public String command;
        
        public AttachToRowsetResults() {
            this.rowset = null;
            this.properties = null;
            this.command = null;
        }
    }
    
    public static class FieldBindingInfo
    {
        /** Bind by name (name, caseSensitive, occurrence) or else by the one-based columnIndex. */
        public boolean byName;
        public String name;
        public boolean caseSensitive;
        /** Zero-based count among the columns whose name matches. */
        public int occurrence;
        public int columnIndex;
        
        /**
         * A new instance selects index binding with columnIndex 0 and a null name, so callers set
         * either columnIndex, or byName and name, before passing it to bindField.
         */
        public FieldBindingInfo() {
            this.byName = false;
            this.name = null;
            this.caseSensitive = false;
            this.occurrence = 0;
            this.columnIndex = 0;
        }
    }
}
