/*
 * Holds the settings one summary is computed with: its operation, summary definition, primary and
 * secondary source fields, numeric parameter, value comparator and calculation method with group
 * index and sort level. Instances come only from create, which runs init to copy these from the
 * definition. Each definition is swapped in with FieldDefinition.swapDefinition, keyed by this
 * object, and onDependeeChanged swaps them back out when a source reports change code 2. The
 * Summary classes read the operation, comparator, parameter and field base from here as they
 * accumulate and compare.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValueComparator;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

import java.util.Comparator;

/**
 * Class that stores information about a specific summary field container for a report definition
 * summary field or grand total.
 */
public class SummaryInfo implements IDependeeChangedListener
{

    private SummaryOperation operation;
    private SummaryFieldDefinitionBase fieldBase;
    private FieldDefinition field;
    private FieldDefinition secondaryField;
    private int position;
    private Comparator comparator = null;
    /**
     * Built on first use by getValueComparator and then reused.
     */
    private CrystalValueComparator valueComparator = null;
    private boolean needsSort;
    private boolean finished;

    /**
     * Stays -1 until setGroupLevel is called; groupIndex and sortLevel below likewise stay -1
     * until set.
     */
    private int groupLevel = -1;

    /**
     * Starts as NORMAL and changes only through setCalculation or setCalculationMethod.
     */
    private SummaryCalculationMethod calculationMethod = SummaryCalculationMethod.NORMAL;
    private SummaryFieldDefinition summaryField;
    private int groupIndex = -1;
    private int sortLevel = -1;

    /**
     * The definition must not be null (checked by assertion); the comparator is stored as given
     * and later drives every value comparison.
     */
    public static SummaryInfo create(SummaryFieldDefinitionBase summaryFieldDefinition, Comparator comparator)
    {
        CrystalAssert.assertTrue(summaryFieldDefinition != null);
        SummaryInfo result = new SummaryInfo();
        result.init(summaryFieldDefinition, comparator);
        return result;
    }

    private SummaryInfo()
    {
    }

    private void init(SummaryFieldDefinitionBase summaryFieldDefinition, Comparator comparator)
    {
        this.comparator = comparator;

        if (summaryFieldDefinition != null)
        {
            setFieldBase(summaryFieldDefinition);
            // The summary's own field, also when setCalculation names a deeper source (SubtotalInfo and SummaryStore read it so).
            if (summaryFieldDefinition instanceof SummaryFieldDefinition)
                summaryField = (SummaryFieldDefinition) summaryFieldDefinition;
            FieldDefinition newSecondaryField = summaryFieldDefinition.getSecondField();
            FieldDefinition newField = summaryFieldDefinition.getField();
            // no key for the secondary field when both fields are the same definition
            SummaryInfo key = (newField == newSecondaryField ? null : this);
            // The secondary field is swapped first, so when both fields are the same object only
            // the primary swap passes this as the key.
            secondaryField = FieldDefinition.swapDefinition(secondaryField, newSecondaryField, key);
            field = FieldDefinition.swapDefinition(field, newField, this);
            operation = summaryFieldDefinition.getOperation();
            // Holds the definition's parameter, which PercentileSummary reads as the percentile to
            // compute.
            position = summaryFieldDefinition.getParameter();
        }
        // needsSort is set only here; with no field it keeps its default of false.
        if (field != null)
        {
            needsSort = field.isArrayType();
        }
    }

    /** package */
    void setFieldBase(SummaryFieldDefinitionBase newFieldBase)
    {
        // Passing the old base, the new one and this as key lets the swap move this info from one
        // definition to the other; onDependeeChanged calls it with null to drop the base.
        fieldBase = (SummaryFieldDefinitionBase)FieldDefinition.swapDefinition(fieldBase, newFieldBase, this);
    }

    public SummaryFieldDefinitionBase getFieldBase()
    {
        return fieldBase;
    }

    public FieldDefinition getField()
    {
        return field;
    }

    public SummaryOperation getOperation()
    {
        return operation;
    }

    public FieldDefinition getSecondaryField()
    {
        return secondaryField;
    }

    public int getPosition()
    {
        return position;
    }

    public Comparator getComparator()
    {
        return comparator;
    }

    public CrystalValueComparator getValueComparator()
    {
        // Lazily wraps comparator once, so DistinctCountSummary instances built from this info
        // share one comparator object; a later change to comparator would not reach it.
        if (valueComparator == null)
        {
            valueComparator = new CrystalValueComparator(comparator);
        }
        return valueComparator;
    }

    /**
     * @return true if results need to be sorted
     */
    public boolean needsSorting()
    {
        return needsSort;
    }

    /**
     * groupIndex and sortLevel are stored together with the method change, so a caller needs no
     * separate setter call for them.
     */
    public void setCalculation(SummaryFieldDefinition summaryFieldDef, int groupIndex, int sortLevel)
    {
        // Switches the method to SUMMARY_FIELD. setSortLevel and the other setters leave the
        // method unchanged. The source is named by its level and index; the summary keeps its own
        // field, which getSummaryField gives and by which its values are stored and looked up.
        this.groupIndex = groupIndex;
        this.sortLevel = sortLevel;
        calculationMethod = SummaryCalculationMethod.SUMMARY_FIELD;
    }

