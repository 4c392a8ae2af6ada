package com.dranetor.reports.common.io;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.assertions.Assert;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Instances of this class hold some data on the subfile associated with a given sub document; this includes a key to
 * reference this object, an id, the subfile itself (implemented by a temporary file), the DirectoryEntry of the sub
 * document and a reference counter.
 */
public class PmtFileHolder {

    /**
     * Each holder owns its own temporary file, which dispose deletes.
     */
    private final File file;
    private final SeekableFile randomFile;
    private PmtKey key;
    /**
     * Id 0 means no id has been allocated. The count starts at 0, and each acquire adds one.
     */
    private int id = 0;
    private int refCount = 0;
    private DirectoryEntry entry = null;

    private static final Logger logger =
            Logger.getLogger("com.dranetor.reports.common.filemanagement.PmtFileHolder");

    /**
     * Creates this holder for a subfile identified by the given key, backed by a new temporary file.
     *
     * @param pmtKey object to associate to the holder
     * @throws IOException if there is some error in creating the file holder
     */
    protected PmtFileHolder(PmtKey pmtKey) throws IOException {
        // The temporary file is created before anything else; if that fails, the IOException
        // propagates and no holder exists.
        file =
                File.createTempFile("JRCPmtFileHolder", ".tmp");
        randomFile = new SeekableFile(file, "rw");
        // The given key is stored, not copied, so later changes to it change how this holder is
        // matched.
        key = pmtKey;
    }

    /**
     * Creates this holder for a subfile identified by the given name and number, backed by a new temporary file.
     *
     * @param name   name to associate to the holder
     * @param number number to associate to the holder
     * @throws IOException if there is some error in creating the file holder
     */
    public PmtFileHolder(String name, int number) throws IOException {
        file =
                File.createTempFile("JRCPmtFileHolder", ".tmp");
        randomFile = new SeekableFile(file, "rw");
        key = new PmtKey();
        // Only number and name are set; flags, index and extra stay 0.
        key.setNumber(number);
        key.setName(name);

    }

    /**
     * Gets the random access file holding the subfile data.
     *
     * @return the random access file holding the subfile data
     */
    public SeekableFile getRandomFile() {
        return randomFile;
    }

    /**
     * Gets the full name of the key object associated to this PmtFileHolder.
     *
     * @return the full name of the key object associated to this PmtFileHolder
     */
    protected String getKeyString() {
        return key.getFullName();
    }

    /**
     * Gets the name of the key object associated to this PmtFileHolder.
     *
     * @return the name of the key object associated to this PmtFileHolder
     */
    protected String getKeyName() {
        return key.getName();
    }

    /**
     * Sets the id to associate to this holder.
     *
     * @param theId the id to associate to this holder.
     */
    protected void setId(int theId) {
        this.id = theId;
    }

    /**
     * Gets the id associated to this holder.
     *
     * @return the id associated to this holder.
     */
    public int getId() {
        return id;
    }

    /**
     * Gets the number of the key object associated to this PmtFileHolder.
     *
     * @return the number of the key object associated to this PmtFileHolder
     */
    public int getKeyNumber() {
        return key.getNumber();
    }

    /**
     * Disposes this holder. The associated temporary file is deleted.
     */
    protected void dispose() {
        try {
            // Closing comes before deleting so the file handle is released. A failed close is
            // logged and the delete is still tried.
            randomFile.close();
        } catch (IOException e) {
            logger.error("Pmt file holder could not be closed and may not have been deleted from disk");
        }
        // delete temp file
        if (! file.delete()) {
            // A file that cannot be deleted trips an assertion and stays on disk.
            Assert.assertTrue( false );
        }
    }

    /**
     * Increases the reference counter associated to this holder.
     */
    protected void addRef() {
        refCount++;
    }

    /**
     * Decreases the reference counter associated to this holder and checks whether it reached zero.
     *
     * @return true if there is no further reference to this holder, false if the reference counter is higher than zero
     *         or was already zero.
     */
    protected boolean release() {
        // Releasing with no references left leaves the count at 0 and returns false, so a holder
        // is not reported freed twice.
        if ( refCount <= 0 ) {
            Assert.assertTrue( false );
            return false;
        }
        // For example, after two addRef calls, the first release returns false and the second
        // returns true.
        --refCount;
        if ( refCount == 0 )
            return true;
        else
            return false;
    }

    /**
     * Gets the DirectoryEntry of the sub document associated to this PmtFileHolder.
     *
     * @return the DirectoryEntry of the sub document associated to this PmtFileHolder
     */
    public DirectoryEntry getEntry() {
        return entry;
    }

    /**
     * Sets the DirectoryEntry of the sub document associated to this PmtFileHolder.
     *
     * @param directoryEntry the DirectoryEntry of the sub document to be associated to this PmtFileHolder
     */
    public void setEntry(DirectoryEntry directoryEntry) {
        this.entry = directoryEntry;
    }
}
