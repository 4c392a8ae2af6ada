package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.storage.StorageContext;

/**
 * This is an extension of <code>BatchStore</code> that handles batches that have names.
 */
abstract class NamedBatchStore extends BatchStore {

    private String name;

    public NamedBatchStore(RecordType type, String str, EncryptionInfo enc, StorageContext fmt) {
        super(type, enc, fmt);
        this.name = null;
        // The stored name is the given string as is, even null; getName returns it.
        this.name = str;
    }

    String getName() {
        return this.name;
    }
}
