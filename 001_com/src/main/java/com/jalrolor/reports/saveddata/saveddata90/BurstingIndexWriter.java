package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.BurstingField;
import com.jalrolor.reports.reportdefinition.IFieldManager;

import java.io.IOException;

/**
 * A FieldIndex with no file state of its own. Every file, size, offset and flag call goes to the
 * shared BurstingIndexManager, so all bursting fields use the manager's files and offsets.
 */
class BurstingIndexWriter extends FieldIndex
{

    BurstingIndexWriter(BurstingField burstingfield, BurstingIndexManager burstingindexmanager)
    {
        super(burstingfield, burstingindexmanager);
    }

    /**
     * Reachable only from load, which builds a writer bound to the manager without a field.
     */
    private BurstingIndexWriter(BurstingIndexManager burstingindexmanager)
    {
        super(burstingindexmanager);
    }

    @Override
    LEBufferedRandomAccessFile openIndexFile()
        throws IOException
    {
        return manager.openIndexFile();
    }

    @Override
    LEBufferedRandomAccessFile openDataFile()
        throws IOException
    {
        return manager.openDataFile();
    }

    @Override
    LEBufferedRandomAccessFile openWriteFile()
        throws IOException
    {
        return manager.openWriteFile();
    }

    @Override
    LEBufferedRandomAccessFile openReadFile()
        throws IOException
    {
        return manager.openReadFile();
    }

    @Override
    long getRecordSize()
    {
        return manager.getRecordSize();
    }

    @Override
    long getStartOffset()
    {
        return manager.getStartOffset();
    }

    @Override
    long getBaseOffset()
    {
        return manager.getBaseOffset();
    }

    @Override
    long getEndOffset()
    {
        return manager.getEndOffset();
    }

    @Override
    boolean usesSeparateFile()
    {
        return manager.usesSeparateFile();
    }

    @Override
    void setFlag(boolean flag)
    {
        manager.setFlag(flag);
    }

    @Override
    void setBaseOffset(long l)
    {
        manager.setBaseOffset(l);
    }

    @Override
    void setSize(long l)
    {
        manager.setSize(l);
    }

    /**
     * The writer built here is not returned, so after loading, only what its calls changed in the
     * manager remains.
     */
    static void load(ITslvInputRecordArchive itslvinputrecordarchive, BurstingIndexManager burstingindexmanager, FieldIndex fieldindex, IFieldManager ifieldmanager)
        throws SaveLoadException, ArchiveException, IOException
    {
        BurstingIndexWriter burstingindexwriter = new BurstingIndexWriter(burstingindexmanager);
        burstingindexwriter.load(itslvinputrecordarchive, ifieldmanager);
    }
}
