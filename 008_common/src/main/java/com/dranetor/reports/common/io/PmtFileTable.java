package com.dranetor.reports.common.io;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.assertions.Assert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holders are matched by key number and name. The ids handed to holders come from the IdAllocator
 * given at construction.
 */
public class PmtFileTable {
    // supplies the ids allocated to pmt file holders
    public interface IdAllocator {
        int nextId();
    }

    private IdAllocator idSourceObj;

    private List holders = new ArrayList();

    public PmtFileTable(IdAllocator source) {
        idSourceObj = source;
    }


    private PmtFileHolder findHolder(PmtKey key, DirectoryEntry directory) {
        return findHolderByKey(key.getNumber(), key.getName(), directory);
    }

    private PmtFileHolder findHolderByKey(int keyNumber, String keyName, DirectoryEntry directory) {
        PmtFileHolder holder = null;
        for (int i = 0; i< holders.size(); i++) {
            PmtFileHolder nextHolder = (PmtFileHolder)holders.get(i);
            if (nextHolder.getKeyNumber() == keyNumber && (nextHolder.getKeyName() == keyName || (keyName != null && keyName.equals(nextHolder.getKeyName())))) {
                // A matching holder tied to a different directory is passed over after the
                // assertion, and the search goes on. A null directory accepts the first match.
                if ((nextHolder.getRandomFile() != null) && (directory != null)) {
                    if (nextHolder.getEntry() != directory) {
                        // Why does this ever happen???
                        Assert.assertTrue(false);
                        continue;
                    }
                }
                return nextHolder;
            }
        }
        // Returns null when no holder matches.
        return holder;
    }


    private void removeReleased() {
        // The loop walks backwards so removing entry i-1 does not shift entries still to be
        // visited. Holders with id 0 are kept; those with an allocated id are disposed and
        // removed.
        for (int i = holders.size(); i > 0; i--) {
            PmtFileHolder nextHolder = (PmtFileHolder)holders.get(i - 1);
            if (nextHolder.getId() == 0) {
                continue;
            }
            // remove from list
            nextHolder.dispose();
            holders.remove(i - 1);
        }
    }

    public void closeAll() {
        // The loop walks backwards for the same reason as removeReleased. Every holder is disposed
        // and the list ends empty.
        for (int i = holders.size(); i > 0; i--) {
            PmtFileHolder nextHolder = (PmtFileHolder)holders.get(i - 1);
            Assert.assertTrue(nextHolder != null);
            // remove from list
            nextHolder.dispose();
            holders.remove(i - 1);
        }
    }

    /**
     * Disposes the holders that have an allocated id, then writes the subfiles of the remaining holders belonging to
     * the given directory as documents into it.
     * @param directory directory to write the subfiles into
     * @throws IOException if a subfile cannot be written
     */
    public void writeEntries(DirectoryEntry directory) throws IOException {
        PmtFileHolder nextHolder = null;
        // Holders with an allocated id are removed first, so only holders with id 0 are written as
        // documents.
        removeReleased();

        // walk the table saving
        for (Iterator itr = holders.iterator(); itr.hasNext()  ;) {
            nextHolder = (PmtFileHolder)itr.next();
            // The directory is compared by identity, so only holders set to this exact
            // DirectoryEntry object are written.
            if (nextHolder.getEntry() == directory) {
                OleStreams.createDocument(directory, nextHolder.getKeyString(), nextHolder.getRandomFile());
            }
        }
    }

    public int allocateId(PmtKey key, DirectoryEntry directory) {
        int keyNumber = key.getNumber();
        String keyName = key.getName();
        int result = 0;

        boolean matchByName = true;

        // make sure the match is by name not accident of number allocation
        if (matchByName) {
            // Lookup always uses number 0, so keys with the same name share one holder and one id.
            // For example, ("Chart", 3) and ("Chart", 5) get the same id. Holders that acquire
            // created under a nonzero number are not found here.
            keyNumber = 0;
        }
        // get pmtfile currently being used for this key
        PmtFileHolder holder = findHolderByKey(keyNumber, keyName, directory);
        if (holder == null) {
            holder = createHolder(keyNumber, keyName, directory);
        }

        if (holder != null) {
            // Id 0 means no id is allocated yet. The first call draws a new id, and later calls
            // return the same one. The result stays 0 when the holder cannot be created.
            if (holder.getId() == 0) {
                result = idSourceObj.nextId();
                holder.setId(result);
            }
            else {
                result = holder.getId();
            }
        }
        return result;
    }

    public boolean release(PmtKey key, DirectoryEntry directory) {
        PmtFileHolder holder = findHolder(key, directory);
        if (holder == null) {
            Assert.assertTrue(false);
            return false;
        }
        else {
            //release and delete that holder if freed up
            boolean freed = holder.release();
            if (freed) {
                holder.dispose();
                holders.remove(holder);
                return true;
            }
        }
        return false;
    }


    public void acquire(PmtKey key, DirectoryEntry directory) {
        // get pmtfile currently being used
        PmtFileHolder holder = findHolder(key, directory);
        if (holder == null) {
            holder = createHolder(key.getNumber(), key.getName(), directory);
        }
        if (holder != null) {
            holder.addRef();
        }
    }


    private PmtFileHolder createHolder(int keyNumber, String keyName, DirectoryEntry directory) {
        PmtFileHolder holder = null;

        // get pmtfile currently being used for this number but we should not find one as this is a new holder
        holder = findHolderByKey(keyNumber, keyName, null);
        Assert.assertTrue(holder == null);


        if (directory == null) {
            Assert.assertTrue(false);
        }

        if (holder == null) {
            try {
                holder = new PmtFileHolder(keyName, keyNumber);
                holder.setEntry(directory);
            }
            catch (IOException ex) {
                // A temporary file that cannot be created yields null rather than an exception.
                return null;
            }

            // place in our list of holders
            holders.add(holder);
        }
        return holder;
    }


    public PmtFileHolder open(PmtKey key, DirectoryEntry directory) {
        Assert.assertTrue(directory != null);
        // is there a pmtfile currently being used
        PmtFileHolder holder = findHolder(key, directory);

        if (holder == null) {
            // we really shouldn't ever find a null holder here
            // the PmtFileHolder should be allocated from the acquire call.
            Assert.assertTrue(false);
            holder = createHolder(key.getNumber(), key.getName(), directory);
            if (holder == null) {
                return null;
            }
        }
        // the holder found must belong to the given directory
        Assert.assertTrue(directory == holder.getEntry());
        holder.setEntry(directory);

        return holder;
    }
}
