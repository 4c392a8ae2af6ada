package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryBuild;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryExpressions;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.querydefinition.QueryType;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves every query-definition role. It collects fields, tables, joins, filters,
 * groups, sorts, parameters and options, and hands them all to the connection when building or
 * executing.
 */
public class CRDBJNIQueryDefinition implements IQueryDefinition, IQueryJoins, IParameters, IQueryRecordFilters, IQuerySorts, IQueryExpressions, IQueryBuild
{
    /**
     * A handle to the factory
     */
    protected CRDBJNIConnection connection = null;
    /**
     * A list of fields required in the CommandText
     */
    protected ArrayList<FieldInfo> requiredFields = new ArrayList<FieldInfo>();
    /**
     * List of tables specified in the CommandText
     */
    protected ArrayList<TableInfo> requiredTables = new ArrayList<TableInfo>();
    /**
     * JoinsTree used create Joins in the Command string
     */
    protected JoinNode joinNode = null;
    /**
     * Holds RangeInfoNode with selection information for the command string
     */
    protected RangeInfoNodeJDB rangeInfoNode = null;
    /**
     * Holds any sort fields for the command string
     */
    protected ArrayList<SortFieldInfo> sortFields = new ArrayList<SortFieldInfo>();
    /**
     * Holds all table/stored proc parameters
     */
    protected ArrayList<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
    /**
     * Holds all group fields for the command string
     */
    protected ArrayList<FieldInfo> groupFields = new ArrayList<FieldInfo>();
    /**
     * Holds all options
     */
    private CRDBJNIQueryOptions options = new CRDBJNIQueryOptions();

    /**
     * Execute() passes this type to the connection. It stays constructedCommand until SetQueryType
     * changes it.
     */
    private QueryType queryType = QueryType.constructedCommand;

    /**
     * @param connection_ handle to the Factory for this QueryDefinition
     */
    public CRDBJNIQueryDefinition(CRDBJNIConnection connection_)
    {
        connection = connection_;
    }

    public String ConvertValueToString(CrystalValue value, ValueType type, int attributes, boolean quoteStringValues)
        throws DBException
    {
        return connection.ConvertValueToString(value, type, attributes, quoteStringValues);
    }

    /**
     * Builds the command string for this datasource
     * @return the build CommandText string
     * @throws DBException exception
     */
    public Object BuildCommand()
        throws DBException
    {
        // Every piece of state is passed as it stands, so nulls left by SetJoins or
        // SetRecordFilters reach the connection unchanged. The returned String is the form
        // Execute(Object) accepts.
        String command = connection.BuildCommand(requiredFields,
            requiredTables, joinNode, parameters, rangeInfoNode,
            groupFields, sortFields, options);
        return command;
    }

    /**
     * Executes the constructed command and returns a recordset
     * @param commandObj the command to execute returned by BuildCommand()
     * @return a IRecordSet for iterating the data, or null if the command is not a String
     * @throws DBException exception
     */
    public IRecord Execute(Object commandObj) throws DBException
    {
        // Any non-String command, including null, returns null instead of throwing, so callers
        // must check the result.
        if (commandObj instanceof String)
        {
            String commandText = (String)commandObj;
            long rowsetID = connection.Execute(commandText, options);
            // The record set keeps this definition and the connection. Its native rowset must be
            // released through its Close().
            return new CRDBJNIRecordSet(connection, this, rowsetID);
        }

        //Table objects are currently not supported as commands.
        return null;
    }

    /**
     * Sets the list of fields required in the SQL Command for execution
     * @param fields list of fields to display
     */
    public void SetRequiredFields(List<FieldInfo> fields)
    {
        // The list is cleared and refilled in place, never replaced, so the getter never returns
        // null. Passing null leaves it empty, and later changes to the caller's list do not reach
        // it.
        requiredFields.clear();
        if (fields == null)
        {
            return;
        }

        requiredFields.addAll(fields);
    }

    /**
     * Sets the list of tables used in the SQL Command for execution
     * @param tables list of tables in the query
     */
    public void SetRequiredTables(List<TableInfo> tables)
    {
        requiredTables.clear();
        if (tables == null)
        {
            return;
        }

        requiredTables.addAll(tables);
    }

    /**
     * Sets the list of join descriptions for the query
     * @param joinNode root node representing linking between the tables
     */
    public void SetJoins(JoinNode joinNode)
    {
        this.joinNode = joinNode;
    }