    public SummaryFieldDefinition getSummaryField()
    {
        return summaryField;
    }

    public int getGroupIndex()
    {
        return groupIndex;
    }

    public void setSortLevel(int sortLevel)
    {
        this.sortLevel = sortLevel;
    }

    public int getSortLevel()
    {
        return sortLevel;
    }

    public SummaryCalculationMethod getCalculationMethod()
    {
        return calculationMethod;
    }

    public void setCalculationMethod(SummaryCalculationMethod calculationMethod)
    {
        this.calculationMethod = calculationMethod;
    }

    public boolean isPending()
    {
        // Asserts a field base is present, so calling this after the base was dropped in
        // onDependeeChanged fails the assertion.
        SummaryFieldDefinitionBase summaryFieldBase = getFieldBase();
        CrystalAssert.assertTrue(summaryFieldBase != null);
        // Only percentage summaries can be pending, and only until setFinished(true).
        return summaryFieldBase.isPercentage() && !isFinished();
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    /**
     * Records the group level of the current SummaryInfo.
     */
    public void setGroupLevel(int level)
    {
        groupLevel = level;
    }

    /**
     * The level of the group that this summary is linked to.
     */
    public int getGroupLevel()
    {
        return groupLevel;
    }

    /**
     * Handle the deletion of the SummaryFieldDefinitionBase owner object or of the fields
     */
    @Override
    public void onDependeeChanged(Object source, ChangeType changeType, Object dependeeData)
    {
        // Only change code 2 is acted on; any other change type leaves all definitions in place.
        if ((source == fieldBase) && (changeType.getCode() == 2))
        {
            setFieldBase((SummaryFieldDefinitionBase)null);
        }
        else if ((source == field || source == secondaryField) && (changeType.getCode() == 2))
        {
            // The key is computed before either swap, mirroring init: when both fields are one
            // object the secondary swap uses a null key; both fields are cleared even if only one
            // of them was the source.
            Object key = (field == secondaryField ? null : this);
            secondaryField = FieldDefinition.swapDefinition(secondaryField, (FieldDefinition)null, key);
            field = FieldDefinition.swapDefinition(field, (FieldDefinition)null, this);
        }
    }

    boolean isCountLike()
    {
        // True for mode, maximum and minimum; every other operation gives false.
        if (operation == SummaryOperation.mode || operation == SummaryOperation.maximum
            || operation == SummaryOperation.minimum)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return true if an empty summary of this operation is zero rather than null
     */
    boolean isSpecialCount()
    {
        // Summary.createEmpty uses this to pick ZERO_SUMMARY for count and distinct count and
        // NULL_SUMMARY for all others.
        if (operation == SummaryOperation.count || operation == SummaryOperation.distinctCount)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Enumeration that describes how the aggregate is calculated.
     */
    public static final class SummaryCalculationMethod
    {
        public static final int NORMAL_CODE = 0;
        public static final int RUNNING_CODE = 1;
        public static final int DEFERRED_CODE = 2;
        public static final int SUMMARY_FIELD_CODE = 3;
        public static final int PERCENT_CODE = 4;
        /**
         * The five shared instances let callers compare methods by identity, as the rest of this
         * class does.
         */
        public static final SummaryCalculationMethod NORMAL = new SummaryCalculationMethod(NORMAL_CODE);
        public static final SummaryCalculationMethod RUNNING = new SummaryCalculationMethod(RUNNING_CODE);
        public static final SummaryCalculationMethod DEFERRED = new SummaryCalculationMethod(DEFERRED_CODE);
        public static final SummaryCalculationMethod SUMMARY_FIELD = new SummaryCalculationMethod(SUMMARY_FIELD_CODE);
        public static final SummaryCalculationMethod PERCENT = new SummaryCalculationMethod(PERCENT_CODE);

        private final int code;

        private SummaryCalculationMethod(int code)
        {
            this.code = code;
        }

        public static SummaryCalculationMethod fromCode(int code)
        {
            // Each known code maps back to its shared instance, e.g. fromCode(3) returns
            // SUMMARY_FIELD.
            switch (code)
            {
            case NORMAL_CODE:
                return NORMAL;
            case RUNNING_CODE:
                return RUNNING;
            case DEFERRED_CODE:
                return DEFERRED;
            case SUMMARY_FIELD_CODE:
                return SUMMARY_FIELD;
            case PERCENT_CODE:
                return PERCENT;
            default:
                // An unknown code fails the assertion and, if execution continues, yields a new
                // instance that is not identical to any of the five constants.
                CrystalAssert.assertTrue(false);
                return new SummaryCalculationMethod(code);
            }
        }

        public static boolean isValidCode(int code)
        {
            // Accepts exactly codes 0 to 4, the same set fromCode maps to shared instances.
            switch (code)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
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
}
