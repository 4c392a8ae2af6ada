package com.dranetor.reports.common.archive;

public class TslvRecord extends RecordBase
{
   // position just after the record header
   long filePointer = 0L;
   // size in bytes of the header's length field
   int lengthSize = 0;
   int reserved = 0;
   /**
    * Key byte XOR-ed in at record start, kept so endRecord can undo it.
    */
   int encryptionByte = 0;

   public TslvRecord( int maximumSchema )
   {
      super( maximumSchema );
   }

   @Override
   public void reset()
   {
      super.reset();
      this.filePointer = 0L;
      this.lengthSize = 0;
      this.reserved = 0;
      this.encryptionByte = 0;
   }
}
