/*
 * Represents one table of a CRDBJNIConnection, identified by its TableInfo. Field metadata comes
 * from the connection using the parameters last set here, while getParameters asks the connection
 * afresh for the table's declared parameters. Setting parameters also replaces those of the
 * connection's query definition.
 */
package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class CRDBJNITable implements ITable, IParameters {
  protected CRDBJNIConnection connection = null;
  protected TableInfo tableInfo = null;
  private ArrayList<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

  public CRDBJNITable(CRDBJNIConnection connection, TableInfo tableInfo) {
    this.connection = connection;
    this.tableInfo = tableInfo;
  }

  public TableInfo getInfo() {
    return tableInfo;
  }

  public List<IDatabaseField> GetFields() throws DBException {
    ArrayList<IDatabaseField> result = new ArrayList<IDatabaseField>();
    // Passes the stored list, which is null after setParameters(null), and wraps each returned
    // DbFieldInfo in a field linked back to this table.
    DbFieldInfo[] fields = connection.FetchTableFields(tableInfo, parameters);
    for (int i = 0; i < fields.length; i++) {
      result.add(new CRDBJNIDatabaseField(this, fields[i]));
    }
    return result;
  }

  public List<ITable> GetChildren() throws DBException {
    return null;
  }

  public List<ParameterInfo> getParameters() throws DBException {
    List<ParameterInfo> result = new ArrayList<ParameterInfo>();
    ParameterInfo[] infos = connection.FetchTableParameters(tableInfo);
    // A null or empty array from the connection yields an empty list, never null.
    if (infos != null && infos.length > 0)
      for (ParameterInfo parameterInfo : infos) {
        result.add(parameterInfo);
      }
    return result;
  }

  public void setParameters(List<ParameterInfo> params) throws DBException {
    if (params == null) {
      // After null, the stored list stays null until a later non-null call builds a new one.
      parameters = null;
    }
    else {
      if (parameters == null) {
        parameters = new ArrayList<ParameterInfo>();
      }
      parameters.clear();
      for (ParameterInfo parameterInfo : params) {
        parameters.add(parameterInfo);
      }
    }
    ((CRDBJNIQueryDefinition) connection.GetQueryDefinition()).setParameters(parameters);
  }
}
