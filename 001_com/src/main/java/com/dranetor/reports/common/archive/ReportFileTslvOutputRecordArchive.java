package com.dranetor.reports.common.archive;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.filemanagement.ByteArrayRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessPhysicalFile;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.SeekableDataOutput;
import com.dranetor.reports.common.filemanagement.StreamBuilder;

import java.io.File;
import java.io.IOException;

/**
 * A TSLV archive that becomes a document of a report's compound-file directory. Records are
 * written to a temporary store (a temporary file unless an output is given); close() compresses
 * and encrypts them as the stream options say (saveToStream) and stores the result as the named
 * document.
 */
public class ReportFileTslvOutputRecordArchive extends TslvOutputRecordArchive
{
   private final DirectoryEntry directory;
   private final String documentName;
   private File tempFile = null;

   public ReportFileTslvOutputRecordArchive(int schema, DirectoryEntry directory, String documentName)
      throws IOException
   {
      this(schema, directory, documentName, new StreamBuilder.StreamOptions(), null);
   }

   public ReportFileTslvOutputRecordArchive(int schema, DirectoryEntry directory, String documentName,
      SeekableDataOutput output)
      throws IOException
   {
      this(schema, directory, documentName, new StreamBuilder.StreamOptions(), output);
   }

   public ReportFileTslvOutputRecordArchive(int schema, DirectoryEntry directory, String documentName,
      StreamBuilder.StreamOptions options)
      throws IOException
   {
      this(schema, directory, documentName, options, null);
   }

   private ReportFileTslvOutputRecordArchive(int schema, DirectoryEntry directory, String documentName,
      StreamBuilder.StreamOptions options, SeekableDataOutput output)
      throws IOException
   {
      super(output, schema);
      this.directory = directory;
      this.documentName = documentName;
      this.streamOptions = options;
      if (output == null)
      {
         this.tempFile = File.createTempFile("JRCTslv", null);
         this.output = new RandomAccessPhysicalFile(this.tempFile, "rw");
      }
   }

   /**
    * Stores the archive as the named document, then closes the temporary store.
    */
   public void close() throws ArchiveException
   {
      try
      {
         ByteArrayRandomAccessStorage stored = new ByteArrayRandomAccessStorage(4096, Integer.MAX_VALUE - 8);
         this.saveToStream(stored);
         StreamBuilder.addDocument(this.directory, this.documentName, RandomAccessStorages.asInputStream(stored, 0L));
         stored.close();
      }
      catch (IOException ex)
      {
         throw new ArchiveException(ex);
      }
      finally
      {
         super.close();
         if (this.tempFile != null)
         {
            this.tempFile.delete();
         }
      }
   }
}
