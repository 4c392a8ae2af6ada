/*
 * Serializes a block that wraps child blocks as an opening record, then the children, then a
 * closing record. writeBlock and readBlock follow the same order. The block's own data sits inside
 * record 271, each child follows outside that record, and an empty record 272 ends the group.
 * Changing the order on one side only would misalign every read that follows.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.BinaryReader2;
import com.dranetor.reports.common.serialization.BinaryWriter2;
import com.dranetor.reports.common.archive.ArchiveException;

class BlockWrapper extends BlockBase {
   BlockWrapper() {
   }

   BlockWrapper(BlockStructure.BlockDescriptor descriptor) {
      this(descriptor, -1);
   }

   BlockWrapper(BlockStructure.BlockDescriptor descriptor, int index) {
      super(descriptor, index);
   }

   boolean isOpenBlock() {
      return true;
   }

   void writeBlock(BinaryWriter2 writer, ReportDocument2 reportPart) throws ReportException, SerializationException {
      writer.startRecord(271, 1792, 1);
      super.writeBlock(writer, reportPart);
      writer.endRecord();
      super.writeChildren(writer, reportPart);
      writer.startRecord(272, 1792, 0);
      writer.endRecord();
   }

   void readBlock(BinaryReader2 reader, ReportDocument2 reportPart) throws ReportException, SerializationException {
      reader.startRecord(271, 1792, 101);
      super.readBlock(reader, reportPart);
      reader.endRecord();
      super.readChildren(reader, reportPart);
      reader.startRecord(272, 1792, 101);
      reader.endRecord();
   }
}
