package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.awt.Color;
import java.io.IOException;

/**
 * Record holding a palette of four colors.
 *
 */
final class ColorPaletteRecord extends EscherRecord
{
    /**
     * Number of colors in the palette.
     */
    private static final int COLOR_COUNT = 4;

    /**
     * Color Palette.
     */
    private final Color[] palette = new Color[COLOR_COUNT];

    /**
     * constructor.
     */
    public ColorPaletteRecord()
    {
        super((short)-3810);
        resetPalette();
        // The header instance holds the color count, which is 4.
        header.instance = (short)palette.length;
    }

    /**
     * Initialize the palette.
     */
    public void resetPalette()
    {
        palette[0] = Color.white;
        palette[1] = Color.black;
        palette[2] = Color.black;
        palette[3] = Color.lightGray;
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
        // Each color takes 4 bytes: 4 * 4 = 16.
        return 4L * palette.length;
    }

    /**
     * 
     * @param writer writer
     * @throws IOException If writing fails
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#write(com.dranetor.reports.common.io.IEndianWriter, boolean)
     */
    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException
    {
        if (writeHeader)
        {
            writeHeader(writer);
        }

        for (int i=0; i<palette.length; i++)
        {
            // The alpha byte is masked off; for example, opaque white 0xFFFFFFFF is written as
            // 0x00FFFFFF.
            writer.writeIntAsFourBytes(palette[i].getRGB() & 0x00ffffff);
        }

    }
}
