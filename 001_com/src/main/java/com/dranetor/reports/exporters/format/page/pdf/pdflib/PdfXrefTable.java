package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

import java.text.DecimalFormat;

/**
 * Holds the cross-reference entries in a heap so they can be emitted in ascending object-number
 * order, then writes the PDF "xref" section from them.
 */
class PdfXrefTable
{
    private Heap heap;
    private long xrefOffset = 0;
    private static final DecimalFormat generationFormat = new DecimalFormat("#00000");
    private static final DecimalFormat offsetFormat = new DecimalFormat("#0000000000");
    private static String entrySeparator = " \n";

    public PdfXrefTable(PdfDocumentManager manager, int nCapacity)
    {
        // A capacity of zero falls back to 200 entries.
        if (0 == nCapacity)
            nCapacity = 200;

        heap = new Heap(nCapacity);
    }

    void reset()
    {
        heap.clear();
    }

    public long getLastObjectNumber()
    {
        // Object numbers are assumed to run from 1 to the entry count with no gaps, so the count
        // doubles as the highest object number.
        return heap.size();
    }

    public long getOffset()
    {
        return xrefOffset;
    }

    public void setCapacity(int nCapacity)
    {
        heap.ensureCapacity(nCapacity);
    }

    public boolean addObject(PdfObject object, long position)
    {
        XrefEntry entry = new XrefEntry(object, position);
        return heap.insert(entry);
    }

    public void writeXref(PdfPrintStream printStream)
        throws PdfException
    {
        // The table starts at the current stream position, which startxref must point at.
        xrefOffset = printStream.position();

        // number of objects plus the missing zeroth object (free)
        int objectCount = heap.size() + 1;

        printStream.writeString("xref" + entrySeparator);
        printStream.writeString("0 ");
        printStream.writeInt(objectCount);

        // write the zeroth object which is the first entry in the xref table
        // start of the free list with offset 0, gen 0xFFFF, and free entry
        printStream.writeString(entrySeparator);
        // Each xref entry must be exactly 20 bytes: a 10-digit offset, a space, a 5-digit
        // generation, a space, the type letter and a two-character end of line.
        printStream.writeString("0000000000 65535 f" + entrySeparator);

        /*
         * If we encounter any errors so far then just give
         * up at this point
         */
        if ( printStream.hasError())
        {
            throw new PdfObjectSerializationException("JRC00002887");
        }

        /*
         * write out remaining xref entries.  these must be in ascending
         * order for the table to be valid.
         */
        Object entry = null;
        // Draining the heap empties the table, so the xref can only be written once per set of
        // added objects.
        while ( null != ( entry = heap.poll() ) )
        {
            if ( !( entry instanceof XrefEntry) )
            {
                throw new PdfObjectSerializationException("JRC00002888");
            }

            ((XrefEntry)entry).writeEntry(printStream);
        }
    }

    public long getNextObjectNumber()
    {
        // With objects 1 through n already added, the next free number is n + 1.
        return heap.size() + 1;
    }

    /**
     * One "in use" xref line for a single object; ordering in the heap is by object number.
     */
    private static class XrefEntry
        implements Heap.HeapObject
    {
        private PdfObject object = null;
        private long offset = 0;

        public XrefEntry(PdfObject object, long offset)
        {
            this.object = object;
            this.offset = offset;
        }

        public void writeEntry(PdfPrintStream printStream)
            throws PdfException
        {
            short generation = object.getGeneration();

            // Zero-padded to 10 digits, e.g. offset 1234 becomes "0000001234".
            String line = offsetFormat.format(offset);
            // Zero-padded to 5 digits, e.g. generation 0 becomes "00000".
            String numberPart = generationFormat.format((long)generation);
            printStream.writeString(line);
            printStream.writeString(" ");
            printStream.writeString(numberPart);
            printStream.writeString(" n" + entrySeparator);

            if (printStream.hasError())
            {
                throw new PdfObjectSerializationException("JRC00002886");
            }
        }

        public boolean precedes(Heap.HeapObject heapObject)
        {
            XrefEntry entry = (XrefEntry)heapObject;
            // Strict less-than, so two entries with the same object number compare as equal and
            // their order is not defined.
            return (this.object.getObjectNumber() < entry.object.getObjectNumber());
        }
    }
}
