/*
 * Holds the settings of one report grouping: the condition field, sort direction and order index,
 * named value ranges, a top-N sort spec, header and page-keeping flags, hierarchy id fields, and
 * the formulas tied to the group. Every field and formula reference is stored through
 * swapFieldReference, which registers this object as a listener on each referenced field once.
 * handleEvent then reacts to those fields' notifications by clearing or refreshing the affected
 * slots. While the group is active, refreshNameField and refreshOrderFormula keep a group name
 * field and a generated group order formula in step with the group number and ranges, regenerating
 * the formula text from buildOrderFormulaText. Settings move between objects through loadFrom, the
 * copy constructor and copyFrom, and are stored either as a binary record (writeTo and
 * readLegacyFrom) or as a sequential stream (saveTo and readFrom).
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.dranetor.reports.common.collections.IntPairList;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.buffer.BinaryReader;
import com.dranetor.reports.common.buffer.BinaryWriter;
import com.dranetor.reports.common.storage.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.storage.XmlWriter;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaCompileException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.text.MessageFormat;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implements GroupSettings itself, so one definition can feed loadFrom of another. The listener
 * counts kept by swapFieldReference stay correct only while every field slot changes through the
 * setters that call it.
 */
class GroupDefinition implements ReportSerializable, GroupSettings {
    /**
     * Gates the side effects: the name field and order formula are only created or refreshed, and
     * REMOVED notifications are only sent, while this is true.
     */
    private boolean active = false;
    /**
     * Only FIRST_KIND groups take their group number from the attached area pair; other kinds rely
     * on groupN having been set by loadFrom, a copy or initialize.
     */
    private ValueKind areaKind = ValueKind.FIRST_KIND;
    /**
     * -1 means no group number yet; both refresh methods assert it is not -1 for kinds other than
     * FIRST_KIND.
     */
    private int groupN = -1;
    private FieldDefinition2 conditionField;
    private int orderIndex = 0;
    private SortOrder direction = SortOrder.ASCENDING;
    /**
     * Null when there are no ranges, because setValueRanges stores null instead of an empty list.
     */
    private ValueRangeList valueRangeList;
    /**
     * setName never stores null or an empty string here; either becomes the localized OTHERS
     * string.
     */
    private String name;
    private SortSpec sortSpec;
    private GroupElement groupNameField;
    private com.jalrolor.reports.reportdefinition.FormatProperty groupOrderFormula;
    private com.jalrolor.reports.reportdefinition.FormatProperty groupNameFormula;
    private FieldScopeType groupOrderType;
    private boolean keepTogether = false;
    private boolean printHeaderWithFirstDetail;
    private boolean reprintHeaderOnNewPage;
    private FieldCollection context;
    private AreaPair.GroupAreaPair groupAreaPair;
    private boolean keepOnPage;
    private boolean hierarchicalGrouping;
    private FieldDefinition2 parentIDField;
    private FieldDefinition2 instanceIDField;
    private FieldElement groupSortOrderFormula;
    /**
     * Its code becomes the value of the sort order formula's holder in setSortOrderFormula.
     */
    private SortOrder originalDirection;
    /**
     * Pairs of ints; the legacy fallback in readLegacyFrom stores the direction code as the first
     * value and a sort column as the second.
     */
    private IntPairList sortColumns;
    /**
     * Name patterns for the generated order formula, chosen by area kind and filled with the group
     * number in refreshOrderFormula.
     */
    private static final String GROUP_ORDER_FORMAT = "Group #{0,number,integer} Order";
    private static final String COLUMN_ORDER_FORMAT = "Column #{0,number,integer} Order";
    private static final String ROW_ORDER_FORMAT = "Row #{0,number,integer} Order";
    private static final String DETAIL_VALUE_GRID_ORDER_FORMAT = "Detail Value Grid #{0,number,integer} Order";

    /**
     * Rebuilds this group from any GroupSettings and asserts first that it is not active. Name and
     * order formulas are not shared with the source: new ones are created through the context's
     * formula context, cast to FieldManagerBase, from the text, syntax and braced names in the
     * GroupFormulaInfo snapshots.
     */
    void loadFrom(GroupSettings settings) {
        Assertions.check(!this.active);
        this.context = settings.getContext();
        this.areaKind = settings.getAreaKind();
        this.groupN = settings.getGroupNumber();
        this.setConditionField(settings.getConditionField());
        this.orderIndex = settings.getOrderIndex();
        this.direction = settings.getDirection();
        this.setValueRanges(settings.getValueRanges());
        this.setName(settings.getName());
        // The sort spec is copied before setTopNValueFormula so that the holder default comes from
        // the copied percent-based flag and default count or percent.
        this.sortSpec = new SortSpec(settings.getSortSpec(), settings.getContext());
        this.setTopNValueFormula(settings.getSortSpec().valueFormula);
        if (!this.active || settings.getNameField() != null) {
            this.setNameField(settings.getNameField());
        }

        // Uses the context just assigned from settings, so the formulas are created in the
        // source's formula context.
        FieldManagerBase fieldManager = (FieldManagerBase)this.getContext().getFormulaContext();
        if (settings.getOrderFormulaInfo() != null) {
            GroupFormulaInfo orderInfo = settings.getOrderFormulaInfo();
            // The order formula gets a placeholder name; once the group is active and has a
            // number, refreshOrderFormula renames it through setFormulaName.
            com.jalrolor.reports.reportdefinition.FormatProperty orderFormula = fieldManager.createFormula("???", com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.groupOrderFormula);
            orderFormula.setBracedName(orderInfo.bracedName);
            orderFormula.setFormulaText(orderInfo.text, orderInfo.syntax);
            this.groupOrderFormula = orderFormula;
        }

        if (!this.active || settings.getArea() != null) {
            this.setArea(settings.getArea());
        }

        if (settings.getNameFormulaInfo() != null) {
            GroupFormulaInfo nameInfo = settings.getNameFormulaInfo();
            // A name formula without a name gets the same placeholder.
            String formulaName = nameInfo.name == null ? "???" : nameInfo.name;
            com.jalrolor.reports.reportdefinition.FormatProperty nameFormula = fieldManager.createFormula(formulaName, com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.groupNameFormula);
            nameFormula.setBracedName(nameInfo.bracedName);
            nameFormula.setFormulaText(nameInfo.text, nameInfo.syntax);
            this.groupNameFormula = nameFormula;
        }

        this.groupOrderType = settings.getSortOrder();
        this.keepTogether = settings.isKeepTogether();
        this.printHeaderWithFirstDetail = settings.isRepeatHeader();
        this.reprintHeaderOnNewPage = settings.isReprintOnPage();
        this.keepOnPage = settings.isKeepOnPage();
        // Assigned after setConditionField, which clears hierarchicalGrouping whenever the
        // condition field changes; in the reverse order the copied flag would be lost.
        this.hierarchicalGrouping = settings.isHierarchical();
        this.setParentIdField(settings.getParentIdField());
        this.setInstanceIdField(settings.getInstanceIdField());
        // A new list is built from the source's list, so later edits on one group do not reach the
        // other.
        this.sortColumns = new IntPairList(settings.getSortColumns());
        this.setSortOrderFormula(settings.getSortOrderFormula());
    }

    /**
     * Base constructor. The context must be set before setName, because setName(null) loads the
     * default OTHERS name through the context's locale.
     */
    GroupDefinition(FieldCollection context) {
        this.originalDirection = SortOrder.ASCENDING;
        this.sortColumns = new IntPairList();
        this.groupOrderType = FieldScopeType.FIRST;
        this.printHeaderWithFirstDetail = false;
        this.reprintHeaderOnNewPage = false;
        this.keepOnPage = false;
        this.hierarchicalGrouping = false;
        this.context = context;
        this.sortSpec = new SortSpec(context);
        this.setName((String)null);
    }

