/*
 * Writes a picture record: an optional record header, then a metafile header, then the data
 * written by the subclass's writeData. All sizes come from getLength. A length of 0 makes both
 * sizes 0 and makes write emit nothing. setBlipData fills the metafile header, and setChecksum
 * copies a digest into it.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * The record is an actual graphical object
 *
 */
abstract class BlipRecord extends EscherRecord{
     
    protected final EscherStructs.METAFILE_BLIP_HEADER metafileHeader = new EscherStructs.METAFILE_BLIP_HEADER();
   
    public BlipRecord(EscherContext parent, short typeCode) {
        super(parent, typeCode);
    }

    @Override
    public void setChecksum(byte[] checksum){
        // Needs at least 16 bytes; only the first 16 are copied and any extra bytes are ignored.
        if (checksum.length < 16)
            throw new IllegalArgumentException("invalid checksum");
        System.arraycopy(checksum, 0, metafileHeader.checksum, 0, 16);
    }
 
    @Override
    public long getTotalSize() {
        final long length=getBodySize();
        if (0L==length)
            return 0L;
        // Adds the 8-byte record header to the body, so a data length of 100 gives a body of 150
        // and a total of 158.
        return length + 8L;
    }
 
    @Override
    public long getBodySize() {
        long length = getLength();
        if (0L == length)
            return 0L;
        // The 50 added bytes cover the metafile header that write emits ahead of the data.
        return length + 50L;
    }

    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException {
        if (0L == getLength())
            return;

        if (writeHeader)
            writeHeader(writer);

        metafileHeader.write(writer);
        writeData(writer);
    }


    public void setBlipData(int uncompressedSize, EscherStructs.RECT bounds, EscherStructs.POINT origin, int savedSize, boolean deflate) throws IOException {
        metafileHeader.uncompressedSize = uncompressedSize;
        metafileHeader.bounds = bounds;
        // The caller's POINT is stored and converted in place from twips to EMUs, so passing the
        // same object twice converts it twice.
        metafileHeader.sizeInEmu= origin;
        metafileHeader.sizeInEmu.x= Twip.TwipsToEMUs(metafileHeader.sizeInEmu.x);
        metafileHeader.sizeInEmu.y= Twip.TwipsToEMUs(metafileHeader.sizeInEmu.y);
        metafileHeader.savedSize = savedSize;

        // A deflated payload is marked with 0, and an uncompressed one with -2.
        if (deflate) {
            metafileHeader.compressionType = 0;
        } else {
            //we're not compressing it so mark as such
            metafileHeader.compressionType = -2;
        }

        metafileHeader.filterType = -2;
    }

}
