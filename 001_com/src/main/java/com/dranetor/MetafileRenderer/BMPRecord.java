/*
 * Reads bitmap images into a Metafile as records. A BMP file becomes a fixed 14-byte header record
 * followed by a definition record whose size comes from that header. A bare DIB becomes one
 * definition record loaded through loadBitmap. The is* probes wrap a byte range in a
 * DataInputStream and only test whether a header can be read, or for a DIB what
 * DeviceIndependentBitmap.isDIB reports, with no Metafile to fill. Read failures, including
 * IOException, come back as null or false rather than as exceptions.
 */
package com.dranetor.MetafileRenderer;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

/* 
    A BMP file starts with a file header, followed by a bitmap definition.
*/

class BMPRecord extends MetafileRecordBase {

    public static final int DEFINITION_TYPE= 0;
        // Pseudo record type for DIB bitmap definitions.

    public static final int BITMAP_FILE_TYPE= 0x4d42;   // 'MB'
        // 19778: the key file type for identifying bitmap files.

    public static boolean isBMP(byte[] buffer, int offset, int length)
    {
        return isBitmapFile(
            new DataInputStream(new ByteArrayInputStream(buffer, offset, length)));
    }

    public static boolean isBitmapFile(DataInput input)
    {
        // A null metafile is passed because a probe has nothing to populate, so the header's read
        // must cope without one.
        return readFileHeader(input, null, true) != null;
    }

    public static boolean isDIB(byte[] buffer, int offset, int length)
    {
        return isDIBStream(
            new DataInputStream(new ByteArrayInputStream(buffer, offset, length)));
    }

    public static boolean isDIBStream(DataInput input)
    {
        return DeviceIndependentBitmap.isDIB(input);
    }

    /**
     * The header is added before the definition is read, so if the definition fails this returns
     * false with the header record already in the metafile.
     */
    public static boolean readBitmapFile(DataInput input, Metafile metafile)
    {
        // read the file header
        BitmapHeaderRecord fileHeader= readFileHeader(input, metafile, false);
        if (fileHeader == null)
            return false;
        metafile.addRecord(fileHeader);

        // read the image-definition (DIB format)
        DibBitmapRecord bitmap= readBitmapDefinition(input, metafile, fileHeader.getFileSize());
        if (bitmap == null)
            return false;
        metafile.addRecord(bitmap);

        // success
        return true;
    }

    /**
     * Builds the definition record by hand with dataSize 0 and lets loadBitmap read the stream,
     * instead of the readRawData and read pair used for BMP files; nothing is added when
     * loadBitmap fails.
     */
    public static boolean readDIB(DataInput input, Metafile metafile)
    {
        DibBitmapRecord bitmap= new DibBitmapRecord();
        bitmap.recordType= DEFINITION_TYPE;
        bitmap.dataSize= 0;
        bitmap.baseOffset= 0;
        if (!bitmap.loadBitmap(input, metafile))
            return false;
        else
            metafile.addRecord(bitmap);

        return true;
    }

    /**
     * Any IOException, including end of input on a buffer shorter than 14 bytes, yields null;
     * isBitmapFile treats null as not a bitmap.
     */
    public static BitmapHeaderRecord readFileHeader(DataInput input, Metafile metafile, 
        boolean isTest)
    {
        try
        {
            BitmapHeaderRecord record= new BitmapHeaderRecord();
            record.recordType= BITMAP_FILE_TYPE;
            record.dataSize= 14;
            record.baseOffset= 0;
            record.readRawData(input);
            if (!record.read(metafile))
                return null;
            // The record's data is cleared only after read has succeeded, just before the record
            // is handed back.
            record.setData(null);
            return record;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    /**
     * dataSize comes from the caller; readBitmapFile passes the file header's getFileSize value.
     */
    public static DibBitmapRecord readBitmapDefinition(DataInput input, Metafile metafile,
        int dataSize)
    {
        try
        {
            DibBitmapRecord record= new DibBitmapRecord();
            record.recordType= DEFINITION_TYPE;
            record.dataSize= dataSize;
            record.baseOffset= 0;
            record.readRawData(input);
            if (!record.read(metafile))
                return null;
            record.setData(null);
            return record;
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    //
    // implementation of the MetafileRecordBase interface
    //

    @Override
    String getRecordName()
    {
        // Only the two known types have names; any other recordType falls through and yields null.
        switch (recordType)
        {
        case BITMAP_FILE_TYPE:  return "BitmapFileHeader";
        case DEFINITION_TYPE:   return "BitmapDefinition";
        default:                break;
        }
        
        return null;
    }

    @Override
    protected MetafileRecordBase newInstance()
    {
        return new BMPRecord();
    }

    @Override
    MetafileRecordBase newBlankRecord()
    {
        switch (recordType)
        {
        case BITMAP_FILE_TYPE:  return new BitmapHeaderRecord();
        case DEFINITION_TYPE:   return new DibBitmapRecord();
        default:                return null;
        }
    }
}
