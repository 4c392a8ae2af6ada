/*
 * Collects the parts of a query for the JNI bridge: fields, tables, joins, record filters, sorts,
 * group fields, parameters and options. It hands them to the CRDBJNIConnection given to the
 * constructor. Callers either call BuildCommand and pass its result to Execute(Object), or call
 * Execute() so the connection builds and runs the query from the same parts in one step. Both
 * routes wrap the returned statement handle in a CRDBJNIRecordSet that keeps a reference back to
 * this definition.
 */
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
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

public class CRDBJNIQueryDefinition implements IQueryDefinition, IQueryJoins, IParameters,
  IQueryRecordFilters, IQuerySorts, IQueryExpressions, IQueryBuild {
  protected CRDBJNIConnection connection = null;
  /**
   * The list setters below clear and refill these lists instead of replacing them, so the getters
   * return the same live list objects and a null argument leaves a list empty.
   */
  protected ArrayList<FieldInfo> requiredFields = new ArrayList<FieldInfo>();
  protected ArrayList<TableInfo> requiredTables = new ArrayList<TableInfo>();
  protected JoinNode joins = null;
  protected RangeInfoNodeJDB recordFilters = null;
  protected ArrayList<SortFieldInfo> sortFields = new ArrayList<SortFieldInfo>();
  protected ArrayList<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
  protected ArrayList<FieldInfo> groupFields = new ArrayList<FieldInfo>();
  /**
   * SetQueryOptions copies values into this object with setFrom and SetEnforceLinkOrder writes
   * into it directly. The object returned by GetQueryOptions is therefore the one passed to the
   * connection.
   */
  private CRDBJNIQueryOptions queryOptions = new CRDBJNIQueryOptions();

  public CRDBJNIQueryDefinition(CRDBJNIConnection connection) {
    this.connection = connection;
  }

  public ExpressionFieldInfo ParseExpression(String command, List<TableInfo> tables) throws DBException {
    return null;
  }

  public String ConvertValueToString(CrystalValue value, ValueType valueType, int index, boolean flag) throws DBException {
    return connection.ConvertValueToString(value, valueType, index, flag);
  }

  /**
   * Gives the connection every part as currently set, including queryOptions; the result is meant
   * for Execute(Object).
   */
  public Object BuildCommand() throws DBException {
    return connection.BuildCommand(requiredFields, requiredTables, joins, parameters, recordFilters, groupFields, sortFields, queryOptions);
  }

  public IRecord Execute(Object command) throws DBException {
    // Only a String command is run as SQL; any other type, including null, returns null without
    // contacting the connection.
    if (command instanceof String) {
      String sql = (String) command;
      long statementHandle = connection.Execute(sql, queryOptions);
      return new CRDBJNIRecordSet(connection, this, statementHandle);
    }
    return null;
  }

  public void SetRequiredFields(List<FieldInfo> fields) {
    requiredFields.clear();
    if (fields == null)
      return;
    requiredFields.addAll(fields);
  }

  public void SetRequiredTables(List<TableInfo> tables) {
    requiredTables.clear();
    if (tables == null)
      return;
    requiredTables.addAll(tables);
  }

  public void SetJoins(JoinNode node) {
    joins = node;
  }

  public void SetEnforceLinkOrder(boolean enforce) {
    queryOptions.linkOrderingEnforced = enforce;
  }

  public JoinNode GetJoins() {
    return joins;
  }

  public IRecord Execute() throws DBException {
    // Takes the same parts as BuildCommand, but the connection both builds and runs the query,
    // returning a statement handle.
    long statementHandle = connection.Execute(requiredFields, requiredTables, joins, parameters, recordFilters, groupFields, sortFields, queryOptions);
    return new CRDBJNIRecordSet(connection, this, statementHandle);
  }

  public List<FieldInfo> GetRequiredFields() {
    return requiredFields;
  }

  public List<TableInfo> GetRequiredTables() {
    return requiredTables;
  }

  public List<SortFieldInfo> GetSortFields() {
    return sortFields;
  }

  public void SetSortFields(List<SortFieldInfo> fields) {
    sortFields.clear();
    if (fields == null)
      return;
    sortFields.addAll(fields);
  }

  public RangeInfoNodeJDB GetRecordFilters() {
    return recordFilters;
  }

  public RangeInfoNodeJDB GetUnsupportedRecordFilters() {
    // Reports no unsupported filters by returning null, while GetRecordFilters returns whatever
    // SetRecordFilters stored.
    return null;
  }

  public void SetRecordFilters(RangeInfoNodeJDB filters) {
    recordFilters = filters;
  }

  public QueryOptions GetQueryOptions() {
    return queryOptions;
  }

  public void SetQueryOptions(QueryOptions options) {
    queryOptions.setFrom(options);
  }

  public List<ParameterInfo> getParameters() throws DBException {
    return parameters;
  }

  /**
   * Also called by CRDBJNITable.setParameters with its stored list, so a table's parameters
   * replace this definition's.
   */
  public void setParameters(List<ParameterInfo> parameters) throws DBException {
    this.parameters.clear();
    if (parameters == null)
      return;
    this.parameters.addAll(parameters);
  }

  public void SetGroupFields(List<FieldInfo> fields) {
    groupFields.clear();
    if (fields == null)
      return;
    groupFields.addAll(fields);
  }

  public List<FieldInfo> GetGroupFields() {
    return groupFields;
  }
}
