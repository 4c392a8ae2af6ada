/*
 * Collects the byte offset of each written PDF object and emits the cross-reference section.
 * Entries sit in a heap ordered by object number, so write polls them in ascending order whatever
 * order add was called in. The output is a single subsection starting at object 0 with the free
 * head entry. That subsection lists size()+1 consecutive numbers, so the added objects must be
 * numbered 1 to size() with no gaps, which matches nextNumber handing out size()+1.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

import java.text.DecimalFormat;

class XrefTable {

   private Heap heap;
   private long offset = 0L;
   /**
    * Fixed-width fields: generation 0 prints as 00000 and offset 1234 as 0000001234.
    */
   private static final DecimalFormat generationFormat = new DecimalFormat("#00000");
   private static final DecimalFormat offsetFormat = new DecimalFormat("#0000000000");
   private static String eol = null;


   public XrefTable(PdfDocumentManager manager, int capacity) {
      // A capacity of zero falls back to 200.
      if(0 == capacity) {
         capacity = 200;
      }

      this.heap = new Heap(capacity);
   }

   void clear() {
      this.heap.clear();
   }

   public long size() {
      return (long)this.heap.size();
   }

   public long getOffset() {
      return this.offset;
   }

   public void ensureCapacity(int capacity) {
      this.heap.ensureCapacity(capacity);
   }

   public boolean add(PdfObject object, long objectOffset) {
      XrefEntry entry = new XrefEntry(object, objectOffset);
      return this.heap.insert(entry);
   }

   public void write(PdfPrintStream stream) throws PdfException {
      // Records where the xref keyword starts; getOffset returns it afterwards.
      this.offset = stream.position();
      int count = this.heap.size() + 1;
      stream.writeText("xref" + eol);
      stream.writeText("0 ");
      stream.writeInt(count);
      stream.writeText(eol);
      // With the space-newline ending, each entry line is exactly 20 bytes, the fixed length PDF
      // requires.
      stream.writeText("0000000000 65535 f" + eol);
      if(stream.hasError()) {
         throw new PdfObjectSerializationException("JRC00002887");
      } else {
         Object entry = null;

         // Drains the heap until poll returns null; an element that is not an entry aborts with an
         // exception.
         while(null != (entry = this.heap.poll())) {
            if(!(entry instanceof XrefTable.XrefEntry)) {
               throw new PdfObjectSerializationException("JRC00002888");
            }

            XrefTable.XrefEntry xrefEntry = (XrefTable.XrefEntry)entry;
            xrefEntry.write(stream);
         }

      }
   }

   public long nextNumber() {
      return (long)(this.heap.size() + 1);
   }

   static {
      eol = " \n";
   }

   private static class XrefEntry implements Heap.HeapObject {

      private PdfObject object;
      private long offset;


      public XrefEntry(PdfObject object, long offset) {
         this.object = object;
         this.offset = offset;
      }

      public void write(PdfPrintStream stream) throws PdfException {
         short generation = this.object.getGeneration();
         String offsetText = XrefTable.offsetFormat.format(this.offset);
         String generationText = XrefTable.generationFormat.format((long)generation);
         stream.writeText(offsetText);
         stream.writeText(" ");
         stream.writeText(generationText);
         stream.writeText(" n" + XrefTable.eol);
         if(stream.hasError()) {
            throw new PdfObjectSerializationException("JRC00002886");
         }
      }

      @Override
      public boolean precedes(Heap.HeapObject other) {
         XrefTable.XrefEntry otherEntry = (XrefTable.XrefEntry)other;
         // The smaller object number comes first, giving ascending order on poll.
         return this.object.getObjectNumber() < otherEntry.object.getObjectNumber();
      }
   }
}
