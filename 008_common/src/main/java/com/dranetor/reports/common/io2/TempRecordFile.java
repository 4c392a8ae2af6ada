package com.dranetor.reports.common.io2;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.io.OleStreams;
import com.dranetor.reports.common.io.SeekableFile;
import com.dranetor.reports.common.io.StreamProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Records go to temporary storage and are copied into the directory entry on close. Compression is
 * applied at commit, not while writing.
 */
public class TempRecordFile extends ArchiveWriter
{

   private OleStreams.StreamOptions encryptionSettings = null;

/**
The stream is written to the given StreamProvider (or to a temporary file when it is null)
and committed to the DirectoryEntry when the Archive is closed.

@param streamVersion the stream version.
@param dir DirectoryEntry to commit the stream to.
@param name Name to give the stream within the DirectoryEntry dir
@param streamProvider storage the stream is written to before it is committed
*/
   public TempRecordFile( int streamVersion, DirectoryEntry dir, String name, StreamProvider streamProvider ) throws IOException, FileNotFoundException
   {
      this(streamVersion, dir, name, new OleStreams.StreamOptions(), streamProvider);
   }

   public TempRecordFile( int streamVersion, DirectoryEntry dir, String name ) throws IOException, FileNotFoundException
   {
      this(streamVersion, dir, name, new OleStreams.StreamOptions(), null);
   }

   public TempRecordFile( int streamVersion, DirectoryEntry dir, String name, OleStreams.StreamOptions options) throws IOException, FileNotFoundException
   {
		this(streamVersion, dir, name, options, null);
   }

   /**
    * Fields must be set before openTempFile, which creates a temp file only when no StreamProvider
    * was given.
    */
   private TempRecordFile( int streamVersion, DirectoryEntry dir, String name, OleStreams.StreamOptions options, StreamProvider streamProvider) throws IOException, FileNotFoundException
   {
		super(null, streamVersion);
		directory = dir;
		tempName = name;
		encryptionSettings = options;
		stream = streamProvider;
		openTempFile();
   }

   private void openTempFile() throws IOException, FileNotFoundException
   {
	    setCompressionEnabled (false);

		if (stream == null)
		{
			tempFile = File.createTempFile("JRCTslv", null);
			stream = new SeekableFile(tempFile, "rw");
		}
   }

   /**
    * Commit must run before super.close so the stream can still be read. The temp file is deleted
    * only afterwards.
    */
   @Override // ArchiveWriter
   public void close() throws ReaderException
   {
      try
      {
         commitToDirectory();
      }
      catch( IOException ioe )
      {
         throw new ReaderException (ioe);
      }
      super.close();
      if (tempFile != null && !tempFile.delete())
         com.dranetor.reports.common.assertions.Assert.assertTrue(false);
   }

   /**
    * Writes the encryption record in plain form, then marks its end in recordLength. Bytes after
    * that mark are encrypted at commit, and each call makes a new key.
    */
   public EncryptionInfo startEncryptedOutput() throws ReaderException
   {
     writeRecord (65535, 1792, 1);
	 encryptionSettings.encryption.legacyFlag = true;
	 encryptionSettings.encryption.encrypted = true;
	 encryptionSettings.encryption.keySizeBits = 256;  //hard-wired key length of 256
	 encryptionSettings.encryption.generateSalt();
	 writeBoolean (encryptionSettings.encryption.legacyFlag);
	 writeLength (encryptionSettings.encryption.keySizeBits);
	 writeBoolean (encryptionSettings.encryption.modernFlag);
	 // Exactly 16 init-vector entries, each written as a short.
	 for (int i = 0; i < 16; i++)
		 writeShort (encryptionSettings.encryption.salt[i]);
	 writeBoolean (encryptionSettings.encryption.encrypted);
	 endElement();
     try
	 {
	    recordLength = stream.getFilePointer();
	 }
	 catch( java.io.IOException e )
	 {
	    throw new ReaderException (e);
	 }
	 return encryptionSettings.encryption;
   }

   /**
    * Copies the first recordLength bytes unchanged. The rest goes through deflate, then
    * encryption, because the deflater wraps the encrypting stream.
    */
   protected void commitToDirectory() throws IOException
   {
      java.io.File tmpFile = File.createTempFile("JRCTslv", null);
      SeekableFile tmpSeekable = new SeekableFile(tmpFile, "rw");

      // Copy the data in fixed 1K chunks.
      InputStream input = stream.openInputStream();
      byte[] bytes = new byte[1024];
      long howmuch = recordLength;
      // Chunk sizes for recordLength 2500 are 1024, 1024 and 452. With recordLength 0 nothing is
      // copied unchanged.
      int amount = input.read(bytes, 0, recordLength > bytes.length ? bytes.length : (int)recordLength);

      //There might be more data in the stream than the recordLength
      //actually represents.  The first recordLength bytes are copied as they are;
      //the rest is copied below, encrypted and / or compressed.
      while (amount != -1)
      {
         tmpSeekable.write(bytes, 0, amount);
         howmuch -= amount;
         if (howmuch <= 0)
            break;
         amount = input.read(bytes, 0, howmuch > bytes.length ? bytes.length : (int)howmuch);
      }

		// need to encrypt and / or compress?
		OutputStream outStream = tmpSeekable.openOutputStream();
		if (encryptionSettings.encryption.legacyFlag)
		{
		   outStream = new com.dranetor.reports.common.encryption.EncryptingOutputStream (
			 outStream, encryptionSettings.encryption.defaultKey, encryptionSettings.encryption.salt);
	    }

		DeflaterOutputStream outputStream = null;

		if (encryptionSettings.compressed)
		{
		   outputStream = new DeflaterOutputStream (outStream);
		   outStream = outputStream;
	    }


      amount = input.read(bytes);
      while (amount != -1)
      {
         outStream.write(bytes, 0, amount);
   	     amount = input.read(bytes);
      }

		// finish writes the deflate trailer without closing the stream under it.
		if (outputStream != null)
			outputStream.finish();

		outStream.flush();

      OleStreams.createDocument (directory, tempName, tmpSeekable);
      tmpSeekable.close();
      stream.close();
      tmpFile.delete();
   }

   private DirectoryEntry directory = null;
   private String tempName = null;
   private long recordLength = 0;
   private File tempFile = null;

}
