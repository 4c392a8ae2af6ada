/*
 * Holds an export tag, an integer export format and a block of option bytes, copying arrays on the
 * way in and on the way out so callers never share the stored arrays. load builds a blank instance
 * through the private constructor and readFrom, and writeTo writes the matching record: tag
 * length, tag bytes, format, option length and option bytes. writeTo cuts the options at their
 * first zero byte. matches tests a candidate tag and format against the stored pair.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ReportExportOptions {
    public static final int TAG_LENGTH = 8;
    private byte[] exportTag;
    private int exportFormat;
    private byte[] options;

    /**
     * A null tag or option array fails at its .length; an empty option array is kept as an empty
     * array, unlike setOptions, which stores null.
     */
    public ReportExportOptions(byte[] tag, int format, byte[] optionBytes) {
        this.exportTag = new byte[tag.length];
        System.arraycopy(tag, 0, this.exportTag, 0, tag.length);
        this.exportFormat = format;
        this.options = new byte[optionBytes.length];
        System.arraycopy(optionBytes, 0, this.options, 0, optionBytes.length);
    }

    /**
     * Only load uses this; the format stays -1 and both arrays stay null until readFrom fills
     * them.
     */
    private ReportExportOptions() {
        this.exportTag = null;
        this.exportFormat = -1;
        this.options = null;
    }

    public byte[] getExportTag() {
        return this.exportTag.clone();
    }

    public int getExportFormat() {
        return this.exportFormat;
    }

    /**
     * A null or empty array is stored as null; getOptions then returns an empty array.
     */
    public void setOptions(byte[] newOptions) {
        if (null != newOptions && 0 != newOptions.length) {
            this.options = new byte[newOptions.length];
            System.arraycopy(newOptions, 0, this.options, 0, newOptions.length);
        } else {
            this.options = null;
        }

    }

    public byte[] getOptions() {
        if (this.options == null) {
            return new byte[0];
        }
        byte[] copy = new byte[this.options.length];
        System.arraycopy(this.options, 0, copy, 0, this.options.length);
        return copy;
    }

    // Length of the bytes before the first zero byte.
    private int findTagLength(byte[] bytes) {
        if (null != bytes && 0 != bytes.length && 0 != bytes[0]) {
            for(int i = 0; i < bytes.length; ++i) {
                if (0 == bytes[i]) {
                    return i;
                }
            }

            return bytes.length;
        } else {
            return 0;
        }
    }

    /**
     * Compares signed bytes position by position, so negative bytes sort below positive ones.
     * Equal bytes that are both zero end the comparison as equal, so anything after a shared
     * terminator is ignored: {65,0,9} and {65,0,7} give 0. Otherwise, when no byte differs, the
     * shorter array is smaller: {65,66} against {65,66,0} gives -1.
     */
    private int compareTags(byte[] first, byte[] second) {
        int minLength = first.length <= second.length ? first.length : second.length;
        for(int i = 0; i < minLength; ++i) {
            if (first[i] < second[i]) {
                return -1;
            }

            if (first[i] > second[i]) {
                return 1;
            }

            if (first[i] == 0 && second[i] == 0) {
                return 0;
            }
        }

        if (first.length < second.length) {
            return -1;
        } else {
            return first.length > second.length ? 1 : 0;
        }
    }

    /**
     * Builds text from the bytes before the first zero. A tag that is not 8 long, or has no zero
     * among its 8 bytes, trips the assertion and yields null.
     */
    static String tagToString(byte[] tag) {
    	CrystalAssert.assertTrue(tag.length == 8);
        if (tag.length != 8) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < tag.length; ++i) {
                if (tag[i] == 0) {
                    return builder.toString();
                }

                builder.append((char)tag[i]);
            }
            CrystalAssert.assertTrue(false, "Invalid export tag: " + builder.toString());
            return null;
        }
    }

    /**
     * The tag needs at least 8 elements. A non-zero eighth byte rejects it before any comparison,
     * and a match needs compareTags to return 0 and an equal format.
     */
    public boolean matches(byte[] tag, int format) {
        if (tag[7] != 0) {
            return false;
        } else {
            return 0 != this.compareTags(tag, this.exportTag) ? false : (format != this.exportFormat ? false : true);
        }
    }

    public static ReportExportOptions load(ITslvInputRecordArchive archive) {
        ReportExportOptions result = null;
        boolean loaded = false;

        try {
            result = new ReportExportOptions();
            loaded = result.readFrom(archive);
            // Even a clean read is rejected when it produced no option bytes.
            if (result.options == null || result.options.length == 0) {
                result = null;
            }
        } catch (ArchiveException e) {
            result = null;
        }

        // readFrom catches its own ArchiveException and reports it as false.
        if (!loaded) {
            result = null;
        }

        return result;
    }

    private boolean readFrom(ITslvInputRecordArchive archive) throws ArchiveException {
        CrystalAssert.assertTrue(true, "Unexpected definition of export tag length: 8");

        boolean success = true;
        archive.startRecord(374, 1792, 375);

        try {
            // The three values writeTo wrote with writeInt. A tag of another length than 8 (an
            // export format id) is read as given.
            int length = archive.readByte();
            this.exportTag = archive.readBytes(length);
            this.exportFormat = archive.readByte();
            length = archive.readByte();
            this.options = archive.readBytes(length);
            // Drop a trailing zero terminator.
            if (length > 0 && this.options[this.options.length - 1] == 0) {
                byte[] trimmed = new byte[this.options.length - 1];
                System.arraycopy(this.options, 0, trimmed, 0, this.options.length - 1);
                this.options = trimmed;
            }
        } catch (ArchiveException e) {
            success = false;
        }

        // Runs after a failed read too, so the record is always closed.
        archive.endRecord();
        return success;
    }

    public void writeTo(ITslvOutputRecordArchive archive) throws ArchiveException {
        CrystalAssert.assertTrue(true, "Unexpected definition of export tag length: 8");
        // A first option byte of zero counts as no options at all.
        boolean noOptions = this.options == null || this.options.length == 0 || 0 == this.options[0];
        archive.startRecord(374, 1792, 4);
        archive.writeInt(this.exportTag.length);
        archive.writeBytes(this.exportTag);
        archive.writeInt(this.exportFormat);
        byte[] written = null;
        int writtenLength = 0;
        if (!noOptions) {
            // Options {5,6,0,7} give length 2 and write {5,6}. Options with no zero byte are
            // written whole, from the stored array itself.
            writtenLength = this.findTagLength(this.options);
            written = this.options;
            if (writtenLength < this.options.length) {
                written = new byte[writtenLength];
                System.arraycopy(this.options, 0, written, 0, writtenLength);
            }
        } else {
            // No options writes a length of 0 followed by no bytes.
            written = new byte[0];
        }

        archive.writeInt(writtenLength);
        archive.writeBytes(written);
        archive.endRecord();
    }
}
