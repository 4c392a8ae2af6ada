/*
 * Describes one summary for the totaller. It takes the operation, option, source field and
 * summarized field from an advanced summary field, and holds the group level and the nested and
 * sorted flags fixed at creation. It also keeps the calculation method and the dependency links to
 * other summaries. Instances come only from the two static factories, which build the object and
 * then copy the field data in initialize. The calculation method and the links are set afterwards
 * through setters. A Summary built from this info reads both once in its constructor to pick its
 * strategy, so they have to be in place before then.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValueComparator;

import java.util.ArrayList;
import java.util.Comparator;

public class SummaryInfo {

  /**
   * Compares by reference, not by equals: the two source fields, summarized fields and operations
   * must be the same objects, and the buffered and hierarchical flags must match. Both infos need
   * a field, since both flags read it.
   */
  public static boolean isSameSummary(SummaryInfo left, SummaryInfo right) {
    return ((left.sourceField == right.sourceField) && (left.summarizedField == right.summarizedField) && (left.operation == right.operation) &&
        (left.isBuffered() == right.isBuffered()) && (left.isHierarchical() == right.isHierarchical()));
  }

  /**
   * Typesafe set of the ways a summary is calculated; the predicates compare against the shared
   * constants by identity, so only these instances may be used.
   */
  public static final class SummaryCalculationMethod {
    public static final int UNINITIALIZED = -1;
    public static final int DETAIL = 0;
    public static final int SIMPLE_PUSH = 1;
    public static final int COMPLEX_PUSH = 2;
    public static final int SIMPLE_FETCH = 3;
    public static final int COMPLEX_FETCH = 4;
    /**
     * OTHER_A and OTHER_B have no name of their own in toString and both print as "Others".
     */
    public static final int OTHER_A = 10;
    public static final int OTHER_B = 11;

    public static final SummaryCalculationMethod UNINITIALIZED_METHOD = new SummaryCalculationMethod(UNINITIALIZED);
    public static final SummaryCalculationMethod DETAIL_METHOD = new SummaryCalculationMethod(DETAIL);
    public static final SummaryCalculationMethod SIMPLE_PUSH_METHOD = new SummaryCalculationMethod(SIMPLE_PUSH);
    public static final SummaryCalculationMethod COMPLEX_PUSH_METHOD = new SummaryCalculationMethod(COMPLEX_PUSH);
    public static final SummaryCalculationMethod SIMPLE_FETCH_METHOD = new SummaryCalculationMethod(SIMPLE_FETCH);
    public static final SummaryCalculationMethod COMPLEX_FETCH_METHOD = new SummaryCalculationMethod(COMPLEX_FETCH);
    public static final SummaryCalculationMethod OTHER_METHOD_A = new SummaryCalculationMethod(OTHER_A);
    public static final SummaryCalculationMethod OTHER_METHOD_B = new SummaryCalculationMethod(OTHER_B);

    private final int code;

    private SummaryCalculationMethod(final int code) {
      this.code = code;
    }

    public boolean isPush() {
      return this == SIMPLE_PUSH_METHOD || this == COMPLEX_PUSH_METHOD;
    }

    public boolean isFetch() {
      return this == SIMPLE_FETCH_METHOD || this == COMPLEX_FETCH_METHOD;
    }

    public boolean isSimple() {
      return this == SIMPLE_PUSH_METHOD || this == SIMPLE_FETCH_METHOD;
    }

    /**
     * Counts a simple push summary as detail as well as the plain detail method; complex push and
     * both fetch methods are not detail.
     */
    public boolean isDetail() {
      return this == DETAIL_METHOD || this == SIMPLE_PUSH_METHOD;
    }

    @Override
    public String toString() {
      switch (code) {
        case (UNINITIALIZED):
          return "Uninitialized";
        case (DETAIL):
          return "Detail";
        case (SIMPLE_PUSH):
          return "SimplePush";
        case (COMPLEX_PUSH):
          return "ComplexPush";
        case (SIMPLE_FETCH):
          return "SimpleFetch";
        case (COMPLEX_FETCH):
          return "ComplexFetch";
        default:
          return "Others";
      }
    }
  }

  /**
   * Inner class, so each list is bound to its SummaryInfo and checks every added link against it.
   * Both lists are created lazily, and their counts report zero until the first add; the index
   * getters assume the list exists, so call them only with an index below the matching count.
   */
  class DependencyList {
    private SummaryCalculationMethod method = SummaryCalculationMethod.UNINITIALIZED_METHOD;

    private ArrayList<SummaryDependency> dependants = null;

    /**
     * Takes only links whose dependent side is this summary; a link whose dependee side is this
     * summary must go through addDependee instead, or this throws.
     */
    void addDependant(SummaryDependency dependant) {
      if (dependant.dependent != SummaryInfo.this) {
        throw new IllegalStateException("Programming error, this object must be the dependant!");
      }
      if (dependants == null) {
        dependants = new ArrayList<SummaryDependency>();
      }
      dependants.add(dependant);
    }

    int getDependantCount() {
      return dependants != null ? dependants.size() : 0;
    }

    SummaryDependency getDependant(int index) {
      return dependants.get(index);
    }

    private ArrayList<SummaryDependency> dependees = null;

    /**
     * Mirror of addDependant: the link's dependee side must be this summary, otherwise it throws.
     */
    void addDependee(SummaryDependency dependee) {
      if (dependee.dependee != SummaryInfo.this) {
        throw new IllegalStateException("Programming error, this object must be the dependee!");
      }
      if (dependees == null) {
        dependees = new ArrayList<SummaryDependency>();
      }
      dependees.add(dependee);
    }

    int getDependeeCount() {
      return dependees != null ? dependees.size() : 0;
    }

    SummaryDependency getDependee(int index) {
      return dependees.get(index);
    }

  };

  private SummaryOperation operation;
  private IAdvancedSummaryField field;
  private IField sourceField; //the source field for the summary
  private IField summarizedField;//the field being summarized
  private int option;
  private Comparator comparator = null;
  private CrystalValueComparator crystalComparator = null;
  private boolean numeric;
  final boolean sorted;
  /**
   * Also carries the calculation method, which stays UNINITIALIZED_METHOD until
   * setCalculationMethod is called.
   */
  private DependencyList dependencies = new DependencyList();
  final int level;
  final boolean nested;

  // The dependencies in which this summary is the dependant lead to its dependees.
  public int getDependeeCount() {
    return dependencies.getDependantCount();
  }

  public SummaryDependency getDependee(int index) {
    return dependencies.getDependant(index);
  }

  public void addDependant(SummaryDependency dependant) {
    dependencies.addDependant(dependant);
  }

  // The dependencies in which this summary is the dependee lead to its dependants.
  public int getDependantCount() {
    return dependencies.getDependeeCount();
  }

  public SummaryDependency getDependant(int index) {
    return dependencies.getDependee(index);
  }

  public void addDependee(SummaryDependency dependee) {
    dependencies.addDependee(dependee);
  }

  public int getLevel() {
    return level;
  }

  public boolean isNested() {
    return nested;
  }

  /**
   * Builds an unsorted info; createWithFlags does the same but lets the caller set the sorted
   * flag.
   */
  public static SummaryInfo create(IAdvancedSummaryField field, Comparator comparator, int level, boolean nested) {
    CrystalAssert.ASSERT(field != null);
    final SummaryInfo instance = new SummaryInfo(level, false, nested);
    instance.initialize(field, comparator);
    return instance;
  }

  public static SummaryInfo createWithFlags(IAdvancedSummaryField field, boolean sorted, Comparator comparator, int level, boolean nested) {
    CrystalAssert.ASSERT(field != null);
    final SummaryInfo instance = new SummaryInfo(level, sorted, nested);
    instance.initialize(field, comparator);
    return instance;
  }

  private SummaryInfo(int level, boolean sorted, boolean nested) {
    super();
    this.level = level;
    this.sorted = sorted;
    this.nested = nested;
  }

  /**
   * Reads operation, option and both fields from the advanced field once, at creation, rather than
   * on each call. Numeric stays false when the field has no source field.
   */
  private void initialize(IAdvancedSummaryField field, Comparator comparator) {
    this.comparator = comparator;
    if (field != null) {
      this.setField(field);
      summarizedField = field.getSummarizedField();
      sourceField = field.getSourceField();
      operation = field.getOperation();
      option = field.getOperationParameter();
    }
    if (sourceField != null) {
      numeric = sourceField.getBaseValueType().isNumeric();
    }
  }

  void setField(IAdvancedSummaryField field) {
    this.field = field;
  }

  public IAdvancedSummaryField getField() {

    return field;
  }

  public IField getSourceField() {
    return sourceField;
  }

  /**
   * True unless the summary has no operation (such summaries are neither computed nor queued).
   */
  public boolean isActive() {
    return operation != SummaryOperation.NO_OPERATION;
  }

  public SummaryOperation getOperation() {
    return operation;
  }

  public IField getSummarizedField() {
    return summarizedField;
  }

  public int getOption() {
    return option;
  }

  public Comparator getComparator() {
    return comparator;
  }

  /**
   * Wraps the stored comparator on the first call and returns that same wrapper on later calls.
   */
  public CrystalValueComparator getCrystalComparator() {
    if (crystalComparator == null) {
      crystalComparator = new CrystalValueComparator(comparator);
    }
    return crystalComparator;
  }

  public boolean isNumeric() {
    return numeric;
  }

  public SummaryCalculationMethod getCalculationMethod() {
    return dependencies.method;
  }

  public void setCalculationMethod(SummaryCalculationMethod method) {
    this.dependencies.method = method;
  }

  /**
   * Reads the field on each call; true only when the field has a hierarchical summary type that
   * spans the hierarchy.
   */
  public boolean isHierarchical() {
    final HierarchicalSummaryType assoc = field.getHierarchicalSummaryType();
    return (assoc != null && assoc.isAcrossHierarchy());
  }

  public boolean isBuffered() {
    final IAdvancedSummaryField f = this.getField();
    assert (f != null);
    return f.isBuffered();
  }

  /**
   * True only for median, percentile and mode, whose results rest on the ordering of the
   * summarized values.
   */
  boolean isOrderDependent() {
    if (operation == SummaryOperation.MEDIAN ||
        operation == SummaryOperation.PERCENTILE ||
        operation == SummaryOperation.MODE) {
      return true;
    }
    return false;
  }

  /**
   * @return Returns the sorted.
   */
  public boolean isSorted() {
    return sorted;
  }

  /**
   * True where a numeric zero leaves the result as it is (sums), so a zero summary placeholder may
   * stay in place of a real summary for it.
   */
  boolean skipsZeroValues() {
    return operation == SummaryOperation.SUM ||
        operation == SummaryOperation.RUNNING_SUM;
  }

  /**
   * True only for count and distinct count; Summary.createConstant uses this to start these at a
   * zero result and every other operation at a null result.
   */
  boolean isRunningOperation() {
    if (operation == SummaryOperation.COUNT ||
        operation == SummaryOperation.DISTINCT_COUNT) {
      return true;
    }
    return false;
  }

}
