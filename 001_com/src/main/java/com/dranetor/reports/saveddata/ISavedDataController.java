package com.dranetor.reports.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.IContextNode;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.processingplan.Context;
import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.changes.BDPStateChange;
import com.torvevia.reports.dpom.processingplan.changes.SortFieldInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;

import java.util.List;

/**
 * Represents the basic interface of SavedData.
 *
 */
public interface ISavedDataController {

	/** @return the numbers of rows in the SavedData */
	int getRowCount();

	/**
	 * @return true if the row is in SavedData
	 */
	boolean isInContext(Context c);

	/**
	 * Returns an IRARowSet whose content is based on the given context.
	 * 
	 * @param c the context
	 * @return an IRARowSet containing records defined by the specified context.
	 */
	IRARowSet getRowSet(Context c) throws SavedDataException;

	/**
	 * Unlike the context-based lookups, this declares no checked exception.
	 */
	IRow getRow(int rowIndex);

	/**
	 * Instructs the SavedDataStore implementation to purge all volatile (memory) and media (file, etc.) storage space allocated in this store. Once
	 * flushed, the record set can be reused.
	 */
	void flush() throws SavedDataException;

	/**
	 * 
	 * @return true if the SavedData is empty
	 */
	boolean isEmpty();

	/**
	 * Reports whether the saved data has changed; the interface puts no condition on when the flag
	 * is cleared.
	 */
	boolean isModified();

	/**
	 * Adding a row may fail with SavedDataException, so callers must handle a partially filled
	 * store.
	 */
	void addRow(IRow d) throws SavedDataException;

	/**
	 * Declared separately from flush and initialize; the interface itself gives no call order
	 * among them.
	 */
	void reset() throws SavedDataException;

	/**
	 * Applies a processing state change with only the BDP state; applyChange is the variant that
	 * also takes a record provider and a global formula snapshot.
	 */
	void applyStateChange(BDPProcessingState bdpState, BDPStateChange stateChange) throws SavedDataException;

	/**
	 * The only lifecycle method here that declares no checked exception.
	 */
	void initialize();

	/**
	 * Writes to a record archive and throws SaveLoadException, the same type the archive-reading
	 * factory overload uses.
	 */
	void save(ITslvOutputRecordArchive archive) throws SaveLoadException;

	GroupPath getGroupPath(Context context) throws SavedDataException;

	IHierarchyInfo getHierarchyInfo(Context context) throws SavedDataException;

	IContextNode getContextNode(Context c) throws SavedDataException;

	/**
	 * The boolean result reports whether the provider was added; callers should check it rather
	 * than assume acceptance.
	 */
	boolean addRecordProvider(IRecordProvider r) throws SavedDataException;

	/**
	 * Signals the end of record input; declared alongside addRow and addRecordProvider, which feed
	 * records in.
	 */
	void finishRecords() throws SavedDataException;

	void applyChange(BDPProcessingState bdpState,
	                 BDPStateChange stateChange,
	                 IRecordProvider recordProvider,
	                 GlobalFormulaState.Snapshot globalState) throws SavedDataException;

	// Gives SavedData the information of any saved sort fields as metadata.
	void setSortFields(List<SortFieldInfo> sortFields);
}
