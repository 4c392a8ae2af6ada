/*
 * Reads a run of comment records from a stream, each with a size, a skipped word and a function
 * code, and turns each into the subtype that createRecord picks for that code. readCommentRecords
 * keeps adding records to the metafile until readCommentRecord returns null. That happens at end
 * of input or when a record fails validation. getName and createRecord switch on the same four
 * codes.
 */
package com.dranetor.MetafileRenderer;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

class CommentRecord extends MetafileRecordBase
   {
   public static final int WINDOWS_METAFILE = 1128875079;
   public static final int END_GROUP = -2147483647;
   public static final int BEGIN_GROUP = 2;
   public static final int MULTI_FORMATS = 3;
   public static final int END_GROUP_ID = 1073741828;

   public static boolean readCommentRecords(DataInput datainput, Metafile metafile) throws IOException
      {
      for (;;)
         {
         CommentRecord commentrecord = CommentRecord.readCommentRecord(datainput, metafile);
         if (commentrecord == null)
            break;
         metafile.addRecord(commentrecord);
         }
      return true;
      }

   public static CommentRecord readCommentRecord(DataInput datainput, Metafile metafile) throws IOException
      {
      try
         {
         CommentRecord commentrecord = new CommentRecord();
         if (!commentrecord.readOptional(datainput))
            return null;
         commentrecord.readData(datainput);
         CommentRecord result = (CommentRecord) commentrecord.copyHeader();
         if (!result.validate(metafile))
            return null;
         // The raw bytes are dropped once validation has parsed them into fields.
         result.setData((byte[]) null);
         return result;
         }
      catch (IOException ioexception)
         {
         throw ioexception;
         }
      }

   boolean readOptional(DataInput datainput) throws IOException
      {
      try
         {
         // A size of 20 gives a dataSize of 12. An end of input on this first read returns false
         // and quietly ends the run, while one on the next two reads is thrown.
         this.dataSize = this.readInt32(datainput) - 8;
         }
      catch (EOFException eofexception)
         {
         return false;
         }
      this.readInt32(datainput);
      this.recordFunction = this.readInt32(datainput);
      // Twelve bytes, the three 32-bit words just read, have been consumed.
      this.offset = 12;
      return true;
      }

   String getName()
      {
      switch (this.recordFunction)
         {
         case -2147483647:
            return "GDICommentWindowsMetafile";
         case 2:
            return "GDICommentBeginGroup";
         case 3:
            return "GDICommentEndGroup";
         case 1073741828:
            return "GDICommentMultiFormats";
         default:
            return null;
         }
      }

   protected MetafileRecordBase newRecord()
      {
      return new CommentRecord();
      }

   MetafileRecordBase createRecord()
      {
      switch (this.recordFunction)
         {
         case -2147483647:
            return new CommentWindowsMetafileRecord();
         case 2:
            return new CommentBeginGroupRecord();
         case 3:
            return new CommentEndGroupRecord();
         case 1073741828:
            return new CommentMultiFormatsRecord();
         default:
            return null;
         }
      }
   }
