package com.dranetor.reports.datafoundation;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFRuntime;
import com.torvevia.reports.datamodel.IDFSQLExpressionField;
import com.torvevia.reports.datamodel.IDFSession;
import com.torvevia.reports.datamodel.IDFSort;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FieldExpression;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runtime over a duplicate of a data foundation. Name lookups are built once in the constructor
 * and never change. The runtime is reference counted, and the duplicate is released when the count
 * returns to zero.
 */
public class DFRuntime
  implements IDFRuntime
{
  protected final DataFoundation dataFoundation;
  private final Map<String, IDFField> fieldsByName;
  private final Map<String, IDFSQLExpressionField> sqlExpressionFieldsByName;
  private final Collection<IField> allFields;
  private final Map<String, IDFTable> tablesByName;
  private int refCount;
  /** STATUS_OPEN until the last reference is released, then STATUS_DISPOSED. */
  private int status = STATUS_OPEN;

  public static final int STATUS_OPEN = 0;
  public static final int STATUS_DISPOSED = 1;
  
  protected DFRuntime(DataFoundation dataFoundation)
  {
    if (dataFoundation == null) {
      throw new IllegalArgumentException();
    }
    // Lookups, queries, serialization and the final release all use the duplicate, never the
    // argument.
    this.dataFoundation = dataFoundation.duplicate();
    

    Map<String, IDFTable> tempTablesByName = new HashMap();
    

    Map<String, IDFSQLExpressionField> tempSqlExpressionFieldsByName = new HashMap();
    

    Collection<IDFSQLExpressionField> tempExpressionField = this.dataFoundation.getSQLExpressionFields();
    Iterator expFldIter = tempExpressionField.iterator();
    while (expFldIter.hasNext())
    {
      IDFSQLExpressionField currExpressionField = (IDFSQLExpressionField)expFldIter.next();
      
      // Keyed by the field name, the name the data layer looks SQL expression fields up with.
      tempSqlExpressionFieldsByName.put(currExpressionField.getName(), currExpressionField);
    }
    Map<String, IDFField> tempFieldsByName = new HashMap();
    Collection<? extends IDFTable> tempTables = this.dataFoundation.getTables();
    Iterator tempTablesIter = tempTables.iterator();
    while (tempTablesIter.hasNext())
    {
      IDFTable table = (IDFTable)tempTablesIter.next();
      // Tables with the same name overwrite one another in the map; the last one iterated wins.
      // Keyed by the table name, the name the data layer looks tables up with (getTableName).
      tempTablesByName.put(((com.dranetor.reports.queryengine.ITable)table).getTableName(), table);
      
      Collection<? extends IDFField> tableFields = table.getFields();
      Iterator fieldIter = tableFields.iterator();
      while (fieldIter.hasNext())
      {
        IDFField field = (IDFField)fieldIter.next();
        // Keyed by the formula name without braces ("Alias.Field"), the name the data layer and
        // DFQuery look fields up with. Fields with the same such name overwrite one another, so
        // only the last one is kept.
        tempFieldsByName.put(field.GetFullName(), field);
      }
    }
    // Table fields come first, then SQL expression fields, each at most once per formula name.
    Collection<IField> tempAllFields = new ArrayList();
    tempAllFields.addAll(tempFieldsByName.values());
    tempAllFields.addAll(tempSqlExpressionFieldsByName.values());
    
    // Wrapped as unmodifiable, so callers cannot change the lookups.
    fieldsByName = Collections.unmodifiableMap(tempFieldsByName);
    sqlExpressionFieldsByName = Collections.unmodifiableMap(tempSqlExpressionFieldsByName);
    allFields = Collections.unmodifiableCollection(tempAllFields);
    tablesByName = Collections.unmodifiableMap(tempTablesByName);
  }
  
  @Override
  public Collection<IField> getFields()
  {
    return allFields;
  }
  
  @Override
  public IDFField getField(String formulaName)
  {
    return fieldsByName.get(formulaName);
  }
  
  @Override
  public DFQuery createQuery(Collection<IField> allFields, List<IDFSort> sortFields, FieldExpression rangeExpression, Map<String, CrystalValue> properties)
  {
    return new DFQuery(this, allFields, sortFields, rangeExpression, properties);
  }
  
  @Override
  public IDFSQLExpressionField getSQLExpressionField(String formulaName)
  {
    return sqlExpressionFieldsByName.get(formulaName);
  }
  
  @Override
  public IDFTable getTable(String fullName)
  {
    return tablesByName.get(fullName);
  }
  
  @Override
  public Collection<? extends IDFTableJoin> getTableJoins()
  {
    return dataFoundation.getTableJoins();
  }
  
  public InputStream openStream()
    throws SaveLoadException
  {
    return dataFoundation.serialize();
  }
  
  /**
   * The new runtime starts with a reference count of zero until addReference is called.
   */
  public static DFRuntime open(InputStream stream, IDFSession session)
    throws SaveLoadException
  {
    DataFoundation tempDF = new DataFoundation(session);
    try {
      tempDF.loadFrom(stream);
      return new DFRuntime(tempDF);
    } finally {
      tempDF.dispose();
    }
  }
  
  @Override
  public void addReference()
  {
    assert (refCount < Integer.MAX_VALUE);
    refCount += 1;
  }
  
  @Override
  public void dispose()
  {
    // A release without a matching addReference throws instead of letting the count go negative.
    if (refCount <= 0) {
      throw new IllegalStateException();
    }
    refCount -= 1;
    // The data foundation is released with the last reference.
    if (refCount == 0) {
      dataFoundation.dispose();
      status = STATUS_DISPOSED;
    }
  }

  /**
   * Drops what the runs built: queries open the connections of the duplicate's tables, and these
   * are closed here, so the next query opens them again.
   */
  @Override
  public void reset()
  {
    Iterator connectionIter = dataFoundation.getConnections().iterator();
    while (connectionIter.hasNext())
    {
      com.dranetor.reports.queryengine.IConnection connection = (com.dranetor.reports.queryengine.IConnection)connectionIter.next();
      if (connection.isOpen()) {
        connection.close();
      }
    }
  }

  @Override
  public int getStatus()
  {
    return status;
  }
  
  @Override
  public int getReferenceCount()
  {
    return refCount;
  }
}
