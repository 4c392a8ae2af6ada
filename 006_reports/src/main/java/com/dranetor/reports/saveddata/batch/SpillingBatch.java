/*
 * A batch whose field values can overflow into the layout's shared spill stream. It records where
 * its first spill starts and how many spilled bytes follow, and writeSpilled copies that range,
 * encrypted with the given key and IV, to the output. spanFor works out where a field lies inside
 * a record after the header's shrink points have removed bytes, caching the result per reference.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.OutputTarget;
import com.dranetor.reports.common.io.RandomAccessStream;
import com.dranetor.reports.common.io.StreamCopier;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.records.SortableRecord;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

abstract class SpillingBatch extends Batch {
   /**
    * Keyed by the reference object; entries are never removed in this class.
    */
   private Map spanCache = new HashMap();
   /**
    * Long.MAX_VALUE means nothing has been spilled yet; isFirstSpillSet tests for it.
    */
   private long firstSpillOffset;
   private long spilledLength;

   public SpillingBatch(BatchLayout layout, int n, boolean fromFile, String saveName, DirectoryEntry storage, RecordHeader header) {
      super(layout, n, fromFile, saveName, storage, header);
      this.firstSpillOffset = Long.MAX_VALUE;
      this.spilledLength = 0L;
   }

   BatchBase getBatchBase() {
      return (BatchBase)this.getLayout();
   }

   /**
    * Shrink points come in triples, where entry 0 is a shrink end and entry 2 the size it shrinks
    * to. Example with triples ending 10 to 6 and 30 to 25, a string field at 24 with length 8 and
    * data length 40: the first triple adds 4 to the shrinkage, the second (end 34, to 29) stops
    * the loop, the offset becomes 20, and since 20 + 8 + 4 = 32 is past 29 the length drops by 5
    * to 3.
    */
   FieldSpans.ValueSpan spanFor(SortableRecord reference, int dataLength) {
      FieldSpans.ValueSpan cached = (FieldSpans.ValueSpan)this.spanCache.get(reference);
      if (cached != null) {
         return cached;
      } else {
         int[] shrinkPoints = this.getHeader().getSizes();
         FieldDefinition2 field = reference.getReference();
         int fieldLength = field.getValueSize();
         int baseOffset = reference.getSubtype();
         FieldSpans.ValueSpan vs = new FieldSpans.ValueSpan();
         if (shrinkPoints != null) {
            int cumulativeShrinkage = 0;
            int tailShrink = 0;
            int dataEnd = dataLength;

            for(int i = 0; i < shrinkPoints.length; i += 3) {
               int shrinkEnd = shrinkPoints[i] + cumulativeShrinkage;
               int shrinkTo = shrinkPoints[i + 2] + cumulativeShrinkage;
               // The loop stops at the first shrink point whose end reaches the field; if none
               // does, dataEnd stays at dataLength and tailShrink at 0, so the length is never
               // cut.
               if (shrinkEnd - 2 >= baseOffset) {
                  dataEnd = shrinkTo;
                  tailShrink = shrinkEnd - shrinkTo;
                  break;
               }

               cumulativeShrinkage += shrinkEnd - shrinkTo;
            }

            vs.offset = baseOffset - cumulativeShrinkage;
            vs.length = fieldLength;
            // Only string fields running past the shrunk end are shortened.
            if (field.getDefaultFormat() == ValueType.STRING && vs.offset + fieldLength + cumulativeShrinkage > dataEnd) {
               vs.length -= tailShrink;
            }
         } else {
            vs.offset = baseOffset;
            vs.length = fieldLength;
         }

         this.spanCache.put(reference, vs);
         return vs;
      }
   }

   int getHeaderByte() {
      return this.getHeader().getByteValue();
   }

   boolean isFirstSpillSet() {
      return this.firstSpillOffset != Long.MAX_VALUE;
   }

   void setFirstSpillOffset(long offset) {
      this.firstSpillOffset = offset;
   }

   long getFirstSpillOffset() {
      return this.firstSpillOffset;
   }

   void addSpilledLength(long length) {
      this.spilledLength += length;
   }

   /**
    * Unlike the memo version, no length prefix is written, and spilledLength is set to the end of
    * this write measured from the first spill rather than added to.
    */
   SpilledFieldInfo spillBytes(byte[] data) throws SavedDataException {
      RandomAccessStream stream;
      long byteOffset;
      try {
         BatchLayout layout = this.getLayout();
         RecordHeader header = this.getHeader();
         stream = layout.openBatchStream(layout.getSpillLocation());
         byteOffset = stream.length();
         if (!header.isCompressed()) {
            this.setFirstSpillOffset(byteOffset);
            layout.setOverflowed(true);
            header.setCompressed(true);
         }

         stream.seek(byteOffset);
         stream.write(data);
         long offset = byteOffset - this.getFirstSpillOffset();
         this.spilledLength = offset + data.length;
         byteOffset = offset;
      } catch (IOException e) {
         throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", e);
      }

      SpilledFieldInfo sfi = new SpilledFieldInfo(true, (int)byteOffset, data.length);
      return sfi;
   }

   /**
    * Returns 0 for a batch that never spilled; otherwise returns what StreamCopier.copy reports
    * for the spilledLength bytes it copies from firstSpillOffset.
    */
   int writeSpilled(OutputTarget ctx, RandomAccessStream stream, byte[] key, byte[] iv) throws IOException, SavedDataException {
      if (!this.getHeader().isCompressed()) {
         return 0;
      } else {
         CrystalAssert.check(this.isFirstSpillSet());
         StreamCopier.Options opts = new StreamCopier.Options();
         opts.useCipher = true;
         opts.cipher.enabled = true;
         opts.cipher.key = key;
         opts.cipher.iv = iv;
         return StreamCopier.copy(stream, this.firstSpillOffset, this.spilledLength, opts, ctx.getStream());
      }
   }
}
