/*
 * Adapts a saved-data DataView to the record provider interface. The constructor decides, once,
 * which row set to expose and whether a record translator maps row numbers between that exposed
 * order and the saved data's own record numbers, then fills the meta info with batch descriptions.
 * Seek, next and getRow forward to that active row set, while the filter, sort index,
 * original-order-group and bursting index providers are created on demand and share the same
 * dataView, translator and activeFilter. When sorting or skipping unselected records is asked for,
 * the exposed rows are cut into fixed batches; otherwise the data view's own batch views are
 * described.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordProvider
  implements IRecordProvider
{
  private final DataView dataView;
  private final RecordProviderInfo info;
  private final RecordProviderOptions recordProviderOptions;

  /**
   * Row set that seek, next and getRow forward to, chosen once in the constructor: a
   * SavedDataAccessor, a SavedDataRowset, a TranslatedRowSet, or a shared row set passed in
   * through the options.
   */
  private final IRARowSet activeRecordSet;
  /**
   * Maps row numbers of activeRecordSet (new) to data view or saved data record numbers (old);
   * when null, the inner providers use row numbers unchanged.
   */
  private final IRecordTranslator recordTranslator;
  
  /**
   * Set only when unselected records are skipped and there is more than one record selection
   * formula; filter checks then go through it by batch position instead of through the data view's
   * own filter.
   */
  private DataFilter activeFilter = null;
  
  /**
   * Records per synthetic batch in the sorted or skipping case; for example 2500 rows give three
   * batches of 1000, 1000 and 500 records.
   */
  public final static int V12FixedRecordBatchSize = 1000;

  /**
   * Cursor over the active row set that answers, row by row, whether the record passes the filter;
   * it starts at -1, so next must be called before the first isInFilter.
   */
  private final class DataFilterProvider
    implements IDataFilterProvider
  {
    private int curRecordN;

    DataFilterProvider()
    {
      this.curRecordN = -1;
    }

    public boolean isInFilter()
    {
      // Outside 0..getNRows()-1 the cursor is either before the first next call or past the last
      // row.
      if (!isValid())
      {
        throw new FieldFetchException("JRC00003986", null, SavedDataResources.getFactory(), "InvalidRowsetCursor");
      }
      try
      {
        int tmpN = curRecordN;
        // Turns the exposed row number back into the numbering the data view and filter use.
        if (recordTranslator != null)
        {
          tmpN = recordTranslator.translateNewToOld(tmpN);
        }
        
        // activeFilter is addressed by batch and record-in-batch, so the record number is first
        // converted to a position.
        if (activeFilter != null)
        {
          RecordPosition p = dataView.getRecordPosition(tmpN );
          return activeFilter.isRecordInFilter(p.batchNum, p.batchRecNum);
        }
        return dataView.isRecordInFilter(tmpN);
      }
      catch (SavedDataException e)
      {
        throw new FieldFetchException("JRC00003987", null, SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", e);
      }
    }

    /**
     * Advances even when already past the end, so once it returns false every later call also
     * returns false.
     */
    public boolean next()
    {
      this.curRecordN += 1;
      return isValid();
    }
    
    private boolean isValid()
    {
      return (this.curRecordN >= 0) &&
             (this.curRecordN < activeRecordSet.getNRows());
    }
  }

  /**
   * Maps positions in sorted order to absolute record numbers; getSortIndexProvider hands it out
   * only when rows are not already exposed in sorted order.
   */
  private final class SortIndexProvider
    implements ISortIndexProvider
  {
    public void dispose()
    {
    }

    public int getAbsoluteRecordNumber(int recordN)
    {
      // Works in the opposite direction from isInFilter: first the data view maps the sort
      // position to a record, then the translator maps old to new; the three translators defined
      // in this class throw IllegalStateException from translateOldToNew.
      int tmpN = recordN;
      try
      {
        tmpN = dataView.translateRecordN(tmpN);
        if (recordTranslator != null)
        {
          tmpN = recordTranslator.translateOldToNew(tmpN);
        }
        return tmpN;
      }
      catch (SavedDataException e)
      {
        throw new FieldFetchException("JRC00003988", null, SavedDataResources.getFactory(), "FailedToReadPhysicalRecordNumber", e);
      }
    }

    /**
     * The size is the data view's row count, not the active row set's.
     */
    public int size() 
    {
      return dataView.getNRows();
    }
  }

  /**
   * Wraps one totaller node, forwarding its queries and turning TotallerException into
   * FieldFetchException; child nodes get their own wrappers only when getNthChildNode is called,
   * so the tree is walked one node at a time from the root returned by getTotallerNodeProvider.
   */
  private final class TotallerNodeProvider
    implements ITotallerNodeProvider
  {
    private final ITotallerNode totallerNode;
    /**
     * Stays null until the first hierarchy query, which loads and caches it.
     */
    private IHierarchyInfo hierarchyInfo;
    
    private TotallerNodeProvider(ITotallerNode totallerNode)
    {
      assert totallerNode != null;

      this.totallerNode = totallerNode;
    }

    /**
     * Expects fetch info built by buildSummaryFetchInfo on a node at the same group level. The
     * result is keyed by field identity, so two equal but distinct field objects get separate
     * entries.
     */
    public Map<IAdvancedSummaryField, CrystalValue> fetchSummarizedValues(ISummaryFetchInfo fetchInfo)
    {
      assert fetchInfo.getLevel() == getGroupLevel();
      assert fetchInfo instanceof SummaryFetchInfo;

      SummaryFetchInfo info = (SummaryFetchInfo) fetchInfo;
      Collection fields = info.getFields();
      try
      {
        CrystalValue value = null;
        Map values = new IdentityHashMap();
        Iterator i = fields.iterator();
        while (i.hasNext()) {
          IAdvancedSummaryField field = (IAdvancedSummaryField) i.next();
          // The first field that fails aborts the whole fetch; no partial map is returned.
          values.put(field, this.totallerNode.fetchSummarizedValue(field));
        }
        return values;
      }
      catch (TotallerException e)
      {
        throw new FieldFetchException("JRC00003989", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
      }
    }

    /**
     * Records this node's group level so that fetchSummarizedValues can assert the info is used on
     * a node at that level.
     */
    public ISummaryFetchInfo buildSummaryFetchInfo(Collection<IAdvancedSummaryField> fields)
    {
      return new SummaryFetchInfo(getGroupLevel(), fields);
    }

    public CrystalValue fetchSummarizedValue(IAdvancedSummaryField field)
    {
      try
      {
        return this.totallerNode.fetchSummarizedValue(field);
      }
      catch (TotallerException e)
      {
        throw new FieldFetchException("JRC00003990", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
      }
    }

    public int getFirstRecordNumberInRange(int rangeN)
    {
      return this.totallerNode.getFirstRecordNumberInRange(rangeN);
    }

    public int getGroupLevel()
    {
      try
      {
        return this.totallerNode.getGroupLevel();
      }
      catch (TotallerException e)
      {
        throw new FieldFetchException("JRC00003991", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
      }
    }

    public int getLevelInHierarchy()
    {
      return getHierarchyInfo().getLevel();
    }

    public int getNChildren()
    {
      return this.totallerNode.getNChildren();
    }

    public int getNChildrenInHierarchy()
    {
      return getHierarchyInfo().getNChildren();
    }

    public int getNRecords()
    {
      return this.totallerNode.getNRecords();
    }

    public int getNRecordsInRange(int rangeN)
    {
      return this.totallerNode.getNRecordsInRange(rangeN);
    }

    public int getNSortOrderRecordRanges()
    {
      return this.totallerNode.getNSortOrderRecordRanges();
    }

    public ITotallerNodeProvider getNthChildNode(int childN)
    {
      try
      {
        // Each call builds a new wrapper, so hierarchy info cached on an earlier wrapper for the
        // same child is not reused.
        return new TotallerNodeProvider(this.totallerNode.getNthChildNode(childN));
      }
      catch (TotallerException e)
      {
        throw new FieldFetchException("JRC00003992", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
      }
    }

    public int getPrintTimeRecordN()
    {
      try
      {
        return this.totallerNode.getPrintTimeRecordN();
      }
      catch (TotallerException e)
      {
        throw new FieldFetchException("JRC00003993", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
      }
    }

    public int getSortOrderRecordN()
    {
      return this.totallerNode.getSortOrderRecordN();
    }

    public boolean isMergedGroup()
    {
      return this.totallerNode.isMergedGroup();
    }

    public boolean isOthersGroup()
    {
      try
      {
        return this.totallerNode.isOthersGroup();
      }
      catch (TotallerException e)
      {
        throw new FieldFetchException("JRC00003994", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
      }
    }
    
    /**
     * Loads the hierarchy info once and reuses it; if loading fails nothing is cached, so the next
     * call tries again.
     */
    private IHierarchyInfo getHierarchyInfo()
    {
      if (this.hierarchyInfo == null)
      {
        try
        {
          this.hierarchyInfo = this.totallerNode.getHierarchyInfo();
        }
        catch (TotallerException e)
        {
          throw new FieldFetchException("JRC00003995", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
        }
      }
      return this.hierarchyInfo;
    }
  }

  /**
   * Pairs a group level with the fields to summarise; the constructor keeps the caller's
   * collection by reference.
   */
  private class SummaryFetchInfo
    implements ISummaryFetchInfo
  {
    private final int level;
    private final Collection<IAdvancedSummaryField> cr13Fields;

    public SummaryFetchInfo(int level, Collection<IAdvancedSummaryField> cr13Fields)
    {
      this.level = level;
      this.cr13Fields = cr13Fields;
    }

    public int getLevel()
    {
      return this.level;
    }

    public Collection<IAdvancedSummaryField> getFields()
    {
      return this.cr13Fields;
    }
  }

  /**
   * Presents the source row set in translated order: row n of this set is source row
   * translateNewToOld(n), and the row count comes from the translator, not from the source.
   */
  private static class TranslatedRowSet implements IRARowSet
  {
    final IRARowSet sourceRowSet;
    final IRecordTranslator recordTranslator;
    
    /**
     * -1 means before the first row, so the first next moves to row 0.
     */
    private int curRecordN = -1;
    private final int nRows;
    
    TranslatedRowSet(IRARowSet sourceRowSet, IRecordTranslator recordTranslator)
    {
      this.recordTranslator = recordTranslator;
      this.sourceRowSet = sourceRowSet;
      nRows = recordTranslator.getNRows();
    }

    public void seek(int rowN)
    {
      // already positioned there, avoid a redundant translation
      if (rowN == curRecordN)
      {
        return;
      }
      
      // if requesting record in supported range
      // translate, else pass through
      if (rowN >= 0 && rowN < getNRows())
      {
        int sourceRecordN = recordTranslator.translateNewToOld(rowN);
        sourceRowSet.seek(sourceRecordN);        
      }
      else
      {
        sourceRowSet.seek(rowN);
      }
      // The position is stored even when it is out of range, and isAfterLast and isBeforeFirst
      // read it directly.
      curRecordN = rowN;
    }

    public boolean next()
    {
      // Example with 3 rows: starting from -1, calls seek 0, 1 and 2 and return true; the fourth
      // seeks 3 untranslated and returns false.
      seek(curRecordN + 1);
      return (curRecordN >= 0 && curRecordN < getNRows());
    }

    public void close()
    {
      sourceRowSet.close();
    }
    
    public int getNRows()
    {
      return nRows;
    }
    
    /**
     * Reads whatever row the source was last positioned on, so it depends on seek or next having
     * been called for the current row.
     */
    public IRow getRow()
    {
      return sourceRowSet.getRow();
    }
    
    public IRow getRow(IRow reuse)
    {
      return sourceRowSet.getRow(reuse);
    }
    
    public int getRowN()
    {
      return curRecordN;
    }

    public boolean isAfterLast()
    {
      return (getRowN() >= getNRows());
    }

    public boolean isBeforeFirst()
    {
      return (getRowN() < 0);
    }

    public boolean isFirst()
    {
      return (getRowN() == 0);
    }

    public boolean isLast()
    {
      return (getRowN() == getNRows() - 1);
    }

    public void dispose()
    {
      sourceRowSet.dispose();
    }

  }

  /**
   * This is a very simple translator based on data view functionality.
   * It is used when the data view drops no records, or when the Saved Data selection can be skipped.
   */
  private static class DataViewBasedRecordTranslator implements IRecordTranslator
  {
    private final DataView dataView;
    private final int nDataViewRecords;

    DataViewBasedRecordTranslator(DataView dataView)
    {
      this.dataView = dataView;
      nDataViewRecords = dataView.getNRows();        
    }
    /**
     * Rejects numbers at or beyond the data view's row count before translating; numbers below
     * zero are passed to the data view as they are.
     */
    public int translateNewToOld(int newRecordN)
    {
      try
      {
        if (newRecordN >= nDataViewRecords)
        {
          throw new IllegalStateException("New RecordN is too large, newRecordN: " + newRecordN + ", records in DataView: " + nDataViewRecords);  
        }
        return dataView.translateRecordN(newRecordN);
      }
      catch (SavedDataException e)
      {
        throw new FieldFetchException("JRC00004950", null, SavedDataResources.getFactory(), "FailedToTranslateRecord", e);
      }
    }

    /**
     * Only the new-to-old direction is supported; any call in the reverse direction gets an
     * IllegalStateException.
     */
    public int translateOldToNew(int oldRecordN)
    {
      throw new IllegalStateException("Unexpected function call!");
    }

    public int getNRows()
    {
      return nDataViewRecords;
    }
  }
  
  /**
   * Maps row n to the record at sorted position n of the unfiltered sort index; its row count is
   * that of the whole saved data, so every saved data record is exposed.
   */
  private static class UnfilteredSortIndexBasedRecordTranslator implements IRecordTranslator
  {
    private final SavedData savedData;
    private final SortIndex unfilteredSortIndex;
    private final int nSavedDataRows;

    UnfilteredSortIndexBasedRecordTranslator(SavedData savedData, SortIndex unfilteredSortIndex)
    {
      this.savedData = savedData;
      this.unfilteredSortIndex = unfilteredSortIndex;
      nSavedDataRows = savedData.getNRows();
      
    }

    public int translateNewToOld(int newRecordN)
    {
      try
      {
        // The sort index yields a batch and record-in-batch position, and the saved data turns
        // that position into one absolute record number.
        RecordPosition position = unfilteredSortIndex.getSortedPosition(newRecordN);        
        return savedData.getAbsoluteRecordNumber(position.batchNum, position.batchRecNum);
      }
      catch (SavedDataException e)
      {
        throw new FieldFetchException("JRC00004951", null, SavedDataResources.getFactory(), "FailedToTranslateRecord", e);
      }
    }

    public int translateOldToNew(int oldRecordN)
    {
      throw new IllegalStateException("Unexpected function call!");
    }

    public int getNRows()
    {
      return nSavedDataRows;
    }
  }

  /**
   * Implementation of the record translator based on the sort index without Saved Data selection.
   */
  private static class SortIndexWithoutSavedDataSelectionBasedRecordTranslator implements IRecordTranslator
  {
    private final SavedData savedData;
    private final SortIndex sortIndexWithoutSavedDataSelection;
    private final int nIndexItems;

    SortIndexWithoutSavedDataSelectionBasedRecordTranslator(SavedData savedData, SortIndex sortIndexWithoutSavedDataSelection)
    {
      this.savedData = savedData;
      this.sortIndexWithoutSavedDataSelection = sortIndexWithoutSavedDataSelection;
      // The row count comes from the index, not from the saved data, so records the index leaves
      // out are not exposed.
      nIndexItems = sortIndexWithoutSavedDataSelection.getNIndexItems();
      
    }

    public int translateNewToOld(int newRecordN)
    {
      try
      {
        RecordPosition position = sortIndexWithoutSavedDataSelection.getSortedPosition(newRecordN);        
        return savedData.getAbsoluteRecordNumber(position.batchNum, position.batchRecNum);
      }
      catch (SavedDataException e)
      {
        throw new FieldFetchException("JRC00005346", null, SavedDataResources.getFactory(), "FailedToTranslateRecord", e);
      }
    }

    public int translateOldToNew(int oldRecordN)
    {
      throw new IllegalStateException("Unexpected function call!");
    }

    public int getNRows()
    {
      return nIndexItems;
    }
  }

  /**
   * Two-level cursor over one field's bursting index: nextValue steps through the values, and for
   * the current value nextBatchIndex steps through its batches. The value count, batch count and
   * batch index are loaded on first use and cached until a cursor moves.
   */
  private class FieldBurstingIndexProvider implements IFieldBurstingIndexProvider
  {
    private final FieldBurstingIndex fieldBurstingIndex;

    // Number of values in the index, -1 until it has been loaded.
    private int nValues = -1;

    // Current position in the values, -1 before the first value.
    private int currentValueN = -1;

    // These members represent the current batch index being asked about[will be set to -1 when we get a new value].
    private int currentBatchN = -1;
    /**
     * Batch count for the current value; -1 until getNBatches loads it.
     */
    private int currentNBatches = -1;
    /**
     * Batch index loaded by getCurrentBatchIndex; null until it is needed and again after each
     * cursor move.
     */
    private BatchBurstingIndex currentBatchIndex;

    public FieldBurstingIndexProvider(FieldBurstingIndex fieldBurstingIndex)
    {
      this.fieldBurstingIndex = fieldBurstingIndex;
    }

    public boolean nextValue()
    {
      // Resetting the batch cursor makes nextBatchIndex start again from batch 0 of the new value.
      currentBatchN = -1;
      currentNBatches = -1;
      currentBatchIndex = null;
      
      currentValueN++;
      // Once past the last value, currentValueN stays out of range, so later getters throw
      // IllegalStateException.
      if (currentValueN >= getNValues())
      {
        return false;
      }
      return true;
    }

    public CrystalValue getValue()
    {
      verifyCurrentValue();
      try
      {
        return fieldBurstingIndex.getNthValue(currentValueN);
      }
      catch (IOException e)
      {
        throw new FieldFetchException("JRC00004952", null, SavedDataResources.getFactory(), "FailedToLoadBurstingIndex", e);
      }
    }

    public int getNBatches()
    {
      verifyCurrentValue();
      if (currentNBatches == -1)
      {
        try
        {
          currentNBatches = fieldBurstingIndex.getNBatchesByValue(currentValueN);
        }
        catch (IOException e)
        {
          throw new FieldFetchException("JRC00004953", null, SavedDataResources.getFactory(), "FailedToLoadBurstingIndex", e);
        }
      }
      return currentNBatches;
    }

    public boolean nextBatchIndex()
    {
      // Clearing the count makes getNBatches reload it for the same value, while the batch cursor
      // itself keeps advancing.
      currentNBatches = -1;
      currentBatchIndex = null;
      
      currentBatchN++;
      if (currentBatchN >= getNBatches())
      {
        return false;
      }
      return true;
    }

    /**
     * Each getter below loads the current batch index first, so calling one before nextBatchIndex,
     * or after it returned false, throws IllegalStateException.
     */
    public int getBatchNumber()
    {
      getCurrentBatchIndex();
      return currentBatchIndex.getBatchNumber();
    }

    public boolean getIsSimpleRange()
    {
      getCurrentBatchIndex();
      return currentBatchIndex.getIsSimpleRange();
    }

    public int getSimpleRangeStart()
    {
      getCurrentBatchIndex();
      return currentBatchIndex.getSimpleRangeStart();
    }

    public int getSimpleRangeEnd()
    {
      getCurrentBatchIndex();
      return currentBatchIndex.getSimpleRangeEnd();
    }

    public byte[] getRangeVector()
    {
      getCurrentBatchIndex();
      return currentBatchIndex.getRangeVector();
    }

    /**
     * Both cursors are checked before anything is loaded; once loaded, the batch index is reused
     * by the getters until a cursor moves.
     */
    private void getCurrentBatchIndex()
    {
      verifyCurrentValue();
      if (currentBatchN < 0 || currentBatchN >= getNBatches())
      {
        throw new IllegalStateException("The current batch index is invalid");
      }

      if (currentBatchIndex != null)
      {
        return;
      }
      try
      {
        currentBatchIndex = fieldBurstingIndex.getNthBatchBurstingIndex(currentValueN, currentBatchN);
      }
      catch (IOException e)
      {
        throw new FieldFetchException("JRC00004954", null, SavedDataResources.getFactory(), "FailedToLoadBurstingIndex", e);
      }
    }

    private void verifyCurrentValue()
    {
      if (currentValueN < 0 || currentValueN >= getNValues())
      {
        throw new IllegalStateException("The current value is invalid.");
      }
    }

    private int getNValues()
    {
      if (nValues == -1)
      {
        nValues = fieldBurstingIndex.getNValues();
      }
      return nValues;
    }

  }
  
  /**
   * Cursor over the active row set that reports, for the current row, the original-order group
   * index at a given group number, after translating the row into the data view's numbering.
   */
  private final class OriginalOrderGroupsViewProvider
    implements IRecordProvider.IOriginalOrderGroupsViewProvider
  {
    private int curRecordN;

    OriginalOrderGroupsViewProvider()
    {
      this.curRecordN = -1;
    }

    public int getGroupIndex(int groupN)
    {
      try {
    	  // Uses the cursor value as it stands, so next must have moved it onto a row first.
    	  int tmpN = curRecordN;
          if (recordTranslator != null)
          {
            tmpN = recordTranslator.translateNewToOld(tmpN);
          }          
          return dataView.getNthOriginalOrderGroupIndex(groupN, tmpN);
      }
      catch (SavedDataException e) {
          throw new FieldFetchException(null, e);
      }
    }

    public boolean next()
    {
      this.curRecordN += 1;
      return this.curRecordN >= 0 && this.curRecordN < activeRecordSet.getNRows();
    }
  }
  
  public RecordProvider(DataView dataView, SavedData savedData, RecordProviderOptions recordProviderOptions) throws SavedDataException
  {
    this.dataView = dataView;
    this.recordProviderOptions = recordProviderOptions;
    
	// Neither sorting nor skipping is asked for: saved data is exposed through the data view as
	// stored, and the data view's own batches, each with its own sort index, are described.
	if ( !recordProviderOptions.skipUnselectedRecords && !recordProviderOptions.provideRecordsInSortedOrder )            
	{						
		this.info = new RecordProviderInfo();
		// True when the data view keeps every saved data row; getDataFilterProvider then returns
		// null.
		this.info.blRecordFiltered = (dataView.getNRows() == savedData.getNRows());
		this.info.blRecordSorted = dataView.isPreSorted();
		this.info.variableSizedBatches = savedData.hasVariableSizedBatches();
		
		List batchViews = dataView.getBatchViews();
		int batchViewsCount = batchViews.size();
		List batchInfos = new ArrayList(batchViewsCount);
		for (int i=0; i<batchViewsCount; i++)
		{
			BatchView batchView = (BatchView)batchViews.get(i);
			BatchInfo batchInfo = new BatchInfo();
			batchInfo.startingAbsoluteRecordNumber = batchView.getBatchStartRecord();
			batchInfo.nRecords = batchView.getNRecordsInBatch();
			batchInfo.sortOrder = batchView.getSortIndex();
			batchInfos.add(batchInfo);
		}
		this.info.batchInfos = batchInfos;        		

		// Only this branch passes neverConvertNulls; the other branches use the two-argument
		// accessor.
		activeRecordSet = new SavedDataAccessor(dataView, savedData, recordProviderOptions.neverConvertNulls);
        recordTranslator = null;
	}
    else
    {
      // Rows are exposed in final order here, so they count as sorted unless original order groups
      // change that below.
      info = new RecordProviderInfo();      
      info.blRecordSorted = true;
      info.variableSizedBatches = false;
      
      // A row set and translator passed in through the options are reused instead of building new
      // ones.
      if(recordProviderOptions.sharedRecordSet!=null)
      {
    	  activeRecordSet = recordProviderOptions.sharedRecordSet;
    	  recordTranslator = recordProviderOptions.sharedRecordTranslator;
      }
      else
      {
          boolean bShouldUseDataView = false;
          // if no data was selected in DataView, the translation is new to old matching is straight one to one
          if (dataView.getNRows() == savedData.getNRows())
          {
            bShouldUseDataView = true;            
          }
          else if (recordProviderOptions.skipUnselectedRecords && FormulaUtils.skipEvaluation(dataView.getContextDefinition().getSavedDataSelection()))
          {
            // When unselected records are skipped and the Saved Data selection formula needs no
            // evaluation, the data view numbering can be used as well.
            bShouldUseDataView = true;            
          }

          if (bShouldUseDataView)
          {
            // This translator maps row n straight to the data view's nth record.
            SavedDataAccessor savedDataAccessor = new SavedDataAccessor(dataView, savedData);
            activeRecordSet = new SavedDataRowset(savedDataAccessor);
            
            recordTranslator = new DataViewBasedRecordTranslator(dataView);            
          }
          else
          {
            SavedDataAccessor savedDataAccessor = new SavedDataAccessor(dataView, savedData);
            
            List recordSelectionFormulas = dataView.getProcessingState().getRecordSelectionFormulas();
            
            // With original order groups the records count as sorted only if the data is preSorted.
            boolean hasOrginalOrderGroups = dataView.getProcessingState().hasOriginalOrderGroups();
            if (hasOrginalOrderGroups) 
            {
				this.info.blRecordSorted = dataView.isPreSorted();				
			}            
            // Check if translator is to be based on sort index without saved data selection.
            if (this.recordProviderOptions.skipUnselectedRecords 
                && recordSelectionFormulas.size() > 1)
            {
              // We have to get the filter without the Saved Data selection applied to the data view.
              // Term "filter" always refers to combination of Saved Data and report time selection.
              // In this case only report time selection will be applied.
              this.activeFilter = dataView.getFilterWithoutSavedDataSelection();
              
              // Rows follow the sort index built without Saved Data selection, so row numbers are
              // translated both when reading and, through activeFilter, when filtering.
              SortIndex sortIndexWithoutSavedDataSelection = dataView.getSortIndexWithoutSavedDataSelection();
              recordTranslator = new SortIndexWithoutSavedDataSelectionBasedRecordTranslator(savedData, sortIndexWithoutSavedDataSelection);  
              
              activeRecordSet = new TranslatedRowSet(savedDataAccessor, recordTranslator);
            }
            else if (dataView.isPreSorted() || hasOrginalOrderGroups)
            {
              // With pre-sorted data or original order groups, records are read directly in data
              // view order and no translator is needed.
              activeRecordSet = savedDataAccessor;
              
              recordTranslator = null;              
            }
            else
            {              
              // In this case the filtered sort index will be without Saved Data selection, so we need to create a translator
              // which will return the raw & sorted data order.
              SortIndex unfilteredSortIndex = dataView.getUnfilteredSortIndex();
              recordTranslator = new UnfilteredSortIndexBasedRecordTranslator(savedData, unfilteredSortIndex);
              activeRecordSet = new TranslatedRowSet(savedDataAccessor, recordTranslator);              
            } 
          }
      }
      
      // Compared after the row set is chosen, so a row set that exposes a different number of rows
      // than the data view leaves blRecordFiltered false, and a DataFilterProvider is then
      // offered.
      info.blRecordFiltered = (dataView.getNRows() == activeRecordSet.getNRows());
      
      // Hands the chosen row set and translator back through the options, so a later provider can
      // receive them as sharedRecordSet and sharedRecordTranslator.
      if (recordProviderOptions.needToCreatedSharedRecordSet)
      {
        recordProviderOptions.resultSharedRecordSet = activeRecordSet;
        recordProviderOptions.resultSharedRecordTranslator = recordTranslator;
      }
      
      // Create a fake set of batches with a fixed number of records in each batch.
      int nFetchedRecords = activeRecordSet.getNRows();
      // Ceiling division: 2500 rows give (2500 + 999) / 1000 = 3 batches, and zero rows give zero
      // batches and an empty list.
      int nFetchedBatches = (nFetchedRecords + (V12FixedRecordBatchSize - 1)) / V12FixedRecordBatchSize;
      List batchInfos = new ArrayList(nFetchedBatches);
      for (int i = 0; i < nFetchedBatches; i++)
      {
        BatchInfo batchInfo = new BatchInfo();
        // Batches start at multiples of the batch size in the exposed row numbering, not in saved
        // data record numbers.
        batchInfo.startingAbsoluteRecordNumber = i * V12FixedRecordBatchSize;
        if (i != nFetchedBatches - 1)
        {
          batchInfo.nRecords = V12FixedRecordBatchSize;  
        }
        else
        {
          // the last batch holds the remaining records
          batchInfo.nRecords = nFetchedRecords - (nFetchedBatches - 1) * V12FixedRecordBatchSize;
        }
        batchInfo.sortOrder = null;
        batchInfos.add(batchInfo);
      }
      this.info.batchInfos = batchInfos;
    }
    
    // Both branches reach this point, so these two fields are filled whichever row set was chosen.
    this.info.databaseFieldsWithData = savedData.getDatabaseFields();
    this.info.bPhysicalOrderMatchesWithAbsoluteOrder = savedData.getPhysicalOrderMatchesWithAbsoluteOrder();
  }

  /**
   * A filter provider is offered only when the row counts differ; each call returns a fresh cursor
   * positioned before the first row.
   */
  public IDataFilterProvider getDataFilterProvider()
  {
    if (!this.info.blRecordFiltered)
    {
      return new DataFilterProvider();
    }
    return null;
  }

  public RecordProviderInfo getMetaInfo()
  {
    return this.info;
  }

  /**
   * Offered only when rows are not already in sorted order and the data view has a sort index to
   * translate through.
   */
  public ISortIndexProvider getSortIndexProvider()
  {
    if ((!this.info.blRecordSorted) && (this.dataView.hasSortIndex()))
    {
      return new SortIndexProvider();
    }
    return null;
  }

  /**
   * Each call fetches the root node again and wraps it in a new provider.
   */
  public ITotallerNodeProvider getTotallerNodeProvider()
  {
    try
    {
      ITotallerNode tmp = this.dataView.fetchTotallerNode(GroupPath.ROOT_GROUP_PATH);
      return new TotallerNodeProvider(tmp);
    }
    catch (TotallerException e)
    {
      throw new FieldFetchException("JRC00003996", null, SavedDataResources.getFactory(), "FailedToReadValue", e);
    }
  }
  
  //
  // forwarding methods to the active record set
  //
  public void seek(int rowN)
  {
    activeRecordSet.seek(rowN);
  }

  public void close()
  {
    
  }
  
  public int getNRows()
  {
    return activeRecordSet.getNRows();
  }
  
  public IRow getRow()
  {
    return activeRecordSet.getRow();
  }
  
  public IRow getRow(IRow reuse)
  {
    return activeRecordSet.getRow(reuse);
  }
  
  public int getRowN()
  {
    return activeRecordSet.getRowN();
  }

  public boolean isAfterLast()
  {
    return activeRecordSet.isAfterLast();
  }

  public boolean isBeforeFirst()
  {
    return activeRecordSet.isBeforeFirst();
  }

  public boolean isFirst()
  {
    return activeRecordSet.isFirst();
  }

  public boolean isLast()
  {
    return activeRecordSet.isLast();
  }

  public boolean next()
  {
    return activeRecordSet.next();
  }  
 
  public void dispose()
  {
    
  }
  
  /**
   * Returns null whenever sorting or skipping is asked for, because the exposed batches are then
   * the synthetic fixed-size ones; null is also returned when the data view has no index for the
   * field.
   */
  public IFieldBurstingIndexProvider getFieldBurstingIndexProvider(IField field) throws SaveLoadException
  {
    if (recordProviderOptions.provideRecordsInSortedOrder  || recordProviderOptions.skipUnselectedRecords)
    {
      return null;
    }
    
    try
    {
      FieldBurstingIndex fieldBurstingIndex = this.dataView.getFieldBurstingIndex(field);
      if (fieldBurstingIndex == null) 
      {
        return null;
      }
  		return new FieldBurstingIndexProvider(fieldBurstingIndex);
    }
    catch (SavedDataException e)
    {
      // Here a data view failure is reported as SaveLoadException, not as the FieldFetchException
      // used by the other accessors.
      throw new SaveLoadException("JRC00004955", null, SavedDataResources.getFactory(), "FailedToLoadBurstingIndex", e);
    }
	}
  
  public Object getReportStorage()
  {
    return null;
  }


	/**
	 * Available only when the data view's processing state has original order groups; each call
	 * returns a fresh cursor.
	 */
	public IOriginalOrderGroupsViewProvider getOriginalOrderGroupsViewProvider()
	{
	    if(this.dataView.getProcessingState().hasOriginalOrderGroups())
	    {
	      return new OriginalOrderGroupsViewProvider();
	    }
	    else
	    {
	      return null;
	    }
	  }

    public byte[] grabBatchBuffer(int batchRecordN, boolean bForProcessing)
    {
        throw new UnsupportedOperationException();
    }

    public Object getTotallerAdapter(Object jobContext, Object procContext, SharedObject<IRecordProvider> recordProviderProxy)
    {
        throw new UnsupportedOperationException();
    }
}