    /**
     * Goes through setConditionField so the field gains this object as a listener; its
     * order-formula refresh does nothing here because a new group is inactive.
     */
    GroupDefinition(FieldCollection context, FieldDefinition2 conditionField, int orderIndex, SortOrder direction) {
        this(context);
        this.setConditionField(conditionField);
        this.orderIndex = orderIndex;
        this.direction = direction;
    }

    /**
     * Copy constructor. Every field reference goes through its setter, so the new object registers
     * itself as a listener on each shared field instead of relying on the other object's
     * registrations.
     */
    GroupDefinition(GroupDefinition other) {
        this.originalDirection = SortOrder.ASCENDING;
        this.sortColumns = new IntPairList();
        this.groupOrderType = FieldScopeType.FIRST;
        this.printHeaderWithFirstDetail = false;
        this.reprintHeaderOnNewPage = false;
        this.keepOnPage = false;
        this.hierarchicalGrouping = false;
        this.areaKind = other.areaKind;
        this.groupN = other.groupN;
        this.orderIndex = other.orderIndex;
        this.direction = other.direction;
        // The sort spec is copied before setTopNValueFormula, which reads its percent-based flag
        // and defaults.
        this.sortSpec = new SortSpec(other.sortSpec, other.context);
        this.setTopNValueFormula(other.sortSpec.valueFormula);
        this.keepTogether = other.keepTogether;
        this.printHeaderWithFirstDetail = other.printHeaderWithFirstDetail;
        this.reprintHeaderOnNewPage = other.reprintHeaderOnNewPage;
        // Assigned before setName below, which needs the context's locale for an empty name.
        this.context = other.context;
        this.keepOnPage = other.keepOnPage;
        this.sortColumns = new IntPairList(other.sortColumns);
        this.setConditionField(other.conditionField);
        this.setValueRanges(other.valueRangeList);
        this.setName(other.name);
        this.setNameField(other.groupNameField);
        this.setOrderFormula(other.groupOrderFormula);
        this.setArea(other.groupAreaPair);
        this.setNameFormula(other.groupNameFormula);
        this.setSortOrder(other.groupOrderType);
        // Set after setConditionField, which would otherwise reset it to false.
        this.hierarchicalGrouping = other.hierarchicalGrouping;
        this.setParentIdField(other.parentIDField);
        this.setInstanceIdField(other.instanceIDField);
        this.setSortOrderFormula(other.groupSortOrderFormula);
    }

    /**
     * Copies another definition into this one in place; copying from itself does nothing. While
     * this group is active, a null name field, order formula or area pair in the source leaves
     * this group's own value in place; while inactive, those values are copied as given, null
     * included.
     */
    void copyFrom(GroupDefinition other) {
        if (other != this) {
            this.context = other.context;
            this.areaKind = other.areaKind;
            this.groupN = other.groupN;
            this.setConditionField(other.conditionField);
            this.orderIndex = other.orderIndex;
            this.direction = other.direction;
            this.setValueRanges(other.valueRangeList);
            this.setName(other.name);
            this.sortSpec = new SortSpec(other.sortSpec, other.context);
            this.setTopNValueFormula(other.sortSpec.valueFormula);
            // The active check decides whether a null in the source may clear an existing
            // reference, which would also send REMOVED.
            if (!this.active || other.groupNameField != null) {
                this.setNameField(other.groupNameField);
            }

            if (!this.active || other.groupOrderFormula != null) {
                this.setOrderFormula(other.groupOrderFormula);
            }

            if (!this.active || other.groupAreaPair != null) {
                this.setArea(other.groupAreaPair);
            }

            this.setNameFormula(other.groupNameFormula);
            this.groupOrderType = other.getSortOrder();
            this.keepTogether = other.isKeepTogether();
            this.printHeaderWithFirstDetail = other.isRepeatHeader();
            this.reprintHeaderOnNewPage = other.isReprintOnPage();
            this.keepOnPage = other.isKeepOnPage();
            // Again after setConditionField, for the same reason as in loadFrom.
            this.hierarchicalGrouping = other.hierarchicalGrouping;
            this.setParentIdField(other.parentIDField);
            this.setInstanceIdField(other.instanceIDField);
            // The copy gets its own list.
            this.sortColumns = new IntPairList(other.getSortColumns());
            this.setSortOrderFormula(other.groupSortOrderFormula);
        }
    }

    /**
     * Listener callback for every field, formula and area pair this group registered with. The
     * source is compared against the slots in a fixed order, and only the first matching slot is
     * handled, so a field held in two slots reacts as the earlier one. Codes not listed under a
     * slot are ignored.
     */
    public void handleEvent(Object source, ObjectKey key, Object data) {
        if (source == this.conditionField) {
            switch(key.getCode()) {
                case 2:
                    // Code 2 on the condition field resets everything derived from it: order
                    // index, name field, both formulas and the sort order.
                    this.setConditionField((FieldDefinition2)null);
                    this.setOrderIndex(0);
                    this.setNameField((GroupElement)null);
                    this.setOrderFormula((com.jalrolor.reports.reportdefinition.FormatProperty)null);
                    this.setNameFormula((com.jalrolor.reports.reportdefinition.FormatProperty)null);
                    this.setSortOrder(FieldScopeType.FIRST);
                    break;
                case 4:
                    // Code 4 resets only the order index, which triggers refreshOrderFormula.
                    // While the group is active, the event is also passed on to the name field
                    // with its data.
                    this.setOrderIndex(0);
                    if (this.active && this.groupNameField != null) {
                        this.groupNameField.notifyChange(key, data);
                    }
            }
        } else if (source == this.groupNameField) {
            switch(key.getCode()) {
                case 2:
                    // The name field and the two formulas are dropped on code 2 only while
                    // inactive.
                    if (!this.active) {
                        this.setNameField((GroupElement)null);
                    }
            }
        } else if (source == this.groupOrderFormula) {
            switch(key.getCode()) {
                case 2:
                    if (!this.active) {
                        this.setOrderFormula((com.jalrolor.reports.reportdefinition.FormatProperty)null);
                    }
            }
        } else if (source == this.groupNameFormula) {
            switch(key.getCode()) {
                case 2:
                    if (!this.active) {
                        this.setNameFormula((com.jalrolor.reports.reportdefinition.FormatProperty)null);
                    }
            }
        } else if (source == this.groupAreaPair) {
            switch(key.getCode()) {
                case 2:
                    // Dropping the area pair also drops the condition field; for a FIRST_KIND
                    // group setArea(null) has already cleared the name field and both formulas.
                    this.setArea((AreaPair.GroupAreaPair)null);
                    this.setConditionField((FieldDefinition2)null);
                    break;
                case 11:
                    if (this.groupNameField != null) {
                        // Code 11 forwards AREA_MOVED with its data, then re-reads the group
                        // number from the area pair into the name field.
                        this.groupNameField.notifyChange(ObjectKey.AREA_MOVED, data);
                        this.refreshNameField();
                    }
                    break;
                case 12:
                    // Code 12 only forwards AREA_UPDATED; the group number is not re-read.
                    if (this.groupNameField != null) {
                        this.groupNameField.notifyChange(ObjectKey.AREA_UPDATED);
                    }
            }
        } else if (source == this.parentIDField) {
            // The id fields and the two value-holding formulas are cleared on code 2 whether or
            // not the group is active.
            switch(key.getCode()) {
                case 2:
                    this.setParentIdField((FieldDefinition2)null);
            }
        } else if (source == this.instanceIDField) {
            switch(key.getCode()) {
                case 2:
                    this.setInstanceIdField((FieldDefinition2)null);
            }
        } else if (source == this.sortSpec.valueFormula) {
            switch(key.getCode()) {
                case 2:
                    this.setTopNValueFormula((FieldElement)null);
            }
        } else if (source == this.groupSortOrderFormula) {
            switch(key.getCode()) {
                case 2:
                    this.setSortOrderFormula((FieldElement)null);
            }
        }

    }

