/*
 * Captures a summary field's settings for change detection and persistence: the area index, the
 * cross-tab object, the summarized and secondary fields, the operation, the operation parameter,
 * the scope, the percentage flag and the secondary index. The record registers as a listener on
 * the summarized and secondary fields, and on deletion it drops both. For each of them that is a
 * TextObject it keeps a RunningTotalFieldOffsetItem, which isChanged uses for deep comparison.
 * writeTo and readFrom share one field order. readFrom gates each later group on the bytes left,
 * so shorter records still load and keep the defaults.
 */
package com.dranetor.reports.saveddata.records;
import com.dranetor.reports.dataengine.saveddata.offsetmanager.RunningTotalFieldOffsetItem;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.FormatProperty;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.SummaryOptions;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.saveddata.gridlayout.StreamStorage;

import java.util.List;

public class SummaryRecord extends FieldOffsetItem implements ReportSerializable {
    /**
     * Stays -1 when the summary field has no source area.
     */
    private int sectionIndex = -1;
    private CrossTabObject condition;
    private FieldDefinition2 primaryItem = null;
    private Comparator2 order = null;
    private FieldDefinition2 secondaryItem = null;
    private int groupLevel = 0;
    private int position = 0;
    private int counter = 0;
    private RunningTotalFieldOffsetItem primaryRunningTotal = null;
    private RunningTotalFieldOffsetItem secondaryRunningTotal = null;
    private SummaryOptions.ScopeType summaryType;
    private int extraIndex;
    private boolean suppressed;
    /**
     * 65535, the largest 16-bit unsigned value. readFrom compares the condition index against the
     * same literal.
     */
    private static final int NO_VALUE = '\uffff';

    /**
     * Used only by the read factories. It sets the same scope, index and flag defaults as the
     * public constructor but takes no field.
     */
    private SummaryRecord() {
        this.summaryType = SummaryOptions.ScopeType.FIRST;
        this.extraIndex = 0;
        this.suppressed = false;
    }

    /**
     * The area index is resolved through the source's report context. The same lookup in isChanged
     * then yields an equal value when nothing moved.
     */
    public SummaryRecord(SummaryField2 field) {
        super(field, 0, 0);
        this.summaryType = SummaryOptions.ScopeType.FIRST;
        this.extraIndex = 0;
        this.suppressed = false;
        AreaPair source = field.getSource();
        if (source != null) {
            IReportDefinition collection = (IReportDefinition)source.getReportContext();
            this.sectionIndex = collection.getAreaIndex(source);
        }

        this.condition = field.getFieldList();
        this.order = field.getOperation();
        this.primaryItem = field.getSummarizedField();
        this.secondaryItem = field.getSecondaryField();
        this.groupLevel = field.getOperationParameter();
        this.summaryType = field.getScopeType();
        if (this.primaryItem != null) {
            this.primaryItem.addListener(this);
            if (this.primaryItem instanceof TextObject) {
                CrystalAssert.check(this.primaryRunningTotal == null);
                this.primaryRunningTotal = new RunningTotalFieldOffsetItem((TextObject)this.primaryItem);
            }
        }

        // A field used as both primary and secondary is registered once and gets a single
        // running-total item. isChanged and onNotify rely on that single item and single
        // registration.
        if (this.secondaryItem != null && this.primaryItem != this.secondaryItem) {
            this.secondaryItem.addListener(this);
            if (this.secondaryItem instanceof TextObject) {
                CrystalAssert.check(this.secondaryRunningTotal == null);
                this.secondaryRunningTotal = new RunningTotalFieldOffsetItem((TextObject)this.secondaryItem);
            }
        }

        // suppressed holds the percentage flag, and extraIndex holds the secondary index.
        this.suppressed = field.isPercentage();
        this.extraIndex = field.getSecondaryIndex();
    }

    public Comparator2 getOrder() {
        return this.order;
    }

