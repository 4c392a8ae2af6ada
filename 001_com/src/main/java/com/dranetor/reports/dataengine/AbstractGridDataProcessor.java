/*
 * Positions a data processor inside the records of a parent processor's result so a grid can walk
 * its detail sections group by group. startGridProcessing stores the group limit, aligns the
 * record offset, applies the fetch request, steps forward to the requested record key and
 * refetches records when the response offset lies below the record offset. moveToNextDetailSection
 * then steps record by record until it enters a new detail section, stopping at the grid's group
 * end or group limit; when it finds none it rebuilds the parent processor's position.
 * isEndingPosition reads the limit that startGridProcessing stores, so that call must come first.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.LogonFailureException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.IGridDataProcessorKey;

import org.apache.log4j.Logger;

abstract class AbstractGridDataProcessor extends DataProcessor2
  implements IGridDataProcessor
{
  /**
   * Every message is guarded by isDebugEnabled, so the strings are built only when debug output is
   * on.
   */
  protected static final Logger log = Logger.getLogger("com.dranetor.reports.dataengine.griddataprocessor");
  

  /**
   * Group count at which isEndingPosition stops a scan; it is 0 until startGridProcessing assigns
   * it.
   */
  private int groupLimit;
  

  /**
   * Supplies the grid group level checked by the assertion in moveToNextDetailSection and by
   * isEndingPosition.
   */
  protected final IGridDataProcessorKey gridKey;
  

  /**
   * Processor whose position restoreParentPosition rebuilds; its processing context is also passed
   * to the base constructor.
   */
  private final DataProcessor2 parentProcessor;
  

  protected AbstractGridDataProcessor(CacheEntry cacheEntry, GlobalFormulaState.Snapshot globalFormulaSnapshot, boolean isDelayLoaded, IGridDataProcessorKey gridKey, DataProcessor2.TotalPageCountCacheInfo pageCountCacheInfo, DataProcessor2.DataProcessorInitialInfo initialInfo, DataProcessor2 parentProcessor)
    throws CrystalException
  {
    // The grid runs in the parent's processing context, so parentProcessor is dereferenced here
    // and must be set up before construction.
    super(cacheEntry, isDelayLoaded, false, globalFormulaSnapshot, pageCountCacheInfo, initialInfo, parentProcessor.getProcessingContext(), new DataProcessorOptions(false, false));
    

    this.gridKey = gridKey;
    this.parentProcessor = parentProcessor;
  }
  
  @Override
  protected void initializeInfo(DataProcessor2.DataProcessorInitialInfo initialInfo)
  {
    // The supplied info is ignored; the record offset starts one above the base offset, the same
    // floor startGridProcessing restores after positioning.
    this.recordOffset = (this.baseRecordOffset + 1);
  }
  

  void startGridProcessing(DataFetchRequest dfRequest, DataPosition dataPosition, int dmResponseOffset, int groupLimit)
    throws DataEngineException, LogonFailureException
  {
    // Stored before any scanning because isEndingPosition compares the current group count against
    // it.
    this.groupLimit = groupLimit;
    

    prepareForProcessing();
    

    // Only lowers the offset: with recordOffset 11, a response offset of 5 gives 5, while 12
    // leaves 11.
    if (dmResponseOffset < this.recordOffset) {
      this.recordOffset = dmResponseOffset;
    }
    

    if (this.currentPosition.equals(dfRequest.getStartPosition()))
    {

      // When the processor already sits at the request's start position, it is rewound to START
      // before the request is applied.
      resetToPosition(DataPosition.START);
    }
    

    applyFetchRequest(dfRequest, false);
    

    // Only record keys are matched, so the processor may stop on any section of the target record.
    advanceToPosition(dataPosition);
    

    // Restores the floor: with baseRecordOffset 10 and response offset 8, the offset drops to 8
    // above and is raised back to 11 here, so refetchRecords(8) sees 8 < 11 and may refetch; with
    // response offset 12 the offset stays 11 and refetchRecords returns at once.
    if (this.recordOffset <= this.baseRecordOffset) {
      this.recordOffset = (this.baseRecordOffset + 1);
    }
    

    refetchRecords(dmResponseOffset);
    
    if (log.isDebugEnabled()) {
      log.debug("Grid processing starting at " + this.currentPosition);
    }
  }
  

  /**
   * The assertion requires the target record key not to lie before the current one, since moveNext
   * only goes forward; running out of data before the keys match throws a DataEngineException.
   */
  private void advanceToPosition(DataPosition dataPosition)
    throws DataEngineException
  {
    CrystalAssert.ASSERT(this.currentPosition.getRecordKey().compareTo(dataPosition.getRecordKey()) <= 0);
    
    while (!this.currentPosition.getRecordKey().equals(dataPosition.getRecordKey()))
    {

      boolean haveData = moveNext(false);
      if (!haveData) {
        throw new DataEngineException("JRC00000188", "", DataEngineResources.getFactory(), "FailedToReachPositionForGridProcessing");
      }
    }
  }
  

  /**
   * Empty override, so base-class state changes cause no extra work in grid processors.
   */
  @Override
  protected void onStateChanged(boolean moveRestorePositionBack) {}
  

  IGridDataProcessorKey getGridKey()
  {
    return this.gridKey;
  }
  

  /**
   * The assertion requires the current group to be at or below the grid group level, or to be the
   * last group. The start position is kept so isPastPosition can measure progress; the result is
   * true only when a later detail section was reached, otherwise the parent position is restored
   * before false is returned.
   */
  public boolean moveToNextDetailSection()
    throws DataEngineException
  {
    CrystalAssert.ASSERT((this.currentPosition.getGroupPosition().getGroupIndex() + 1 >= this.gridKey.getGridGroupLevel()) || (this.currentPosition.isInLastGroup()));
    
    boolean movedToDetail = false;
    
    DataPosition dataPosition = this.currentPosition;
    
    if (log.isDebugEnabled()) {
      log.debug("### Before Changing DataPosition: " + this.currentPosition.toString());
    }
    

    // After each step the end check runs before the detail check, so a detail record that is also
    // an ending position is not reported.
    while ((moveNext(false)) && (!isEndingPosition(dataPosition)))
    {

      if (isPastPosition(dataPosition))
      {
        movedToDetail = true;
        break;
      }
    }
    
    if (movedToDetail)
    {
      if (log.isDebugEnabled()) {
        log.debug("### moveToNextDetailSectionsInGroup DataPosition : " + this.currentPosition.toString());
      }
    }
    else {
      restoreParentPosition();
    }
    return movedToDetail;
  }
  

  /**
   * Captures the parent's position before rewinding it to START, then moves it back there, so the
   * parent reaches the same position again by a fresh forward pass; swapping the first two steps
   * would lose the position.
   */
  protected void restoreParentPosition()
    throws DataEngineException
  {
    DataPosition parentPosition = this.parentProcessor.getCurrentPosition();
    this.parentProcessor.resetToPosition(DataPosition.START);
    this.parentProcessor.moveToPosition(parentPosition);
  }
  

  private boolean isEndingPosition(DataPosition endingPosition)
  {
    boolean foundEnd = false;
    // Ends at end of data only when the grid group level is 0, or at a group end whose index plus
    // one is within the grid level: with grid level 2, a group end at index 1 (2 <= 2) ends the
    // scan while index 2 does not.
    foundEnd = ((this.currentPosition.isAtEnd()) && (this.gridKey.getGridGroupLevel() == 0)) || ((this.currentPosition.isAtGroupEnd()) && (this.currentPosition.getGroupPosition().getGroupIndex() + 1 <= this.gridKey.getGridGroupLevel()));
    

    if (!foundEnd) {
      // Otherwise the scan ends once the group count reaches groupLimit, for example a count of 5
      // with a limit of 5.
      foundEnd = this.currentPosition.getGroupCount() >= this.groupLimit;
    }
    
    if (foundEnd)
    {
      // Every ending position is expected to be at nesting depth 0.
      CrystalAssert.ASSERT(this.currentPosition.getGroupPosition().getNestingDepth() == 0);
      if (log.isDebugEnabled()) {
        log.debug("### Ending DataPosition " + this.currentPosition.toString());
      }
    }
    return foundEnd;
  }
  

  protected boolean isPastPosition(DataPosition dataPosition)
    throws DataEngineException
  {
    // Headers, footers and boundaries never count as past; only detail positions are compared.
    if (!this.currentPosition.isHeader() && !this.currentPosition.isFooter() && !this.currentPosition.isBoundary())
    {
      int groupCount = dataPosition.getGroupCount();
      if (dataPosition.isHeader() || dataPosition.isFooter())
      {
        // A header or footer start counts one group less: a header start with group count 3 gives
        // a threshold of 2, so a detail with count 3 is past, while a detail start with count 3
        // needs count 4.
        groupCount--;
      }
      return this.currentPosition.getGroupCount() > groupCount;
    }
    return false;
  }
  
  private void refetchRecords(int offset)
    throws DataEngineException, LogonFailureException
  {
    // Nothing to do when the response offset is not below the record offset or the data context
    // holds no records.
    if ((offset >= this.recordOffset) || (this.dataContext.isEmpty()))
    {
      return;
    }
    

    DataContext.DataContextPosition dataPosition = this.dataContext.getPosition();
    

    // records are fetched again only when the last and next positions are not adjacent
    if (dataPosition.lastPosition.recordNumber != dataPosition.nextPosition.recordNumber - 1)
    {
      if (log.isDebugEnabled()) {
        logPosition("### Refetching records in dataContext... ");
      }
      

      // Copies the current context position unchanged except that the next position gets record
      // number -1 and is marked not fetched.
      DataContext.DataContextPosition dataContextPosition = new DataContext.DataContextPosition(dataPosition.firstPosition.recordNumber, dataPosition.firstPosition.blockIndex, dataPosition.firstPosition.blockOffset, dataPosition.firstPosition.fetched, dataPosition.firstPosition.atStart, dataPosition.firstPosition.atEnd, dataPosition.lastPosition.recordNumber, dataPosition.lastPosition.blockIndex, dataPosition.lastPosition.blockOffset, dataPosition.lastPosition.fetched, dataPosition.lastPosition.atStart, dataPosition.lastPosition.atEnd, -1, dataPosition.nextPosition.blockIndex, dataPosition.nextPosition.blockOffset, false, dataPosition.nextPosition.atStart, dataPosition.nextPosition.atEnd, dataPosition.groupIndex, dataPosition.groupNumber, dataPosition.pageIndex, dataPosition.status);
      

      // Restores the copied position with the current record offset; the third argument is false
      // on this path because startGridProcessing raises recordOffset above baseRecordOffset just
      // before calling here.
      this.dataContext.restorePosition(dataContextPosition, null, this.recordOffset <= this.baseRecordOffset, this.recordOffset, true);
      

      if (log.isDebugEnabled()) {
        logPosition("### Done refetching records in dataContext... ");
      }
    }
  }
  

  private void logPosition(String msg)
  {
    if (log.isDebugEnabled())
    {
      DataContext.DataContextPosition pos = this.dataContext.getPosition();
      
      // Prints first, last and next record numbers separated by colons, printing -2 when there is
      // no first position.
      log.debug(msg + (pos.firstPosition == null ? -2 : pos.firstPosition.recordNumber) + " : " + pos.lastPosition.recordNumber + " : " + pos.nextPosition.recordNumber);
    }
  }
}
