/*
 * Keeps an ordered list of ParameterLinkItem links in an Association, so findItem can look a link
 * up by parameter position through ParameterLinkItem.matches. upToDate records whether prune has
 * run since the last add or remove, and isValid requires both that and every link being linked.
 * Reading takes two steps: readTslv or readItems builds the items from an archive, then resolve
 * must be called with the document to turn archived numbers back into definitions.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;

import java.util.Iterator;

public class ParameterLinkObject
{
   private Association items = new Association();
   /**
    * Cleared by addItem and removeItem, and set again only by prune.
    */
   private boolean upToDate = true;


   void clear()
   {
      this.detachAll();
   }


   void detachAll()
   {
      // Items are removed as they are visited, leaving the association empty, and each one is
      // cleared so it drops its field references.
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext())
      {
         ParameterLinkItem item = (ParameterLinkItem)iterator.next();
         iterator.remove();
         item.clear();
      }

   }


   public int size()
   {
      return this.items.size();
   }


   public ParameterLinkItem getItem(int index)
   {
      return (ParameterLinkItem)this.items.get(index);
   }


   void addItem(ParameterFieldDefinition parameterDefinition, FieldDefinition reportField, FieldDefinition linkedField, int index)
   {
      this.upToDate = false;
      ParameterLinkItem item = new ParameterLinkItem(parameterDefinition, reportField, linkedField);
      // An index outside 0 to size-1 appends. With 3 items, index -1 or 3 adds at the end, while
      // index 1 inserts before the current second item.
      if(index < 0 || index >= this.items.size())
      {
         this.items.add(item);
      }
      else
      {
         this.items.add(index, item);
      }

   }


   void removeItem(ParameterLinkItem item)
   {
      this.upToDate = false;
      this.items.remove(item);
      item.clear();
   }


   public ParameterLinkItem findItem(int parameterNumber)
   {
      // Matches by parameter position through ParameterLinkItem.matches.
      return (ParameterLinkItem)this.items.findItem(new Integer(parameterNumber));
   }


   void prune()
   {
      // Walks backwards so that removing by index does not shift entries not yet checked.
      for(int i = this.items.size() - 1; i >= 0; --i)
      {
         if(!((ParameterLinkItem)this.items.get(i)).isLinked())
         {
            this.items.remove(i);
         }
      }

      this.upToDate = true;
   }


   boolean isValid()
   {
      if(!this.upToDate)
      {
         return false;
      }
      else
      {
         for(int i = this.items.size() - 1; i >= 0; --i)
         {
            if(!((ParameterLinkItem)this.items.get(i)).isLinked())
            {
               return false;
            }
         }

         return true;
      }
   }


   void resolve(ReportDocument document)
   {
      CrystalAssert.assertTrue(document != null);
      // Each item resolves against the same document's field manager.
      for(int i = this.items.size() - 1; i >= 0; --i)
      {
         ((ParameterLinkItem)this.items.get(i)).resolve(document);
      }

   }


   /**
    * Writes the header record, then one record per link; readTslv reads them back in this order.
    */
   void writeTslv(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
   {
      writeHeader(archive);
      writeItems(archive);
   }


   static ParameterLinkObject readTslv(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
   {
      ParameterLinkObject links = new ParameterLinkObject();
      links.readHeader(archive, reportDefinition);
      links.readItems(archive, reportDefinition);
      return links;
   }


   /**
    * The unframed form: the count, then each link.
    */
   void save(IOutputArchive archive) throws SaveLoadException, ArchiveException
   {
      writeItems(archive);
   }


   void writeHeader(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
   {
      archive.writeRecordInfo(259, 1792, 1);
      archive.writeInt(this.items.size());
      archive.endRecord();
   }


   void readHeader(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
   {
      archive.readRecordInfoAt(259, 1792, 101);
      int count = archive.readByte();
      archive.endRecord();
      // readItems takes items.size() as the record count, so the header's count reaches it through
      // padList. readHeader must therefore run first.
      Utils.padList(this.items, count);
   }


   void writeItems(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
   {
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext())
      {
         ParameterLinkItem item = (ParameterLinkItem)iterator.next();
         item.writeRecord(archive);
      }

   }


   void readItems(ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
   {
      int count = this.items.size();

      // The list is emptied after its size is taken, then refilled with one item per record.
      this.items.clear();

      for(int i = 0; i < count; ++i)
      {
         ParameterLinkItem item = ParameterLinkItem.readRecord(archive, reportDefinition);
         this.items.add(item);
      }

   }


   void writeItems(IOutputArchive archive) throws SaveLoadException, ArchiveException
   {
      // The count comes first so readItems knows how many items follow.
      archive.writeInt(this.items.size());
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext())
      {
         ParameterLinkItem item = (ParameterLinkItem)iterator.next();
         item.save(archive);
      }

   }


   void readItems(IInputArchive archive, FieldDefinitionArchiver loader) throws SaveLoadException, ArchiveException
   {
      int count = archive.readByte();
      Utils.padList(this.items, count);
      this.items.clear();
      for(int i = 0; i < count; ++i)
      {
         // Built with all references null, so linkedFieldType starts as UNKNOWN_TYPE until load
         // reads it.
         ParameterLinkItem item = new ParameterLinkItem((ParameterFieldDefinition)null, (FieldDefinition)null, (FieldDefinition)null);
         item.load(archive, loader);
         this.items.add(item);
      }

   }
}
