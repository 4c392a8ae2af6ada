package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.IRowsetColumn;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.ExceptionLogger;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A wrapper to the QueryEngine's Rowset class.
 */

public class DatabaseRowset

{

  /**
   * Both collaborators are compared by identity in equals, so two wrappers are equal only when
   * they share the same DataInterface and IRowset instances.
   */
  private final DataInterface dataInterface;

  private final IRowset rowset;
  private boolean onRow = false;

  public DatabaseRowset( DataInterface dataInterface, IRowset rowset )
  {
    this.dataInterface = dataInterface;
    this.rowset = rowset;
  }

  public boolean equals( Object obj )
  {
    if ( obj == this )
    {
      return true;
    }
    if ( obj == null || obj.getClass() != getClass() )
    {
      return false;
    }

    DatabaseRowset other = (DatabaseRowset) obj;
    return ( ( dataInterface == other.dataInterface ) && ( rowset == other.rowset ) );
  }

  /**
   * Consistent with equals: a null member is skipped rather than hashed, so a wrapper with both
   * members null hashes to 17.
   */
  public int hashCode()
  {
    int result = 17;
    if ( dataInterface != null )
    {
      result = 37 * result + dataInterface.hashCode();
    }
    if ( rowset != null )
    {
      result = 37 * result + rowset.hashCode();
    }
    return result;
  }

  public boolean hasRows() throws DatabaseRowsetException
  {
    // Whether the last next() reached a row (IRowset has no hasRows).
    return onRow;
  }

  /**
   * Query engine failures are logged, then rethrown wrapped in a DatabaseRowsetException so
   * callers only deal with the data interface exception type.
   */
  public void execute() throws DatabaseRowsetException
  {
    try
    {
      // Puts the rowset on its first row (IRowset has no execute).
      rowset.moveFirst();
    }
    catch ( QueryEngineException qee )
    {
      ExceptionLogger.logError( qee );
      throw new DatabaseRowsetException( qee );
    }
  }

  /**
   * Moves the rowset on to its next row; failures are logged and wrapped as in execute.
   */
  public void next() throws DatabaseRowsetException
  {
    try
    {
      // RowsetBase steps to the next row in isBeforeStart, answering whether there was one.
      onRow = rowset.isBeforeStart();
    }
    catch ( QueryEngineException qee )
    {
      ExceptionLogger.logError( qee );
      throw new DatabaseRowsetException( qee );
    }
  }

  /**
   * Close never throws; a failure while closing is only logged as a warning, so cleanup code can
   * call it without a try block.
   */
  public void close()
  {
    try
    {
      rowset.close();
    }
    catch ( QueryEngineException qee )
    {
      ExceptionLogger.logWarning( "Exception occured while closing rowset.", qee );
    }
  }

  // A negative or unavailable row count is reported as zero.
  public int getRowCount()
  {
    // A QueryEngineException is swallowed here and leaves the count at zero, the same as an empty
    // rowset.
    int cnt = 0;
    try
    {
      cnt = rowset.getRowCount();
    }
    catch ( QueryEngineException qee )
    {
    }
    if ( cnt < 0 )
    {
      cnt = 0;
    }
    return cnt;
  }

