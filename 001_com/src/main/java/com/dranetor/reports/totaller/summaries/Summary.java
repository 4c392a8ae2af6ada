package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.Subtotaller;
import com.dranetor.reports.totaller.totaller90.TotallerUtilities;

/**
 * Base class of the summaries computed by the totaller. It keeps the summary information
 * and the state of the summary.
 */
public abstract class Summary implements Comparable {
  /**
   * There are three basic states of a summary:
   * 1.NOT_READY
   * Summary is not ready yet.
   * 2.READY_MERGEABLE
   * Summary is ready and can still be merged.
   * 3.READY_NOT_MERGEABLE
   * Summary is already completed so cannot be merged any longer.
   *
   * The transitions are:
   * (1)     NOT_READY--->READY_MERGEABLE
   * This transition is caused by calling setReady();
   * (2)     READY_MERGEABLE-->READY_NOT_MERGEABLE
   * This transition is caused by calling complete()
   * (3)     any state-->READY_MERGEABLE
   * This transition is caused by calling markReady()
   * (4)     any state-->NOT_READY
   * This transition is caused by calling reset()
   */
  public static class SummaryState {
    /**
     * The three states are shared singletons and are compared by identity everywhere; the private
     * constructor keeps any other instance from existing.
     */
    public static final int NOT_READY_CODE = 0;
    public static final int READY_MERGEABLE_CODE = 1;
    public static final int READY_NOT_MERGEABLE_CODE = 2;
    public static final SummaryState NOT_READY = new SummaryState(NOT_READY_CODE);
    public static final SummaryState READY_MERGEABLE = new SummaryState(READY_MERGEABLE_CODE);
    public static final SummaryState READY_NOT_MERGEABLE = new SummaryState(READY_NOT_MERGEABLE_CODE);

    private final int code;

    private SummaryState(final int code) {
      super();
      this.code = code;
    }

    public boolean isReady() {
      // True for both READY_MERGEABLE and READY_NOT_MERGEABLE.
      return this != NOT_READY;
    }

    @Override
    public String toString() {
      switch (code) {
        case (NOT_READY_CODE):
          return "NotReady";
        case (READY_MERGEABLE_CODE):
          return "ReadyAndMergeable";
        case (READY_NOT_MERGEABLE_CODE):
          return "ReadyButNotMergeable";
        default:
          // Unreachable while only the three codes above are passed to the private constructor.
          throw new IllegalStateException("Programming error, the state is illegal!");
      }
    }

  }

  /**
   * Per-summary bookkeeping of dependency counts, which decides when a summary may be marked
   * ready.
   */
  abstract static class SummaryStrategy {
    abstract Subtotaller getSubtotaller();
    abstract void setSubtotaller(Subtotaller subtotaller);
    abstract void setFetchDependantCount(int fetchMethodDependantInstanceCount) throws TotallerException;
    abstract void onDependeeMerged() throws TotallerException;

    abstract boolean isMergeable() throws TotallerException;
    abstract void setDependeeCount(int dependeeCount) throws TotallerException;
    abstract void onPushDependeeReady() throws TotallerException;

    abstract void onFetchDependeeReady() throws TotallerException;

    abstract boolean isReady();

    abstract void reset();
  };

  /**
   * Used when a summary tracks no dependencies. It keeps no state, so one shared instance serves
   * every such summary. Calls that count dependencies throw, because such a summary should never
   * receive them.
   */
  static class NoOpStrategy extends SummaryStrategy {
    private NoOpStrategy() {
    }

    private static NoOpStrategy INSTANCE = new NoOpStrategy();

    @Override
    Subtotaller getSubtotaller() {
      return null;
    }

    @Override
    void setSubtotaller(Subtotaller subtotaller) {
      //do nothing, the subtotaller for a no-op strategy is always null.
    }

    @Override
    void setFetchDependantCount(int fetchMethodDependantInstanceCount) throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported!");
    }