    /**
     * Sets the flag indicating if strict link ordering is enforced or not.
     * @param enforceLinkOrder if set linking is enforced or not
     */
    public void SetEnforceLinkOrder(boolean enforceLinkOrder)
    {
        // Kept inside options, which go to the connection on both BuildCommand and Execute.
        options.linkOrderingEnforced = enforceLinkOrder;
    }

    /**
     * Returns the join description tree used for querying the data
     * @return the join nodes
     */
    public JoinNode GetJoins()
    {
        return joinNode;
    }

    /**
     * Executes the execute for this data and  returns a IRecordSet
     * @return a recordset reference
     * @throws DBException exception
     */
    public IRecord Execute() throws DBException
    {
        // This path does not use BuildCommand. The connection gets the query type together with
        // the raw state.
        long rowsetID = connection.Execute(queryType, requiredFields, requiredTables,
            joinNode, parameters, rangeInfoNode, groupFields, sortFields, options);

        return new CRDBJNIRecordSet(connection, this, rowsetID);
    }

    /**
     * Returns the list of fields required in the SQL Command for execution
     * @return list of fields
     */
    public List<FieldInfo> GetRequiredFields()
    {
        // This is the live list. Changes made through it affect the next build or execute.
        return requiredFields;
    }

     /**
     * Returns the list of tables used in the SQL Command for execution
     * @return tables
     */
    public List<TableInfo> GetRequiredTables()
    {
        return requiredTables;
    }

    /**
     * GEt the Sort fields for this query
     * @return the sort fields
     */
    public List<SortFieldInfo> GetSortFields()
    {
         return sortFields;
    }

    /**
     * Sets the sort fields for this query
     * @param fields the list of sort fields
     */
    public void SetSortFields(List<SortFieldInfo> fields)
    {
        sortFields.clear();
        if (fields == null)
        {
            return;
        }
        sortFields.addAll(fields);
    }

    /**
     * Returns the record filters.
     * @return the RangeInfoNodeJDB
     */
    public RangeInfoNodeJDB GetRecordFilters()
    {
        return rangeInfoNode;
    }

    /**
     * Not needed in the JNI
     * @return the RangeInfoNodeJDB
     */
    public RangeInfoNodeJDB GetUnsupportedRecordFilters()
    {
        // Always null: nothing is ever reported as an unsupported filter.
        return null;
    }

    /**
     * Sets the record filter.
     * @param filterTree the record filters
     */
    public void SetRecordFilters(RangeInfoNodeJDB filterTree)
    {
        // Stored by reference. Null is accepted and passed on as-is.
        rangeInfoNode = filterTree;
    }

    /**
     * Gets the QueryOptions.
     * @return query options
     */
    public QueryOptions GetQueryOptions()
    {
        return options;
    }


    /**
     * Applies the given queryOptions
     * @param queryOptions the options
     */
    public void SetQueryOptions(QueryOptions queryOptions)
    {
        // The existing options object is kept and its values are copied in. GetQueryOptions
        // therefore keeps returning the same instance.
        options.setFrom(queryOptions);
    }

    /**
     *
     * @return the list of parameters
     * @throws DBException exception
     */
    public List<ParameterInfo> getParameters() throws DBException
    {
        return parameters;
    }

    /**
     * Replaces the stored parameters with the given list
     *
     * @param parameters the parameters, or null to clear them
     * @throws DBException exception
     */
    public void setParameters(List<ParameterInfo> parameters) throws DBException
    {
        // The field is cleared even when the argument is null. CRDBJNITable.setParameters relies
        // on that, since it passes its own list, which may be null.
        this.parameters.clear();
        if (parameters == null)
        {
            return;
        }

        this.parameters.addAll(parameters);
    }

    /**
     * Sets the list of groups for the resultant query
     * @param fields the list of group fields
     */
    public void SetGroupFields(List<FieldInfo> fields)
    {
        groupFields.clear();
        if (fields == null)
        {
            return;
        }

        groupFields.addAll(fields);
    }

    /**
     * Gets the list of groups for the resultant query
     * @return list of group fields
     */
    public List<FieldInfo> GetGroupFields()
    {
        return groupFields;
    }

    public ExpressionFieldInfo ParseExpression(String expressionText,
                                               List<TableInfo> tables) throws DBException
    {
        // Always null, whatever the expression.
        return null;    //Not currently used
    }

    public void SetQueryType(QueryType queryType)
    {
        this.queryType = queryType;
    }
}