    boolean isActive() {
        return this.active;
    }

    /**
     * Turning the flag on refreshes the name field and order formula, creating them if needed.
     * Turning it off changes only the flag and keeps whatever was created.
     */
    void setActive(boolean active) {
        this.active = active;
        if (active) {
            this.refreshNameField();
            this.refreshOrderFormula();
        }

    }

    /**
     * Binds the group to a report definition and a position. The context is set first because both
     * refresh methods need it.
     */
    void initialize(ValueKind areaKind, int groupN, com.jalrolor.reports.reportdefinition.ReportDefinition document, boolean active) {
        this.context = document;
        this.active = active;
        this.areaKind = areaKind;
        this.groupN = groupN;
        if (active) {
            this.refreshNameField();
            this.refreshOrderFormula();
        }

    }

    public FieldDefinition2 getConditionField() {
        return this.conditionField;
    }

    /**
     * Refreshes the order formula because its text is built from this field's braced name.
     */
    void setConditionField(FieldDefinition2 field) {
        FieldDefinition2 previous = this.conditionField;
        this.conditionField = (FieldDefinition2)this.swapFieldReference(this.conditionField, field);
        this.refreshOrderFormula();
        if (this.active && this.conditionField != null && previous != null && this.conditionField != previous && this.groupNameField != null) {
        }

        // Any change to a different field, including to or from null, turns hierarchical grouping
        // off.
        if (this.conditionField != previous) {
            this.hierarchicalGrouping = false;
        }

    }

    public int getOrderIndex() {
        return this.orderIndex;
    }

