package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.IOException;

/**
 * A field index whose files, base offsets and sizes all live in the owning BurstingIndexManager.
 * Nothing is cached here; each override forwards to the manager on every call, so a change made
 * there is picked up on the next call.
 */
class BurstingIndexField extends FieldIndex {

    /**
     * Creates a new BurstingIndexField for the given field and index manager.
     *
     * @param field The BurstingField whose values are to be indexed.
     * @param manager The BurstingIndexManager creating this field.
     */
    BurstingIndexField(BurstingField field, BurstingIndexManager manager) {
        super(field, manager);
    }

    /**
     * Creates a new, empty BurstingIndexField for the given index manager.  This
     * constructor should only be used when loading. Used by the
     * loadIndex method.
     *
     * @param manager The BurstingIndexManager creating this field.
     */
    private BurstingIndexField(BurstingIndexManager manager) {
        // Leaves field, flags and comparator unset for load to fill in. setField, called from
        // load, needs the manager assigned here.
        super(manager);
    }

    @Override
    LEBufferedRandomAccessFile getDataFile() throws IOException {
        return manager.getDbIndexFile();
    }

    @Override
    LEBufferedRandomAccessFile getNewDataFile() throws IOException {
        return manager.getDbValueFile();
    }

    @Override
    LEBufferedRandomAccessFile getIndexFile() throws IOException {
        return manager.getFormulaIndexFile();
    }

    @Override
    LEBufferedRandomAccessFile getPendingFile() throws IOException {
        return manager.getDbBurstFile();
    }

    @Override
    long getDataBaseOffset() {
        return manager.getDbIndexPosition();
    }

    @Override
    long getSectionSize() {
        return manager.getDbValuePosition();
    }

    @Override
    long getIndexBaseOffset() {
        return manager.getFormulaIndexPosition();
    }

    @Override
    long getPendingBaseOffset() {
        return manager.getDbBurstPosition();
    }

    @Override
    boolean isWritingNewDataFile() {
        return manager.isSwapPending();
    }

    @Override
    void setWritingNewDataFile(boolean performanceOptimizationsChanged) {
        // The argument becomes the manager's writing-new-data-file flag as it is. flush reads that
        // flag to choose between the new and the current data file.
        manager.setSwapPending(performanceOptimizationsChanged);
    }

    @Override
    void setSectionSize(long newSectionSize) {
        manager.setDbIndexPosition(newSectionSize);
    }

    @Override
    void setIndexSize(long newIndexSize) {
        manager.setFormulaIndexPosition(newIndexSize);
    }

    /**
     * Loads a field index from the archive.  A new BurstingIndexField is
     * created for the index manager and loaded; the given field index is not used.
     *
     * @param archive            Archive to load from.
     * @param manager            BurstingIndexManager that is loading the index field.
     * @param toLoad             FieldIndex to be loaded.
     * @param fieldManager       Field manager used to read the field.
     * @throws SaveLoadException           If another error occurs while loading the data.
     * @throws ArchiveException            If an error occurs in the archive.
     */
    static void loadIndex(ITslvInputRecordArchive archive, BurstingIndexManager manager,
                          FieldIndex toLoad, IFieldManager fieldManager)
            throws SaveLoadException, ArchiveException, IOException {
        // load reads the field through fieldManager, then the flags and the optional section
        // cursor, and marks the index finished.
        new BurstingIndexField(manager).load(archive, fieldManager);
    }

}
