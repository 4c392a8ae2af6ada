package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordBase;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The drawing document of an Excel workbook: one drawing sheet per worksheet, and the drawing
 * group (shared options and pictures) that the workbook globals carry in MSODRAWINGGROUP records.
 */
public final class EscherDocumentForExcel extends EscherBuilderContext
{
    /** Largest record body of a BIFF record; longer data goes on in CONTINUE records. */
    private static final int MAX_RECORD_DATA = 8224;

    /**
     * @param directory the folder that holds the picture data while the workbook is built
     */
    public EscherDocumentForExcel(File directory)
    {
        super(directory);
    }

    /**
     * Creates the drawing group document. Call once, before any drawing sheet is created.
     * @throws IOException if the picture store cannot be opened
     */
    public void initialize() throws IOException
    {
        initDocument();
    }

    @Override
    public EscherDrawingBuilder createDrawingSheet()
    {
        EscherDrawingSheetForExcel sheet = new EscherDrawingSheetForExcel(this);
        addDrawingSheet(sheet);
        sheet.beginDrawing();
        return sheet;
    }

    /**
     * Brings the drawing group up to date with the sheets' shapes, so that it can be written.
     */
    @Override
    public void writeDocument() throws IOException
    {
        finishDrawing();
    }

    /**
     * Releases the sheets and the picture store.
     */
    @Override
    public void finishDocument()
    {
        dispose();
    }

    /**
     * Ends the document; nothing can be written after it.
     */
    public void finish()
    {
        finishDocument();
    }

    /**
     * Writes the drawing group as MSODRAWINGGROUP, continued in CONTINUE records; writes nothing
     * when no sheet has shapes.
     * @param writer the workbook globals stream
     * @throws IOException if writing fails
     */
    public void write(IEndianWriter writer) throws IOException
    {
        if (null == getDocument() || 0 == getTotalSize())
            return;

        writeDocument();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        EndianWriter bytesWriter = new EndianWriter(bytes);
        getDocument().write(bytesWriter, true);
        bytesWriter.detach();
        byte[] data = bytes.toByteArray();

        BIFFRecordType type = BIFFRecordType.MSODRAWINGGROUP;
        for (int offset = 0; offset < data.length; offset += MAX_RECORD_DATA)
        {
            int length = Math.min(MAX_RECORD_DATA, data.length - offset);
            BIFFRecordBase.writeRecord(writer, type, data, offset, length);
            type = BIFFRecordType.CONTINUE;
        }
    }
}
