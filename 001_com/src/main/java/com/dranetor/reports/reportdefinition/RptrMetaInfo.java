package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * The reporter meta information of a report made by the reporter tool (an rptr report): an
 * opaque block of bytes that the report definition keeps and saves with the report, after the
 * XSLT info. A report holding a non-empty block is an rptr report.
 */
public final class RptrMetaInfo {
    /**
     * Record of the meta information block; read and written only here.
     */
    private static final int RPTR_META_INFO_RECORD = 9410;

    private static final int RECORD_SCHEMA = 3072;

    /**
     * Record that ends the report definition; loading stops there when no meta record follows.
     */
    private static final int STOP_RECORD = 8003;

    private final byte[] data;

    public RptrMetaInfo(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    /**
     * @return a copy of the meta information bytes.
     */
    public byte[] getData() {
        return this.data.clone();
    }

    /**
     * @return true when meta information is present.
     */
    public boolean isRptrReport() {
        return this.data.length > 0;
    }

    /**
     * Writes the block length, then the block; Load reads them back in this order.
     */
    void store(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.startRecord(RPTR_META_INFO_RECORD, RECORD_SCHEMA, 2);
        archive.storeInt32(this.data.length);
        archive.storeBlock(this.data);
        archive.endRecord();
    }

    static RptrMetaInfo Load(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.loadNextRecord(RPTR_META_INFO_RECORD, RECORD_SCHEMA, STOP_RECORD);
        int length = archive.loadInt32();
        byte[] data = archive.loadBlock(length);
        archive.skipRestOfRecord();
        return new RptrMetaInfo(data);
    }
}
