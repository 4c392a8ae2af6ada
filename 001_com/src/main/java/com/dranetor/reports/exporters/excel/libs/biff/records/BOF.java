/*
 * Builds the stream header record. The constructor fills version and the build fields from the
 * constants, and getFieldValues emits six values in the order of the format "WWWWDD", so
 * streamType must be set before serializing.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public final class BOF extends FixedDataLengthBIFFRecord
{
    public static final short BUILD_ID = 3515;
    public static final short BUILD_YEAR = 1996;
    /**
     * The constructor assigns this to version, and callers may overwrite version before writing.
     */
    public static final short BIFF8_VERSION = 1536;
    public short version;
    public BIFFEnums.StreamType streamType;
    public short buildId;
    public short buildYear;
    public int historyFlags;
    public int lowestVersion;
    
    public BOF() {
        super(BIFFRecordType.BOF);
        this.version = 1536;
        // This stays null until a caller sets it; getFieldValues dereferences it, so serializing before
        // then throws NullPointerException.
        this.streamType = null;
        this.buildId = 3515;
        this.buildYear = 1996;
        this.historyFlags = 0;
        this.lowestVersion = 0;
    }
    
    @Override
    public long[] getFieldValues() {
        return new long[] { this.version, this.streamType.getCode(), this.buildId, this.buildYear, this.historyFlags, this.lowestVersion };
    }
    
    @Override
    public String getFieldFormat() {
        // The four leading values are shorts and the last two are ints, matching W and D in this
        // format. Reordering either side breaks the pairing.
        return "WWWWDD";
    }
}
