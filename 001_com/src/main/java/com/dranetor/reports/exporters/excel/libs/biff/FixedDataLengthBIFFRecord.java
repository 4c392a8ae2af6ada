package com.dranetor.reports.exporters.excel.libs.biff;

import com.dranetor.reports.common.io.EndianWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;

/**
 * A base class for fixed data length BIFF records.
 */
public abstract class FixedDataLengthBIFFRecord extends BIFFRecordBase {
    /**
     * Constructs the object specifying the record's type
     *
     * @param type type of the record
     */
    public FixedDataLengthBIFFRecord(BIFFRecordType type) {
        super(type);
    }

    /**
     * Produces a byte array for the record, header included.
     *
     * @return a byte[] containing the record, or null if the data format is invalid
     */
    @Override
    public final byte[] getBytes() {
        // Any failure to parse getFieldFormat() surfaces to callers only as a null result, not as
        // an exception.
        byte[] bytes = null;
        try {
            bytes = buildBytes(true, getFieldFormat(), getFieldValues());
        }
        catch (InvalidAlgorithmParameterException e) {
            return null;
        }

        return bytes;
    }

    /**
     * Writes one value per parsed element, using that element's width, so values needs at least
     * parsed.length() entries. For example, format "W2D" expands to "WWD" and takes values[0..2],
     * writing 8 data bytes, or 12 with the header. Values wider than an element are narrowed by
     * the EndianWriter call.
     */
    final byte[] buildBytes(boolean fIncludeHeader, String format, long[] values) throws InvalidAlgorithmParameterException {
        ByteSwap.FormatStringParser parser = new ByteSwap.FormatStringParser();
        parser.setFormat(format);
        if (!parser.parse()) throw new InvalidAlgorithmParameterException();

        String parsed = parser.getParsed();
        int size = parser.getSize();
        // room for the record header
        if (fIncludeHeader) size += 4;

        byte[] retval = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
        try {
            EndianWriter ew = new EndianWriter(bos);

            if (fIncludeHeader) {
                // The format's byte count must match the size BIFFRecordSize gives for this record
                // type and version; otherwise the data length in the header and the bytes written
                // would disagree.
                assert parser.getSize() == getDataLength();

                // The header goes out before the data so the record is contiguous in the returned
                // array.
                writeHeader(ew);
            }

            for (int i = 0; i < parsed.length(); ++i) {
                char code = parsed.charAt(i);
                switch (code) {
                    case ByteSwap.BYTE_CODE:
                        ew.writeLongAsByte(values[i]);
                    break;
                    case ByteSwap.WORD_CODE:
                        ew.writeLongAsShort(values[i]);
                    break;
                    case ByteSwap.DOUBLE_CODE:
                        ew.writeLongAsInt(values[i]);
                    break;
                    case ByteSwap.FLOAT_CODE:
                        ew.writeLong(values[i]);
                    break;
                }
            }
        }
        catch (IOException ex) {
            assert false;  // impossible to get this if using ByteArrayOutputStream
            return null;
        }
        retval = bos.toByteArray();
        return retval;
    }

    @Override
    public final int getDataLength() {
        // The size comes from the type and BIFF version, not from the format, so a subclass must keep
        // getFieldFormat consistent with that table.
        return BIFFRecordSize.getRecordSize(getRecordType(), getBIFFVersion());
    }

    /**
     * Format string in the ByteSwap notation ("B", "W", "D", "F", with optional counts). It must
     * parse, or getBytes returns null.
     */
    protected abstract String getFieldFormat();

    /**
     * Returns an array of long representing all the values in the structure.
     * The size of this array must correspond to the length of the parsed
     * <code>getFieldFormat()</code> result
     */
    protected abstract long[] getFieldValues();
}
