/*
 * Records, for one state id, which of fifteen parts of a processing context changed, kept as flags
 * that cannot change after construction. Each flag can be read under two names: a general one, and
 * an alias naming the report part it stands for. Callers must therefore pass constructor arguments
 * in the order those aliases expect. hasAnyChange and hasPrimaryChange each reduce a subset of the
 * flags to one answer.
 */
package com.torvevia.reports.dpom.processingplan.changes;

public final class ContextStateChange
{
  private final boolean created;
  private final boolean modified;
  private final boolean deleted;
  private final boolean suspended;
  private final boolean resumed;
  private final boolean started;  
  private final boolean stopped; 
  private final boolean paused;
  private final boolean reset;
  private final boolean cleared;
  private final boolean flushed;
  private final boolean closed;
  private final boolean loaded;
  private final boolean unloaded;
  private final boolean finished;

  /**
   * BDPStateChange.getContextChange finds a record by comparing this id to the context id it is
   * given.
   */
  private final int stateId;

  /**
   * Creates a change record for a single stateId with every change flag set to the given value.
   */
  public ContextStateChange(int stateId, boolean allChanges)
  {
    // For example, new ContextStateChange(4, true) sets all fifteen flags, so hasAnyChange and
    // hasPrimaryChange both return true; passing false makes both return false.
    this(stateId, allChanges, allChanges, allChanges, allChanges, allChanges, allChanges, allChanges, allChanges, allChanges,
        allChanges, allChanges, allChanges, allChanges, allChanges, allChanges);
  }

  /**
   * Initializes the change record.
   */
  public ContextStateChange(int stateId, boolean created, boolean modified, boolean deleted, 
      boolean suspended, boolean resumed, boolean started, boolean stopped,
       boolean paused, boolean reset, 
       boolean cleared, boolean flushed, 
       boolean closed, boolean loaded,
       boolean unloaded, boolean finished)
  {    
    this.stateId = stateId;
    this.created = created;
    this.modified = modified;
    this.deleted = deleted;
    this.suspended = suspended;
    this.resumed = resumed;
    this.started = started;
    this.stopped = stopped;
    this.paused = paused;
    this.reset = reset;
    this.cleared = cleared;
    this.flushed = flushed;
    this.closed = closed;
    this.loaded = loaded;
    this.unloaded = unloaded;
    this.finished = finished;
  }

  public int getStateId()
  {
    return stateId;
  }

  /**
   * Copies the id and every flag; a null argument throws NullPointerException at the first field
   * read.
   */
  public ContextStateChange(ContextStateChange copy)
  {
    this.stateId = copy.stateId;
    this.created = copy.created;
    this.modified = copy.modified;
    this.deleted = copy.deleted;
    this.suspended = copy.suspended;
    this.resumed = copy.resumed;
    this.started = copy.started;
    this.stopped = copy.stopped;
    this.paused = copy.paused;
    this.reset = copy.reset;
    this.cleared = copy.cleared;
    this.flushed = copy.flushed;
    this.closed = copy.closed;
    this.loaded = copy.loaded;
    this.unloaded = copy.unloaded;
    this.finished = copy.finished;
  }

  /**
   * Checks thirteen flags; stopped and paused, read as grouping refilter and grouping refresh
   * required, do not count, so a change with only those two set returns false.
   */
  public boolean hasAnyChange()
  {
    return created || modified || deleted || suspended || resumed 
    	|| loaded || started || reset || cleared || flushed 
    	|| closed || unloaded || finished; 
	}

  /**
   * Under the alias names this is true when summaries, grouping, group sorting, group name
   * formula, top N, record selection, saved data selection or view time record selection changed;
   * changes only to formulas, sorting, constant values, select distinct, or grouping refilter or
   * refresh do not count.
   */
  public boolean hasPrimaryChange()
  {
    return isDeleted() || isStarted() || isFlushed() || 
		isClosed() || isCleared() || isSuspended() || 
		isResumed() || isLoaded();
  }

  public boolean isCreated()
  {
    return created;
  }

  public boolean isModified()
  {
    return modified;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  public boolean isResumed()
  {
    return resumed;
  }

  public boolean isSuspended()
  {
    return suspended;
  }

  public boolean isStarted()
  {
    return started;
  }

  public boolean isStopped()
  {
    return stopped;
  }

  public boolean isPaused()
  {
    return paused;
  }

  public boolean isReset()
  {
    return reset;
  }

  public boolean isCleared()
  {
    return cleared;
  }

  public boolean isFlushed()
  {
    return flushed;
  }

  public boolean isClosed()
  {
    return closed;
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  public boolean isUnloaded()
  {
    return unloaded;
  }

  public boolean isFinished()
  {
    return finished;
  }

  // The flags under the names of what ContextStateChangeDetector computes in each constructor place
  // (constant and recurring formulas, summaries, record selection, saved data selection, grouping,
  // its refilter and refresh, sorting, top N, group sort, group name formula, view time record
  // selection, constant values, select distinct); its own variable names do not always say so.

  public boolean isSavedDataSelectionChanged()
  {
    return resumed;
  }

  public boolean isSummaryFieldsChanged()
  {
    return deleted;
  }

  public boolean isGroupingChanged()
  {
    return started;
  }

  public boolean isRecordSelectionChanged()
  {
    return suspended;
  }

  public boolean isGroupingRefilterRequired()
  {
    return stopped;
  }

  public boolean isGroupingRefreshRequired()
  {
    return paused;
  }

  public boolean isSortingChanged()
  {
    return reset;
  }

  public boolean isTopNChanged()
  {
    return cleared;
  }

  public boolean isViewTimeRecordSelectionChanged()
  {
    return loaded;
  }

  public boolean isGroupSortingChanged()
  {
    return flushed;
  }

  public boolean isGroupNameFormulaChanged()
  {
    return closed;
  }

  public boolean isConstantFormulaFieldsChanged()
  {
    return created;
  }

  public boolean isRecurringFormulaFieldsChanged()
  {
    return modified;
  }

  public boolean isConstantValueFieldsChanged()
  {
    return unloaded;
  }

  public boolean isSelectDistinctChanged()
  {
    return finished;
  }
}
