/*
 * Represents an OLE object placed in a report section, whose content is an Apache POI
 * compound-document directory. The directory is named "Embedding " followed by the storage index,
 * inside the report document's storage. Saving writes the graphic record, its properties and a
 * storage record. It then copies the directory tree into the document storage under that name, and
 * after a save that is not save-copy-as, storage refers to the new copy. Loading reads the same
 * records in the same order and looks the directory up by name. writeDirectory and writeDocument
 * flatten a directory tree into a plain output archive.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.Entry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class OleObject extends GraphicObject
{

    private static final String PICTURE_NAME = "Picture";
    private static final String EMBEDDING_PREFIX = "Embedding ";
    /**
     * Read only when the main record has bytes left, otherwise kept at 0. It is written back
     * unchanged.
     */
    private int extraFlags = 0;
    private int storageIndex = 0;
    /**
     * MODE_DEFAULT and MODE_ALTERNATE are the only mode values that the four-argument
     * constructor's assert accepts.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_ALTERNATE = 4;
    /**
     * The directory that holds the embedded content. It is null for objects made by create, after
     * removeStorage, or when the lookup during loading fails.
     */
    private DirectoryEntry storage = null;
    private boolean linked = false;
    private int mode;

    /**
     * A null section triggers the assertion and then a NullPointerException. The returned object
     * has no storage, so writeStorage would write its record without copying any content.
     */
    public static OleObject create(Section section)
    {
        Object section2 = null;

        CrystalAssert.assertTrue(section != null);
        if(section == null)
        {
            throw new NullPointerException();
        } else
        {
            return new OleObject(section);
        }
    }

    OleObject(Section section, DirectoryEntry oleEntry, int oleStorageIndex)
    {
        this(section, oleEntry, oleStorageIndex, 1);
    }

    /**
     * mode is set to 1 first and then replaced by oleMode. If assertions are disabled, a value
     * other than 1 or 4 is kept as given.
     */
    OleObject(Section section, DirectoryEntry oleEntry, int oleStorageIndex, int oleMode)
    {
        super(section);
        mode = 1;
        storage = oleEntry;
        storageIndex = oleStorageIndex;
        assert oleMode == 1 || oleMode == 4;
        mode = oleMode;
    }

    private OleObject(Section section)
    {
        super(section);
        mode = 1;
    }

    @Override
    protected String getDefaultBaseName()
    {
        return "Picture";
    }

    @Override
    protected int getSerialType()
    {
        return 6;
    }

    boolean canRemoveStorage()
    {
        return removeStorage();
    }

    /**
     * Returns the result of StreamBuilder.isEntryIntact, or true when there is no storage or the
     * check throws. The finally block clears storage in every case, so canRemoveStorage, which
     * delegates here, clears it as well.
     */
    boolean removeStorage()
    {
        boolean flag = true;
        if(storage != null)
        {
            try
            {
                flag = StreamBuilder.isEntryIntact(storage);
            }
            catch(Exception ex)
            {
                CrystalAssert.assertWithMessage(false, "fail to remove image storage from document report");
            }
            finally
            {
                storage = null;
            }
        }
        return flag;
    }

    @Override
    public boolean isOleObject()
    {
        return true;
    }

    @Override
    public TwipSize getSize()
    {
        // This object holds no decoded picture to scale (the com.dranetor copy scales its image's
        // size), so its size is the stored one, as for BlobFieldObject.
        return new TwipSize(getBaseWidth(), getBaseHeight());
    }

    public int getStorageIndex()
    {
        return storageIndex;
    }

    public DirectoryEntry getStorage()
    {
        return storage;
    }

    void setStorage(DirectoryEntry poifsdirectory)
    {
        storage = poifsdirectory;
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * The output layout is: name, true to mark a directory, class id length followed by its bytes
     * (or 0 when there is no class id), entry count, then each child in iterator order.
     * Subdirectories recurse, so nested trees come out depth-first.
     */
    private void writeDirectory(IOutputArchive archive, DirectoryEntry node)
        throws ArchiveException, SaveLoadException
    {
        archive.writeString(node.getName());
        archive.writeBoolean(true);
        ClassID storageClsid = node.getStorageClsid();
        if(storageClsid != null)
        {
            archive.writeInt(storageClsid.length());
            byte bStorageCls[] = new byte[storageClsid.length()];
            storageClsid.write(bStorageCls, 0);
            archive.writeBytes(bStorageCls);
        } else
        {
            archive.writeInt(0);
        }
        archive.writeTag(node.getEntryCount());
        Iterator i = node.getEntries();
        for(; i.hasNext();)
        {
            Entry child = (Entry)i.next();
            if(child.isDirectoryEntry())
            {
                writeDirectory(archive, (DirectoryEntry)child);
            } else
            {
                writeDocument(archive, (DocumentEntry)child);
            }
        }

    }

    /**
     * The output layout is: name, false to mark a document, byte count taken from available(),
     * then the bytes. An IOException is wrapped in SaveLoadException.
     */
    private void writeDocument(IOutputArchive archive, DocumentEntry node)
        throws ArchiveException, SaveLoadException
    {
        archive.writeString(node.getName());
        archive.writeBoolean(false);
        try
        {
            DocumentInputStream stream = new DocumentInputStream(node);
            int count = stream.available();
            archive.writeTag(count);
            byte buffer[] = new byte[count];
            stream.read(buffer);
            stream.close();
            archive.writeBytes(buffer);
        }
        catch(IOException ioe)
        {
            throw new SaveLoadException(ioe);
        }
    }

    /**
     * This order must mirror readRecord: the main record with extraFlags, then the properties,
     * then the storage record, then the closing record.
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition parent)
        throws SaveLoadException, ArchiveException
    {
        archive.writeRecordInfo(175, 1792, 1);
        super.writeRecord(archive, parent);
        archive.writeTag(extraFlags);
        archive.endRecord();
        super.writeProperties(archive, parent);
        writeStorage(archive);
        archive.writeRecordInfo(176, 1792, 0);
        archive.endRecord();
    }

    /**
     * Builds the object with no storage. readRecord then fills it, including the storage lookup.
     */
    static ReportObject readObject(ITslvInputRecordArchive archive, ReportDefinition parent, Section section)
        throws SaveLoadException, ArchiveException
    {
        OleObject object = new OleObject(section);
        object.readRecord(archive, parent);
        return object;
    }

    @Override
    void readRecord(ITslvInputRecordArchive archive, ReportDefinition parent)
        throws SaveLoadException, ArchiveException
    {
        super.readRecord(archive, parent);
        if(archive.readRecordSize() > 0)
        {
            extraFlags = archive.readLength();
        }
        archive.endRecord();
        // Reads the container properties that writeRecord writes through writeProperties, before
        // the storage record.
        super.loadContainer(archive, parent, getSection());
        readStorage(archive);
        archive.readRecordInfoAt(176, 1792, 101);
        archive.endRecord();
    }

    // Recursively copies the given entries into a new sub-directory of the target directory.
    private DirectoryEntry copyEntries(DirectoryEntry directory, String directoryName, Iterator fileEntriesDir, ClassID classID)
        throws IOException
    {
        // The new directory takes the source directory's class id. Documents are streamed across
        // and each stream is closed. Subdirectories recurse with their own class id, and entries
        // that are neither documents nor directories are skipped.
        DirectoryEntry newDirectory = directory.createDirectory(directoryName);
        newDirectory.setStorageClsid(classID);
        while(fileEntriesDir.hasNext()) 
        {
            Object entry = fileEntriesDir.next();
            if(entry instanceof DocumentNode)
            {
                DocumentEntry oleDocumentEntry = (DocumentEntry)entry;
                DocumentInputStream oleDocumentStream = new DocumentInputStream(oleDocumentEntry);
                try
                {
                    newDirectory.createDocument(oleDocumentEntry.getName(), oleDocumentStream);
                }
                finally
                {
                    oleDocumentStream.close();
                }
                continue;
            }
            if(!(entry instanceof DirectoryNode))
            {
                continue;
            }
            Iterator fileEntriesIter = ((DirectoryNode)entry).getEntries();
            ClassID oleClassID = ((DirectoryNode)entry).getStorageClsid();
            copyEntries(newDirectory, ((DirectoryNode)entry).getName(), fileEntriesIter, oleClassID);
        }
        return newDirectory;
    }

    public DirectoryEntry copyStorage(DirectoryEntry directory, int newStorageIndex)
        throws SaveLoadException
    {
        // storage must be set, or storage.getEntries() throws NullPointerException before anything is
        // copied.
        String oleStorageName = "Embedding " + newStorageIndex;
        // For example, a newStorageIndex of 3 creates "Embedding 3" under directory and returns
        // that new directory. An IOException from copying becomes a SaveLoadException.
        Iterator fileEntriesIter = storage.getEntries();
        ClassID oleClsid = storage.getStorageClsid();
        try
        {
            return copyEntries(directory, oleStorageName, fileEntriesIter, oleClsid);
        }
        catch(IOException ioe)
        {
            throw new SaveLoadException(ioe);
        }
    }

    void writeStorage(ITslvOutputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        archive.writeRecordInfo(189, 1792, 1);
        // readStorage expects these three values in this order.
        archive.writeTag(storageIndex);
        archive.writeBoolean(linked);
        archive.writeTag(mode);
        String oleStorageName = "Embedding " + storageIndex;
        // The assertion only reports a null storage. The record is still written, but no directory
        // is copied.
        CrystalAssert.assertWithMessage(storage != null, "OLE object storage should not be null.");
        DirectoryEntry parentDirectory = getDocument().getStorage();
        if(storage != null)
        {
            Iterator fileEntriesIter = storage.getEntries();
            ClassID oleClsid = storage.getStorageClsid();
            try
            {
                copyEntries(parentDirectory, oleStorageName, fileEntriesIter, oleClsid);
            }
            catch(IOException ioe)
            {
                throw new SaveLoadException(ioe);
            }
        }
        archive.endRecord();
        // After a normal save, storage refers to the copy inside the document, so later saves copy
        // from there. During save-copy-as, it keeps pointing at the source. If the lookup fails,
        // the assertion reports it and storage keeps its previous value.
        if(!getDocument().doingSaveCopyAs())
        {
            try
            {
                storage = (DirectoryEntry)parentDirectory.getEntry(oleStorageName);
            }
            catch(FileNotFoundException fnfe)
            {
                CrystalAssert.assertWithMessage(false, "The OLE object storage entry is null");
            }
        }
    }

    void readStorage(ITslvInputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        archive.readRecordInfoAt(189, 1792, 101);
        storageIndex = archive.readLength();
        // Reports the loaded storage index to the document before the directory lookup.
        getDocument().noteOleItemNumber(storageIndex);
        linked = archive.readBoolean();
        mode = archive.readLength();
        String oleStorageName = "Embedding " + storageIndex;
        DirectoryEntry parentDirectory = getDocument().getStorage();
        try
        {
            // If no entry has this name, the assertion reports it and storage stays as it was,
            // which is null for objects built by readObject.
            storage = (DirectoryEntry)parentDirectory.getEntry(oleStorageName);
        }
        catch(FileNotFoundException fnfe)
        {
            CrystalAssert.assertWithMessage(false, "The OLE object storage entry is null");
        }
        archive.endRecord();
    }

    @Override
    boolean hasFixedSize()
    {
        return false;
    }

    /**
     * When the base name is null or empty, the localized "OLECAPITAL" text is stored as the name,
     * so later calls return it directly from super.getName().
     */
    @Override
    public String getName()
    {
        String api = super.getName();
        if(api != null && api.length() > 0)
        {
            return api;
        }
        String olecapital = localize("OLECAPITAL");
        setName(olecapital);
        return olecapital;
    }
}
