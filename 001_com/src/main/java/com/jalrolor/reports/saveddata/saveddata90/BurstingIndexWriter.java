/*
 * Binds FieldIndex's abstract file, offset and flag accessors to storage held by a
 * BurstingIndexManager, so the inherited index logic runs against the manager's shared files and
 * positions. Every override forwards to one manager member. Several pair a FieldIndex role with a
 * manager member of a different name, so check this mapping before changing either side. The
 * static load builds a writer that holds only the manager and lets the inherited load restore it
 * from an archive.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.IOException;

class BurstingIndexWriter extends FieldIndex
{

    BurstingIndexWriter(BurstingField burstingfield, BurstingIndexManager burstingindexmanager)
    {
        super(burstingfield, burstingindexmanager);
    }

    private BurstingIndexWriter(BurstingIndexManager burstingindexmanager)
    {
        super(burstingindexmanager);
    }

    @Override
    LEBufferedRandomAccessFile getDataFile()
        throws IOException
    {
        // PendingSpills.flushPending appends its index entries to this file and measures their
        // offsets from getDataBaseOffset, which also reads the formula value position.
        return manager.getFormulaValueFile();
    }

    @Override
    LEBufferedRandomAccessFile getNewDataFile()
        throws IOException
    {
        return manager.getBurstIndexFile();
    }

    @Override
    LEBufferedRandomAccessFile getIndexFile()
        throws IOException
    {
        return manager.getBurstValueFile();
    }

    @Override
    LEBufferedRandomAccessFile getPendingFile()
        throws IOException
    {
        return manager.getFormulaBurstFile();
    }

    @Override
    long getDataBaseOffset()
    {
        return manager.getFormulaValuePosition();
    }

    @Override
    long getSectionSize()
    {
        return manager.getBurstIndexPosition();
    }

    @Override
    long getIndexBaseOffset()
    {
        return manager.getBurstValuePosition();
    }

    @Override
    long getPendingBaseOffset()
    {
        return manager.getFormulaBurstPosition();
    }

    /**
     * The flag is kept in the manager's swap-pending-burst state, so every writer sharing that
     * manager sees the same value.
     */
    @Override
    boolean isWritingNewDataFile()
    {
        return manager.isSwapPendingBurst();
    }

    @Override
    void setWritingNewDataFile(boolean flag)
    {
        manager.setSwapPendingBurst(flag);
    }

    /**
     * flushPending passes the byte count from the data base offset to the file's new end, and it
     * is stored as the manager's formula value position.
     */
    @Override
    void setSectionSize(long l)
    {
        manager.setFormulaValuePosition(l);
    }

    @Override
    void setIndexSize(long l)
    {
        manager.setBurstValuePosition(l);
    }

    /**
     * Restores into a fresh writer built with the private constructor, which sets only the
     * manager; the archive and field manager are passed on to the inherited load.
     */
    static void load(ITslvInputRecordArchive itslvinputrecordarchive, BurstingIndexManager burstingindexmanager, FieldIndex fieldindex, IFieldManager ifieldmanager)
        throws SaveLoadException, ArchiveException, IOException
    {
        BurstingIndexWriter burstingindexwriter = new BurstingIndexWriter(burstingindexmanager);
        burstingindexwriter.load(itslvinputrecordarchive, ifieldmanager);
    }
}
