/*
 * Holds a summary field's settings captured at construction and answers whether a current summary
 * field definition still matches them. It also carries offset and position values set through
 * setters. isChanged first compares the captured values directly. Only when they all match does it
 * check whether the summarized or second field depends on a changed field, handing running totals
 * to their own RunningTotalFieldOffsetItem snapshots. The value type is cached on first use and
 * cleared by resetValueType.
 */
package com.dranetor.reports.dataengine.saveddata.offsetmanager;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.torvevia.reports.dpom.processingplan.changes.ContextStateChangeDetector;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;

import java.util.Set;

/**
 * Captures the settings of a summary field so isChanged can tell whether offsets computed for it
 * still apply.
 */
public class SummaryFieldOffsetItem extends FieldItem implements IDependeeChangedListener {
    private int areaPairIndex;
    private CrossTabObject crossTabObject;
    private FieldDefinition summarizedField;
    private SummaryOperation operation;
    private FieldDefinition secondField;
    private int detailLevel;
    /**
     * Offset and position are not taken from the definition and take no part in isChanged.
     */
    private int offset;
    private int position;
    private RunningTotalFieldOffsetItem runningTotalItem;
    private RunningTotalFieldOffsetItem secondRunningTotalItem;
    private HierarchicalSummaryType hierarchicalType;
    private SummaryFieldDefinitionBase.SummaryType summaryType;
    private int limitValue;
    private boolean usesLimit;
    /**
     * Filled lazily by getValueType; null until then or after resetValueType.
     */
    private ValueType valueType;

