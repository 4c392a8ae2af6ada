package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Fbse record.
 *
 * A FBSE record includes both the Fbse data and an optional blip attached to the end.
 * The length of a FBSE record is 36 bytes plus the length of the blip
 */
final class FbseRecord extends EscherRecord
{
    /**
     * FBSE structure
     */
    private final EscherStructs.FBSE fbse = new EscherStructs.FBSE();

    /**
     * blip info
     */
    private EscherStreamRecord blip;

    /**
     * Blip type
     */
    private EscherEnums.MSOBLIPTYPE blipType;

    /**
     * BlipStore used to write the blip.
     */
    private final BlipStore blipStore;

    /**
     * Constructor.
     * @param blipStore Blip store.
     */
    public FbseRecord(BlipStore blipStore)
    {
        // The FBT must have its top four bits set, which EscherRecord checks; -4089 is 0xF007.
        super((short)-4089);
        this.blipStore = blipStore;

        // Tag 255 is set once here and never changed by this class.
        fbse.tag = 255;
    }

    // Convenience methods for manipulating the ref count.
    public int incrementRefCount()
    {
        return ++fbse.ref;
    }
    public int decrementRefCount()
    {
        return --fbse.ref;
    }
    public int getRefCount()
    {
        return fbse.ref;
    }

    /**
     * Handles all the stuff needed to set the blip type.
     * @param blipType Blip type.
     */
    public void setBlipType(EscherEnums.MSOBLIPTYPE blipType)
    {
        // The blip type can be set only once, because it decides which blip class is created.
        if (null != blip)
        {
            throw new UnsupportedOperationException("blip already created");
        }

        // Update our fields to reflect the blip type.
        this.blipType = blipType;
        header.instance = (short)blipType.getValue();

        // Only types 2, 3, 5, 6 and 7 are supported; any other throws and leaves blip null,
        // although blipType and the header instance are already changed.
        switch (blipType.getValue())
        {
            case 2:
                blip = new EmfBlip(this);
                break;

            case 3:
                blip = new WmfBlip(this);
                break;

            case 5:
                blip = new EscherPictureBlipRecord(this);
                break;

            case 6:
                blip = new EscherMetafileBlipRecord(this);
                break;

            case 7:
                blip = new DibBlip(this);
                break;

            default:
                throw new IllegalArgumentException("unknown blip type=" + blipType.getValue());
        }
    }

    /**
     * Set the checksum of the blip data.
     * @param checksum The checksum of the blip data.
     */
    public void setChecksum(BlipChecksumGenerator.BlipChecksum checksum)
    {
        // Copies exactly 16 bytes; the checksum must be at least that long.
        System.arraycopy(checksum.getHash(), 0, fbse.checksum, 0, 16);
    }

    /**
     * Gets the checksum used in the FBSE record of this blip.
     * @return The 16 bytes.
     */
    public final byte[] getChecksum()
    {
        // Returns the internal array, so changing it changes the record.
        return fbse.checksum;
    }

    /**
     * Get the payload of this fbse record.
     * @return A blip record!
     */
    public EscherStreamRecord getBlip()
    {
        return blip;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getTotalSize()
     */
    @Override
    public long getTotalSize()
    {
        return getBodySize() + HEADER_SIZE;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getBodySize()
     */
    @Override
    public long getBodySize()
    {
        // 36 bytes of FBSE fields, plus the blip's total size with its header when a blip exists.
        long bodySize = 36L;
        if (null != blip)
        {
            bodySize += blip.getTotalSize();
        }
        return bodySize;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#write(com.dranetor.reports.common.io.IEndianWriter, boolean)
     */
    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException
    {
        // Only blips referenced at least once are written; write() also needs blipType set first,
        // or it fails with a NullPointerException.
        if (getRefCount() <= 0)
        {
            throw new IllegalStateException("Writing unused blip");
        }

        // Set up the structure fields
        fbse.blipType = CommonUtils.longToByte(blipType.getValue());
        fbse.shadowType = CommonUtils.longToByte(blipType.getValue());
        // Only for JPEG and PNG does the Mac OS type differ from the Win32 type.
        if (blipType == EscherEnums.MSOBLIPTYPE.JPEG_TYPE || blipType == EscherEnums.MSOBLIPTYPE.PNG_TYPE)
        {
        	// These types are stored with the PICT type for Mac OS
            fbse.shadowType = CommonUtils.longToByte(EscherEnums.MSOBLIPTYPE.PICT);
        }

        fbse.size = 0;

        if (null != blip)
        {
            // Throws if the blip is too large to fit in an int, according to the CommonUtils
            // conversion.
            fbse.size = CommonUtils.longToInt(blip.getTotalSize());
        }

        // Now write ourself out.
        if (writeHeader)
        {
            // Version 2 is forced here instead of calling writeHeader(), so the length has to be
            // set by hand.
            header.length = getBodySize();
            header.version = 2;
            header.write(writer);
        }

        // FBSE
        fbse.write(writer);

        // Blip
        if (null != blip)
        {
        	blip.write(writer, true /* header */);
        }
    }

    /**
     * Writes the blip through the blip store.  This is a
     * separate method because the blip data is stored separately from the FBSE records.
     * @param writer Output
     * @throws IOException If writing fails
     */
    void writeBlip(IEndianWriter writer) throws IOException
    {
        blipStore.writeBlipData(this, writer);
    }
}
