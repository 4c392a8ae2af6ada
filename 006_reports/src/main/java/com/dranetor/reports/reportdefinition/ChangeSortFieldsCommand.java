/*
 * Undoable command that replaces a document's record or group sort fields with a new list. Sort
 * lists travel through in-memory streams: serializeFields writes a count followed by each binding,
 * and deserializeFields reads that layout back. captureState has to run before execute and undo,
 * because it fills both the old and the new field streams they read. After each change the owner,
 * if present, is asked to refresh and is told the sort fields changed.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.StreamDataReader;
import com.dranetor.reports.common.archive.StreamDataWriter;
import com.dranetor.reports.common.streams.MemoryOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChangeSortFieldsCommand extends ReportCommand3 {
   private List newFields;
   private InputStream newFieldsStream;
   private InputStream oldFieldsStream;
   private SortMode sortMode;
   private int rowCount;
   private int columnCount;

   /**
    * Writes the list size, then each element as an ObjectBinding against the document, and returns
    * the buffer as an input stream; an element of any other type fails the cast. An empty list
    * gives a stream holding only the count 0.
    */
   static InputStream serializeFields(ReportDocument2 document, List fields) throws ArchiveException, ReportException, IOException {
      MemoryOutputStream buffer = new MemoryOutputStream();
      StreamDataWriter writer = new StreamDataWriter(buffer, 1792);
      writer.writeInt(fields.size());
      Iterator iterator = fields.iterator();

      while(iterator.hasNext()) {
         ObjectBinding binding = (ObjectBinding)iterator.next();
         binding.writeToDocument(writer, document);
      }

      writer.finish();
      return buffer.toInputStream();
   }

   /**
    * Reads the count written by serializeFields and then exactly that many bindings into a list
    * sized to the count.
    */
   static List deserializeFields(ReportDocument2 document, InputStream stream) throws ArchiveException, ReportException, IOException {
      ITslvInputRecordArchive reader = new StreamDataReader(stream, 1792);
      int count = reader.loadInt32();
      ArrayList fields = new ArrayList(count);

      for(int i = 0; i < count; ++i) {
         fields.add(ObjectBinding.readFromDocument(reader, document));
      }

      reader.finish();
      return fields;
   }

   /**
    * The given list is only kept here; it is not serialized until captureState runs.
    */
   public static ReportCommand3 create(ReportDefinition owner, List newFields, SortMode sortMode) {
      return new ChangeSortFieldsCommand(owner, newFields, sortMode);
   }

   private ChangeSortFieldsCommand(ReportDefinition owner, List newFields, SortMode sortMode) {
      super(owner, "ChangeSortFieldsCommand");
      this.newFields = newFields;
      this.sortMode = sortMode;
   }

   /**
    * Reads the new fields from the stream captured earlier and installs them as record sort fields
    * in PRIMARY mode or group sort fields in SECONDARY mode; an IOException becomes a
    * ReportModificationException naming this command and the loading step.
    */
   public void execute() throws ReportCommandException {
      ReportDocument2 document = this.getFormatContext();
      new StreamDataReader(this.newFieldsStream, 1792);
      List fields;
      String[] args;
      try {
         fields = deserializeFields(document, this.newFieldsStream);
      } catch (IOException e) {
         args = new String[]{this.getDescription(), "Loading new Fields"};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      }

      if (this.sortMode == SortMode.PRIMARY) {
         document.setRecordSortFields(fields);
      } else if (this.sortMode == SortMode.SECONDARY) {
         document.setGroupSortFields(fields);
      }

      ReportDefinition owner = this.getOwner();
      if (owner != null) {
         owner.requestRefresh(true);
         owner.onStateChange(ObjectKey.SORT_FIELDS, null);
      }

   }

   public boolean isUndoable() {
      return true;
   }

   /**
    * Rewinds the saved old-field stream so it is read from its start; a failed reset is ignored.
    */
   public void undo() throws ReportCommandException {
      try {
         this.oldFieldsStream.reset();
      } catch (IOException e) {
      }

      this.getOwner();
      ReportDocument2 document = this.getFormatContext();
      new StreamDataReader(this.oldFieldsStream, 1792);

      try {
         // Reads the saved old fields, then re-serializes newFields into a fresh stream so execute
         // has an unread new-field stream again, and installs the old fields under the same mode
         // rules as execute.
         List fields = deserializeFields(document, this.oldFieldsStream);
         if (this.sortMode == SortMode.PRIMARY) {
            this.getFormatContext().getGroupSortFields();
         } else {
            this.getFormatContext().getRecordSortFields();
         }

         this.newFieldsStream = serializeFields(document, this.newFields);
         if (this.sortMode == SortMode.PRIMARY) {
            document.setRecordSortFields(fields);
         } else if (this.sortMode == SortMode.SECONDARY) {
            document.setGroupSortFields(fields);
         }

         ReportDefinition owner = this.getOwner();
         if (owner != null) {
            owner.requestRefresh(true);
            owner.onStateChange(ObjectKey.SORT_FIELDS, null);
         }
      } catch (IOException e) {
         String[] args = new String[]{this.getDescription(), "Loading old Fields"};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      }

   }

   /**
    * Snapshots the current sort list (group sort fields in PRIMARY mode, record sort fields
    * otherwise) and the new list as serialized streams, both written against the current document.
    */
   public void captureState() throws ReportCommandException {
      List currentFields;
      if (this.sortMode == SortMode.PRIMARY) {
         currentFields = this.getFormatContext().getGroupSortFields();
      } else {
         currentFields = this.getFormatContext().getRecordSortFields();
      }

      try {
         this.oldFieldsStream = serializeFields(this.getFormatContext(), currentFields);
         this.newFieldsStream = serializeFields(this.getFormatContext(), this.newFields);
      } catch (IOException e) {
         String[] args = new String[]{this.getDescription(), "Saving Fields"};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      }

   }

   /**
    * Chooses which of the document's sort lists the command targets.
    */
   public static final class SortMode {
      private static final int PRIMARY_VALUE = 0;
      private static final int SECONDARY_VALUE = 1;
      public static final SortMode PRIMARY = new SortMode(0);
      public static final SortMode SECONDARY = new SortMode(1);
      int value;

      private SortMode(int value) {
         this.value = value;
      }

      /**
       * 0 gives PRIMARY; every other value, including negatives, gives SECONDARY.
       */
      public static SortMode fromValue(int value) {
         if (value == 0) {
            return PRIMARY;
         } else {
            return SECONDARY;
         }
      }
   }
}
