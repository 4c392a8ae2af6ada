/*
 * Models an index on a column source: a name, a primary-key flag, a unique-values flag and an
 * ordered list of column names. getValues resolves those names against the owning FieldRef's
 * default-value collection. That resolved set feeds both dependency registration in accept and the
 * field-id collection written by serialize. readFrom restores the flags and turns stored field ids
 * back into names through the LoadContext, so those columns must be registered there before the
 * index is read.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.collections.NamedCollection;
import com.dranetor.reports.queryengine.metadata.FieldCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DbIndex extends QueryBase
  implements ColumnSource, Dependent, Cloneable
{
  /**
   * Owning source; the constructor reads its session, so it must not be null.
   */
  protected FieldRef field = null;
  protected String name = null;
  protected boolean primaryKey = false;
  protected boolean uniqueValues = true;
  protected List fieldNames = new ArrayList();
  protected boolean loaded = false;

  public DbIndex(FieldRef field)
  {
    super((QuerySession) field.getSession());
    this.field = field;
  }

  public FieldRef getColumn()
  {
    return this.field;
  }

  void setTable(FieldRef table)
  {
    this.field = table;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * Null and empty names are ignored; other names are appended even when already present.
   */
  public void addFieldName(String fieldName)
  {
    if (fieldName != null && fieldName.length() > 0)
    {
      this.fieldNames.add(fieldName);
    }
  }

  /**
   * Builds a new read-only collection on each call, in fieldNames order, resolving names against
   * the owner's default-value collection. An unmatched name trips the assertion and is then
   * skipped, so the result can be shorter than fieldNames.
   */
  public NamedCollection getValues()
    throws QueryEngineException
  {
    FieldCollection fields = new FieldCollection(true);
    NamedCollection alias = this.field.getDefaultValue();
    Iterator it = this.fieldNames.iterator();
    while (it.hasNext())
    {
      String next = (String) it.next();

      ColumnDefinition fs = (ColumnDefinition) alias.findByName(next);
      com.dranetor.reports.common.assertions.Assert.assertTrue(fs != null);
      if (fs != null)
      {
        fields.addField(fs);
      }
    }
    fields.setReadOnly(true);
    return fields;
  }

  public boolean isVisible()
  {
    return this.primaryKey;
  }

  public void setPrimaryKey(boolean primaryKey)
  {
    this.primaryKey = primaryKey;
  }

  public boolean isReadOnly()
  {
    return this.uniqueValues;
  }

  public void setUniqueValues(boolean uniqueValues)
  {
    this.uniqueValues = uniqueValues;
  }

  /**
   * Returns false for every other source.
   */
  public boolean matches(ColumnSource other)
    throws QueryEngineException
  {
    return false;
  }

  /**
   * The owner must be a DependencyTracker; the index is registered as depending on its source and
   * on every column getValues resolves.
   */
  public void accept(Object owner)
    throws ReportException, ArchiveException, QueryEngineException
  {
    DependencyTracker dt = (DependencyTracker) owner;

    List dependencies = new ArrayList();
    dependencies.add(this.field);
    dependencies.addAll(getValues());
    dt.registerAll(this, dependencies);
  }

  public synchronized void serialize(Object param)
    throws ReportException, ArchiveException, QueryEngineException
  {
    DependencyTracker tracker = (DependencyTracker) param;
    ITslvOutputRecordArchive iw = tracker.getOwner();
    iw.startRecord(QueryConstants.indexKind, 2304, 4, tracker.indexOf(this));

    iw.storeString("Name", this.name);
    iw.storeBoolean("IsPrimaryKey", this.primaryKey);
    iw.storeBoolean("HasUniqueValues", this.uniqueValues);

    // Saves ids of the resolved columns only, so names that no longer resolve are not written.
    QueryConstants.saveIdCollection(getValues(), tracker, QueryConstants.fieldsKind, "Field");

    iw.endRecord();
  }

  static DbIndex load(QuerySession session, FieldRef owner, LoadContext context, ITslvInputRecordArchive ir)
    throws ReportException, ArchiveException, QueryEngineException
  {
    DbIndex index = new DbIndex(owner);
    index.readFrom(context, ir);
    return index;
  }

  /**
   * Reads in the order serialize writes. Field ids are collected first and resolved only after the
   * collection is skipped past; an id unknown to the context throws ErrorLoadingIndex. Resolved
   * names are appended to any names already held.
   */
  synchronized void readFrom(LoadContext context, ITslvInputRecordArchive reader)
    throws ReportException, ArchiveException, QueryEngineException
  {
    this.loaded = true;
    RecordInfo info = reader.loadRecord(QueryConstants.indexKind);
    context.addItem(this, info.id);
    this.name = reader.loadString("Name");
    this.primaryKey = reader.loadBoolean("IsPrimaryKey");
    this.uniqueValues = reader.loadBoolean("HasUniqueValues");
    List ids = new ArrayList();
    int count = reader.loadCollection(QueryConstants.fieldsKind);
    for (int i = 0; i < count; i++)
    {
      int id = reader.loadInt32("Field");
      ids.add(new Integer(id));
    }
    reader.skipRestOfCollection();
    if (!ids.isEmpty())
    {
      Iterator it = ids.iterator();
      while (it.hasNext())
      {
        Integer id = (Integer) it.next();
        ColumnDefinition column = (ColumnDefinition) context.getItem(id);
        if (column == null)
        {
          com.dranetor.reports.common.assertions.Assert.assertTrue(false);
          throw new ReportException(QueryEngineResources.getFactory(), 
            "ErrorLoadingIndex");
        }
        String values = column.getName();
        this.fieldNames.add(values);
      }
    }

    reader.skipRestOfRecord();
  }

  /**
   * False for a new index; true after readFrom until setModified changes it.
   */
  public boolean isModified()
  {
    return this.loaded;
  }

  public void setModified(boolean modified)
  {
    this.loaded = modified;
  }

  /**
   * Object.clone copies shallowly, so the clone shares the fieldNames list and the source with
   * this index.
   */
  public synchronized Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
