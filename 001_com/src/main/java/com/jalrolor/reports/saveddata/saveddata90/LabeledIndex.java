/*
 * Gives a record batch manager a name. The batch type, encryption info and temp file manager go
 * straight to the superclass constructor, and the name can be read or replaced later.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;

abstract class LabeledIndex extends RecordBatchManager {
    private String name = null;

    public LabeledIndex(BatchType type, String name, EncryptionInfo encryptionInfo, TempFileManager fileManager) {
        super(type, encryptionInfo, fileManager);
        this.name = name;
    }

    String getName() { 
        return name; 
    }


    /**
     * The name is stored as given, with no check, so null or a duplicate of another index's name
     * is accepted.
     */
    void setName(String name) {  
        this.name = name; 
    }
}