    /**
     * Every change triggers refreshOrderFormula.
     */
    void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
        this.refreshOrderFormula();
    }

    public SortOrder getDirection() {
        return this.direction;
    }

    /**
     * Any direction other than SPECIFIED drops the value ranges and resets the name to the OTHERS
     * default, since setName turns the empty string into that default.
     */
    public void setDirection(SortOrder direction) {
        this.direction = direction;
        if (this.direction != SortOrder.SPECIFIED) {
            this.setValueRanges((ValueRangeList)null);
            this.setName("");
        }

        this.refreshOrderFormula();
    }

    public ValueRangeList getValueRanges() {
        return this.valueRangeList;
    }

    /**
     * Stores a new list built from the argument, so later changes to the caller's list do not
     * reach this group. A null or empty argument leaves the field null and resets the name to the
     * OTHERS default.
     */
    void setValueRanges(ValueRangeList ranges) {
        this.valueRangeList = null;
        if (ranges != null && ranges.size() != 0) {
            this.valueRangeList = new ValueRangeList(ranges);
        } else {
            this.setName("");
        }

        this.refreshOrderFormula();
    }

    public String getName() {
        return this.name;
    }

    /**
     * Example: setName("") and setName(null) both store the localized OTHERS string. The context
     * must be non-null for either call.
     */
    void setName(String newName) {
        if (newName != null && newName.length() != 0) {
            this.name = newName;
        } else {
            this.name = ReportDefinitionResources.loadString(this.context.getLocale(), "OTHERS");
        }

    }

    public SortSpec getSortSpec() {
        return this.sortSpec;
    }

    public void setSortSpec(SortSpec sortSpec) {
        this.sortSpec = sortSpec;
    }

    public GroupElement getNameField() {
        return this.groupNameField;
    }

    /**
     * When active and clearing, the old field is told REMOVED before the reference is released. A
     * new name field immediately receives the current name formula.
     */
    void setNameField(GroupElement field) {
        if (this.active && field == null && this.groupNameField != null) {
            this.groupNameField.notifyChange(ObjectKey.REMOVED);
        }

        this.groupNameField = (GroupElement)this.swapFieldReference(this.groupNameField, field);
        if (this.groupNameField != null) {
            this.groupNameField.setNameFormula(this.groupNameFormula);
        }

    }

    /**
     * && binds tighter than ||, so the condition reads: the context enables group order formulas
     * and one exists, or the direction is SPECIFIED, or the sort spec needs an order formula. The
     * last two apply even with a null context.
     */
    public boolean isOrderFormulaRequired() {
        return this.context != null && this.context.isGroupOrderFormulaEnabled() && this.groupOrderFormula != null || this.direction == SortOrder.SPECIFIED || this.sortSpec.requiresOrderFormula();
    }

    public com.jalrolor.reports.reportdefinition.FormatProperty getOrderFormula() {
        return this.groupOrderFormula;
    }

    /**
     * Sends REMOVED to the old formula only when the group is active and the new value is null.
     */
    void setOrderFormula(com.jalrolor.reports.reportdefinition.FormatProperty formula) {
        if (this.active && formula == null && this.groupOrderFormula != null) {
            this.groupOrderFormula.notifyChange(ObjectKey.REMOVED);
        }

        this.groupOrderFormula = (com.jalrolor.reports.reportdefinition.FormatProperty)this.swapFieldReference(this.groupOrderFormula, formula);
    }

    public com.jalrolor.reports.reportdefinition.FormatProperty getNameFormula() {
        return this.groupNameFormula;
    }

    /**
     * Also pushes the new formula, null included, into the name field so that the two stay in
     * step.
     */
    void setNameFormula(com.jalrolor.reports.reportdefinition.FormatProperty formula) {
        if (this.active && formula == null && this.groupNameFormula != null) {
            this.groupNameFormula.notifyChange(ObjectKey.REMOVED);
        }

        this.groupNameFormula = (com.jalrolor.reports.reportdefinition.FormatProperty)this.swapFieldReference(this.groupNameFormula, formula);
        if (this.groupNameField != null) {
            this.groupNameField.setNameFormula(this.groupNameFormula);
        }

    }

    public FieldScopeType getSortOrder() {
        return this.groupOrderType;
    }

    void setSortOrder(FieldScopeType sortOrder) {
        this.groupOrderType = sortOrder;
    }

    public FieldElement getSortOrderFormula() {
        return this.groupSortOrderFormula;
    }

    /**
     * Before the swap, the formula's value holder is set to originalDirection's code as a long; if
     * the formula has no holder, a new FieldValueHolder is built for it. Calling this again with
     * the same formula changes no listeners and only refreshes that value, which readLegacyFrom
     * relies on after loading originalDirection.
     */
    void setSortOrderFormula(FieldElement formula) {
        if (formula != null) {
            FieldValueHolder holder = formula.getValueHolder();
            if (holder == null) {
                holder = new FieldValueHolder(null, formula);
            }

            holder.setValue(NumberValue.fromLong((long)this.originalDirection.getCode()));
        }

        this.groupSortOrderFormula = (FieldElement)this.swapFieldReference(this.groupSortOrderFormula, formula);
    }

    public FieldElement getTopNValueFormula() {
        return this.sortSpec.valueFormula;
    }

    /**
     * Seeds the formula's holder with the default top-N value: defaultPercent as a double when
     * percentBased is set, otherwise defaultCount as a long. percentBased must therefore be set
     * before this call, as both readers do.
     */
    void setTopNValueFormula(FieldElement formula) {
        if (formula != null) {
            FieldValueHolder holder = formula.getValueHolder();
            if (holder == null) {
                holder = new FieldValueHolder(null, formula);
            }

            if (this.sortSpec.percentBased) {
                holder.setValue(NumberValue.fromDouble(this.sortSpec.defaultPercent));
            } else {
                holder.setValue(NumberValue.fromLong((long)this.sortSpec.defaultCount));
            }
        }

        this.sortSpec.valueFormula = (FieldElement)this.swapFieldReference(this.sortSpec.valueFormula, formula);
    }

    public boolean isTopNDescending() {
        return this.sortSpec.percentBased;
    }

    void setTopNDescending(boolean percentBased) {
        this.sortSpec.percentBased = percentBased;
    }

    /**
     * Works on a copy of the list. Each condition is rewritten with replaceFormulaSymbols, and the
     * renamed copy is put back at the same index so the order holds. The whole list is then
     * swapped in and the order formula regenerated. With no ranges there is nothing to do.
     */
    void renameRangeFields(String oldName, String newName, CommandKind kind) {
        if (this.valueRangeList != null) {
            ValueRangeList ranges = new ValueRangeList(this.valueRangeList);
            int count = ranges.size();

            for(int i = 0; i < count; ++i) {
                ValueRange range = ranges.get(i);
                String condition = range.getCondition();
                ValueRange renamed = new ValueRange(range);
                condition = com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.replaceFormulaSymbols(condition, oldName, newName, kind);
                renamed.setCondition(condition);
                // Removing and then inserting at i keeps the size constant, so count stays valid
                // for the loop.
                ranges.remove(i);
                ranges.insert(renamed, i);
            }

            this.valueRangeList = ranges;
            this.refreshOrderFormula();
        }
    }

    /**
     * Same as renameRangeFields, but the replacement is limited by the four flags to fields,
     * formulas, parameters and running totals.
     */
    void renameRangeFieldsWithOptions(String oldName, String newName, boolean includeFields, boolean includeFormulas, boolean includeParameters, boolean includeRunningTotals) {
        if (this.valueRangeList != null) {
            ValueRangeList ranges = new ValueRangeList(this.valueRangeList);
            int count = ranges.size();

            for(int i = 0; i < count; ++i) {
                ValueRange range = ranges.get(i);
                String condition = range.getCondition();
                ValueRange renamed = new ValueRange(range);
                condition = com.jalrolor.reports.reportdefinition.FormatProperty.replaceFieldNameWithOptions(condition, oldName, newName, includeFields, includeFormulas, includeParameters, includeRunningTotals);
                renamed.setCondition(condition);
                ranges.remove(i);
                ranges.insert(renamed, i);
            }

            this.valueRangeList = ranges;
            this.refreshOrderFormula();
        }
    }

    /**
     * Writes the group as one record, then the range list when there is one, then a closing record
     * with no body. readLegacyFrom reads fields in exactly this order, so a change on one side
     * needs the same change on the other. Field references are written by the collection's formula
     * context, cast to FieldDefinitionArchiver.
     */
    public void writeTo(BinaryWriter writer, FieldCollection fields) throws ReportException, SerializationException {
        writer.writeRecordHeader(229, 1792, 2);
        com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver codec = (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)fields.getFormulaContext();
        codec.writeField(this.conditionField, writer);
        writer.writeShort(this.orderIndex);
        writer.writeShort(this.direction.getCode());
        // The direction code is written twice; readLegacyFrom keeps the first and discards the
        // second.
        writer.writeShort(this.direction.getCode());
        writer.writeString(this.name);
        writer.writeInt(this.sortSpec.count);
        writer.writeBoolean(this.sortSpec.includeOthers);
        writer.writeString(this.sortSpec.othersName);
        codec.writeField(this.groupNameField, writer);
        codec.writeField(this.groupOrderFormula, writer);
        // -1 fills the sort column slot. readLegacyFrom builds a fallback sort pair only from a
        // non-negative value, so records from this writer add none.
        writer.writeInt(-1);
        writer.writeBoolean(this.keepTogether);
        writer.writeBoolean(this.printHeaderWithFirstDetail);
        // Only a presence flag here; the ranges themselves follow after the record ends.
        writer.writeBoolean(this.valueRangeList != null);
        writer.writeBoolean(this.reprintHeaderOnNewPage);
        writer.writeBoolean(this.keepOnPage);
        codec.writeField(this.groupNameFormula, writer);
        writer.writeBoolean(this.hierarchicalGrouping);
        codec.writeField(this.parentIDField, writer);
        codec.writeField(this.instanceIDField, writer);
        writer.writeShort(this.groupOrderType.getValue());
        writer.writeDouble(this.sortSpec.percent);
        // Pair count, then each pair's two values written as single bytes.
        writer.writeCompactInt(this.sortColumns.size());
        int columnCount = this.sortColumns.size();

        for(int i = 0; i < columnCount; ++i) {
            int first = this.sortColumns.getFirst(i);
            int second = this.sortColumns.getSecond(i);
            writer.writeByte(first);
            writer.writeByte(second);
        }

        writer.writeBoolean(this.sortSpec.includeTies);
        codec.writeField(this.sortSpec.valueFormula, writer);
        writer.writeBoolean(this.sortSpec.percentBased);
        codec.writeField(this.groupSortOrderFormula, writer);
        // Matches the boolean that readLegacyFrom reads and discards after the sort order formula.
        writer.writeBoolean(false);
        writer.writeInt(this.sortSpec.defaultCount);
        writer.writeDouble(this.sortSpec.defaultPercent);
        writer.writeShort(this.originalDirection.getCode());
        writer.endRecord();
        // The ranges go after endRecord, outside the main record, which is where readLegacyFrom
        // expects them.
        if (this.valueRangeList != null) {
            this.valueRangeList.writeTo(writer);
        }

        writer.writeRecordHeader(230, 1792, 0);
        writer.endRecord();
    }

    /**
     * Reads the record written by writeTo. Every part after the value-range flag is behind a
     * bytesRemaining check, so a shorter record loads with the defaults for its missing tail. The
     * assertions check that each slot is still empty before its setter runs, and the area pair
     * comes from the caller rather than the record.
     */
    void readLegacyFrom(BinaryReader reader, FieldCollection fields, AreaPair.GroupAreaPair areaPair) throws ReportException, SerializationException {
        reader.readRecordHeader(229, 1792, 101);
        com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver codec = (com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver)fields.getFormulaContext();
        FieldDefinition2 field = codec.readField(reader);
        Assertions.checkWithMessage(this.conditionField == null, "Faield Assert: conditionField == null");
        this.setConditionField(field);
        this.orderIndex = reader.readShort();
        this.direction = SortOrder.fromCode(reader.readShort());
        // A record with ORIGINAL direction is rejected with a ReportException before the rest is
        // read.
        if (this.direction == SortOrder.ORIGINAL) {
            throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingOriginalOrderReport");
        } else {
            // Clamped once the direction is known, since clampIndex takes the direction into
            // account.
            this.orderIndex = clampIndex(this.orderIndex, this.conditionField, this.direction);
            // The second copy of the direction code.
            reader.readShort();
            this.setName(reader.readString());
            this.sortSpec.count = reader.readInt();
            this.sortSpec.includeOthers = reader.readBoolean();
            this.sortSpec.othersName = reader.readString();
            Assertions.checkWithMessage(this.groupNameField == null, "Faield Assert: groupNameField == null");
            this.setNameField((GroupElement)codec.readField(reader));
            Assertions.checkWithMessage(this.groupOrderFormula == null, "Faield Assert: groupOrderFormula == null");
            this.setOrderFormula((com.jalrolor.reports.reportdefinition.FormatProperty)codec.readField(reader));
            // Kept only for the sort-column fallback below.
            int sortColumn = reader.readInt();
            this.keepTogether = reader.readBoolean();
            this.printHeaderWithFirstDetail = reader.readBoolean();
            boolean hasValueRanges = reader.readBoolean();
            Assertions.checkWithMessage(this.groupAreaPair == null, "Failed Assert: groupAreaPair == null");
            if (areaPair != null) {
                this.setArea(areaPair);
            }

            // Each optional tail part is read only when the record still has bytes; otherwise the
            // constructor default stays.
            if (reader.bytesRemaining() > 0) {
                this.reprintHeaderOnNewPage = reader.readBoolean();
            }

            if (reader.bytesRemaining() > 0) {
                this.keepOnPage = reader.readBoolean();
            }

            if (reader.bytesRemaining() > 0) {
                Assertions.checkWithMessage(this.groupNameFormula == null, "Failed Assert: groupNameFormula == null");
                this.setNameFormula((com.jalrolor.reports.reportdefinition.FormatProperty)codec.readField(reader));
            }

            FieldDefinition2 idField;
            if (reader.bytesRemaining() > 0) {
                this.hierarchicalGrouping = reader.readBoolean();
                idField = codec.readField(reader);
                Assertions.checkWithMessage(this.parentIDField == null, "Failed Assert: parentIDField == null");
                this.setParentIdField(idField);
                idField = codec.readField(reader);
                Assertions.checkWithMessage(this.instanceIDField == null, "Failed Assert: instanceIDField == null");
                this.setInstanceIdField(idField);
                // Hierarchy stays on only with two present, distinct id fields.
                if (this.instanceIDField == null || this.parentIDField == null || this.instanceIDField == this.parentIDField) {
                    this.hierarchicalGrouping = false;
                }
            }

            if (reader.bytesRemaining() > 0) {
                this.groupOrderType = FieldScopeType.fromCode(reader.readShort());
            }

            if (reader.bytesRemaining() > 0) {
                this.sortSpec.percent = reader.readDouble();
            }

            int i;
            int pairCount;
            if (reader.bytesRemaining() > 0) {
                pairCount = reader.readCompactInt();

                for(i = 0; i < pairCount; ++i) {
                    int first = reader.readByte();
                    int second = reader.readByte();
                    this.sortColumns.add(first, second);
                }
            }

            // When the record has no sort pairs but has a positive top-N count or percent and a
            // non-negative sort column, one pair is added. Example: count 5, direction DESCENDING
            // and column 3 give one pair of DESCENDING's code and 3. The assertion requires an
            // ascending or descending direction here.
            if (this.sortColumns.isEmpty() && (this.sortSpec.count > 0 || this.sortSpec.percent > 0.0D) && sortColumn >= 0) {
                Assertions.check(this.direction == SortOrder.ASCENDING || this.direction == SortOrder.DESCENDING, "Failed Assert: direction == SortDirection.ascendingOrder || direction == SortDirection.descendingOrder");
                this.sortColumns.add(this.direction.getCode(), sortColumn);
            }

            if (reader.bytesRemaining() > 0) {
                this.sortSpec.includeTies = reader.readBoolean();
            }

            if (reader.bytesRemaining() > 0) {
                field = codec.readField(reader);
                Assertions.check(this.sortSpec.valueFormula == null, "Failed Assert: topNValueFormula == null");
                // percentBased is read before setTopNValueFormula so the holder gets a percent or
                // a count as appropriate.
                this.sortSpec.percentBased = reader.readBoolean();
                this.setTopNValueFormula((FieldElement)field);
            }

            if (reader.bytesRemaining() > 0) {
                field = codec.readField(reader);
                Assertions.checkWithMessage(this.groupSortOrderFormula == null, "Failed Assert: groupSortOrderFormula == null");
                // Discarded; writeTo writes false here.
                reader.readBoolean();
                this.setSortOrderFormula((FieldElement)field);
            }

            if (reader.bytesRemaining() > 0) {
                this.sortSpec.defaultCount = reader.readInt();
                this.sortSpec.defaultPercent = reader.readDouble();
                this.originalDirection = SortOrder.fromCode(reader.readShort());
                if (this.originalDirection == SortOrder.ORIGINAL) {
                    throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingOriginalOrderReport");
                }

                // Re-run with the same formulas. Listeners stay as they are; only the holder
                // values are refreshed now that the defaults and originalDirection are loaded.
                if (this.sortSpec.valueFormula != null) {
                    this.setTopNValueFormula(this.sortSpec.valueFormula);
                }

                if (this.groupSortOrderFormula != null) {
                    this.setSortOrderFormula(this.groupSortOrderFormula);
                }
            } else {
                // Records without a defaults part take the loaded count, percent and direction as
                // their defaults.
                this.sortSpec.defaultPercent = this.sortSpec.percent;
                this.sortSpec.defaultCount = this.sortSpec.count;
                this.originalDirection = this.direction;
            }

            reader.endRecord();
            // The ranges sit after the end of the main record, so they are read only after
            // endRecord.
            Assertions.checkWithMessage(this.valueRangeList == null, "Failed Assert: valueRangeList == null");
            if (hasValueRanges) {
                this.valueRangeList = ValueRangeList.readFrom(reader);
            }

            // Consumes the closing record that writeTo writes.
            reader.readRecordHeader(230, 1792, 101);
            reader.endRecord();
        }
    }

    /**
     * Writes the group as a sequence that readFrom reads back in the same order. Each optional
     * field reference is preceded by a flag that is true when the reference is missing. Formulas
     * go through FormatProperty.writeOptional.
     */
    public void saveTo(XmlWriter writer) throws ReportException, SerializationException {
        boolean missing = this.conditionField == null;
        writer.writeBoolean(missing);
        if (!missing) {
            this.conditionField.writeType(writer);
        }

        writer.writeShort(this.orderIndex);
        writer.writeShort(this.direction.getCode());
        // Range list: a count, then the name and condition of each range, then the range kind
        // code; a count of 0 stands alone without a kind. Example: two ranges give 2, name0,
        // cond0, name1, cond1, kind.
        if (this.valueRangeList != null) {
            int rangeCount = this.valueRangeList.size();
            writer.writeCompactInt(rangeCount);

            for(int i = 0; i < rangeCount; ++i) {
                ValueRange range = this.valueRangeList.get(i);
                writer.writeString(range.getName());
                writer.writeString(range.getCondition());
            }

            writer.writeShort(this.valueRangeList.getRangeKind().getCode());
        } else {
            writer.writeCompactInt(0);
        }

        writer.writeString(this.name);
        writer.writeCompactInt(this.sortSpec.count);
        writer.writeBoolean(this.sortSpec.includeOthers);
        writer.writeString(this.sortSpec.othersName);
        writer.writeBoolean(this.keepTogether);
        writer.writeBoolean(this.printHeaderWithFirstDetail);
        writer.writeBoolean(this.reprintHeaderOnNewPage);
        // The area pair is saved as its index among the report context's group area pairs;
        // readFrom looks it up by that index.
        boolean noAreaPair = this.groupAreaPair == null;
        writer.writeBoolean(noAreaPair);
        if (!noAreaPair) {
            int areaIndex = this.groupAreaPair.getReportContext().indexOfGroupAreaPair(this.groupAreaPair);
            writer.writeCompactInt(areaIndex);
        }

        writer.writeBoolean(this.keepOnPage);
        com.jalrolor.reports.reportdefinition.FormatProperty.writeOptional(writer, this.groupNameFormula);
        writer.writeBoolean(this.hierarchicalGrouping);
        missing = this.parentIDField == null;
        writer.writeBoolean(missing);
        if (!missing) {
            this.parentIDField.writeType(writer);
        }

        missing = this.instanceIDField == null;
        writer.writeBoolean(missing);
        if (!missing) {
            this.instanceIDField.writeType(writer);
        }

        writer.writeShort(this.groupOrderType.getValue());
        writer.writeDouble(this.sortSpec.percent);
        int columnCount = this.sortColumns.size();
        // Unlike writeTo, the pair values are written as compact ints, not bytes.
        writer.writeCompactInt(columnCount);

        for(int i = 0; i < columnCount; ++i) {
            int first = this.sortColumns.getFirst(i);
            int second = this.sortColumns.getSecond(i);
            writer.writeCompactInt(first);
            writer.writeCompactInt(second);
        }

        writer.writeBoolean(this.sortSpec.includeTies);
        com.jalrolor.reports.reportdefinition.FormatProperty.writeOptional(writer, this.sortSpec.valueFormula);
        writer.writeBoolean(this.sortSpec.percentBased);
        com.jalrolor.reports.reportdefinition.FormatProperty.writeOptional(writer, this.groupSortOrderFormula);
        writer.writeInt(this.sortSpec.defaultCount);
        writer.writeDouble(this.sortSpec.defaultPercent);
        writer.writeShort(this.originalDirection.getCode());
    }

    /**
     * Reads what saveTo wrote, in the same order, resolving fields and the area pair through the
     * given formula context. A true flag means the reference was missing, and nothing follows for
     * it in the stream.
     */
    public void readFrom(ReportDataReader reader, FormulaContext2 formulaContext) throws SerializationException, ReportException {
        if (!reader.readBoolean()) {
            this.setConditionField(formulaContext.readField(reader, null));
        }

        this.orderIndex = reader.readShort();
        this.direction = SortOrder.fromCode(reader.readShort());
        // The clamped result is stored, so an out-of-range order index falls back to 0.
        this.orderIndex = clampIndex(this.orderIndex, this.conditionField, this.direction);
        int rangeCount = reader.readCompactInt();
        // A zero count reads no kind and leaves valueRangeList as it was.
        if (rangeCount != 0) {
            this.valueRangeList = new ValueRangeList();

            for(int i = 0; i < rangeCount; ++i) {
                String rangeName = reader.readString();
                String condition = reader.readString();
                ValueRange range = new ValueRange(rangeName, condition);
                this.valueRangeList.add(range);
            }

            RangeKind rangeKind = RangeKind.fromCode(reader.readShort());
            this.valueRangeList.setRangeKind(rangeKind);
        }

        this.setName(reader.readString());
        this.sortSpec.count = reader.readCompactInt();
        this.sortSpec.includeOthers = reader.readBoolean();
        this.sortSpec.othersName = reader.readString();
        this.keepTogether = reader.readBoolean();
        this.printHeaderWithFirstDetail = reader.readBoolean();
        this.reprintHeaderOnNewPage = reader.readBoolean();
        if (!reader.readBoolean()) {
            int areaIndex = reader.readCompactInt();
            // The index is resolved against the formula context's area pairs, and setArea
            // registers this group with the pair.
            this.setArea((AreaPair.GroupAreaPair)formulaContext.getAreaPairs().getByIndex(areaIndex));
        }

        this.keepOnPage = reader.readBoolean();
        this.groupNameFormula = com.jalrolor.reports.reportdefinition.FormatProperty.readOptional(reader, formulaContext, this);
        this.hierarchicalGrouping = reader.readBoolean();
        if (!reader.readBoolean()) {
            this.setParentIdField(formulaContext.readField(reader, null));
        }

        if (!reader.readBoolean()) {
            this.setInstanceIdField(formulaContext.readField(reader, null));
        }

        this.groupOrderType = FieldScopeType.fromCode(reader.readShort());
        this.sortSpec.percent = reader.readDouble();
        int columnCount = reader.readCompactInt();

        for(int i = 0; i < columnCount; ++i) {
            int first = reader.readCompactInt();
            int second = reader.readCompactInt();
            // Pairs are appended to whatever the list already holds.
            this.sortColumns.add(first, second);
        }

        this.sortSpec.includeTies = reader.readBoolean();
        FieldElement valueFormula = (FieldElement)com.jalrolor.reports.reportdefinition.FormatProperty.readOptional(reader, formulaContext, this);
        // Read before setTopNValueFormula so its holder gets a percent or a count as appropriate.
        this.sortSpec.percentBased = reader.readBoolean();
        this.setTopNValueFormula(valueFormula);
        this.setSortOrderFormula((FieldElement)com.jalrolor.reports.reportdefinition.FormatProperty.readOptional(reader, formulaContext, this));
        this.sortSpec.defaultCount = reader.readInt();
        this.sortSpec.defaultPercent = reader.readDouble();
        this.originalDirection = SortOrder.fromCode(reader.readShort());
    }

    // Falls back to order index 0 when the index is out of range for the field's value type.
    private static int clampIndex(int index, FieldDefinition2 field, SortOrder sortOrder) {
        // A null field leaves the index unchanged. Example: for type code 9, index 7 is kept and 8
        // becomes 0; for any code not listed, only 0 survives.
        if (field != null) {
            boolean reset = false;
            switch(field.getDefaultFormat().getTypeCode()) {
                case 8:
                    if (index < 0 || index >= 7) {
                        reset = true;
                    }

                    if (field != null && field.getDefaultFormat() == ValueType.FIXED_INTERVAL && sortOrder != SortOrder.ORIGINAL && index != 0) {
                        reset = true;
                    }
                    break;
                case 9:
                    if (index < 0 || index >= 8) {
                        reset = true;
                    }
                    break;
                case 10:
                    if (index < 0 || index >= 4) {
                        reset = true;
                    }
                    break;
                case 15:
                    if (index < 0 || index >= 12) {
                        reset = true;
                    }
                    break;
                default:
                    if (index != 0) {
                        reset = true;
                    }
            }

            if (reset) {
                index = 0;
            }
        }

        return index;
    }

    /**
     * True only for SPECIFIED direction with a range list whose kind is DISCARD_OTHERS.
     */
    public boolean isFirstRangeKind() {
        return this.direction == SortOrder.SPECIFIED && this.valueRangeList != null && this.valueRangeList.getRangeKind() == RangeKind.DISCARD_OTHERS;
    }

    /**
     * True only for SPECIFIED direction with a range list whose kind is GROUP_OTHERS.
     */
    public boolean isIntRangeKind() {
        return this.direction == SortOrder.SPECIFIED && this.valueRangeList != null && this.valueRangeList.getRangeKind() == RangeKind.GROUP_OTHERS;
    }

    /**
     * Adds the order formula, name field, condition field and both id fields; the name formula is
     * added only when the collector asks for name formulas. The sort order formula and the top-N
     * value formula are not added.
     */
    public void collectFields(Set fields, DependencyCollector collector) {
        FieldDefinition2.collectField(this.groupOrderFormula, fields, collector);
        if (collector.includeNameFormulas) {
            FieldDefinition2.collectField(this.groupNameFormula, fields, collector);
        }

        FieldDefinition2.collectField(this.groupNameField, fields, collector);
        FieldDefinition2.collectField(this.conditionField, fields, collector);
        FieldDefinition2.collectField(this.parentIDField, fields, collector);
        FieldDefinition2.collectField(this.instanceIDField, fields, collector);
    }

    public AreaPair.GroupAreaPair getArea() {
        return this.groupAreaPair;
    }

    /**
     * Moves this group's listener registration from the old area pair to the new one. A null pair
     * on a FIRST_KIND group also drops the name field, order formula and name formula.
     */
    void setArea(AreaPair.GroupAreaPair areaPair) {
        if (this.groupAreaPair != null) {
            this.groupAreaPair.removeListener(this);
        }

        this.groupAreaPair = areaPair;
        if (areaPair == null && this.areaKind == ValueKind.FIRST_KIND) {
            this.setNameField((GroupElement)null);
            this.setOrderFormula((com.jalrolor.reports.reportdefinition.FormatProperty)null);
            this.setNameFormula((com.jalrolor.reports.reportdefinition.FormatProperty)null);
        }

        // A non-null pair makes the group FIRST_KIND, takes the context and group number from the
        // pair, and refreshes the name field and order formula.
        if (areaPair != null) {
            areaPair.addListener(this);
            this.context = areaPair.getReportContext();
            this.areaKind = ValueKind.FIRST_KIND;
            this.groupN = areaPair.getGroupNumber();
            this.refreshNameField();
            this.refreshOrderFormula();
        }

    }

    public boolean isKeepTogether() {
        return this.keepTogether;
    }

    void setKeepTogether(boolean keepTogether) {
        this.keepTogether = keepTogether;
    }

    public boolean isRepeatHeader() {
        return this.printHeaderWithFirstDetail;
    }

    void setRepeatHeader(boolean repeatHeader) {
        this.printHeaderWithFirstDetail = repeatHeader;
    }

    public boolean isReprintOnPage() {
        return this.reprintHeaderOnNewPage;
    }

    void setReprintOnPage(boolean reprintOnPage) {
        this.reprintHeaderOnNewPage = reprintOnPage;
    }

    public boolean isKeepOnPage() {
        return this.keepOnPage;
    }

    void setKeepOnPage(boolean keepOnPage) {
        this.keepOnPage = keepOnPage;
    }

    /**
     * The flag alone is not enough: both id fields must be present and distinct.
     */
    public boolean isHierarchical() {
        return this.hierarchicalGrouping && this.parentIDField != null && this.instanceIDField != null && this.parentIDField != this.instanceIDField;
    }

    void setHierarchical(boolean hierarchical) {
        this.hierarchicalGrouping = hierarchical;
    }

    void setParentIdField(FieldDefinition2 field) {
        this.parentIDField = (FieldDefinition2)this.swapFieldReference(this.parentIDField, field);
    }

    void setInstanceIdField(FieldDefinition2 field) {
        this.instanceIDField = (FieldDefinition2)this.swapFieldReference(this.instanceIDField, field);
    }

    public FieldDefinition2 getParentIdField() {
        return this.parentIDField;
    }

    public FieldDefinition2 getInstanceIdField() {
        return this.instanceIDField;
    }

    public ValueKind getAreaKind() {
        return this.areaKind;
    }

    /**
     * Takes the field name referenced by the first range condition: the text after the first
     * character with code 46, cut before the first character with code 125 when that character is
     * past position 0. When this differs from the condition field's name, every range is renamed,
     * replacing field references only. A condition field must be set whenever ranges exist.
     */
    void syncRangeFieldName() {
        if (this.valueRangeList != null && this.valueRangeList.size() != 0) {
            String currentName = this.conditionField.getFieldName();
            String referencedName = this.valueRangeList.get(0).getCondition();
            referencedName = referencedName.substring(referencedName.indexOf(46) + 1);
            int end = referencedName.indexOf(125);
            if (end > 0) {
                referencedName = referencedName.substring(0, end);
            }

            if (!referencedName.equals(currentName)) {
                this.renameRangeFieldsWithOptions(referencedName, currentName, true, false, false, false);
            }
        }

    }

    /**
     * Returns the live list; setSortColumns stores a copy of its argument.
     */
    public IntPairList getSortColumns() {
        return this.sortColumns;
    }

    void setSortColumns(IntPairList sortColumns) {
        this.sortColumns = new IntPairList(sortColumns);
    }

    /**
     * Compares through IntPairList.equals.
     */
    public boolean sortColumnsEqual(IntPairList sortColumns) {
        return this.sortColumns.equals(sortColumns);
    }

    /**
     * Does nothing unless the group is active with a context. A FIRST_KIND group also needs an
     * area pair, whose group number it adopts.
     */
    void refreshNameField() {
        if (this.active && this.context != null) {
            if (this.areaKind == ValueKind.FIRST_KIND) {
                if (this.groupAreaPair == null) {
                    return;
                }

                this.groupN = this.groupAreaPair.getGroupNumber();
            } else {
                Assertions.checkWithMessage(this.groupN != -1, "Failed Assert: groupN != -1");
            }

            // Without a name field, one is fetched from the formula context for this kind and
            // number; an existing one is updated in place instead.
            if (this.groupNameField == null) {
                FormulaContext2 formulaContext = this.context.getFormulaContext();
                if (formulaContext != null) {
                    this.setNameField(formulaContext.getGroupNameField(this.areaKind, this.groupN));
                }
            } else {
                this.groupNameField.setAreaKind(this.areaKind);
                this.groupNameField.setGroupNumber(this.groupN);
            }

        }
    }

    /**
     * Uses the same guards as refreshNameField. It names the order formula from the area kind and
     * group number, finds or creates it in the formula context or renames the existing one, and
     * when the formula's text differs from buildOrderFormulaText, replaces the text, compiles it
     * and reports MODIFIED. Matching text skips the compile and the notification.
     */
    void refreshOrderFormula() {
        if (this.active && this.context != null) {
            if (this.areaKind == ValueKind.FIRST_KIND) {
                if (this.groupAreaPair == null) {
                    return;
                }

                this.groupN = this.groupAreaPair.getGroupNumber();
            } else {
                Assertions.checkWithMessage(this.groupN != -1, "Failed Assert: groupN != -1");
            }

            // Example: area kind code 1 with group 2 gives "Column #2 Order"; codes other than 1,
            // 2 and 3 keep the group pattern, such as "Group #4 Order".
            String format = GROUP_ORDER_FORMAT;
            switch(this.areaKind.getCode()) {
                case 1:
                    format = COLUMN_ORDER_FORMAT;
                    break;
                case 2:
                    format = ROW_ORDER_FORMAT;
                    break;
                case 3:
                    format = DETAIL_VALUE_GRID_ORDER_FORMAT;
            }

            String formulaName = MessageFormat.format(format, new Integer(this.groupN));
            if (this.groupOrderFormula == null) {
                FormulaContext2 formulaContext = this.context.getFormulaContext();
                if (formulaContext != null) {
                    // An existing formula with that name is reused, so repeated refreshes do not
                    // create duplicates.
                    com.jalrolor.reports.reportdefinition.FormatProperty formula = formulaContext.findFormula(formulaName);
                    if (formula == null) {
                        formula = formulaContext.createFormula(formulaName, com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.groupOrderFormula);
                    }

                    this.setOrderFormula(formula);
                }
            } else {
                this.groupOrderFormula.setFormulaName(formulaName);
            }

            if (this.groupOrderFormula != null) {
                String currentText = this.groupOrderFormula.getFormulaText();
                String expectedText = this.buildOrderFormulaText();
                if (!currentText.equals(expectedText)) {
                    this.groupOrderFormula.setFormulaText(expectedText, FormulaInfo.Syntax.CRYSTAL);

                    // A compile failure is logged at WARN and then passed to Assertions.
                    try {
                        this.groupOrderFormula.compile(this.context.getFormulaEnvironment().getCompileOptions());
                    } catch (FormulaCompileException compileError) {
                        Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile group order formula.", compileError);
                        Assertions.checkWithMessage(false, "Failed to compile group order formula");
                    }

                    this.groupOrderFormula.notifyChange(ObjectKey.MODIFIED);
                }
            }

        }
    }

    // Nulls and unmatched values get the range kind's code; each matched range gets its own negative rank.
    String buildOrderFormulaText() {
        // Example with ranges A and B, braced field name F and range kind code k: "if IsNull
        // (F)\r\nthen k\r\nelse if A\r\nthen -3\r\nelse if B\r\nthen -2\r\nelse k", since i - 2 -
        // 1 gives -3 and then -2. Without a condition field the text is only the GROUP_OTHERS
        // code, and without ranges the kind also stays GROUP_OTHERS.
        int rangeCount = 0;
        RangeKind rangeKind = RangeKind.GROUP_OTHERS;
        StringBuffer buffer = new StringBuffer();
        if (this.conditionField != null) {
            if (this.valueRangeList != null) {
                rangeCount = this.valueRangeList.size();
                rangeKind = this.valueRangeList.getRangeKind();
            }

            String fieldReference = this.conditionField.getBracedName();
            buffer.append("if IsNull (");
            buffer.append(fieldReference);
            buffer.append(")\r\n");
            buffer.append("then ");
            buffer.append(rangeKind.getCode());
            buffer.append("\r\nelse ");

            for(int i = 0; i < rangeCount; ++i) {
                ValueRange range = this.valueRangeList.get(i);
                buffer.append("if ");
                buffer.append(range.getCondition());
                buffer.append("\r\n");
                buffer.append("then ");
                buffer.append(i - rangeCount - 1);
                buffer.append("\r\n");
                buffer.append("else ");
            }
        }

        buffer.append(rangeKind.getCode());
        String text = buffer.toString();
        return text;
    }

    /**
     * Builds a new unnamed condition formula whose text is the OR of the range conditions,
     * compiles it and returns it; the formula is not stored on this group. Returns null when the
     * context has no formula context.
     */
    public com.jalrolor.reports.reportdefinition.FormatProperty createOrderFormula() {
        FormulaContext2 formulaContext = this.context.getFormulaContext();
        if (formulaContext == null) {
            return null;
        } else {
            com.jalrolor.reports.reportdefinition.FormatProperty formula = formulaContext.createFormula("", com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase.FormulaType.CONDITION);
            formula.setFormulaText(this.buildRangeCondition(), FormulaInfo.Syntax.CRYSTAL);

            try {
                formula.compile(this.context.getFormulaEnvironment().getCompileOptions());
            } catch (FormulaCompileException compileError) {
                Logger.getLogger("com.dranetor.reports.reportdefinition").log(Level.WARN, "Failed to compile group order formula.", compileError);
                Assertions.checkWithMessage(false, "Failed to compile group order formula");
            }

            return formula;
        }
    }

    /**
     * Example: conditions A and B give "(A) or\r\n(B)"; no condition field or no ranges give an
     * empty string.
     */
    String buildRangeCondition() {
        int rangeCount = 0;
        StringBuffer buffer = new StringBuffer();
        if (this.conditionField != null) {
            if (this.valueRangeList != null) {
                rangeCount = this.valueRangeList.size();
            }

            for(int i = 0; i < rangeCount; ++i) {
                ValueRange range = this.valueRangeList.get(i);
                if (i > 0) {
                    buffer.append(" or\r\n");
                }

                buffer.append("(");
                buffer.append(range.getCondition());
                buffer.append(")");
            }
        }

        String text = buffer.toString();
        return text;
    }

    // Unregisters from the old field once no other slot still references it, and registers with the new one on its first reference.
    FieldDefinition2 swapFieldReference(FieldDefinition2 oldField, FieldDefinition2 newField) {
        // Counts are taken before the caller assigns the result, while the slot being replaced
        // still holds oldField. A count of 1 for oldField means that slot was its last holder, and
        // 0 for newField means no slot held it yet. The caller must therefore assign the return
        // value to the slot that held oldField, as every setter here does. Example: the condition
        // field and parent id are both X; replacing the parent id counts 2, so X keeps this
        // listener.
        if (oldField == newField) {
            return oldField;
        } else {
            int references;
            if (oldField != null) {
                references = 0;
                if (this.conditionField == oldField) {
                    ++references;
                }

                if (this.parentIDField == oldField) {
                    ++references;
                }

                if (this.instanceIDField == oldField) {
                    ++references;
                }

                if (this.groupNameField == oldField) {
                    ++references;
                }

                if (this.groupOrderFormula == oldField) {
                    ++references;
                }

                if (this.groupNameFormula == oldField) {
                    ++references;
                }

                if (this.groupSortOrderFormula == oldField) {
                    ++references;
                }

                if (this.sortSpec.valueFormula == oldField) {
                    ++references;
                }

                if (references == 1) {
                    oldField.removeListener(this);
                }
            }

            if (newField != null) {
                references = 0;
                if (this.conditionField == newField) {
                    ++references;
                }

                if (this.parentIDField == newField) {
                    ++references;
                }

                if (this.instanceIDField == newField) {
                    ++references;
                }

                if (this.groupNameField == newField) {
                    ++references;
                }

                if (this.groupOrderFormula == newField) {
                    ++references;
                }

                if (this.groupNameFormula == newField) {
                    ++references;
                }

                if (this.groupSortOrderFormula == newField) {
                    ++references;
                }

                if (this.sortSpec.valueFormula == newField) {
                    ++references;
                }

                if (references == 0) {
                    newField.addListener(this);
                }
            }

            return newField;
        }
    }

    /**
     * Applies only to SPECIFIED direction with DISCARD_OTHERS ranges, and only when an order
     * formula exists and is required. In that case the formula's current value is read from the
     * change context, and the group is disallowed when that value is 1. Every other case returns
     * true.
     */
    public boolean isGroupingAllowed(ChangeContext changeContext) throws ChangeException {
        if (this.getDirection() == SortOrder.SPECIFIED && this.getValueRanges() != null && this.getValueRanges().getRangeKind() == RangeKind.DISCARD_OTHERS) {
            FieldDefinition2 orderFormula = this.getOrderFormula();
            if (orderFormula != null && this.isOrderFormulaRequired()) {
                Assertions.check(orderFormula.isRecurringField(), "Failed Assert: groupOrderFormula.isRecurringField ()");
                Value orderValue = changeContext.getCurrentValue(orderFormula);
                Assertions.check(orderValue.getValueType().isNumber(), "Failed Assert: groupOrderDataValue.getValueType().isNumber ()");
                // The assertions require a recurring field with a numeric current value before the
                // cast.
                int order = ((NumericValue)orderValue).getInt();
                if (order == 1) {
                    return false;
                }
            }
        }

        return true;
    }

    public FieldCollection getContext() {
        return this.context;
    }

    public int getGroupNumber() {
        return this.groupN;
    }

    /**
     * Snapshots the name, braced name, text and syntax, or returns null when there is no formula;
     * loadFrom builds a fresh formula from such a snapshot.
     */
    public GroupFormulaInfo getNameFormulaInfo() {
        return this.groupNameFormula == null ? null : new GroupFormulaInfo(this.groupNameFormula.getFieldName(), this.groupNameFormula.getBracedName(), this.groupNameFormula.getText(), this.groupNameFormula.getSyntax());
    }

    /**
     * Same snapshot for the order formula, which loadFrom turns into a new formula under the
     * placeholder name.
     */
    public GroupFormulaInfo getOrderFormulaInfo() {
        return this.groupOrderFormula == null ? null : new GroupFormulaInfo(this.groupOrderFormula.getFieldName(), this.groupOrderFormula.getBracedName(), this.groupOrderFormula.getText(), this.groupOrderFormula.getSyntax());
    }
}
