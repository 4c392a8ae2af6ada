/*
 * Collects, for one grouping value, the record offsets of each batch as pages, then writes them
 * out. addRecord appends to the last page while the batch id repeats and opens a new page when the
 * id rises. writeTable first flushes pending pages to the buffer's descriptor stream, noting where
 * each page starts relative to the buffer start. It then writes the value, the count and those
 * relative offsets.
 */
package com.dranetor.reports.saveddata.batch;
import com.dranetor.reports.saveddata.saveddata.Batch;

import com.dranetor.reports.common.binary.RecordStream;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class OffsetTable {

//
// Instance variables
//

   private List pages = new ArrayList();
   /**
    * Relative start positions, as Long, of pages already flushed; this list keeps growing across
    * flushes.
    */
   private List offsets = new ArrayList();
   private Value value;
   private SectionBuffer buffer;

//
// Class methods
//

   OffsetTable(Value value, SectionBuffer buffer) {

      this.value = value;
      this.buffer = buffer;
   }

   Value getValue() {

      return value;
   }

   /**
    * Batch ids must arrive in non-decreasing order: ids 3, 3, 5 give two pages, while a lower id
    * arriving after 5 fails the check.
    */
   void addRecord(Batch batch, int offset) {

      int id = batch.getBatchId();
      Page page = null;

      if (pages.size() > 0) {
         Page current = (Page)pages.get(pages.size() - 1);
         if (current.getBatchId() == id) {
            page = current;
         }
      }

      if (page == null) {
         Page current = pages.size() > 0 ? (Page)pages.get(pages.size() - 1) : null;
         CrystalAssert.check(pages.size() == 0 || current.getBatchId() < id);
         page = new Page(batch, this);
         pages.add(page);
      }

      CrystalAssert.check(page != null);
      page.addOffset(offset);
   }

   SectionBuffer getSlice() {

      return buffer;
   }

   /**
    * The flush must come first so that offsets holds every page before its size is written as the
    * count.
    */
   void writeTable(RecordStream writer) throws IOException {

      this.flushRecords();
      writer.writeValue(buffer.getFieldType(), value, buffer.getField().getValueSize());

      writer.writeCount(offsets.size());

      int limit = offsets.size();
      for (int i = 0; i < limit; i++) {
         long offset = ((Long)offsets.get(i)).longValue();
         writer.writeInt((int)offset);
      }
   }

   private void flushRecords() throws IOException {

      if (pages.size() == 0) {
         return;
      }

      RecordStream output = buffer.getDescriptor();

      // Offsets are stored relative to the buffer start: a page written at stream position 1500
      // with start 1000 is recorded as 500.
      final long BASE_OFFSET = buffer.getStart();
      long recordOffset = 0;

      output.flush();

      int limit = pages.size();
      for (int i = 0; i < limit; i++) {
         Page page = (Page)pages.get(i);
         recordOffset = output.getPosition();
         page.writeTo(output);
         Long offset = new Long(recordOffset - BASE_OFFSET);
         offsets.add(offset);
      }

      // Clearing pages lets a later flush write only new pages; the buffer offset becomes the end
      // position relative to the start.
      pages.clear();
      long endOffset = output.flush();
      buffer.setOffset(endOffset - BASE_OFFSET);
   }
}
