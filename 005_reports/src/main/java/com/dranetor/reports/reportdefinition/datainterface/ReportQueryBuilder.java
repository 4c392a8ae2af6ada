/*
 * Builds one query against a DataInterface and runs it into a ReportRowSet. prepareQuery must come
 * first: it refreshes the source's tables and creates the query definition. The other methods then
 * fill it with sort, group, select and order fields, conditions, parameters and filters, and
 * getRowSet executes it. Each step turns a QueryException into a logged DataInterfaceException,
 * except addRowFilter, which lets the QueryException through. Debug flags on DataInterface can
 * write the query definition and the fetched rows to temporary XML files.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.collections.NamedObjectList;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.queryengine.DefaultQuerySession;
import com.dranetor.reports.queryengine.FieldDescriptor;
import com.dranetor.reports.queryengine.FieldReference;
import com.dranetor.reports.queryengine.ParagraphRenderer;
import com.dranetor.reports.queryengine.ParameterFilter;
import com.dranetor.reports.queryengine.QueryCondition;
import com.dranetor.reports.queryengine.IQueryInfo;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.queryengine.QueryFilter;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.QueryRowSet;
import com.dranetor.reports.queryengine.XmlSerializer;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportQueryBuilder
{
  private final DataInterface dataSource;
  /**
   * Stays null until prepareQuery runs, and the other methods dereference it, so calling them
   * earlier raises NullPointerException.
   */
  private IQueryInfo queryCommand = null;
  /**
   * Set by markEmpty so that isEmpty reports true whatever the query holds; nothing in this class
   * clears it.
   */
  boolean forcedEmpty = false;
  
  /**
   * A null data source is refused with NullPointerException.
   */
  public ReportQueryBuilder(DataInterface dataSource)
  {
    this.dataSource = dataSource;
    if (dataSource == null) {
      throw new NullPointerException();
    }
  }
  
  /**
   * Tables are refreshed before the query definition is created, and the new definition copies the
   * source's table settings. Calling this again replaces the definition and drops everything added
   * so far.
   */
  public void prepareQuery(boolean forceUpdate)
    throws DataInterfaceException
  {
    try
    {
      this.dataSource.updateAllTables(forceUpdate);
      this.queryCommand = this.dataSource.getQuerySession().createQueryDefinition();
      this.queryCommand.getOptions().getTableSettings().setFrom(this.dataSource.getTableSettings());
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * Resolves the report field to a query field reference through the data source, then appends it
   * to the sort list.
   */
  public void addSortField(CellValue field)
    throws DataInterfaceException
  {
    try
    {
      FieldReference fieldReference = this.dataSource.getFieldSource(field);
      this.queryCommand.getSortFields().add(fieldReference);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * The ascending flag is stored on the group field that the session creates.
   */
  public void addGroupField(CellValue field, boolean ascending)
    throws DataInterfaceException
  {
    try
    {
      FieldReference fieldReference = this.dataSource.getFieldSource(field);
      this.queryCommand.getGroupFields().add(this.dataSource.getQuerySession().createGroupField(fieldReference, ascending));
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  public void addSelectField(CellValue field)
    throws DataInterfaceException
  {
    try
    {
      FieldReference fieldReference = this.dataSource.getFieldSource(field);
      this.queryCommand.getSelectFields().add(fieldReference);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  public void addCondition(QueryCondition condition)
    throws DataInterfaceException
  {
    try
    {
      this.queryCommand.addCondition(condition);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  public void addParameter(ParagraphRenderer parameter)
    throws DataInterfaceException
  {
    try
    {
      this.queryCommand.getParameterValues().add(parameter);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * Unwraps the handle and adds its renderer exactly as addParameter does.
   */
  public void addParameterHandle(QueryCommandHandle handle)
    throws DataInterfaceException
  {
    addParameter(handle.getCommand());
  }
  
  /**
   * Asks the data source for every field tied to the parameter's name, searching recursively, and
   * adds one ParameterFilter per field, each holding the same value. If no fields are found,
   * nothing is added. The cast requires the session to be a DefaultQuerySession.
   */
  public void addRowFilter(ParameterFieldDefinition parameterField, Value value)
    throws QueryException
  {
    NamedObjectList filters = this.queryCommand.getFilters();
    DefaultQuerySession session = (DefaultQuerySession)this.dataSource.getQuerySession();
    boolean recursive = true;
    List fields = new ArrayList();
    this.dataSource.collectFields(parameterField.getName(), fields, recursive);
    for (int i = 0; i < fields.size(); i++)
    {
      FieldDescriptor descriptor = (FieldDescriptor)fields.get(i);
      QueryFilter filter = new ParameterFilter(session);
      filter.setField(descriptor);
      filter.setValue(value);
      filters.add(filter);
    }
  }
  
  public void addOrderField(CellValue field)
    throws DataInterfaceException
  {
    try
    {
      FieldReference fieldReference = this.dataSource.getFieldSource(field);
      this.queryCommand.getOrderFields().add(fieldReference);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * Writes the field directly on the options object shared with the query definition.
   */
  public void setDistinct(boolean distinct)
    throws DataInterfaceException
  {
    try
    {
      this.queryCommand.getOptions().distinct = distinct;
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * markEmpty takes precedence; otherwise the answer depends only on the sort field list.
   */
  public boolean isEmpty()
    throws DataInterfaceException
  {
    try
    {
      if (this.forcedEmpty) {
        return true;
      }
      return this.queryCommand.getSortFields().isEmpty();
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * Sets active and readOnly on the options before getRowset, so the fetch uses them. With the
   * row-set debug flag on, the rows are written to a temporary file and reset() is then called
   * before wrapping. Any failure in that debug write is only logged.
   */
  public ReportRowSet getRowSet(boolean readOnly, boolean verify)
    throws DataInterfaceException
  {
    try
    {
      if (DataInterface.debugSaveQuery) {
        saveQueryToXml();
      }
      QueryOptions options = this.queryCommand.getOptions();
      options.active = true;
      options.readOnly = readOnly;
      QueryRowSet rowSet = this.queryCommand.getRowset();
      if (DataInterface.debugSaveRowSet) {
        try
        {
          File file = File.createTempFile("rowset", ".xml");
          FileOutputStream stream = new FileOutputStream(file);
          try
          {
            rowSet.writeXml(stream, 0, 0);
          }
          finally
          {
            // The finally block closes the stream even when writeXml throws.
            stream.close();
          }
          rowSet.reset();
        }
        catch (Exception exception)
        {
          ReportLogger.logWarning("Exception while writing rowset XML.", exception);
        }
      }
      return new ReportRowSet(this.dataSource, rowSet);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  /**
   * Returns whatever getSqlStrings(true) produces for the query definition.
   */
  public String[] getColumnNames()
    throws DataInterfaceException
  {
    try
    {
      int i = 1;
      return this.queryCommand.getSqlStrings(true);
    }
    catch (QueryException exception)
    {
      ReportLogger.logError(exception);
      throw new DataInterfaceException(exception);
    }
  }
  
  public void markEmpty()
  {
    this.forcedEmpty = true;
  }
  
  /**
   * Serialises the query definition to a new temporary file whose path is given to the serializer.
   * Any exception, including a failure to create the file, is logged as a warning and not
   * rethrown, so the query still runs.
   */
  private void saveQueryToXml()
  {
    try
    {
      XmlSerializer serializer = this.dataSource.getQuerySession().createXmlSerializer();
      Object[] objects = { this.queryCommand };
      serializer.setFileName(File.createTempFile("queryinfo", ".xml").getPath());
      serializer.write(objects, 2, 0);
    }
    catch (Exception exception)
    {
      ReportLogger.logWarning("Exception in saveToXml().", exception);
    }
  }
}
