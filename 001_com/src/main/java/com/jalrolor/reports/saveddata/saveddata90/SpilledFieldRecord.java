/*
 * Base for records whose large string or binary values are kept outside the record, in a spill
 * area of a temporary file. All reads go through readSpilledBytes. With a storage directory, the
 * batch's stored data is decrypted, inflated and appended to the temp file on the first read, its
 * start is remembered on the batch, and fields are read from there. Without one, values are read
 * from the temp file at the batch's spill start. Every read is range-checked against the file
 * length before seeking, and createSpilledInfo hands new values to the batch to spill.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class SpilledFieldRecord extends Record
{
    private static final Logger logger = LogManager.getLogger( "com.jalrolor.reports.saveddata.saveddata90" );
    private String storageId;
    private DirectoryEntry storage;

    /**
     * The third argument is the owning batch, the fourth the storage id and the fifth the storage
     * directory. A null directory sends reads to temp storage.
     */
    public SpilledFieldRecord( byte[] fields, int version, SpillableBatch fieldName, String raFile, DirectoryEntry spillStart )
    {
        super( fields, version, fieldName );
        this.storageId = raFile;
        this.storage = spillStart;
    }

    /**
     * Re-points a reused record at new data and storage, setting the same state the constructor
     * does.
     */
    void initialize( byte[] fields, int version, Batch fieldName, String raFile, DirectoryEntry file )
    {
        super.setData( fields, version, fieldName );
        this.storageId = raFile;
        this.storage = file;
    }

    SpillableBatch getBatch()
    {
        return (SpillableBatch) getOwnerBatch( );
    }

    /**
     * Scans two bytes at a time from start for a 16-bit zero terminator and returns its byte
     * distance from start; e.g. bytes 41 00 42 00 00 00 give 4. Only even-aligned pairs are
     * checked, and a buffer without a terminator throws InvalidRecordFound.
     */
    protected static int findEnd( byte[] b, int start ) throws SavedDataException
    {

        int count = 0;
        int max = b.length;
        boolean zeroFound = false;
        while ( start + count + 1 < max )
        {
            if ( b[start + count] == 0 && b[start + count + 1] == 0 )
            {
                zeroFound = true;
                break;
            }
            count += 2;
        }
        if ( !zeroFound )
        {
            throw new SavedDataException( SavedDataResources.getFactory( ),
                    "InvalidRecordFound" );
        }
        return count;
    }


    /**
     * Only the bytes before the 16-bit terminator reach the batch's string decoder.
     */
    String readSpilledString( int headerBlockStartIndex, int valueOffset, int lengthOffset, int byteLength, byte[] key, byte[] initVector )
    throws SavedDataException 
    {
        final byte[] stringBytes = readSpilledBytes( headerBlockStartIndex, valueOffset, lengthOffset, byteLength, key, initVector );
        int count = findEnd( stringBytes, 0 );
        return this.getOwnerBatch( ).getStringDecoder( ).decode( stringBytes, 0, count );
    }


    byte[] readSpilledBytes( int headerBlockStartIndex, int valueOffset, int lengthOffset, int byteLength, byte[] key, byte[] initVector )
    throws SavedDataException
    {
        byte[] array = null;
        if ( storage != null )
        {
            array = this.readFromPermanentStorage( headerBlockStartIndex, valueOffset, lengthOffset, byteLength, key, initVector );
        }
        else
        {
            array = this.readFromTempStorage( headerBlockStartIndex, valueOffset, lengthOffset, byteLength );
        }
        return array;
    }


    /**
     * Here the third int is the header block size that inflation skips.
     */
    byte[] readFromPermanentStorage( int headerBlockStartIndex, int valueOffset, int headerBlockSize, int byteLength, byte[] key, byte[] initVector )
    throws SavedDataException
    {
        try
        {
            final SpillableBatch batch = this.getBatch();
            final LabeledIndex container = batch.getContainer();
            BufferedRandomAccessFile ra = container.getTempFile( container.getSpillFileType() );

            if ( batch.hasSpillStart() == false )
            {
                // The spill start is taken before inflateInto appends, so it equals the file
                // length ahead of the unpacked bytes. It is recorded only once the batch is unpacked.
                final long newSpillStart = ra.length();
                inflateInto( headerBlockStartIndex, batch.getDataSize(), headerBlockSize, key, initVector, ra );
                batch.setSpillStart( newSpillStart );
            }

            // Once set, the spill start is reused, so later reads of the same batch skip
            // inflation.
            final long spillStart = batch.getSpillStart();
            CrystalAssert.assertTrue( spillStart != Long.MAX_VALUE );
            // The field sits at spillStart + valueOffset with no header term, because inflateInto
            // skips the header block before appending.
            checkSpilledRange( ra, spillStart + valueOffset, valueOffset, byteLength );
            final byte[] fieldBytes = new byte[byteLength];
            ra.seek( spillStart + valueOffset );
            ra.read( fieldBytes );
            return fieldBytes;
        }
        catch ( IOException ioe )
        {
            logger.error( "Failed to retrieve spilled fields from permanent storage." );
            throw new SavedDataException( SavedDataResources.getFactory( ),
                    "SpilledStorageInvalid", storageId, ioe );
        }
    }

    /**
     * Rejects negative inputs and any read that would run past the end of the file; e.g. a 10-byte
     * read at position 95 of a 100-byte file fails, since 95 > 90.
     */
    private static void checkSpilledRange( BufferedRandomAccessFile ra, long position, int valueOffset, int byteLength ) throws IOException, SavedDataException
    {
        if ( valueOffset < 0 || byteLength < 0 || position < 0 || position > ra.length() - byteLength )
        {
            throw new SavedDataException( SavedDataResources.getFactory( ),
                    "InvalidRecordFound" );
        }
    }

    /**
     * Reads batchDataSize raw bytes from the storage stream at headerBlockStartIndex, then layers
     * decryption with the given key and initialisation vector and inflation over that in-memory
     * buffer. The first headerBlockSize inflated bytes are skipped and the rest appended to the
     * temp file. The opened stream is set for no decompression or integrity checking because both
     * later steps are applied here.
     */
    private void inflateInto( int headerBlockStartIndex, int batchDataSize, int headerBlockSize, byte[] key, byte[] initVector, BufferedRandomAccessFile ra ) throws IOException
    {
        if ( batchDataSize < 0 )
        {
            throw new IOException( "Invalid batch data size." );
        }

        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compressed = false;
        options.encryption.useIntegrity = false;
        InputStream stream = StreamBuilder.openStreamAt( storage, storageId,
                headerBlockStartIndex, options );

        try
        {
            byte[] buffer = new byte[batchDataSize];
            int read = 0;
            // Stops once batchDataSize bytes are read or the stream reports nothing available. The
            // assertion below compares the total.
            while ( read < batchDataSize && stream.available() > 0 )
            {
                read += stream.read( buffer, read, batchDataSize - read );
            }

            CrystalAssert.assertWithMessage( read == batchDataSize, "End of stream ended before expected." );

            stream.close();
            stream = new ByteArrayInputStream( buffer );
            stream = new RijndaelDecryptionInputStream( stream, key, initVector );
            stream = new InflaterInputStream( stream );


            long skipLength = stream.skip( headerBlockSize );
            CrystalAssert.assertWithMessage( skipLength == headerBlockSize,
                    "The number of bytes skipped != headerBlockSize." );


            // Appends at the end of the file, matching the spill start the caller recorded before
            // this call.
            ra.seek( ra.length() );
            byte[] fieldBytes = new byte[batchDataSize];
            while ( stream.available() > 0 )
            {
                read = stream.read( fieldBytes );
                if ( read != -1 )
                {
                    ra.write( fieldBytes, 0, read );
                }
            }
        }
        finally
        {
            stream.close();
        }
    }


    /**
     * Strings are converted with LEStringEncoder and binary values passed as their raw bytes. Both
     * reach batch.spillValue, which returns the spill info.
     */
    static SpilledFieldInfo createSpilledInfo( SpillableBatch batch, StringValue value ) throws SavedDataException
    {
        return createSpilledInfo( batch, LEStringEncoder.encode( value.getString() ) );
    }


    static SpilledFieldInfo createSpilledInfo( SpillableBatch batch, BinaryValue value ) throws SavedDataException
    {
        return createSpilledInfo( batch, value.getBytes() );
    }


    static SpilledFieldInfo createSpilledInfo( SpillableBatch batch, byte[] bytes ) throws SavedDataException
    {
        return batch.spillValue( bytes );
    }


    /**
     * Unlike the permanent path, the position adds headerBlockSize after the spill start and value
     * offset; e.g. start 1000, offset 40 and header 16 give 1056.
     */
    byte[] readFromTempStorage( int headerBlockStartIndex, int valueOffset, int headerBlockSize, int byteLength )
    throws SavedDataException
    {

        final byte[] fieldBytes;
        try
        {
            final LabeledIndex container = this.getBatch().getContainer();
            BufferedRandomAccessFile ra = container.getTempFile( container.getSpillFileType() );
            final SpillableBatch batch = this.getBatch();
            final long position = batch.getSpillStart() + valueOffset + headerBlockSize;
            checkSpilledRange( ra, position, valueOffset, byteLength );
            fieldBytes = new byte[byteLength];
            ra.seek( position );
            ra.read( fieldBytes );
        }
        catch ( IOException ioe )
        {
            logger.error( "Failed to retrieve spilled fields from temporary storage." );
            throw new SavedDataException( SavedDataResources.getFactory( ),
                    "FailedToReadSpilledValue", ioe );
        }
        return fieldBytes;
    }
}
