package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.SaveFormat;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputRecordArchive;
import com.jalrolor.reports.common.archive.TslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.XmlOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.RijndaelEncryptionOutputStream;
import com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public abstract class SaveHelper extends QEBase
{
    final public static int FORMAT_VERSION = 256;
    
    public SaveHelper ( Session session )
    {
        super (session);
    }

    // subclasses write their records to the archive
    abstract void writeRecords(IOutputRecordArchive archive)
        throws SaveLoadException, ArchiveException, QueryEngineException;

    // save to a file or to a stream, applying the encoding options
    void save(int saveOptions, String fileName, OutputStream outputStream)
        throws SaveLoadException, ArchiveException, QueryEngineException
    {
        // get options which are relevant for this code
        boolean optionUseXML      = ((saveOptions & 0x2) != 0);
        boolean optionUseCompress = ((saveOptions & 0x10000) != 0);
        boolean optionUseSign     = ((saveOptions & 0x40000) != 0);
        boolean optionUseEncrypt  = ((saveOptions & 0x20000) != 0);

        // if the XML option is set along with compress/sign/encrypt, ignore these
        if ((optionUseXML) && (optionUseCompress || optionUseSign || optionUseEncrypt))
        {
            optionUseCompress = optionUseSign = optionUseEncrypt = false;
        }

        // If writing to a stream, or needing compression/signing/encrypting - save as temp,
        // then recopy using compression/signing/encrypting.
        boolean usingFile = ((fileName != null) && (fileName.length() > 0));
        if ( ! usingFile || (optionUseCompress || optionUseSign || optionUseEncrypt) )
        {
            // open file to write to
            File tempFile = null;
            try
            {
                tempFile = File.createTempFile("cqe", null);
            }
            catch (IOException e)
            {
                throw new SaveLoadException(e);
            }

            // write records to that file; close file when done
            FileOutputStream fileSaved = null;
            try
            {
                long fileSize = this.writeToFile(tempFile, optionUseXML ? SaveFormat.FORMAT_2 : SaveFormat.FORMAT_1); 
                CrystalAssert.assertTrue(fileSize < 2147483647L);

                InputStream fileLoaded = null;
                try
                {
                    fileLoaded = new FileInputStream(tempFile);

                    // if saving to a file, create output stream
                    if (usingFile)
                    {
                        CrystalAssert.assertTrue(outputStream == null);
                        try
                        {
                            fileSaved = new FileOutputStream(fileName);
                        }
                        catch (FileNotFoundException e)
                        {
                            throw new SaveLoadException(e);
                        }
                        outputStream = (OutputStream)fileSaved;
                    }
                
                    // and now, copy the file into the output stream, with encoding
                    copyEncoded(fileLoaded, outputStream, optionUseCompress, optionUseSign, optionUseEncrypt, (int) fileSize);
                }
                // if file loaded, then close it
                finally
                {
                    if (fileLoaded != null)
                    {
                        fileLoaded.close();
                    }
                }
            }
            catch (IOException e)
            {
                throw new SaveLoadException(e);
            }
            // close this, and delete the input file
            finally
            {
                if (fileSaved != null)
                {
                    try
                    {
                        fileSaved.close();
                    }
                    catch (IOException e)
                    {
                        CrystalAssert.assertTrue(false);
                    }
                }
                tempFile.delete();
            }
        }
        else
        {
            this.writeToFile(new File(fileName), optionUseXML ? SaveFormat.FORMAT_2 : SaveFormat.FORMAT_1);
        }
    }

    // copy the source streams, depending on parameters
    private void copyEncoded(InputStream source, OutputStream target, boolean useCompress, boolean useSign, boolean useEncrypt, int fileSize)
        throws SaveLoadException, ArchiveException
    {
        // key for the encrypted stream format
        byte[] encryptionKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // if signing, then write the signature, and recursively call this function without
        // the flag setting - If the same object is to be signed and compressed, the signing
        // call must be made first.
        if (useSign)
        {
            writeSignature(target);
            this.copyEncoded(source, target, useCompress, false, useEncrypt, fileSize);
        }
        // if compressing, write the compression header and set up the compressed stream
        else if (useCompress)
        {
            // create the initialization vector to use
            byte[] initializationVector = (useEncrypt ? generateKey() : null);

            // write the header; based on the encryption settings
            writeHeader(target, true, fileSize, useEncrypt, initializationVector);

            // create encrypted output stream
            if (useEncrypt)
            {
                target = (OutputStream) new RijndaelEncryptionOutputStream(target, encryptionKey, initializationVector);
            }

            // setup compression stream; call this function to perform the main copy
            // (without the compress or sign flags set)
            Deflater deflater = new Deflater ();
            DeflaterOutputStream compressOut = new DeflaterOutputStream(target, deflater);
            target = (OutputStream) compressOut;
            try
            {
                this.copyEncoded(source, target, false, false, false, fileSize);
            }
            // close the streams
            finally
            {
                try
                {
                    if (compressOut != null)
                    {
                        compressOut.finish();
                    }
                }
                catch (IOException e)
                {
                    // got an error - throw it!
                    throw new SaveLoadException (e);
                }
                finally
                {
                    // we can get an exception calling end(); if we got an earlier exception,
                    // it'll be lost.
                    deflater.end();
                }
            }
        }
        // If neither compressing or signing, then just write the header info, and set up
        // the encrypted streams if needed
        else
        {
            // if encrypting, setup the encryption stream, and call this function again
            // to do the copy.
            if (useEncrypt)
            {
                // and now wrap the data in encryption, and write it out
                byte[] initializationVector = generateKey();

                // write header (no compression)
                writeHeader(target, false, 0, true, initializationVector);

                // encrypt data
                target = (OutputStream) new RijndaelEncryptionOutputStream(target, encryptionKey, initializationVector);

                // Now copy the data, with all the flags cleared (because they were handled above).
                this.copyEncoded(source, target, false, false, false, fileSize);
            }
            else
            {
                // this is essentially the fall-through case - So copy the data raw
                try
                {
                    byte buffer[] = new byte[1024];
                    for (int bytesRead = 0; (bytesRead = source.read(buffer)) != -1; )
                        target.write(buffer, 0, bytesRead);
                }
                catch (IOException e)
                {
                    throw new SaveLoadException (e);
                }
            }
        }

        // flush and close output stream - and trap IOExceptions
        try
        {
            target.flush();
            target.close();
        }
        catch (IOException e)
        {
            throw new SaveLoadException (e);
        }
    }

    // generate a random 16-byte initialization vector
    private static byte[] generateKey()
    {
        byte[] result = new byte[16];
        new SecureRandom().nextBytes(result);
        return result;
    }

    // write the signature header info
    private static void writeSignature(OutputStream outputStream)
        throws SaveLoadException
    {
        byte[] signature = {'B', 'A', 'S', 'E', '6', '4', '+', '+'};

        try
        {
            outputStream.write(signature);
        }
        catch (IOException e)
        {
            throw new SaveLoadException(e);
        }
    }

    // write the header out
    private static void writeHeader(OutputStream outputStream,
        boolean compress, int fileSize, boolean encrypt,
        byte[] initializationVector)
    throws SaveLoadException
    {
        try
        {
            // do some sanity checks
            CrystalAssert.assertTrue((! encrypt) || (initializationVector != null));

            // Set up the data stream to write these bits out.
            DataOutputStream out = new DataOutputStream(outputStream);


            // write format magic identification
            out.write(LoadHelper.kMagicBytes);

            // write format version
            out.writeShort(FORMAT_VERSION);

            // write header length; based on what parameters we are going to write out
            int headerLength = 18;
            if (compress)
                headerLength += 2;
            if (encrypt)
                headerLength += 18;
            out.writeInt(headerLength);

            // write the flags, based on what we are going to write out
            int flags = 0;
            if (compress) flags |= 1; // compression flag
            if (encrypt)  flags |= 2; // encryption flag
            out.writeInt (flags);

            // write the size of the file
            out.writeInt(fileSize);

            // write compression header, if targeted
            if (compress)
            {
                out.writeShort(FORMAT_VERSION);
            }

            // write encryption header, if targeted
            if (encrypt)
            {
                out.writeShort(FORMAT_VERSION);
                CrystalAssert.assertTrue((initializationVector != null) && (initializationVector.length == 16));
                out.write(initializationVector);
            }
        }
        catch (IOException e)
        {
            throw new SaveLoadException (e);
        }
    }

    // write this data to file
    private long writeToFile(File file, SaveFormat stucturedStreamMode)
        throws QueryEngineException, SaveLoadException, ArchiveException
    {
        switch (stucturedStreamMode.getValue())
        {
        case 2:
            {
                FileOutputStream outputStream = null;

                try
                {
                    // create streams and archive
                    outputStream = new FileOutputStream(file);
                    XmlOutputRecordArchive archive = new XmlOutputRecordArchive(outputStream, 2304);

                    // write the records; release archive
                    try
                    {
                        this.writeRecords(archive);
                    }
                    finally
                    {
                        archive.reset();
                    }

                    // get file size, and return that
                    return (int) file.length();
                }
                catch (IOException e)
                {
                    throw new SaveLoadException(e);
                }
            }

        default:
            {
                RandomAccessPhysicalFile rawFile = null;
                
                try
                {                
                    long fileSize = 0;
                    
                    // create streams and archive
                    rawFile = new RandomAccessPhysicalFile(file, "rw");
                    TslvOutputRecordArchive archive = new TslvOutputRecordArchive(rawFile, 2304);

                    // write the records; release archive
                    try
                    {
                        archive.setTrailerEnabled(true);
                        archive.setUseLongIds(true);
                        writeRecords(archive);
                        fileSize = rawFile.length();
                    }
                    finally
                    {
                        archive.reset();
                    }

                    // get file size, and return that
                    return fileSize;
                }
                catch (IOException e)
                {
                    throw new SaveLoadException(e);
                }
            }
        }
    }
}