    /**
     * Starts every field at a neutral value, then fills it from the definition. A running-total
     * summarized field gets its own snapshot item. A second field distinct from the summarized
     * field registers this item as its dependent and, if it is a running total, gets a second
     * snapshot. When both are the same object no second snapshot is made, and isChanged reuses the
     * first.
     */
    public SummaryFieldOffsetItem(SummaryFieldDefinition summaryFieldDefinition) {
        super(summaryFieldDefinition);
        // -1 means no area pair; isChanged uses the same value for that case so the two compare
        // equal.
        this.areaPairIndex = -1;
        this.summarizedField = null;
        this.operation = null;
        this.secondField = null;
        this.detailLevel = 0;
        this.offset = 0;
        this.position = 0;
        this.runningTotalItem = null;
        this.secondRunningTotalItem = null;
        this.hierarchicalType = HierarchicalSummaryType.NO_HIERARCHY;
        this.summaryType = SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE;
        this.limitValue = 0;
        this.usesLimit = false;
        AreaPair areaPair = summaryFieldDefinition.getAreaPair();
        if (null != areaPair) {
            this.areaPairIndex = areaPair.indexInDocument();
        }
        this.crossTabObject = summaryFieldDefinition.getCrossTabObject();
        this.summarizedField = summaryFieldDefinition.getSummarizedField();
        this.operation = summaryFieldDefinition.getOperation();
        this.secondField = summaryFieldDefinition.getSecondField();
        this.detailLevel = summaryFieldDefinition.getGroupLevel();
        this.hierarchicalType = summaryFieldDefinition.getHierarchicalSummaryType();
        if (null != this.summarizedField && this.summarizedField instanceof RunningTotalFieldDefinition) {
            CrystalAssert.ASSERT(null == this.runningTotalItem);
            this.runningTotalItem = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition) this.summarizedField);
        }
        if (null != this.secondField && this.summarizedField != this.secondField) {
            this.secondField.addDependent(this);
            if (this.secondField instanceof RunningTotalFieldDefinition) {
                CrystalAssert.ASSERT(null == this.secondRunningTotalItem);
                this.secondRunningTotalItem = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition) this.secondField);
            }
        }
        this.summaryType = summaryFieldDefinition.getSummaryType();
        // Both the enabled flag and the level are captured, but isChanged compares the level only
        // when the flag was set.
        this.usesLimit = summaryFieldDefinition.isSecondaryGroupLevelEnabled();
        this.limitValue = summaryFieldDefinition.getSecondaryGroupLevel();
    }

    public SummaryOperation getOperation() {
        return this.operation;
    }

    public FieldDefinition getSummarizedField() {
        return this.summarizedField;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int n) {
        this.offset = n;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int n) {
        this.position = n;
    }

    /**
     * The area pair index is rebuilt as in the constructor, -1 when absent. Example for the limit:
     * usesLimit false with a stored level of 0, against a definition at level 3 with the limit
     * still disabled, gives no change.
     */
    public boolean isChanged(SummaryFieldDefinition summaryFieldDefinition, Set<FieldKey> set) {
        int n = -1;
        AreaPair areaPair = summaryFieldDefinition.getAreaPair();
        if (null != areaPair) {
            n = areaPair.indexInDocument();
        }
        // The limit value (the secondary group level) is compared only when this item uses a limit;
        // otherwise a different limit is ignored.
        boolean b = this.areaPairIndex != n || !EqualsUtil.areEqual(this.crossTabObject, summaryFieldDefinition.getCrossTabObject()) || !EqualsUtil.areEqual(this.summarizedField, summaryFieldDefinition.getSummarizedField()) || !EqualsUtil.areEqual(this.operation, summaryFieldDefinition.getOperation()) || this.detailLevel != summaryFieldDefinition.getGroupLevel() || this.hierarchicalType != summaryFieldDefinition.getHierarchicalSummaryType() || this.summaryType != summaryFieldDefinition.getSummaryType() || this.usesLimit != summaryFieldDefinition.isSecondaryGroupLevelEnabled() || (this.usesLimit && this.limitValue != summaryFieldDefinition.getSecondaryGroupLevel());
        // The second field is compared by its equals when one was captured; otherwise any second
        // field now present counts as a change.
        if (null != this.secondField) {
            b |= !this.secondField.equals(summaryFieldDefinition.getSecondField());
        } else {
            b |= (summaryFieldDefinition.getSecondField() != null);
        }
        // Dependency checks run only when all settings match. A formula field is checked against
        // the changed keys, and a running total goes to its snapshot item if the formula check
        // found nothing.
        if (!b) {
            FieldDefinition sg = summaryFieldDefinition.getSummarizedField();
            if (sg instanceof FormulaFieldDefinition) {
                b = ContextStateChangeDetector.dependsOnChangedField((FormulaFieldDefinition) sg, set);
            }
            if (!b && sg instanceof RunningTotalFieldDefinition) {
                CrystalAssert.ASSERT(null != this.runningTotalItem, "Running total item is null.");
                b = this.runningTotalItem.isChanged((RunningTotalFieldDefinition) sg, set);
            }
        }
        if (!b) {
            FieldDefinition fieldDefinition = summaryFieldDefinition.getSecondField();
            if (null != fieldDefinition) {
                if (fieldDefinition instanceof FormulaFieldDefinition) {
                    b = ContextStateChangeDetector.dependsOnChangedField((FormulaFieldDefinition) fieldDefinition, set);
                }
                if (!b && fieldDefinition instanceof RunningTotalFieldDefinition) {
                    // When the second field is the summarized field itself, the constructor made
                    // no second snapshot, so the summarized field's item is used.
                    RunningTotalFieldOffsetItem secondItem = this.summarizedField == this.secondField ? this.runningTotalItem : this.secondRunningTotalItem;
                    CrystalAssert.ASSERT(null != secondItem);
                    b = secondItem.isChanged((RunningTotalFieldDefinition) this.secondField, set);
                }
            }
        }
        return b;
    }

    public SummaryFieldDefinitionBase getSummaryDefinition() {
        return (SummaryFieldDefinitionBase) this.definition;
    }

    /**
     * The first call fixes the type from the definition; later calls return that cached value even
     * if the definition's type changes.
     */
    public ValueType getValueType() {
        if (this.valueType == null) {
            this.valueType = this.definition.getValueType();
        }
        return this.valueType;
    }

    /**
     * True only when a type has been cached and the definition now reports a different one; before
     * any getValueType call it gives false.
     */
    public boolean hasValueType() {
        return null != this.valueType && this.valueType != this.definition.getValueType();
    }

    /**
     * Clears the cache so the next getValueType reads the definition again.
     */
    public void resetValueType() {
        this.valueType = null;
    }
}
