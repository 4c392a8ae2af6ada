package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

/**
 * The data cache information a report keeps for its OLAP grids. The report saves it only when it
 * holds OLAP grids and otherwise starts with an empty one. The information is kept as the bytes
 * it was loaded with and is written back unchanged, preceded by its length.
 */
public class DataCacheInfo {
    private byte[] data;

    public DataCacheInfo() {
        this.data = new byte[0];
    }

    DataCacheInfo(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return this.data;
    }

    public boolean isEmpty() {
        return this.data.length == 0;
    }

    public void save(IOutputArchive archive) throws ArchiveException {
        archive.writeLength(this.data.length);
        if (this.data.length > 0) {
            archive.writeBytes(this.data);
        }
    }

    public static DataCacheInfo load(IInputArchive archive) throws ArchiveException {
        int length = archive.readLength();
        return new DataCacheInfo(length > 0 ? archive.readBytes(length) : new byte[0]);
    }
}
