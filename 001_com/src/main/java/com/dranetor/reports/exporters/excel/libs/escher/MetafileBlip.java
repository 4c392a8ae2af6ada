package com.dranetor.reports.exporters.excel.libs.escher;

import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Base class for metafile blips.
 *
 */
abstract class MetafileBlip extends EscherStreamRecord
{
    /** The Metafile Blip Header. */
    protected final EscherStructs.METAFILE_BLIP_HEADER metafileHeader = new EscherStructs.METAFILE_BLIP_HEADER();

    /**
     * Constructor
     * @param fbse FbseRecord to store us in.
     * @param instance Type of this record.
     */
    public MetafileBlip(FbseRecord fbse, short instance)
    {
        super(fbse, instance);
    }

    /**
     * Copies the 16 byte checksum into the header.
     * @param dwCRC dwCRC
     */
    @Override
    public void setData(byte[] dwCRC)
    {
        // Only the first 16 bytes are copied; longer arrays are accepted and the extra bytes are
        // ignored.
        if (dwCRC.length < 16)
        {
            throw new IllegalArgumentException("invalid checksum");
        }
        System.arraycopy(dwCRC, 0, metafileHeader.checksum, 0, 16);
    }

    /* Begin EscherRecord overrides */

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getTotalSize()
     */
    @Override
    public long getTotalSize()
    {
        long size = getBodySize();
        // A record with no stream contributes nothing, matching write(), which then emits no
        // bytes.
        if (0L == size)
        {
            return 0L;
        }
        return size + HEADER_SIZE;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getBodySize()
     */
    @Override
    public long getBodySize()
    {
        long bodySize = getStreamSize();
        // An empty stream makes the whole record size 0, so no header is counted either; otherwise
        // 50 header bytes precede the stream data.
        return 0L == bodySize ? 0L : 50L + bodySize;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#write(com.dranetor.reports.common.io.IEndianWriter, boolean)
     */
    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException
    {
        if (0L == getStreamSize())
        {
            // We have no data stream, don't write anything.
            return;
        }

        if (writeHeader)
        {
            writeHeader(writer);
        }

        // our METAFILE_BLIP_HEADER
        metafileHeader.write(writer);

        // blip data
        writeBody(writer);
    }

    /* End EscherRecord Overrides */

    /**
     * Sets header information about the blip.
     * @param cb m_cb
     * @param bounds m_rcBounds
     * @param size m_ptSize, in twips
     * @param savedSize saved size
     * @param compress whether the data is compressed
     */
    public void setHeader(int cb, EscherStructs.RECT bounds, EscherStructs.POINT size, int savedSize, boolean compress) throws IOException
    {
        metafileHeader.uncompressedSize = cb;
        metafileHeader.bounds = bounds;
        metafileHeader.sizeInEmu = size;

        // Convert the size from twips to EMUs.
        metafileHeader.sizeInEmu.x = Twip.TwipsToEMUs(metafileHeader.sizeInEmu.x);
        // The size point passed in is changed in place, so the caller's POINT now holds EMUs
        // rather than twips.
        metafileHeader.sizeInEmu.y = Twip.TwipsToEMUs(metafileHeader.sizeInEmu.y);

        // Compression 0 marks compressed data and -2 (0xFE) uncompressed; the filter byte is
        // always -2.
        metafileHeader.savedSize = savedSize;

        // Compression:
        if (compress)
            metafileHeader.compressionType = 0;
        else
            metafileHeader.compressionType = -2;

        // Always 0xFE
        metafileHeader.filterType = -2;
    }
}
