/*
 * Base for spilled field stores: appends value bytes to the definition's storage file and reads
 * them back. spillBytes writes at the current end of the file and returns the offset and length as
 * a SpilledValueRef. readSpilledBytes does a plain seek and read when no directory was given.
 * Otherwise it takes the stream path: while the store is not yet inflated, it decrypts and
 * inflates the named stream from the directory and appends the result to the end of the same
 * storage file, then seeks relative to where that data starts. readSpilledString decodes the bytes
 * with the owner's string decoder, leaving out the last two bytes.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.io.TextCodec;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

// Referenced classes of package com.dranetor.reports.saveddata.spill:
//            SpilledStoreBase, SpilledRecordStore, SpilledValueRef, SpilledRecordReader, 
//            DefinitionRecord

abstract class SpilledFieldStore extends com.dranetor.reports.saveddata.spill.SpilledStoreBase
{

    /**
     * A null directory selects raw reads from storage; a non-null one selects the encrypted,
     * compressed stream named s.
     */
    public SpilledFieldStore(byte bytes[], int i, com.dranetor.reports.saveddata.spill.SpilledRecordStore spilledrecordstore, String s, DirectoryEntry directoryentry)
    {
        super(bytes, i, spilledrecordstore);
        streamName = s;
        directory = directoryentry;
    }

    void initFrom(byte bytes[], int i, com.dranetor.reports.saveddata.spill.SpilledRecordReader spilledrecordreader, String s, DirectoryEntry directoryentry)
    {
        super.initFrom(bytes, i, spilledrecordreader);
        streamName = s;
        directory = directoryentry;
    }

    /**
     * The owner is cast to SpilledRecordStore, so any other owner type throws ClassCastException
     * here.
     */
    com.dranetor.reports.saveddata.spill.SpilledRecordStore getStorage()
    {
        return (com.dranetor.reports.saveddata.spill.SpilledRecordStore)getOwner();
    }

    String readSpilledString(int i, int j, int k, int l, byte key[], byte iv[])
        throws SavedDataException
    {
        byte bytes[] = readSpilledBytes(i, j, k, l, key, iv);
        // The final two bytes are excluded from decoding; for example, 10 bytes read decode as 8.
        return getOwner().getStringDecoder().decode(bytes, 0, bytes.length - 2);
    }

    byte[] readSpilledBytes(int i, int j, int k, int l, byte key[], byte iv[])
        throws SavedDataException
    {
        if(directory != null)
            return readEncryptedSpill(i, j, k, l, key, iv);
        else
            return readSpilledRaw(i, j, k, l);
    }

    byte[] readEncryptedSpill(int i, int j, int k, int l, byte key[], byte iv[])
        throws SavedDataException
    {
        try
        {
            com.dranetor.reports.saveddata.spill.SpilledRecordStore spilledrecordstore = getStorage();
            DefinitionRecord definitionrecord = spilledrecordstore.getDefinition();
            // Each read reopens the storage chosen by the definition's storage index.
            com.dranetor.reports.common.io.StorageFile storage = definitionrecord.openStorage(definitionrecord.getStorageIndex());
            if(!spilledrecordstore.isInflated())
            {
                // The inflated data is appended, so the current file length marks where it will
                // start; that length is recorded before inflateSpill writes anything.
                spilledrecordstore.setInflatedOffset(storage.length());
                // i is the stream offset, the compressed length comes from the store, and k bytes
                // are skipped from the front of the inflated output.
                inflateSpill(i, spilledrecordstore.getCompressedLength(), k, key, iv, storage);
            }
            byte bytes[] = new byte[l];
            long inflatedOffset = spilledrecordstore.getInflatedOffset();
            // An inflated offset of Long.MAX_VALUE fails this check before any seek.
            com.dranetor.reports.common.diagnostics.Assertions.check(inflatedOffset != 0x7fffffffffffffffL);
            // j is relative to the start of the inflated data. For example, with inflated data at
            // 4096 and an entry offset of 100, the read starts at 4196.
            storage.seek(inflatedOffset + j);
            storage.readFully(bytes);
            return bytes;
        }
        catch(IOException ioexception)
        {
            LOG.error("Failed to retrieve spilled fields from permanent storage.");
            // I/O failures are logged and rethrown as SavedDataException carrying the stream name.
            throw new SavedDataException(SavedDataResources.getFactory(), "SpilledStorageInvalid", streamName, ioexception);
        }
    }

    // Decrypts and inflates the spilled stream, then appends it to the end of the storage.
    private void inflateSpill(int i, int j, int k, byte key[], byte iv[], com.dranetor.reports.common.io.StorageFile storage)
        throws IOException
    {
        com.dranetor.reports.common.io.StreamStorage.Options options = new com.dranetor.reports.common.io.StreamStorage.Options();
        options.enabled = false;
        options.settings.enabled = false;
        InputStream inputstream = com.dranetor.reports.common.io.StreamStorage.openStream(directory, streamName, i, options);
        try
        {
        byte compressed[] = new byte[j];
        int l = 0;
        // Copies up to j compressed bytes and stops early when the stream reports nothing
        // available; the check that follows requires all j bytes.
        do
        {
            if(l >= j || inputstream.available() <= 0)
                break;
            l += inputstream.read(compressed, l, j - l);
        } while(true);
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(l == j, "End of stream ended before expected.");
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(compressed);
        // The compressed bytes are first decrypted with key and iv, and the result is then
        // inflated.
        com.dranetor.reports.common.encryption.DecryptingInputStream decrypting = new com.dranetor.reports.common.encryption.DecryptingInputStream(bytearrayinputstream, key, iv);
        InputStream inflaterinputstream = new InflaterInputStream(decrypting);
        // The first k inflated bytes are discarded, and skip must drop exactly k of them.
        com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(inflaterinputstream.skip(k) == k, "The number of bytes skipped != headerBlockSize.");
        // Output is appended at the current end, which matches the offset the caller recorded
        // beforehand.
        storage.seek(storage.length());
        byte buffer[] = new byte[j];
        // Copies inflated data until the stream reports none available; a read that returns -1
        // writes nothing.
        do
        {
            if(inflaterinputstream.available() <= 0)
                break;
            int read = inflaterinputstream.read(buffer);
            if(read != -1)
                storage.write(buffer, 0, read);
        } while(true);
        inflaterinputstream.close();
        }
        finally
        {
            // The source stream is closed even if reading or inflating throws.
            inputstream.close();
        }
    }

    static SpilledValueRef spillString(com.dranetor.reports.saveddata.spill.SpilledRecordStore spilledrecordstore, int i, StringValue stringvalue)
        throws SavedDataException
    {
        return spillBytes(spilledrecordstore, i, TextCodec.encode(stringvalue.getString()));
    }

    static SpilledValueRef spillBinary(com.dranetor.reports.saveddata.spill.SpilledRecordStore spilledrecordstore, int i, BinaryValue binaryvalue)
        throws SavedDataException
    {
        return spillBytes(spilledrecordstore, i, binaryvalue.getBytes());
    }

    static SpilledValueRef spillBytes(com.dranetor.reports.saveddata.spill.SpilledRecordStore spilledrecordstore, int i, byte bytes[])
        throws SavedDataException
    {
        long l;
        try
        {
            DefinitionRecord definitionrecord = spilledrecordstore.getDefinition();
            com.dranetor.reports.common.io.StorageFile storage = definitionrecord.openStorage(definitionrecord.getStorageIndex());
            // The pre-write file length becomes the value's offset, cast to int, and the byte
            // count becomes its length.
            l = storage.length();
            storage.seek(l);
            storage.write(bytes);
        }
        catch(IOException ioexception)
        {
            LOG.error("Failed to spill field values to storage.");
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToSpillValue", ioexception);
        }
        return new SpilledValueRef(true, (int)l, bytes.length);
    }

    byte[] readSpilledRaw(int i, int j, int k, int l)
        throws SavedDataException
    {
        byte bytes[] = new byte[l];
        try
        {
            com.dranetor.reports.saveddata.spill.SpilledRecordStore spilledrecordstore = getStorage();
            DefinitionRecord definitionrecord = spilledrecordstore.getDefinition();
            com.dranetor.reports.common.io.StorageFile storage = definitionrecord.openStorage(definitionrecord.getStorageIndex());
            // Raw reads add the base offset i to the entry offset j. For example, base 512 and
            // offset 40 read l bytes starting at 552.
            storage.seek(i + j);
            storage.readFully(bytes);
            return bytes;
        }
        catch(IOException ioexception)
        {
            LOG.error("Failed to retrieve spilled fields from temporary storage.");
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToReadSpilledValue", ioexception);
        }
    }

    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");
    private String streamName;
    private DirectoryEntry directory;

}
