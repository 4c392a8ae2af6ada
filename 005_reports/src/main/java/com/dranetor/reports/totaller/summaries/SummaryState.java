/*
 * Holds the configuration and run-time bookkeeping one summary needs. The configuration is the
 * summary field with its start and end cells, the summary type, the limit and the comparator. The
 * bookkeeping is a processing phase, source placement, row positions, an evaluated flag and an
 * index. Instances come only from create, which checks the field and copies its settings through
 * init; the Summary classes then read type, limit, comparator and field from it. setSource records
 * where data comes from and sets the phase to LOADED. canEvaluate turns false once
 * setEvaluated(true) has been called.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.ChangeObserver;
import com.dranetor.reports.common.ChangeSource;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.Comparator2;

import java.util.Comparator;

public class SummaryState implements ChangeObserver {

    private SummaryField field;
    private CellValue endField;
    private Comparator2 summaryType;
    private CellValue startField;
    /**
     * Used by RankSummary as the rank and by PercentileSummary as the running count to reach.
     */
    private int limit;

    /**
     * Whatever create received, possibly null; summaries pass it to value comparisons and to
     * FrequencyEntry.
     */
    private Comparator comparator = null;

    private com.dranetor.reports.common.value.ValueCollection valueCollection = null;
    private boolean sorted;

    private boolean evaluated;

    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    // Processing phase of the summary; setSource moves it to LOADED.
    public static final class Phase
    {
        public static final int UNSET = 0;
        public static final int BY_VALUE = 1;
        public static final int BY_CHARACTER = 2;
        public static final int BY_INTEGER = 3;
        public static final int BY_CONDITION = 4;

        /**
         * Each phase wraps one code constant, and fromCode returns these same shared instances, so
         * phases can be compared by identity.
         */
        public static final Phase INITIAL = new Phase(UNSET);
        public static final Phase EVALUATING = new Phase(BY_VALUE);
        public static final Phase SUMMARIZED = new Phase(BY_CHARACTER);
        public static final Phase LOADED = new Phase(BY_INTEGER);
        public static final Phase DONE = new Phase(BY_CONDITION);
        
        private final int code;

        private Phase(int code)
        {
            this.code = code;
        }

        /**
         * Codes other than the five constants throw IndexOutOfBoundsException; isValidCode lets a
         * caller test first.
         */
        public static Phase fromCode(int code) throws IndexOutOfBoundsException
        {
            switch (code) {
                case Phase.UNSET:
                    return INITIAL;
                case Phase.BY_VALUE:
                    return EVALUATING;
                case Phase.BY_CHARACTER:
                    return SUMMARIZED;
                case Phase.BY_INTEGER:
                    return LOADED;
                case Phase.BY_CONDITION:
                    return DONE;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public static boolean isValidCode(int code)
        {
            switch (code) {
                case UNSET:
                case BY_VALUE:
                case BY_CHARACTER:
                case BY_INTEGER:
                case BY_CONDITION:
                    return true;
                default:
                    return false;
            }
        }

        public int getCode()
        {
            return code;
        }
    }
    private Phase phase = Phase.INITIAL;

    
    // The following fields are set together by setSource.
    private com.dranetor.reports.reportdefinition.ContainerPlacement sourceField;
    /**
     * Both rows stay -1 until setSource runs.
     */
    private int firstRow = -1;
    private int currentRow = -1;



    public static SummaryState create(SummaryField inField, Comparator comparator)
    {
        // The constructor is private, so create is the only way to obtain a state.
        CrystalAssert.check(inField != null);
        SummaryState summarystate = new SummaryState();
        summarystate.init(inField, comparator);
        return summarystate;
    }



    private SummaryState()
    {
    }
    
    private void init(SummaryField incellvalue, Comparator comparator)
    {
        this.comparator = comparator;

        if (incellvalue != null)
        {
            setField(incellvalue);

            CellValue cellvalue1 = incellvalue.getStartField();
            CellValue cellvalue = incellvalue.getEndField();
            // When start and end cell are the same object, the start cell is rebound with a null
            // state instead of this one; the end cell is always bound to this state.
            final SummaryState source = (cellvalue1 == cellvalue) ? null : this;
            startField = CellValue.rebind(startField, cellvalue1, source);
            endField = CellValue.rebind(endField, cellvalue, this);

            summaryType = incellvalue.getSummaryType();
            limit = incellvalue.getLimit();
        }
        // sorted stays false when there is no end cell.
        if (endField != null)
        {
            sorted = endField.isSorted();
        }
    }

    void setField(SummaryField cellvalue)
    {
        field = (SummaryField)CellValue.rebind(field, cellvalue, this);
    }    

    public SummaryField getField()
    {
        return field;
    }
    
    public CellValue getEndField()
    {
        return endField;
    }
    
    public Comparator2 getSummaryType()
    {
        return summaryType;
    }
    
    public CellValue getStartField()
    {
        return startField;
    }
    
    public int getLimit()
    {
        return limit;
    }
    
    public Comparator getComparator()
    {
        return comparator;
    }
    
    public com.dranetor.reports.common.value.ValueCollection getValueCollection()
    {
        // Built on first use with the comparator held at that moment; later calls return the same
        // collection.
        if (valueCollection == null)
        {
            valueCollection = new com.dranetor.reports.common.value.ValueCollection(comparator);
        }
        return valueCollection;
    }

    
    public boolean isSorted()
    {
        return sorted;
    }
    
    
    public void setSource(com.dranetor.reports.reportdefinition.ContainerPlacement sourcefield, int firstrow, int currentrow) {
        sourceField = sourcefield;
        firstRow = firstrow;
        currentRow = currentrow;
        // In this class only setSource and setPhase change the phase.
        phase = Phase.LOADED;
    }
    
    public com.dranetor.reports.reportdefinition.ContainerPlacement getSourceField() {
        return sourceField;
    }
    
    public int getFirstRow() {
        return firstRow;
    }
    
    public void setCurrentRow(int currentrow) {
        currentRow = currentrow;
    }
    
    public int getCurrentRow() {
        return currentRow;
    }
    
    
    public Phase getPhase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }

    
    public boolean canEvaluate() {
        CrystalAssert.check(getField() != null);
        // True only while the field can evaluate and setEvaluated(true) has not yet been called.
        return getField().canEvaluate() && !isEvaluated();
    }
    
    public boolean isEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Change notifications are accepted and ignored.
     */
    public void update(Object obj, ChangeSource observable, Object obj1)
    {
    }
    
    boolean isOrdered()
    {
        // Only SUM, MAXIMUM and MINIMUM count as ordered; EmptySummary and ZeroSummary use this to
        // let numeric zeros keep a zero placeholder instead of building a real summary.
        if(summaryType != Comparator2.SUM
                && summaryType != Comparator2.MAXIMUM
                && summaryType != Comparator2.MINIMUM) {
            return false;
        }
        else {
            return true;
        }
    }
}
