/*
 * Records which records of each batch match a filter, as one bit set per batch, and counts the
 * matches. It also writes and reads those bit sets as a compressed, encrypted binary block placed
 * beside an archive record. Callers add matches with setMatch while the filter is open; finish
 * marks it complete, and only then do isMatch and getMatchCount answer. save writes the counts and
 * the block location into the archive, and load rebuilds a filter from them. After a save or load
 * the filter keeps that file and stream location, so a later save copies the block instead of
 * re-encoding it, until setMatch, finish or reset drops the location.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collection.CrystalBitSet;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class DataFilter
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");
    /**
     * Serves as both the archive record version and the stream format tag; readRecord rejects a
     * block whose stored format differs.
     */
    private static final int VERSION = 3072;

    /**
     * Counts setMatch calls across all batches since construction or reset; it is also part of the
     * stream key built by buildHeader.
     */
    private int matchCount;
    private List<CrystalBitSet> bitSets;
    /**
     * Gates isMatch and getMatchCount, which throw until finish has been called.
     */
    private boolean finished;
    /**
     * Together with streamInfo, says where the encoded block currently lives; both are null
     * whenever the bit sets changed after the last save or load.
     */
    private BDPPmtFileHolder fileHolder;

    private BDPPmtStreamInfo streamInfo;

    public DataFilter(){
        this.matchCount = 0;
        this.bitSets = new ArrayList<CrystalBitSet>();
        this.finished = false;
    }

    /**
     * Grows the list with empty 1024-bit sets until batchIndex exists, so with two sets and
     * batchIndex 4, sets 2, 3 and 4 are added. Each record may be set only once per batch, as
     * asserted, because matchCount counts calls rather than distinct bits. The cached handles are
     * cleared because a stored block no longer reflects the bits.
     */
    void setMatch(int batchIndex, int recordIndex)
    {
        assert 0 <= batchIndex;
        assert 0 <= recordIndex && recordIndex < 1000;
        if ( this.bitSets.size() <= batchIndex )
        {
            for ( int size = this.bitSets.size(); size <= batchIndex; ++size )
            {
                this.bitSets.add(new CrystalBitSet(1024));
            }
        }
        CrystalBitSet bitVector = this.bitSets.get(batchIndex);
        assert bitVector != null;
        assert !bitVector.get(recordIndex);
        bitVector.set(recordIndex);
        ++matchCount;
        clearHandles();
    }

    /**
     * A batch past the end of the list never had a match set, so it answers false rather than
     * failing.
     */
    boolean isMatch(int batchIndex, int recordIndex) throws SavedDataException
    {
        if ( !isFinished() )
        {
            throw new SavedDataException("JRC00003508", null, SavedDataResources.getFactory(), "FilterIsNotComplete");
        }
        if ( batchIndex >= this.bitSets.size() )
        {
            return false;
        }
        return this.bitSets.get(batchIndex).get(recordIndex);
    }

    /**
     * Returns the number of set bits in the batch, or 0 for a batch that never had a match.
     */
    int getMatchCount(int batchIndex) throws SavedDataException
    {
        if ( !isFinished() )
        {
            throw new SavedDataException("JRC00003509", null, SavedDataResources.getFactory(), "FilterIsNotComplete");
        }
        if ( batchIndex >= this.bitSets.size() )
        {
            return 0;
        }
        return this.bitSets.get(batchIndex).cardinality();
    }

    /**
     * Unlike the methods above, this total is available before finish.
     */
    int getCount() {
        return this.matchCount;
    }

    /**
     * Builds 16 big-endian bytes: matchCount, batch count, then both again. buildStreamOptions
     * uses them as the encryption key, so a block decodes only while matchCount and bitSets.size()
     * equal their values at write time; readRecord restores both before calling readBitSets.
     */
    private byte[] buildHeader()
    {
        ByteBuffer headerBuffer = ByteBuffer.allocate(16);
        headerBuffer.putInt(this.matchCount);
        headerBuffer.putInt(this.bitSets.size());
        headerBuffer.putInt(this.matchCount);
        headerBuffer.putInt(this.bitSets.size());
        return headerBuffer.array();
    }

    /**
     * The same options serve writing in writeBitSets and reading in readBitSets, so any change
     * here must keep both sides in step.
     */
    private StreamBuilder.StreamOptions buildStreamOptions()
    {
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compress = true;
        options.encryption.legacyFlag = true;
        options.encryption.keySizeBits = Rijndael.DEFAULT_KEY_SIZE;
        options.encryption.defaultKey = buildHeader();
        options.encryption.salt = Rijndael.DEFAULT_INIT_VECTOR;
        return options;
    }

    void save(BDPPmtFileHolder destination, ITslvOutputRecordArchive output) throws SaveLoadException
    {
        // Count, batch count and finished come before the block; the format and location follow
        // once the block has been written.
        output.startRecord(3602, VERSION, 4);
        int bitSetSize = this.bitSets.size();
        output.storeInt32(this.matchCount);
        output.storeInt32(bitSetSize);
        output.storeBoolean(this.finished);
        // Store the binary data block.
        final long myStreamSize;
        long myStreamPointer = -1;
        long locationPointer = -1;
        try
        {
            // The destination position before the block is written becomes the stored offset and
            // the base for the size.
            myStreamPointer = destination.getStorage().getFilePointer();
            // If the record vectors are stored in a permanent file ...
            if ( this.fileHolder != null )
            {
                // ... then copy the file section to the new temp file group.
                long streamSize = this.streamInfo.getEnd();
                // Copy path: seeks the old file to streamInfo.getStart() and pumps
                // streamInfo.getEnd() bytes; a shorter copy throws FailedToCopyStream.
                this.fileHolder.getStorage().seek(this.streamInfo.getStart());
                long streamCopied = DataPump.pump(DataPump.createSource(this.fileHolder.getStorage()), DataPump.createSink(destination.getStorage()), streamSize);
                if ( streamCopied < streamSize )
                {
                    throw new SaveLoadException("JRC00003510", null, SavedDataResources.getFactory(), "FailedToCopyStream");
                }
                myStreamSize = streamSize;
            }
            else
            {
            	// The temporary stream is closed in the finally block even when writeBitSets
            	// throws.
            	TempOutputStream vectorStream = new TempOutputStream();
            	try {
            		writeBitSets(destination, vectorStream);	
            	} finally {
                	// don't leak resources for this stream
                	vectorStream.close();
            	}

                // The size is how far the destination grew from the captured pointer.
                myStreamSize = destination.getStorage().length() - myStreamPointer;
            }
        }
        catch ( IOException ex )
        {
            logger.error("Failed to save the DataFilter");
            throw new SaveLoadException("JRC00003511", null, ex);
        }
        // Store the binary data block location.
        output.storeInt32(VERSION);
        // This offset and size are what readRecord later passes on to find the block.
        output.storeInt64(myStreamPointer);
        output.storeInt64(myStreamSize);
        output.endRecord();
        // re-use the handles in the new object.
        this.fileHolder = destination;
        this.streamInfo = new BDPPmtStreamInfo(VERSION, myStreamPointer, myStreamSize);
    }

    /**
     * Reads the fields in the exact order save stored them, then skips whatever is left in the
     * record.
     */
    private void readRecord(BDPPmtFileHolder fileHolder, ITslvInputRecordArchive input) throws SaveLoadException
    {
        // Read the record; the stream format is checked below.
        input.loadNextRecord(3602, VERSION, 3601);
        this.matchCount = input.loadInt32();
        int bitSetSize = input.loadInt32();
        this.finished = input.loadBoolean();
        final int myStreamFormat = input.loadInt32();
        final long myStreamPointer = input.loadInt64();
        final long myStreamSize = input.loadInt64();
        input.skipRestOfRecord();
        assert this.bitSets.isEmpty();
        if ( this.bitSets instanceof ArrayList ) {
            ((ArrayList)this.bitSets).ensureCapacity(bitSetSize);
        }
        // Creates bitSetSize empty sets before decoding, so readBitSets knows how many entries to
        // read and buildHeader yields the same key as at save.
        for ( int i = 0; i < bitSetSize; ++i ) {
            this.bitSets.add(new CrystalBitSet(1024));
        }
        // If the binary block is valid ...
        try
        {
            if ( myStreamFormat != VERSION )
            {
                throw new SaveLoadException("JRC00003512", null, SavedDataResources.getFactory(), "UnknownDFStream");
            }

            // Read the matching data offsets vector.
            readBitSets(fileHolder, myStreamPointer);
        }
        catch ( IOException ex )
        {
            logger.error("Failed to read record filter vectors.");
            throw new SaveLoadException("JRC00003513", null, SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", ex);
        }
        // Cache the loaded records.
        this.fileHolder = fileHolder;
        this.streamInfo = new BDPPmtStreamInfo(myStreamFormat, myStreamPointer, myStreamSize);
    }

    static DataFilter load(BDPPmtFileHolder fileHolder, ITslvInputRecordArchive input) throws SaveLoadException
    {
        DataFilter filteredMatches = new DataFilter();
        filteredMatches.readRecord(fileHolder, input);
        return filteredMatches;
    }

    boolean isFinished() {
        return this.finished;
    }

    /**
     * Clearing the handles here means the next save re-encodes the bit sets instead of copying.
     */
    void finish()
    {
        this.finished = true;
        // Drop the cached stream location.
        clearHandles();
    }

    /**
     * Writes each set in list order as a 4-byte length followed by its bytes into the temporary
     * stream. writeTempStream then compresses and encrypts it into the destination storage.
     */
    private void writeBitSets(BDPPmtFileHolder destination, TempOutputStream vectorStream) throws IOException
    {
        DataOutputStream output = new DataOutputStream(vectorStream);
        for ( CrystalBitSet vector : this.bitSets )
        {
            // Store the bits of this batch, length first.
            byte[] vectorData = vector.toByteArray();
            output.writeInt(vectorData.length);
            output.write(vectorData);
        }
        StreamBuilder.writeTempStream(vectorStream, buildStreamOptions(), destination.getStorage());
    }

    /**
     * Reads exactly bitSets.size() entries in list order; a stream holding fewer makes readInt
     * throw an IOException.
     */
    void readBitSets(BDPPmtFileHolder fileHolder, long vectorStreamOffset) throws IOException
    {
        // Read the length-prefixed bit sets into the prepared entries.
        DataInputStream inputData = StreamBuilder.openPmtDataStream(fileHolder, vectorStreamOffset, buildStreamOptions());
        int bitSetSize = this.bitSets.size();
        for ( int i = 0; i < bitSetSize; ++i )
        {
            // Read the bits records data.
            final byte[] vectorData = readVectorData(inputData, inputData.readInt());
            this.bitSets.get(i).set(vectorData);
        }
    }

    /**
     * Reads length bytes in chunks of at most 8192, so 20000 bytes arrive as reads of 8192, 8192
     * and 3616, each possibly shorter. A negative length throws, and an early end of stream throws
     * EOFException.
     */
    private static byte[] readVectorData(DataInputStream inputData, int length) throws IOException
    {
        if ( length < 0 )
        {
            throw new IOException("Invalid bit set length: " + length);
        }
        // The chunk never exceeds the vector; a length of 0 skips the loop and returns an empty
        // array.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream collected = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while ( remaining > 0 )
        {
            int read = inputData.read(chunk, 0, Math.min(remaining, chunk.length));
            if ( read < 0 )
            {
                throw new EOFException();
            }
            collected.write(chunk, 0, read);
            remaining -= read;
        }
        return collected.toByteArray();
    }

    /**
     * Asks the batch's bit set for set bit number recordIndex + 1 via nthSetBit. It does no
     * finished check, and a batchIndex past the list throws IndexOutOfBoundsException.
     */
    int getSetBitIndex(int batchIndex, int recordIndex) {
        return this.bitSets.get(batchIndex).nthSetBit(recordIndex + 1);
    }

    /**
     * Keeps the list object but empties it, so the filter can be filled again from scratch.
     */
    void reset()
    {
        this.matchCount = 0;
        this.finished = false;
		this.bitSets.clear();
        clearHandles();
    }

    private void clearHandles()
    {
        this.fileHolder = null;
        this.streamInfo = null;
    }

    /**
     * Nulls the list, so any later setMatch, save or query on this object throws
     * NullPointerException.
     */
    public void dispose()
    {
        this.bitSets = null;
        this.matchCount = 0;
        this.finished = false;
        clearHandles();
    }
}
