package com.dranetor.reports.common.filemanagement;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the various file holders used for BDP.
 * Avoid to put anything in this class that doesn't pertain directly to BDP.
 *
 */
public class BDPPmtFileManager {

    //we have 2 maps of holders for each BDPPmtFileType
    //the active map is used until the maps are swapped; the standby map keeps the previous
    //holders until they are cleared (to avoid destroying the streams being used upstream)
    private Map<BDPPmtFileHolder.BDPPmtFileType, BDPPmtFileHolder> activeHolders = new HashMap<BDPPmtFileHolder.BDPPmtFileType, BDPPmtFileHolder>();
    /**
     * Holders move between the two maps only through swapMaps(); a holder is never present in both
     * maps at once.
     */
    private Map<BDPPmtFileHolder.BDPPmtFileType, BDPPmtFileHolder> standbyHolders = new HashMap<BDPPmtFileHolder.BDPPmtFileType, BDPPmtFileHolder>();

    public BDPPmtFileManager() {
    }

    /**Release all file holder streams*/
    public void closeAll() {
        // Both maps are closed before either is cleared, so no holder is dropped while its storage
        // is still open.
        for (BDPPmtFileHolder holder : activeHolders.values())
            holder.closeStorage();
        for (BDPPmtFileHolder holder : standbyHolders.values())
            holder.closeStorage();
        activeHolders.clear();
        standbyHolders.clear();
    }

    /**
     * If holder already exists, that is, getHolder() was previously called by the same parameter, then
     * it is returned. Otherwise, a new one is created, using temp file, and that is returned
     * @param fileType
     * @return
     */
    public BDPPmtFileHolder getHolder(BDPPmtFileHolder.BDPPmtFileType fileType) {
        // At most one holder exists per file type in the active map; repeated calls return the
        // same storage.
        BDPPmtFileHolder holder = activeHolders.get(fileType);
        if (holder == null) {
            holder = new BDPPmtFileHolder(fileType);
            activeHolders.put(fileType, holder);
        }
        return holder;
    }

    /** Swap active and standby maps, asserting standbyHolders is empty (to avoid corrupting
     * data streams still being used upstream).
     * Note: Should call clearStandby to actually clear the temp file streams.
     */
    public void swapMaps() {
        // A non-empty standby map would be overwritten here and its storages never closed, leaking
        // the files.
        assert (standbyHolders.size() == 0);
        // After the swap the active map is the emptied former standby map, so the next getHolder
        // creates fresh files.
        Map active = standbyHolders;
        standbyHolders = activeHolders;
        activeHolders = active;
    }

    /**
     * Starts writing the saved state: the holders in use become the standby generation, which the
     * record stores still read while they move their data (BatchedRecordStore.save,
     * FileBackedBatch.save and FileBackedRecord.save copy into getHolder's fresh holders).
     */
    public void beginAccess() {
        swapMaps();
    }

    /** Ends writing the saved state: the previous generation, whose data has been moved, is closed. */
    public void endAccess() {
        clearStandby();
    }

    /** Should be called after swapMaps() once the standby temp file streams are no longer used*/
    public void clearStandby() {
        // Run this only once readers of the previous generation are finished, because closing the
        // storage ends their streams.
        for (BDPPmtFileHolder holder : standbyHolders.values())
            holder.closeStorage();
        standbyHolders.clear();
    }


 }