  /**
   * Lookup order for a database field: the column bound to the same field object, then the column
   * named by the field's full name, then by its short name. A SQL expression field uses only the
   * first two steps. Any other field type, or no match at all, throws.
   */
  public IRowsetColumn getColumn( FieldDefinition field ) throws DatabaseRowsetException
  {
    CrystalAssert.assertTrue( dataInterface != null );
    CrystalAssert.assertTrue( rowset != null );
    ICollectionBase rowsetCols = null;
    boolean rowsetColsAvailable = false;
    try
    {
      rowsetCols = rowset.getColumns();
      rowsetColsAvailable = rowsetCols != null;
    }
    catch ( QueryEngineException qee )
    {
      ExceptionLogger.logError( qee );
      throw new DatabaseRowsetException( qee );
    }
    // A null column collection from the query engine is treated as an assertion failure, not as a
    // thrown exception.
    CrystalAssert.assertTrue( rowsetColsAvailable );
    IRowsetColumn correspondingCol = null;
    if ( field instanceof DatabaseFieldDefinition )
    {
      IDatabaseField dbField = ( (DatabaseFieldDefinition) field ).getDatabaseField();

      // find the column that refers to this field
      for ( Iterator i = rowsetCols.iterator(); i.hasNext(); )
      {
        IRowsetColumn rowsetCol = (IRowsetColumn) i.next();
        // Identity comparison: the column must hold the very field object the definition refers
        // to, not an equal copy.
        if ( rowsetCol.getField() == dbField )
        {
          correspondingCol = rowsetCol;
          break;
        }
      }
      if ( correspondingCol == null )
      {
        // match the field name for this field to the rowset column name
        String fieldStr = dbField.getFullName();
        correspondingCol = (IRowsetColumn) rowsetCols.getByName( fieldStr );
        if ( correspondingCol == null )
        {
          // Falling back to the short name lets a column match even when it carries no table
          // qualifier. The error message still reports the full name.
          correspondingCol = (IRowsetColumn) rowsetCols.getByName( dbField.getName() );
          if ( correspondingCol == null )
          {
            throw new DatabaseRowsetException( DataInterfaceResources.getFactory(),
                "UnableToFindColumnForDatabaseField", fieldStr );
          }
        }
      }
      CrystalAssert.assertTrue( correspondingCol != null );
    }
    else if ( field instanceof SQLExpressionFieldDefinition )
    {
      SQLExpressionFieldDefinition sqlExprFieldDef = (SQLExpressionFieldDefinition) field;
      IExpressionField exprField = null;
      try
      {
        // The expression field is fetched again by name from the DataInterface; the rowset columns
        // refer to that instance, not to the definition object.
        exprField = this.dataInterface.findExpressionField( sqlExprFieldDef.getName() );
      }
      catch ( DataInterfaceException e )
      {
        ExceptionLogger.logError( e );
        throw new DatabaseRowsetException( e );
      }

      // find the column that refers to this field
      for ( Iterator i = rowsetCols.iterator(); i.hasNext(); )
      {
        IRowsetColumn iRowsetColumn = (IRowsetColumn) i.next();
        if ( iRowsetColumn.getField() == exprField )
        {
          correspondingCol = iRowsetColumn;
          break;
        }
      }
      if ( correspondingCol == null )
      {
        // match the field name for this field to the rowset column name
        String fieldStr = exprField.getFullName();
        correspondingCol = (IRowsetColumn) rowsetCols.getByName( fieldStr );
        if ( correspondingCol == null )
        {
          throw new DatabaseRowsetException( DataInterfaceResources.getFactory(),
              "UnableToFindColumnForSqlExpressionField", fieldStr );
        }
      }
      CrystalAssert.assertTrue( correspondingCol != null );
    }
    else
    {
      CrystalAssert.assertTrue( false, "UnexpectedFieldType" );
      throw new DatabaseRowsetException( DataInterfaceResources.getFactory(),
          "UnexpectedFieldType" );
    }
    return correspondingCol;
  }

  /**
   * Returns a map from FieldDefinition to IRowsetColumn.
   * 
   * @param fields A list of FieldDefinitionArchiver whose columns are looked up in the rowset.
   * @return A Map from FieldDefinition to IRowsetColumn
   */
  public Map getColumnMap( List fields ) throws DatabaseRowsetException
  {
    Map retval = new HashMap();

    for ( Iterator fieldIter = fields.iterator(); fieldIter.hasNext(); )
    {
      FieldDefinition field = (FieldDefinition) fieldIter.next();

      retval.put( field, this.getColumn( field ) );
    }

    return retval;
  }

}
