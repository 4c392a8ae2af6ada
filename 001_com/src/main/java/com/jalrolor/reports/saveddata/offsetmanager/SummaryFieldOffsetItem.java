/*
 * Keeps a snapshot of a summary field's settings, so a later definition can be compared against it
 * and the snapshot can be written to and read back from an archive. The settings are the area,
 * cross-tab, summarized fields, operation, indexes, hierarchical type and percentage data. The
 * constructor and load register the item as a dependent of the summarized fields.
 * onDependeeChanged drops both field references when one of them reports change code 2. For a
 * summarized running total field, a RunningTotalFieldOffsetItem is kept, and hasChanged asks it
 * whether the running total needs recalculation. Save and load must keep the same field order;
 * load checks readRecordSize before each later group of values.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.saveddata.reportstate90.ReportState90;

import java.util.List;

public class SummaryFieldOffsetItem
        extends FieldOffsetItem
        implements IDependeeChangedListener {
    /**
     * load turns this unsigned-short value into -1, the in-memory marker for no area pair.
     */
    private static final int UNSET_INDEX = 65535;
    /**
     * Report index of the definition's area pair, or -1 when it has none.
     */
    private int areaIndex = -1;
    private CrossTabObject crossTab;
    private FieldDefinition field = null;
    private SummaryOperation operation = null;
    private FieldDefinition secondField = null;
    private int rangeIndex = 0;
    private int orderIndex = 0;
    private int sortIndex = 0;
    private RunningTotalFieldOffsetItem runningTotalItem = null;
    private RunningTotalFieldOffsetItem secondRunningTotalItem = null;
    private SummaryFieldDefinitionBase.HierarchicalSummaryType hierarchicalType = SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT;
    /**
     * hasExtra is set for percentage summaries. In that case extraIndex holds the percent base;
     * otherwise it holds the group index.
     */
    private int extraIndex = 0;
    private boolean hasExtra = false;
    /**
     * Cached value type. It is null until getValueType fills it from the definition, or until load
     * sets it for a cross-tab percentage summary.
     */
    private ValueType valueType;

    private SummaryFieldOffsetItem() {
    }

    public SummaryFieldOffsetItem(SummaryFieldDefinition fd) {
        super(fd, 0, 0);
        AreaPair ap = fd.getAreaPair();
        if (ap != null) {
            this.areaIndex = ap.getReportIndex();
        }

        this.crossTab = fd.getCrossTabObject();
        this.field = fd.getField();
        this.operation = fd.getOperation();
        this.secondField = fd.getSecondField();
        this.rangeIndex = fd.getDefaultIndex();
        this.hierarchicalType = fd.getHierarchicalType();
        if (this.field != null) {
            // Registering as a dependent lets onDependeeChanged clear this reference when the
            // field reports a change.
            this.field.addDependent(this);
            if (this.field instanceof RunningTotalFieldDefinition) {
                CrystalAssert.assertTrue(this.runningTotalItem == null);
                this.runningTotalItem = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition) this.field);
            }
        }

        // When both fields are the same object, it is registered once and only runningTotalItem is
        // created for it.
        if (this.secondField != null && this.field != this.secondField) {
            this.secondField.addDependent(this);
            if (this.secondField instanceof RunningTotalFieldDefinition) {
                CrystalAssert.assertTrue(this.secondRunningTotalItem == null);
                this.secondRunningTotalItem = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition) this.secondField);
            }
        }

        this.hasExtra = fd.isPercentage();
        // Example: a percentage summary with percent base 3 gets extraIndex 3; a plain summary in
        // group 2 gets extraIndex 2.
        this.extraIndex = (fd.isPercentage() ? fd.getPercentBase() : fd.getGroupIndex());
    }

    public SummaryOperation getOperation() {
        return this.operation;
    }

    public FieldDefinition getField() {
        return this.field;
    }

    public int getOrderIndex() {
        return this.orderIndex;
    }

    public void setOrderIndex(int i) {
        this.orderIndex = i;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    public void setSortIndex(int i) {
        this.sortIndex = i;
    }

    /**
     * First compares every stored setting with fd. Only if none differs does it check whether the
     * summarized formula fields depend on any of offsetItems, and whether the running total items
     * need recalculation.
     */
    public boolean hasChanged(SummaryFieldDefinition fd, List offsetItems) {
        int ownerAreaIndex = -1;
        AreaPair ownerAreaPair = fd.getAreaPair();
        if (ownerAreaPair != null) {
            ownerAreaIndex = ownerAreaPair.getReportIndex();
        }

        boolean bChanged;
        // extraIndex is compared only when hasExtra is set, so a change in group index alone does
        // not count for a non-percentage summary.
        bChanged = this.areaIndex != ownerAreaIndex || this.crossTab != null && !this.crossTab.equals(fd.getCrossTabObject()) || !this.field.equals(fd.getField()) || !this.operation.equals(fd.getOperation()) || this.rangeIndex != fd.getDefaultIndex() || this.hierarchicalType != fd.getHierarchicalType() || this.hasExtra != fd.isPercentage() || this.hasExtra && this.extraIndex != (fd.isPercentage() ? fd.getPercentBase() : fd.getGroupIndex());
        if (this.secondField != null) {
            bChanged |= !this.secondField.equals(fd.getSecondField());
        } else {
            bChanged |= fd.getSecondField() != null;
        }

        if (!bChanged) {
            FieldDefinition firstFldDef = fd.getField();
            if (firstFldDef instanceof FormulaFieldDefinition) {
                // A formula field counts as changed when it depends on any item in offsetItems.
                bChanged = ReportState90.dependsOnAny((FormulaFieldDefinition) firstFldDef, offsetItems);
            }

            if (!bChanged && firstFldDef instanceof RunningTotalFieldDefinition) {
                CrystalAssert.assertWithMessage(this.runningTotalItem != null, "Running total item is null.");
                bChanged = this.runningTotalItem.needsRecalculation((RunningTotalFieldDefinition) firstFldDef, offsetItems);
            }
        }

        if (!bChanged) {
            FieldDefinition secondFldDef = fd.getSecondField();
            if (null != secondFldDef) {
                if (secondFldDef instanceof FormulaFieldDefinition) {
                    bChanged = ReportState90.dependsOnAny((FormulaFieldDefinition) secondFldDef, offsetItems);
                }

                if (!bChanged && secondFldDef instanceof RunningTotalFieldDefinition) {
                    // When both fields are the same object, only runningTotalItem exists, so it
                    // serves for the second field too.
                    RunningTotalFieldOffsetItem secondItem = this.field == this.secondField ? this.runningTotalItem : this.secondRunningTotalItem;
                    CrystalAssert.assertTrue(secondItem != null);
                    bChanged = secondItem.needsRecalculation((RunningTotalFieldDefinition) this.secondField, offsetItems);
                }
            }
        }

        return bChanged;
    }

    @Override
    public void onDependeeChanged(Object dependee, ChangeType changeType, Object oldValue) {
        CrystalAssert.assertTrue(null != dependee);
        super.onDependeeChanged(dependee, changeType, oldValue);
        switch (changeType.getCode()) {
            case 2:
                if (dependee == this.field || dependee == this.secondField) {
                    // A distinct second field is unregistered separately, because a shared field
                    // was registered only once.
                    if (null != this.secondField && this.field != this.secondField) {
                        this.secondField.removeDependent(this);
                    }

                    this.secondField = null;
                    this.field.removeDependent(this);
                    this.field = null;
                    return;
                }
        }

    }

    /**
     * Hides the owning definition while save runs, then puts it back. With no definition, save
     * writes hasExtra in the flag slot, not the custom value type flag.
     */
    public void saveWithoutOwner(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        FieldDefinition owner = this.definition;
        this.definition = null;
        this.save(archive, fieldManager);
        this.definition = owner;
    }

    @Override
    public void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        archive.writeRecordInfo(20, 1793, 4);
        super.save(archive, fieldManager);
        // load reads this slot as an unsigned short and turns 65535 back into -1.
        archive.writeCount(this.areaIndex);
        boolean hasCT = this.crossTab != null;
        archive.writeBoolean(hasCT);
        if (hasCT) {
            // The cross-tab is written twice: here by its position in the report definition, and
            // again by its cross-tab index at the end of the record.
            archive.writeInt(fieldManager.getReportDefinition().indexOfCrossTab(this.crossTab));
        }

        fieldManager.writeField(this.field, archive);
        archive.writeLength(this.operation.getCode());
        // A placeholder slot that load reads and discards.
        archive.writeLength(0);
        fieldManager.writeField(this.secondField, archive);
        archive.writeInt(this.rangeIndex);
        archive.writeInt(this.orderIndex);
        archive.writeLength(this.hierarchicalType.getValue());
        archive.writeCount(this.extraIndex);
        SummaryFieldDefinitionBase sfdb = (SummaryFieldDefinitionBase) this.getDefinition();
        // For a percentage definition, this slot holds "no custom value type" instead of hasExtra.
        if (sfdb != null && sfdb.isPercentage()) {
            archive.writeBoolean(!this.hasCustomValueType());
        } else {
            archive.writeBoolean(this.hasExtra);
        }

        if (hasCT) {
            archive.writeByte(this.crossTab.getCrossTabIndex());
        }

        archive.endRecord();
    }

    public static SummaryFieldOffsetItem createFromArchive(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        SummaryFieldOffsetItem sf = new SummaryFieldOffsetItem();
        sf.load(archive, fieldManager);
        return sf;
    }

    @Override
    protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException {
        archive.readRecordInfoAt(20, 1793, 2);
        super.load(archive, fieldManager);
        this.areaIndex = archive.readUnsignedShort();
        if (this.areaIndex == UNSET_INDEX) {
            this.areaIndex = -1;
        }
        boolean hasCT = archive.readBoolean();
        if (hasCT) {
            int ID = archive.readByte();
            IReportDefinition rd = fieldManager.getReportDefinition();
            CrystalAssert.assertTrue(rd != null);
            // An ID equal to 0xFFFF leaves crossTab unset at this point.
            if (ID != '\uffff') {
                this.crossTab = rd.getCrossTab(ID);
            }
        }

        // This is the same registration and running-total setup as in the constructor, so a loaded
        // item reacts to dependee changes in the same way.
        this.field = fieldManager.readField(archive);
        if (this.field != null) {
            this.field.addDependent(this);
            if (this.field instanceof RunningTotalFieldDefinition) {
                CrystalAssert.assertTrue(this.runningTotalItem == null);
                this.runningTotalItem = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition) this.field);
            }
        }

        this.operation = SummaryOperation.fromCode(archive.readCount());
        // written as 0 by save
        archive.readCount();
        // Each later group is read only while readRecordSize is positive. If the record ends
        // earlier, the remaining fields keep their defaults.
        if (archive.readRecordSize() > 0) {
            this.secondField = fieldManager.readField(archive);
            if (null != this.secondField && this.field != this.secondField) {
                this.secondField.addDependent(this);
                if (this.secondField instanceof RunningTotalFieldDefinition) {
                    CrystalAssert.assertTrue(this.secondRunningTotalItem == null);
                    this.secondRunningTotalItem = new RunningTotalFieldOffsetItem((RunningTotalFieldDefinition) this.secondField);
                }
            }

            this.rangeIndex = archive.readByte();
        }

        if (archive.readRecordSize() > 0) {
            this.orderIndex = archive.readByte();
        }

        if (archive.readRecordSize() > 0) {
            this.hierarchicalType = SummaryFieldDefinitionBase.HierarchicalSummaryType.fromValue(archive.readCount());
        }

        if (archive.readRecordSize() > 0) {
            this.extraIndex = archive.readUnsignedShort();
            this.hasExtra = archive.readBoolean();
        }

        // For a cross-tab summary whose definition is a percentage but whose hasExtra flag was
        // false, the effective value type is cached and hasExtra is set.
        if (hasCT) {
            SummaryFieldDefinitionBase ab = this.getSummaryDefinition();
            if (!this.hasExtra && ab.isPercentage()) {
                this.valueType = SummaryFieldDefinitionBase.getEffectiveValueType(ab);
                this.hasExtra = true;
            }

            // The trailing cross-tab index, when present, replaces the cross-tab found from the
            // earlier ID.
            if (archive.readRecordSize() > 0) {
                int ID = archive.readShort();
                IReportDefinition rd = fieldManager.getReportDefinition();
                CrystalAssert.assertTrue(rd != null);
                this.crossTab = rd.getCrossTabObject((short) ID);
                CrystalAssert.assertTrue(this.crossTab != null);
            }
        }

        archive.endRecord();
    }

    /**
     * Works like createFromArchive, but attaches the owning definition once load has finished.
     */
    public static SummaryFieldOffsetItem loadOwned(ITslvInputRecordArchive archive, IFieldManager fieldManager, FieldDefinition owner) throws SaveLoadException {
        SummaryFieldOffsetItem sf = new SummaryFieldOffsetItem();
        sf.load(archive, fieldManager);
        sf.definition = owner;
        return sf;
    }

    public SummaryFieldDefinitionBase getSummaryDefinition() {
        return (SummaryFieldDefinitionBase) this.definition;
    }

    /**
     * Caches the definition's value type on the first call; clearValueType empties the cache
     * again.
     */
    public ValueType getValueType() {
        if (this.valueType == null) {
            this.valueType = this.definition.getValueType();
        }

        return this.valueType;
    }

    /**
     * True only when a cached value type exists and differs from the definition's current one. It
     * is false until getValueType or load has cached a value.
     */
    public boolean hasCustomValueType() {
        return this.valueType != null && this.valueType != this.definition.getValueType();
    }

    public void clearValueType() {
        this.valueType = null;
    }
}
