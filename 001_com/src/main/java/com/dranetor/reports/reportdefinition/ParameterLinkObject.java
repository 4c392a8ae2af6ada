/*
 * Holds an ordered list of link items and a valid flag. addItem and removeItem clear the flag and
 * only removeUnlinked sets it again, and isLinked is false while it is clear. The record format
 * writes a header with the count and then one record per item. readHeader must precede readItems,
 * because readItems takes its count from the list size readHeader leaves. The plain format stores
 * the count and the items in one pass.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ParameterLinkObject
{
  private Association items = new Association();
  private boolean valid = true;

  void reset()
  {
    clearItems();
  }

  /**
   * Each item leaves the list through the iterator before it is cleared, so the list ends empty
   * and every item drops its fields.
   */
  void clearItems()
  {
    Iterator it = this.items.iterator();
    while (it.hasNext())
    {
      ParameterLinkItem item = (ParameterLinkItem)it.next();
      it.remove();
      item.clear();
    }
  }

  /**
   * Read-only view; changes go through addItem and removeItem.
   */
  public List<ParameterLinkItem> getItems()
  {
    return Collections.unmodifiableList(this.items);
  }

  /**
   * An index from 0 to size-1 inserts there; any other index appends. With 2 items, an index of 2,
   * 5 or -1 adds at position 2.
   */
  void addItem(ParameterFieldDefinition aParameterField, FieldDefinition aLinkedField, FieldDefinition aSecondField, int aGroup)
  {
    this.valid = false;

    ParameterLinkItem item = new ParameterLinkItem(aParameterField, aLinkedField, aSecondField);

    if ((aGroup >= 0) && (aGroup < this.items.size()))
    {
      this.items.add(aGroup, item);
    }
    else
    {
      this.items.add(item);
    }
  }

  void removeItem(ParameterLinkItem anItem)
  {
    this.valid = false;

    this.items.remove(anItem);

    anItem.clear();
  }

  /**
   * The key is an Integer, the kind ParameterLinkItem.matches compares with a parameter's sequence
   * number, so it is not a list position.
   */
  public ParameterLinkItem getItem(int aGroup)
  {
    return (ParameterLinkItem)this.items.findItem(new Integer(aGroup));
  }

  /**
   * The link whose parameter field has the given name, or null when there is none.
   */
  public ParameterLinkItem findLinkItem(String parameterName)
  {
    for (int i = 0; i < this.items.size(); i++)
    {
      ParameterLinkItem item = (ParameterLinkItem)this.items.get(i);
      ParameterFieldDefinition parameterField = item.getParameterField();
      if (parameterField != null && parameterField.getName().equals(parameterName))
      {
        return item;
      }
    }
    return null;
  }

  void removeUnlinked()
  {
    // Walking backward keeps the unvisited lower indexes in place when an item is removed.
    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      ParameterLinkItem item = (ParameterLinkItem)this.items.get(i);
      if (!item.isLinked())
      {
        this.items.remove(i);
      }
    }
    this.valid = true;
  }

  boolean isLinked()
  {
    if (!this.valid)
    {
      return false;
    }
    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      ParameterLinkItem item = (ParameterLinkItem)this.items.get(i);
      if (!item.isLinked())
      {
        return false;
      }
    }
    return true;
  }

  void resolve(ReportDocument document)
  {
    CrystalAssert.ASSERT(document != null);
    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      ParameterLinkItem item = (ParameterLinkItem)this.items.get(i);
      item.resolve(document);
    }
  }

  void writeHeader(ITslvOutputRecordArchive poa)
    throws SaveLoadException, ArchiveException
  {
    poa.startRecord(8859, 3072, 1);

    poa.storeInt16u(this.items.size());
    poa.endRecord();
  }

  void readHeader(ITslvInputRecordArchive ia, IReportDefinition rptDef)
    throws SaveLoadException, ArchiveException
  {
    ia.loadNextRecord(8859, 3072, 8001);

    int itemCount = ia.loadInt16u();

    ia.skipRestOfRecord();

    // The padded list size carries the count to readItems, which clears and refills the list.
    Utils.padList(this.items, itemCount);
  }

  void writeItems(ITslvOutputRecordArchive poa)
    throws SaveLoadException, ArchiveException
  {
    for (ParameterLinkItem item : (List<ParameterLinkItem>)this.items)
    {
      item.writeRecord(poa);
    }
  }

  // The header record has already sized the list; its size is the number of item records to read.
  void readItems(ITslvInputRecordArchive ia, IReportDefinition rptDef)
    throws SaveLoadException, ArchiveException
  {
    // The count is read before clear empties the list.
    int count = this.items.size();
    this.items.clear();
    for (int i = 0; i < count; i++)
    {
      ParameterLinkItem item = ParameterLinkItem.readItem(ia, rptDef);
      this.items.add(item);
    }
  }

  void save(IOutputArchive ar)
    throws SaveLoadException, ArchiveException
  {
    ar.storeInt16u(this.items.size());
    for (ParameterLinkItem item : (List<ParameterLinkItem>)this.items)
    {
      item.save(ar);
    }
  }

  void load(IInputArchive ia, FieldManagerBase defCtx)
    throws SaveLoadException, ArchiveException
  {
    // The archive count drives the loop. Each item starts with no fields and reads only its linked
    // field and numbers, so resolve is needed afterwards.
    int count = ia.loadInt16u();
    Utils.padList(this.items, count);
    this.items.clear();
    for (int i = 0; i < count; i++)
    {
      ParameterLinkItem item = new ParameterLinkItem(null, null, null);
      item.load(ia, defCtx);
      this.items.add(item);
    }
  }
}
