/*
 * Wraps a query-engine row set fetched for a DataInterface and maps report fields to its columns.
 * Row-set calls turn a QueryException into a logged RowSetException, except closeRowSet and
 * getRowCount, which absorb failures. getColumn matches a database field or SQL expression field
 * first by the identity of a column's source object, then by qualified name, and for database
 * fields finally by plain name. getColumns applies it to a list.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.collections.NamedObjectList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.queryengine.DatabaseFieldInfo;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.queryengine.QueryRowSet;
import com.dranetor.reports.queryengine.RowSetColumn;
import com.dranetor.reports.queryengine.SqlExpressionDefinition;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportLogger;
import com.dranetor.reports.reportdefinition.SqlExpressionField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportRowSet
{
  private final DataInterface dataSource;
  private final QueryRowSet rowSet;
  
  public ReportRowSet(DataInterface dataSource, QueryRowSet rowSet)
  {
    this.dataSource = dataSource;
    this.rowSet = rowSet;
  }
  
  /**
   * Identity of both wrapped objects decides equality, consistent with hashCode.
   */
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if ((object == null) || (object.getClass() != getClass())) {
      return false;
    }
    ReportRowSet other = (ReportRowSet)object;
    return (this.dataSource == other.dataSource) && (this.rowSet == other.rowSet);
  }
  
  /**
   * Starts at 17 and folds in each non-null member by multiplying by 37 and adding its hash. A
   * null member skips its step; for example, with rowSet null the result is 629 plus
   * dataSource.hashCode().
   */
  public int hashCode()
  {
    int hash = 17;
    if (this.dataSource != null) {
      hash = 37 * hash + this.dataSource.hashCode();
    }
    if (this.rowSet != null) {
      hash = 37 * hash + this.rowSet.hashCode();
    }
    return hash;
  }
  
  public boolean hasData()
    throws RowSetException
  {
    try
    {
      return this.rowSet.hasData();
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new RowSetException(exception);
    }
  }
  
  public void refresh()
    throws RowSetException
  {
    try
    {
      this.rowSet.refresh();
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new RowSetException(exception);
    }
  }
  
  /**
   * Close failures are logged as warnings and not rethrown.
   */
  public void closeRowSet()
  {
    try
    {
      this.rowSet.close();
    }
    catch (QueryException exception)
    {
      ReportLogger.logWarning("Exception occured while closing rowset.", exception);
    }
  }
  
  /**
   * A query failure leaves the count at 0, and any negative count such as -1 is clamped to 0.
   */
  public int getRowCount()
  {
    int count = 0;
    try
    {
      count = this.rowSet.getRowCount();
    }
    catch (QueryException exception) {}
    if (count < 0) {
      count = 0;
    }
    return count;
  }
  
  /**
   * Throws RowSetException when the columns cannot be read, when no column matches, or for a field
   * that is neither a DatabaseFieldDefinition nor a SqlExpressionField.
   */
  public RowSetColumn getColumn(CellValue field)
    throws RowSetException
  {
    CrystalAssert.assertTrue(this.dataSource != null);
    CrystalAssert.assertTrue(this.rowSet != null);
    NamedObjectList columns = null;
    boolean hasColumns = false;
    try
    {
      columns = this.rowSet.getColumns();
      hasColumns = columns != null;
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new RowSetException(exception);
    }
    CrystalAssert.assertTrue(hasColumns);
    RowSetColumn column = null;
    if ((field instanceof DatabaseFieldDefinition))
    {
      DatabaseFieldInfo fieldInfo = ((DatabaseFieldDefinition)field).getFieldInfo();
      Iterator iterator = columns.iterator();
      while (iterator.hasNext())
      {
        RowSetColumn candidate = (RowSetColumn)iterator.next();
        // Matching by source identity ties the column to this exact field info, independent of how
        // either is named.
        if (candidate.getSource() == fieldInfo)
        {
          column = candidate;
          break;
        }
      }
      if (column == null)
      {
        // The fallback tries the qualified name, then the plain name; the error message reports
        // the qualified name.
        String name = fieldInfo.getQualifiedName();
        column = (RowSetColumn)columns.findByName(name);
        if (column == null)
        {
          column = (RowSetColumn)columns.findByName(fieldInfo.getName());
          if (column == null) {
            throw new RowSetException(DataInterfaceResources.getFactory(), "UnableToFindColumnForDatabaseField", name);
          }
        }
      }
      CrystalAssert.assertTrue(column != null);
      return column;
    }
    if ((field instanceof SqlExpressionField))
    {
      SqlExpressionField expressionField = (SqlExpressionField)field;
      SqlExpressionDefinition expression;
      try
      {
        // The expression definition is looked up by the field's name among the data source's query
        // tables.
        expression = this.dataSource.findQueryTable(expressionField.getName());
      }
      catch (DataInterfaceException exception)
      {
        ReportLogger.logError(exception);
        throw new RowSetException(exception);
      }
      Iterator iterator = columns.iterator();
      while (iterator.hasNext())
      {
        RowSetColumn candidate = (RowSetColumn)iterator.next();
        if (candidate.getSource() == expression)
        {
          column = candidate;
          break;
        }
      }
      if (column == null)
      {
        // Unlike database fields, expressions have no plain-name fallback.
        String name = expression.getQualifiedName();
        column = (RowSetColumn)columns.findByName(name);
        if (column == null) {
          throw new RowSetException(DataInterfaceResources.getFactory(), "UnableToFindColumnForSqlExpressionField", name);
        }
      }
      CrystalAssert.assertTrue(column != null);
      return column;
    }
    CrystalAssert.assertTrue(false, "UnexpectedFieldType");
    throw new RowSetException(DataInterfaceResources.getFactory(), "UnexpectedFieldType");
  }
  
  /**
   * Keys the map by the field objects themselves. The first field without a column aborts the
   * whole call with its RowSetException, and a duplicate field just maps again to the same column.
   */
  public Map getColumns(List fields)
    throws RowSetException
  {
    HashMap columns = new HashMap();
    Iterator iterator = fields.iterator();
    while (iterator.hasNext())
    {
      CellValue field = (CellValue)iterator.next();
      columns.put(field, getColumn(field));
    }
    return columns;
  }
}
