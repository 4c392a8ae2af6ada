package com.dranetor.reports.common.filemanagement;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The PmtFileManager keeps track of which streams have been allocated to which temp files,
 * and decides what to do with them.  A temp file belongs to a POI directory. When a user 
 * asks for an output stream, they must give us the file name, type, and parent directory 
 * in which the file will be stored.
 */
public class PmtFileManager {

    /**
     * A list, so lookups are linear; holders are matched by info index, type and directory entry.
     */
    private final List<PmtFileHolder> holders = new ArrayList();

    /** Supplies ids for newly assigned streams */
    private StreamAssigner streamAssigner;
    
    /**
     * Constructor
     * @param streamAssigner
     */
    public PmtFileManager(StreamAssigner streamAssigner) {
        this.streamAssigner = streamAssigner;
    }
    
    
    /** 
     * Find the pmt file holder that matches the specified stream
     * @param streamInfo
     * @param dirEntry
     * @return
     */

    private PmtFileHolder findHolder(PmtStreamInfo streamInfo, DirectoryEntry dirEntry) {
        return findMatchingHolder(streamInfo.getCount(), streamInfo.getPrefix(), dirEntry);
    }

    private PmtFileHolder findMatchingHolder(int infoIndex, String streamType, DirectoryEntry dirEntry) {
        PmtFileHolder result = null;
        for (int i=0; i<this.holders.size(); i++) {
            PmtFileHolder holder = holders.get(i);
            // Stream types are compared by content.
            if ((holder.getInfoIndex() == infoIndex) && 
                java.util.Objects.equals(holder.getStreamType(), streamType)) {
                // A null directory entry matches any holder with the same index and type.
                if ((holder.getPhysicalFile() == null) || (dirEntry == null)) {
                    result = holder;
                    break;
                }
                else if (holder.getDirectoryEntry() == dirEntry) {
                    result = holder;
                    break;
                }
                else {
                    //both holders and output streams must have the 
                    //same directory entries
                    assert false;
                }
            }
        }
        return result;
    }
    
    /**
     * IDs must be nonzero, because 0 means that no ID has been assigned.
     */
    public static interface StreamAssigner {
        public int nextId();
    }
    
    /**
     * Holders that have been given a stream ID are closed and their temp files deleted.
     */
    private void releaseUnusedHolders() {
        // release all holder streams that have been assigned an id
        for (int i=this.holders.size(); i>0; --i) {
            PmtFileHolder holder = this.holders.get(i-1);
            if (holder.getStreamId() != 0) {
                holder.close();
                this.holders.remove(i-1);
            }
        }
    }

    /** Closes all PmtFileHolders and removes them from the list */
    public void closeAll() {
        // release all holder streams
        for (int i=this.holders.size(); i>0; --i) {
            PmtFileHolder holder = this.holders.get(i-1);
            assert holder != null;
            holder.close();
            this.holders.remove(i-1);

        }
    }
    
    /** Given a dir entry, writes the data of the remaining file holders with that dir entry
     * to POI.
     * @param dirEntry
     */
    public void flushEntry(DirectoryEntry dirEntry) throws IOException {
        // Release the PmtFileHolders that have been assigned an id.
        releaseUnusedHolders();

        for (PmtFileHolder tempHolder : holders) {
            if (tempHolder.getDirectoryEntry() == dirEntry) {
                StreamBuilder.addDocumentFromOutput(dirEntry, tempHolder.getStreamName(), tempHolder.getPhysicalFile());
            }
        }
    }
    
    
    /**
     * Assign an ID to a stream and return that ID.  If the stream already has an ID assigned to it,
     * return the existing ID value.
     * @param streamInfo object that identifies the type of stream
     * @param dirEntry the directory entry that represents the POI directory in which this stream is stored
     * @return the id that has been assigned to the stream, or 0 if no holder could be created.
     */
    public int assignStreamId(PmtStreamInfo streamInfo, DirectoryEntry dirEntry) {
        //if this object does not specify an info index, then multiple clients can share
        //the same physical file.
        int infoIndex = streamInfo.getCount();
        String streamType = streamInfo.getPrefix();
        boolean enableCache = false;
        // The info index is always forced to 0 here, so all streams of one type in one directory
        // share a holder.
        if (enableCache == false) {
            //cache not yet verified to work
            infoIndex = 0;
        }
        int streamId = 0;
        PmtFileHolder holder = findMatchingHolder(infoIndex, streamType, dirEntry);
        if (holder == null) {
            holder = createHolder(infoIndex, streamType, dirEntry);
        }
        if (holder != null) {
            // An ID is handed out only once per holder; later calls return the same ID.
            if (holder.getStreamId() == 0) {
                //assign an id to this holder
                streamId = this.streamAssigner.nextId();
                holder.setStreamId(streamId);
            }
            else {
                //reuse an existing assigned id for this object
                streamId = holder.getStreamId();
            }
        }
        // Returns 0 when the holder could not be created.
        return streamId;
    }

    public boolean releaseHolder(PmtStreamInfo pmtInfo, DirectoryEntry dirEntry) {
        PmtFileHolder result = findHolder(pmtInfo, dirEntry);
        if (result == null) {
            assert false;
            return false;
        }
        // The holder is closed only when its last reference is released.
        if (result.releaseRef()) {
            //if the holder went to 0 then release it
            result.close();
            this.holders.remove(result);
            return true;
        }
        //Holder was not actually released
        return false;
    }

    
    public void addRef(PmtStreamInfo pmtInfo, DirectoryEntry dirEntry) {
        PmtFileHolder result = findHolder(pmtInfo, dirEntry);
        if (result == null) {
            result = this.createHolder(pmtInfo.getCount(), pmtInfo.getPrefix(), dirEntry);
        }
        // A failed temp file creation leaves nothing to reference.
        if (result != null) {
            result.incrementRef();
        }
    }
    
    private PmtFileHolder createHolder(int infoIndex, String streamType, DirectoryEntry dirEntry) {
        PmtFileHolder result = null;
        // Looking up with a null entry matches any directory, so a holder of the same index and
        // type anywhere trips this assertion.
        result = findMatchingHolder(infoIndex, streamType, null);
        assert result == null; //caching of file entries is not supported in POI streams
        assert dirEntry != null;
        if (result == null) {
            try {
                result = new PmtFileHolder(streamType, infoIndex);
                result.setDirectoryEntry(dirEntry);
            }
            catch (IOException e) {
                // Returns null when the temp file cannot be created, and the holder is not added
                // to the list.
                return null;
            }
            this.holders.add(result);
        }
        return result;
    }
    
    public PmtFileHolder getOrCreateHolder(PmtStreamInfo pmtInfo, DirectoryEntry dirEntry) {
        PmtFileHolder result = null;
        assert dirEntry != null;
        result = findHolder(pmtInfo, dirEntry);
        if (result == null) {
            assert false;
            //create basic output stream
            result = createHolder(pmtInfo.getCount(), pmtInfo.getPrefix(), dirEntry);
            if (result == null) {
                //an exception occured in creating the stream
                return result;
            }
        }
        assert dirEntry == result.getDirectoryEntry();
        // Sets the entry again after the assertion; this only matters when assertions are disabled
        // and the entries differ.
        result.setDirectoryEntry(dirEntry);
        return result;
    }

}