    @Override
    void onDependeeMerged() throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported!");
    }

    @Override
    boolean isMergeable() throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported!");
    }

    @Override
    void setDependeeCount(int dependeeCount) throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported!");
    }

    @Override
    void onPushDependeeReady() throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported!");
    }

    @Override
    void onFetchDependeeReady() throws TotallerException {
      throw new IllegalStateException("Programming error, this function is not supported!");
    }

    @Override
    boolean isReady() {
      // Always true, so setReady() never rejects a summary that uses this strategy.
      return true;
    }

    @Override
    void reset() {
      //do nothing, reset is not supported for this operation
    }
  };

  static class DependencyStrategy extends SummaryStrategy {
    /**
     * Real counts must be positive, so -1 marks a count that has not been given yet.
     */
    static final int UNSET_COUNT = -1;
    private final Summary summary;

    DependencyStrategy(Summary summary) {
      super();
      this.summary = summary;
    }

    private Subtotaller subtotaller = null;

    @Override
    Subtotaller getSubtotaller() {
      return subtotaller;
    }

    @Override
    void setSubtotaller(Subtotaller subtotaller) {
      // Only a non-null subtotaller counts as set; passing null leaves the strategy able to accept
      // a later value.
      if (this.subtotaller != null) {
        throw new IllegalArgumentException("Programming error, subtotaller can only be set once!");
      }
      this.subtotaller = subtotaller;
    }

    /* Strategy for fetch method */

    int fetchDependantCount = UNSET_COUNT;
    int fetchCount = 0;

    @Override
    void setFetchDependantCount(int fetchMethodDependantInstanceCount) throws TotallerException {
      if (fetchMethodDependantInstanceCount <= 0) {
        throw new IllegalArgumentException("Programming error, fetchMethodDependantInstanceCount must be a positive number");
      }
      if (fetchDependantCount != UNSET_COUNT) {
        throw new IllegalArgumentException("Programming error, this function should only be called once for a summary");
      }
      fetchDependantCount = fetchMethodDependantInstanceCount;
      if (fetchDependantCount == fetchCount) {
        // reaching the count triggers no action
      }
    }

    @Override
    void onDependeeMerged() throws TotallerException {
      ++fetchCount;
      if (fetchCount == fetchDependantCount) {
        // reaching the count triggers no action
      }
    }

    /* Strategy for Push method */

    int dependeeCount = UNSET_COUNT;
    int pushCount = 0;

    @Override
    boolean isMergeable() throws TotallerException {
      if (!summary.getInfo().getCalculationMethod().isPush()) {
        throw new IllegalStateException("Programming error, this function should only be used for push-method summary");
      }
      // True once the dependee count has been given, even if fewer dependees than that have
      // reported so far.
      return (dependeeCount != UNSET_COUNT);
    }

    @Override
    void setDependeeCount(int dependeeCount) throws TotallerException {
      if (dependeeCount <= 0) {
        throw new IllegalArgumentException("Programming error, dependeeCount must be a positive number");
      }
      if (!summary.getInfo().getCalculationMethod().isPush()) {
        throw new IllegalStateException("Programming error, this function should only be used for push-method summary");
      }
      if (this.dependeeCount != UNSET_COUNT) {
        throw new IllegalStateException("Programming error, this function should onlu be called once for a summary");
      }
      this.dependeeCount = dependeeCount;
      // Dependees may report before the count is known. While the count is -1, no positive
      // pushCount can match it. Example: two onPushDependeeReady() calls, then
      // setDependeeCount(2), makes the summary ready here.
      if (pushCount == this.dependeeCount) {
        summary.setReady();
      }
    }

    @Override
    void onPushDependeeReady() throws TotallerException {
      if (!summary.getInfo().getCalculationMethod().isPush()) {
        throw new IllegalStateException("Programming error, this function should only be used for push-method summary");
      }
      ++pushCount;
      // The equality test fires setReady() once, at the call that reaches the count. Further calls
      // go past it and fire nothing.
      if (pushCount == dependeeCount) {
        summary.setReady();
      }
    }

    int fetchReceived = 0;

    @Override
    void onFetchDependeeReady() throws TotallerException {
      SummaryInfo info = summary.getInfo();
      if (!info.getCalculationMethod().isFetch()) {
        throw new IllegalStateException("Programming error, this function should only be used for fetch-method summary");
      }
      ++fetchReceived;
      // The fetch target comes from the SummaryInfo dependency list, not from a count set on this
      // strategy.
      if (fetchReceived == info.getDependeeCount()) {
        summary.finishFetch();
      }
    }

    @Override
    boolean isReady() {
      final SummaryInfo info = summary.getInfo();
      if (summary.getInfo().getCalculationMethod().isFetch()) {
        // A fetch summary is ready when every dependee in its SummaryInfo has reported. A push
        // summary is ready when the pushes match the given count, and any other method is always
        // ready.
        return fetchReceived == info.getDependeeCount();
      }
      else if (summary.getInfo().getCalculationMethod().isPush()) {
        return pushCount == dependeeCount;
      }
      return true;
    }

    @Override
    void reset() {
      // Only the counters are cleared. The subtotaller stays, so setSubtotaller() still cannot be
      // called again after a reset.
      fetchDependantCount = UNSET_COUNT;
      fetchCount = 0;
      dependeeCount = UNSET_COUNT;
      pushCount = 0;
      fetchReceived = 0;
    }
  }

  private SummaryState state;
  private final SummaryStrategy strategy;

  protected Summary(final SummaryInfo info) {
    super();
    state = SummaryState.NOT_READY;
    this.summaryInfo = info;

    // A summary without info, or a detail summary that nothing depends on, needs no dependency
    // tracking. A detail summary that has dependants still gets a DependencyStrategy.
    if (info == null) {
      strategy = NoOpStrategy.INSTANCE;
    }
    else if ((info.getCalculationMethod() == SummaryInfo.SummaryCalculationMethod.DETAIL_METHOD) && (info.getDependantCount() == 0)) {
      // A detail summary with no dependants must have no dependees either.
      if (info.getDependeeCount() != 0) {
        throw new IllegalStateException("Programming error, this summary should have no dependee!");
      }
      strategy = NoOpStrategy.INSTANCE;
    }
    else {
      strategy = new DependencyStrategy(this);
    }

  }

  /**
   * Hook run by create() after the constructor has finished. The default does nothing.
   */
  void initialize() {
  }

  protected final SummaryInfo summaryInfo;

  public SummaryInfo getInfo() {
    return summaryInfo;
  }

  public SummaryState getState() {
    return state;
  }

  Subtotaller getSubtotaller() {
    return strategy.getSubtotaller();
  }

  /**
   * Sets the subtotaller. This function can be called only once for a summary.
   * @param subtotaller this summary's parent subtotaller
   */
  void setSubtotaller(Subtotaller subtotaller) {
    strategy.setSubtotaller(subtotaller);
  }

  /* Fetch method */

  void setFetchDependantCount(int fetchMethodDependantInstanceCount) throws TotallerException {
    strategy.setFetchDependantCount(fetchMethodDependantInstanceCount);
  }

  void onDependeeMerged() throws TotallerException {
    strategy.onDependeeMerged();
  }

  void onFetchDependeeReady() throws TotallerException {
    // This completes the summary directly. The strategy's fetch counting is reached through
    // onFetchDependee() instead.
    completeIfNeeded();
  }

  /* Push method */

  boolean isReady() throws TotallerException {
    return strategy.isMergeable();
  }

  void setDependeeCount(int dependeeCount) throws TotallerException {
    strategy.setDependeeCount(dependeeCount);
  }

  void onPushDependeeReady() throws TotallerException {
    strategy.onPushDependeeReady();
  }

  void onFetchDependee() throws TotallerException {
    strategy.onFetchDependeeReady();
  }

  UninstantiableHolder parentSet = null;

  void setParentSet(UninstantiableHolder parentSet) {
    this.parentSet = parentSet;
  }

  UninstantiableHolder getParentSet() {
    return parentSet;
  }

  /**
   * Sub-class overrides this to perform the summary computation.
   */
  protected void computeValue() throws TotallerException {
    throw new UnsupportedOperationException("Programming error, this implementation should never be called!");
  }

  /**
   * Brings a simple summary up to date at once, while the subtotal tree is recalculated: a fetch
   * summary computes its value from its dependee; a push summary already holds what was pushed
   * into it.
   */
  public void compute() throws TotallerException {
    if (summaryInfo.getCalculationMethod().isFetch()) {
      computeValue();
    }
  }

  /**
   * Runs when the last fetch dependee has reported. computeValue() comes before setReady(), so the
   * value exists before the summary manager hears the summary is ready.
   */
  final void finishFetch() throws TotallerException {
    if (!summaryInfo.getCalculationMethod().isFetch()) {
      throw new IllegalStateException("Programming error, this function should only be called for fetch method summaries!");
    }
    if (!strategy.isReady()) {
      throw new IllegalStateException("Programming error, internal state indicates the summary is not ready!");
    }
    computeValue();
    setReady();
  }

  public final Summary summarize(SummaryInfo info, CrystalValue value, CrystalValue contextValue) throws TotallerException {
    // A new summary can only be derived from one that has not been made ready yet.
    if (getState() != SummaryState.NOT_READY) {
      throw new IllegalStateException("Programming error, incorrect summary state!");
    }
    return createSummary(info, value, contextValue);
  }

  /**
   * Sub-class overrides this to perform the summary computation.
   */
  protected abstract Summary createSummary(SummaryInfo info, CrystalValue value, CrystalValue contextValue) throws TotallerException;


  public final Summary summarizeFetch(SummaryInfo info, Summary fetchDependant) {
    if (!info.getCalculationMethod().isFetch()) {
      throw new IllegalStateException("Programming error, this function should only be called for fetch method summaries!");
    }
    return createFetchSummary(info, fetchDependant);
  }

  /**
   * Sub-class overrides this to perform the summary computation based on another Summary.
   * @param info           The summary info for the summary object that is to be created
   * @param fetchDependant The Summary that this Summary should be based on.
   * @return The new summary containing the summarized value.
   */
  protected Summary createFetchSummary(SummaryInfo info, Summary fetchDependant) {
    throw new UnsupportedOperationException("Programming error, this implementation should never be called!");
  }

  public final Summary mergeWith(Summary another) throws TotallerException {
    // A completed summary on either side cannot take part in a merge.
    if (state == SummaryState.READY_NOT_MERGEABLE ||
         another.getState() == SummaryState.READY_NOT_MERGEABLE) {
      throw new IllegalStateException("Programming error, incorrect summary state!");
    }
    return createMerged(another);
  }

  protected abstract Summary createMerged(Summary another) throws TotallerException;

  /* Merge method */

  /**
   * Merges the given summary into this summary, which is expected not to be ready yet.
   * @param formattedObjSum the summary to merge with.
   * @return the merged summary
   */
  public Summary mergeInitial(Summary formattedObjSum) throws TotallerException {
    // Checked only when Java assertions are enabled. mergeWith() still rejects completed summaries
    // either way.
    assert(this.state == SummaryState.NOT_READY);
    return mergeWith(formattedObjSum);
  }

  /**
   * Returns the resulting value
   */
  public abstract CrystalValue getValue();

  void setReady() throws TotallerException {
    if (!strategy.isReady()) {
      throw new IllegalStateException("Programming error, internal state indicates the summary cannot be set to ready!");
    }
    // Push and fetch summaries report readiness to the summary manager, which requires the
    // subtotaller to have been set. No-op summaries instead try to complete right away.
    if (strategy instanceof DependencyStrategy) {
      state = SummaryState.READY_MERGEABLE;
      final SummaryManager manager = strategy.getSubtotaller().getSummaryManager();
      if (manager != null) {
        manager.onSummaryReady(this);
      }
    }
    else {
      state = SummaryState.READY_MERGEABLE;
      completeIfNeeded();
    }
  }

  /**
   * Marks this summary as ready and mergeable.
   */
  public void markReady() throws TotallerException {
    // Skips the strategy checks and may move a completed summary back to mergeable.
    state = SummaryState.READY_MERGEABLE;
  }

  protected void onComplete() throws TotallerException {
    //do nothing! Sub-class can override this to perform the final task for the complete action.
  }

  /**
   * The purpose of this function is to ensure the onComplete() method is called once, and that the
   * state is properly set to READY_NOT_MERGEABLE.
   * If summary is NOT_READY, it triggers setReady(). A nested summary is then completed.
   */
  private final void completeIfNeeded() throws TotallerException {
    // Returning early for a completed summary keeps onComplete() from running twice.
    if (state == SummaryState.READY_NOT_MERGEABLE) {
      return;
    }
    if (state == SummaryState.NOT_READY) {
      setReady();
    }
    if (state != SummaryState.READY_MERGEABLE) {
      throw new IllegalStateException("Programming error, incorrect summary state!");
    }
    // The state changes before onComplete() runs, so any re-entrant call returns early.
    if (summaryInfo.isNested()) {//Only perform complete for nested summary.
      state = SummaryState.READY_NOT_MERGEABLE;
      onComplete();
    }
  }

  /**
   * Indicates that this summary is not going to be updated any more. This function may be
   * called twice, but invokes onComplete() only one time.
   */
  public final void complete() throws TotallerException {
    if (state == SummaryState.READY_NOT_MERGEABLE) {
      return;
    }
    if (state != SummaryState.READY_MERGEABLE) {
      throw new IllegalStateException("Programming error, incorrect summary state!");
    }
    // Set before onComplete(), so a repeated or re-entrant complete() returns at the first check.
    state = SummaryState.READY_NOT_MERGEABLE;
    onComplete();
  }

  /**
   * Resets the summary
   *
   * @return the new summary
   */
  public final Summary reset() {
    // Clears this instance and its strategy, then returns what createReset() produces, which may
    // be a different object. The shared no-op strategy ignores the reset.
    state = SummaryState.NOT_READY;
    strategy.reset();
    return createReset();
  }

  protected abstract Summary createReset();

  public abstract int compareTo(Object o);

  @Override
  public String toString() {
    // Depends on subclasses implementing getValue() without side effects on state.
    final CrystalValue value = getValue();
    return "Value: " + value + ", State: " + state;
  }

  /*
   *  Static methods used to create the different types of summaries
   */
  public static Summary forSummary(Summary summary, boolean doCreateBuffered) {
    // These are shared constant summaries and are returned as they are rather than rebuilt.
    if ((summary instanceof ConstantSummary) || (summary instanceof ZeroSummary)) {
      return summary;
    }
    return Summary.create(summary.getInfo(), doCreateBuffered);
  }

  public static Summary create(SummaryInfo info, boolean doCreateBuffered) {
    final Summary summary = Summary.createByOperation(info, doCreateBuffered);
    summary.initialize();
    return summary;
  }

  private static Summary createByOperation(SummaryInfo info, boolean doCreateBuffered) {
    // With this flag set, the operation is ignored and one of the two constant summaries is
    // returned.
    if (doCreateBuffered) {
      return Summary.createConstant(info);
    }
    else {
      final SummaryOperation op = info.getOperation();
      // A percentage summary divides its two dependees (the part by the whole), whatever its
      // operation.
      if (info.isBuffered()) {
        return new PercentageSummary(info);
      }
      else {
        // Each operation code is computed by the summary class of its name; the sorted-value
        // operations (nth largest/smallest, mode, nth most frequent) share SingleValueSummary,
        // which computes them from the sorted values it fetches.
        Summary summary = null;
        switch (op.getCode()) {
          case (0):
            summary = new SumSummary(info);
            break;
          case (1):
            summary = new AverageSummary(info);
            break;
          case (2):
          case (7):
            summary = new VarianceSummary(info);
            break;
          case (3):
          case (8):
            summary = new StandardDeviationSummary(info);
            break;
          case (4):
          case (5):
            summary = new MinMaxSummary(info);
            break;
          case (6):
            summary = new CountSummary(info);
            break;
          case (9):
            summary = new DistinctCountSummary(info);
            break;
          case (10):
            summary = new CorrelationSummary(info);
            break;
          case (11):
            summary = new CovarianceSummary(info);
            break;
          case (12):
            summary = new WeightedAverageSummary(info);
            break;
          case (13):
            summary = new MedianSummary(info);
            break;
          case (14):
            summary = new PercentileSummary(info);
            break;
          case (15):
          case (16):
          case (17):
          case (18):
            summary = new SingleValueSummary(info);
            break;
          case (20):
            throw new IllegalStateException(" Programming error, the summary operation is upsupported!");
          case (21):
            summary = new SortedValuesSummary(info);
            break;
          case (22):
            summary = new RunningSumSummary(info);
            break;
          case (23):
            summary = new CountSummary(info);
            break;
          default:
            throw new IllegalStateException(" Programming error, the summary operation is upsupported!");
        }
        return summary;
      }
    }
  }


  public static Summary createConstant(SummaryInfo info) {
    // Count and distinct count start at zero, as after a reset; every other operation starts with no result.
    return info.isRunningOperation() ? ConstantSummary.ZERO_RESULT : ConstantSummary.NULL_RESULT;
  }

  public static Summary createDefault(SummaryInfo info) {
    return (info.getField().getBaseValueType().value() == 7) ? ZeroSummary.CURRENCY_ZERO : ZeroSummary.NUMBER_ZERO;
  }



  static Summary findDependee(Summary summary, int relativeIndex) throws TotallerException {
    final SummaryInfo summaryInfo = summary.getInfo();
    final int level = summaryInfo.getLevel();
    final Subtotaller currentSubtotaller = summary.getSubtotaller();
    final SummaryManager manager = currentSubtotaller.getSummaryManager();
    final SummaryDependency summaryDependency = summaryInfo.getDependee(relativeIndex);
    final SummaryInfo dependeeInfo = summaryDependency.dependee;
    final int dependeeLevel = dependeeInfo.getLevel();
    // The dependee must sit at the same level or at a lower level number. The level difference is
    // the number of steps up the subtotaller tree. Example: level 3 with a dependee at level 1 is
    // looked up two ancestors above.
    if (dependeeLevel > level) {
      throw new IllegalStateException("Programming error, dependee must be at upper level!");
    }
    final Subtotaller dependeeSubtotaller = TotallerUtilities.getAncestorAtLevel(currentSubtotaller, level - dependeeLevel);
    return manager.getSummaryForField(dependeeSubtotaller, dependeeInfo.getField());
  }
};
