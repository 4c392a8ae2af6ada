/*
 * Keeps an ordered list of FormulaEntry objects, each built from a subreport link and two fields.
 * The clean flag tracks whether the list was edited since removeUnusedItems last pruned it. There
 * are two archive forms. writeItemCount/readItemCount and writeItems/readItems handle the count
 * and the entries in separate steps, while saveItems/loadItems write the count directly followed
 * by the entries.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.collections.IdList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.Iterator;

public class ItemList
{
  private IdList items;
  /**
   * True after construction and after removeUnusedItems. Any insert or remove sets it false, which
   * makes allItemsValid return false without checking the entries.
   */
  private boolean clean;

  public ItemList()
  {
    this.items = new IdList();
    this.clean = true;
  }

  public int size()
  {
    return this.items.size();
  }

  public FormulaEntry getItem(int itemIndex)
  {
    return (FormulaEntry) this.items.get(itemIndex);
  }

  void insertItem(SubreportLink srl, FieldDefinition2 linkedField, FieldDefinition2 subLinkedField, int index)
  {
    this.clean = false;
    FormulaEntry item = new FormulaEntry(srl, linkedField, subLinkedField);
    // Out-of-range indexes append. With three items, index 3 or -1 adds at the end, while index 1
    // inserts before the current second item.
    if (index < 0 || index >= this.items.size())
      this.items.add(item);
    else
      this.items.add(index, item);
  }

  void removeItem(FormulaEntry item)
  {
    this.clean = false;
    this.items.remove(item);
  }

  public FormulaEntry findItem(int id)
  {
    return (FormulaEntry) this.items.findById(new Integer(id));
  }

  void removeUnusedItems()
  {
    // Walks from the end, so removing entry i leaves the indexes still to be visited unchanged.
    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      FormulaEntry item = (FormulaEntry) this.items.get(i);
      // Drops entries whose assertNotInUse returns false; allItemsValid applies the same test.
      if (!item.assertNotInUse())
        this.items.remove(i);
    }
    this.clean = true;
  }

  boolean allItemsValid()
  {
    if (!this.clean)
      return false;

    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      FormulaEntry item = (FormulaEntry) this.items.get(i);
      if (!item.assertNotInUse())
      {
        return false;
      }
    }
    return true;
  }

  void applyFilter(ReportDocument reportDoc)
  {
    CrystalAssert.check(reportDoc != null);

    for (int i = this.items.size() - 1; i >= 0; i--)
    {
      FormulaEntry item = (FormulaEntry) this.items.get(i);
      item.resolveFields(reportDoc);
    }
  }

  void writeItemCount(ITslvOutputRecordArchive w) throws ReportException, ArchiveException
  {
    w.startRecord(259, 1792, 1);
    w.storeInt32(this.items.size());
    w.endRecord();
  }

  void readItemCount(ITslvInputRecordArchive r, FieldCollection fields) throws ReportException, ArchiveException
  {
    r.loadRecord(259, 1792, 101);
    int numItems = r.loadInt32();
    r.skipRestOfRecord();
    FieldMaskFactory.addNulls(this.items, numItems);
  }

  void writeItems(ITslvOutputRecordArchive w) throws ReportException, ArchiveException
  {
    for (Iterator it = this.items.iterator(); it.hasNext();)
    {
      FormulaEntry item = (FormulaEntry) it.next();
      item.write(w);
    }
  }

  void readItems(ITslvInputRecordArchive r, FieldCollection fields) throws ReportException, ArchiveException
  {
    // The count is the list's size before the call, so the list must already hold as many entries
    // as are to be read. With an empty list nothing is read. The entries read replace whatever the
    // list held.
    int size = this.items.size();
    this.items.clear();
    for (int i = 0; i < size; i++)
    {
      FormulaEntry item = FormulaEntry.read(r, fields);
      this.items.add(item);
    }
  }

  void saveItems(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
  {
    writer.storeInt32(this.items.size());
    for (Iterator it = this.items.iterator(); it.hasNext();)
    {
      FormulaEntry item = (FormulaEntry) it.next();
      item.writeFields(writer);
    }
  }

  void loadItems(ITslvInputRecordArchive reader, AttributeCodec schema) throws ReportException, ArchiveException
  {
    // The count precedes the entries, matching the layout saveItems writes.
    int size = reader.loadInt32();
    FieldMaskFactory.addNulls(this.items, size);
    this.items.clear();
    for (int i = 0; i < size; i++)
    {
      FormulaEntry item = new FormulaEntry(null, null, null);
      item.readFrom(reader, schema);
      this.items.add(item);
    }
  }

}