    public FieldDefinition2 getPrimaryItem() {
        return this.primaryItem;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCounter() {
        return this.counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * The area index is recomputed the same way as in the constructor. The stored condition is
     * compared only when it is non-null. primaryItem and order must be non-null. extraIndex counts
     * only while suppressed is true. Example: both non-percentage with indexes 1 and 3 gives no
     * change.
     */
    public boolean isChanged(SummaryField2 field, List formulas) {
        AreaPair source = field.getSource();
        int index = -1;
        if (source != null) {
            IReportDefinition collection = (IReportDefinition)source.getReportContext();
            index = collection.getAreaIndex(source);
        }

        boolean changed = this.sectionIndex != index || this.condition != null && !this.condition.equals(field.getFieldList()) || !this.primaryItem.equals(field.getSummarizedField()) || !this.order.equals(field.getOperation()) || this.groupLevel != field.getOperationParameter() || this.summaryType != field.getScopeType() || this.suppressed != field.isPercentage() || this.suppressed && this.extraIndex != field.getSecondaryIndex();
        // Null-aware secondary comparison: no stored secondary and none now means equal.
        if (this.secondaryItem != null) {
            changed |= !this.secondaryItem.equals(field.getSecondaryField());
        } else {
            changed |= field.getSecondaryField() != null;
        }

        // Deep checks run only once the settings match. A FormatProperty goes through
        // StreamStorage, and a TextObject goes through the running-total item, which exists only
        // if the summarized field was a TextObject when this record was built or read.
        if (!changed) {
            FieldDefinition2 summarized = field.getSummarizedField();
            if (summarized != null && summarized instanceof FormatProperty) {
                changed = StreamStorage.hasFormulaChanged((FormatProperty)summarized, formulas);
            }

            if (!changed && summarized != null && summarized instanceof TextObject) {
                CrystalAssert.check(this.primaryRunningTotal != null, "Running total item is null.");
                changed = this.primaryRunningTotal.hasChanged((TextObject)summarized, formulas);
            }
        }

        if (!changed) {
            FieldDefinition2 secondary = field.getSecondaryField();
            if (null != secondary) {
                if (secondary instanceof FormatProperty) {
                    changed = StreamStorage.hasFormulaChanged((FormatProperty)secondary, formulas);
                }

                if (!changed && secondary instanceof TextObject) {
                    // When primary and secondary are one object only the primary item exists, so
                    // it is reused. The comparison runs against the stored secondary item.
                    RunningTotalFieldOffsetItem secondaryTotal = this.primaryItem == this.secondaryItem ? this.primaryRunningTotal : this.secondaryRunningTotal;
                    CrystalAssert.check(secondaryTotal != null);
                    changed = secondaryTotal.hasChanged((TextObject)this.secondaryItem, formulas);
                }
            }
        }

        return changed;
    }

    /**
     * Base handling runs first. Event type 2 from either tracked field then unregisters both and
     * clears them, and primaryItem must still be non-null at that point.
     */
    public void onNotify(Object source, ObjectKey key, Object argument) {
        CrystalAssert.check(null != source);
        super.onNotify(source, key, argument);
        if (key.getEventType() == 2 && (source == this.primaryItem || source == this.secondaryItem)) {
            // The secondary is unregistered only when it is a different object, which matches the
            // single registration made when both are the same.
            if (null != this.secondaryItem && this.primaryItem != this.secondaryItem) {
                this.secondaryItem.removeListener(this);
            }

            this.secondaryItem = null;
            this.primaryItem.removeListener(this);
            this.primaryItem = null;
        }

    }

    /**
     * Clears reference for the length of the write and restores it afterwards. An exception from
     * writeTo leaves it null, since no finally restores it.
     */
    public void writeWithoutParent(ITslvOutputRecordArchive writer, IFieldManager context) throws ReportException {
        FieldDefinition2 parent = this.reference;
        this.reference = null;
        this.writeTo(writer, context);
        this.reference = parent;
    }

    /**
     * Field order must match readFrom: the area index, the condition flag and index, the primary
     * field, the order code, a zero byte, the secondary field, the group level, the position, the
     * scope, the secondary index, the percentage flag, then the condition kind only when a
     * condition exists.
     */
    public void writeTo(ITslvOutputRecordArchive writer, IFieldManager context) throws ReportException {
        writer.startRecord(20, 1793, 4);
        super.writeTo(writer, context);
        writer.storeInt32(this.sectionIndex);
        boolean hasCondition = this.condition != null;
        writer.storeBoolean(hasCondition);
        if (hasCondition) {
            IReportDefinition collection = (IReportDefinition)this.condition.getContainer();
            writer.storeInt16u(collection.getObjectIndex(this.condition));
        }

        context.writeField(this.primaryItem, writer);
        writer.storeInt8u(this.order.getCode());
        // This constant byte is read and discarded by readFrom.
        writer.storeInt8u(0);
        context.writeField(this.secondaryItem, writer);
        writer.storeInt16u(this.groupLevel);
        writer.storeInt16u(this.position);
        writer.storeInt8u(this.summaryType.getCode());
        writer.storeInt32(this.extraIndex);
        writer.storeBoolean(this.suppressed);
        if (hasCondition) {
            writer.storeInt16s(this.condition.getKind());
        }

        writer.endRecord();
    }

    public static SummaryRecord read(ITslvInputRecordArchive reader, IFieldManager context) throws ReportException {
        SummaryRecord record = new SummaryRecord();
        record.readFrom(reader, context);
        return record;
    }

    /**
     * The condition is first looked up by its line index. An index of 65535 leaves it null. A
     * trailing kind, when present, replaces it with a lookup by type, and that lookup must
     * succeed.
     */
    protected void readFrom(ITslvInputRecordArchive reader, IFieldManager context) throws ReportException {
        reader.loadRecord(20, 1793, 2);
        super.readFrom(reader, context);
        this.sectionIndex = reader.loadInt32();
        boolean hasCondition = reader.loadBoolean();
        if (hasCondition) {
            int index = reader.loadInt16u();
            IReportDefinition collection = context.getReportDefinition();
            CrystalAssert.check(collection != null);
            if (index != '\uffff') {
                this.condition = collection.getLineAt(index);
            }
        }

        // Listener registration and running-total creation mirror the constructor, so isChanged
        // finds the same items on a loaded record.
        this.primaryItem = context.readField(reader);
        if (this.primaryItem != null) {
            this.primaryItem.addListener(this);
            if (this.primaryItem instanceof TextObject) {
                CrystalAssert.check(this.primaryRunningTotal == null);
                this.primaryRunningTotal = new RunningTotalFieldOffsetItem((TextObject)this.primaryItem);
            }
        }

        this.order = Comparator2.fromCode(reader.loadInt8u());
        reader.loadInt8u();
        // Each optional group is gated on the bytes left. The secondary field and group level
        // share one gate, as do the secondary index and percentage flag. A missing group keeps its
        // defaults: 0, 0, FIRST, 0, false.
        if (reader.getNBytesLeftInRecord() > 0) {
            this.secondaryItem = context.readField(reader);
            if (null != this.secondaryItem && this.primaryItem != this.secondaryItem) {
                this.secondaryItem.addListener(this);
                if (this.secondaryItem instanceof TextObject) {
                    CrystalAssert.check(this.secondaryRunningTotal == null);
                    this.secondaryRunningTotal = new RunningTotalFieldOffsetItem((TextObject)this.secondaryItem);
                }
            }

            this.groupLevel = reader.loadInt16u();
        }

        if (reader.getNBytesLeftInRecord() > 0) {
            this.position = reader.loadInt16u();
        }

        if (reader.getNBytesLeftInRecord() > 0) {
            this.summaryType = SummaryOptions.ScopeType.fromCode(reader.loadInt8u());
        }

        if (reader.getNBytesLeftInRecord() > 0) {
            this.extraIndex = reader.loadInt32();
            this.suppressed = reader.loadBoolean();
        }

        // The kind is present only when a condition was flagged, matching writeTo.
        if (hasCondition && reader.getNBytesLeftInRecord() > 0) {
            int fieldType = reader.loadInt16s();
            IReportDefinition collection = context.getReportDefinition();
            CrystalAssert.check(collection != null);
            this.condition = collection.getFieldByType((short)fieldType);
            CrystalAssert.check(this.condition != null);
        }

        reader.skipRestOfRecord();
    }

    /**
     * Assigns reference directly after reading, replacing what readFrom set. It pairs with
     * writeWithoutParent, which writes with no reference.
     */
    public static SummaryRecord readWithParent(ITslvInputRecordArchive reader, IFieldManager context, FieldDefinition2 parent) throws ReportException {
        SummaryRecord record = new SummaryRecord();
        record.readFrom(reader, context);
        record.reference = parent;
        return record;
    }
}
