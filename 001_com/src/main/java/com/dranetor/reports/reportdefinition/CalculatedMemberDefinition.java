/*
 * Holds one calculated member of a cross-tab: a description, sort order, enabled and suppressed
 * flags, the row or column side and group index, and the formulas that name its group and member,
 * decide where it is inserted and compute its values. The create methods build placeholder grid
 * formulas from localized text through a field manager. The caller hands each result back through
 * a setter, which drops any formula it replaces from the cross-tab's field manager.
 * collectDependencies walks every formula and uses the resolving flag to catch re-entry.
 * loadFromArchive and saveToArchive read and write the same field order and must stay in step.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CalculatedMemberDefinition 
{
    /**
     * The cross-tab is stored as given; the formula setters, setValueFormula, removeValueFormula
     * and clearFormulas all reach its field manager, so they need it non-null once a formula is
     * replaced or removed.
     */
    public CalculatedMemberDefinition(CrossTabObject crossTab) {
        this.resolving = false;
        this.valueFormulas = new ArrayList<FormulaFieldDefinition>();
        this.groupNameKey = "CustomMember_GroupName";
        this.memberNameKey = "CustomMember_MemberName";
        this.insertConditionKey = "CustomMember_InsertCondition";
        this.valueKey = "CustomMember_Value";
        this.crossTab = crossTab;
        this.resources = ReportDefinitionResources.getFactory();
    }
    
    /**
     * Copies the plain settings and takes over the very same formula objects, cross-tab and
     * resource factory as the source, so both instances refer to one set of formula definitions;
     * the resolving flag starts false whatever the source's state.
     */
    public CalculatedMemberDefinition(final CalculatedMemberDefinition calculatedMemberDefinition) {
        this.resolving = false;
        this.valueFormulas = new ArrayList<FormulaFieldDefinition>();
        this.groupNameKey = "CustomMember_GroupName";
        this.memberNameKey = "CustomMember_MemberName";
        this.insertConditionKey = "CustomMember_InsertCondition";
        this.valueKey = "CustomMember_Value";
        this.description = calculatedMemberDefinition.getDescription();
        this.groupNameFormula = calculatedMemberDefinition.getGroupNameFormula();
        this.memberNameFormula = calculatedMemberDefinition.getMemberNameFormula();
        this.insertConditionFormula = calculatedMemberDefinition.getInsertConditionFormula();
        this.suppressed = calculatedMemberDefinition.getSuppressed();
        this.enabled = calculatedMemberDefinition.getEnabled();
        this.sortOrder = calculatedMemberDefinition.getSortOrder();
        this.rowMember = calculatedMemberDefinition.isRowMember();
        this.groupIndex = calculatedMemberDefinition.getGroupIndex();
        this.crossTab = calculatedMemberDefinition.getCrossTab();
        this.resources = calculatedMemberDefinition.resources;
        // Value formulas are added in index order into this instance's own list, so adding or
        // removing entries on one copy does not change the other's list.
        for (int i = 0; i < calculatedMemberDefinition.getValueFormulaCount(); ++i) {
            this.valueFormulas.add(i, calculatedMemberDefinition.getValueFormula(i));
        }
    }
    
    /**
     * Builds a placeholder group-name formula in Crystal syntax from the locale's
     * GroupNameFormulaText, keyed CustomMember_GroupName and tied to this member and its
     * cross-tab; unlike the other create methods it does not set a value type. No create method
     * stores its result here, so the caller must pass it to the matching setter.
     */
    public GridFormulaFieldDefinition createGroupNameFormula(final IFieldManager fieldManager, final Locale locale) {
        final String string = this.resources.getInstance(locale).loadString("GroupNameFormulaText");
        final GridFormulaFieldDefinition gridFormulaField = fieldManager.createCrossTabGridFormulaField("CustomMember_GroupName", FormulaType.gridPlaceholderFormula, this.crossTab, this);
        gridFormulaField.setText(string, FormulaInfo.Syntax.crystalSyntax);
        return gridFormulaField;
    }
    
    /**
     * The value type's name fills the message text, and the formula's value type is set to the
     * same type, so the text and the declared type agree.
     */
    public GridFormulaFieldDefinition createMemberNameFormula(final IFieldManager fieldManager, final FormulaValueType formulaValueType, final Locale locale) {
        final String message = this.resources.getInstance(locale).loadMessage("GroupValueFormulaText", new Object[] { formulaValueType.toString() });
        final GridFormulaFieldDefinition gridFormulaField = fieldManager.createCrossTabGridFormulaField("CustomMember_MemberName", FormulaType.gridPlaceholderFormula, this.crossTab, this);
        gridFormulaField.setText(message, FormulaInfo.Syntax.crystalSyntax);
        gridFormulaField.setValueType(formulaValueType.toValueType());
        return gridFormulaField;
    }
    
    /**
     * The insert-condition formula is always typed boolean, whatever text the locale resource
     * holds.
     */
    public GridFormulaFieldDefinition createInsertConditionFormula(final IFieldManager fieldManager, final Locale locale) {
        final String string = this.resources.getInstance(locale).loadString("InsertConditionFormulaText");
        final GridFormulaFieldDefinition gridFormulaField = fieldManager.createCrossTabGridFormulaField("CustomMember_InsertCondition", FormulaType.gridPlaceholderFormula, this.crossTab, this);
        gridFormulaField.setText(string, FormulaInfo.Syntax.crystalSyntax);
        gridFormulaField.setValueType(FormulaValueType.bool.toValueType());
        return gridFormulaField;
    }
    
    /**
     * Same pattern as createMemberNameFormula but keyed CustomMember_Value; the formula joins the
     * value list only once the caller passes it to setValueFormula.
     */
    public GridFormulaFieldDefinition createValueFormula(final IFieldManager fieldManager, final FormulaValueType formulaValueType, final Locale locale) {
        final String message = this.resources.getInstance(locale).loadMessage("ValueFormulaText", new Object[] { formulaValueType.toString() });
        final GridFormulaFieldDefinition gridFormulaField = fieldManager.createCrossTabGridFormulaField("CustomMember_Value", FormulaType.gridPlaceholderFormula, this.crossTab, this);
        gridFormulaField.setText(message, FormulaInfo.Syntax.crystalSyntax);
        gridFormulaField.setValueType(formulaValueType.toValueType());
        return gridFormulaField;
    }
    
    /**
     * Adds to the set the dependencies of the group-name, member-name and insert-condition
     * formulas and then those of each value formula in list order. The finally block clears the
     * resolving flag on both normal and exceptional exit, so a thrown exception does not leave the
     * member marked as resolving.
     */
    public void collectDependencies(final Set<FieldDefinition> set, final DependencyFieldSetOptions dependencyFieldSetOptions) throws DependencyCycleException {
        try {
            // re-entry while collecting means the formulas depend on each other
            if (this.resolving) {
                throw new DependencyCycleException("JRC00001112", "", this.resources, "CalculatedMemberBuildDependencyError");
            }
            this.resolving = true;
            FieldDefinition.addDependencies(this.groupNameFormula, set, dependencyFieldSetOptions);
            FieldDefinition.addDependencies(this.memberNameFormula, set, dependencyFieldSetOptions);
            FieldDefinition.addDependencies(this.insertConditionFormula, set, dependencyFieldSetOptions);
            for (final FormulaFieldDefinition formulaFieldDefinition : this.valueFormulas) {
                FieldDefinition.addDependencies(formulaFieldDefinition, set, dependencyFieldSetOptions);
            }
        }
        finally {
            this.resolving = false;
        }
    }
    
    /**
     * Reads one record in a fixed order: description, sort order as an unsigned 16-bit value,
     * enabled, suppressed, then the member-name, group-name and insert-condition formulas, then a
     * 16-bit count followed by that many value formulas. Fields are loaded through the report
     * model's field manager, which must be a FieldManagerBase. The order matches saveToArchive, so
     * changing one without the other shifts every field that follows.
     */
    public void loadFromArchive(final ITslvInputRecordArchive tslvInputRecordArchive, final ReportDefinitionModel reportDefinitionModel) throws SaveLoadException {
        int i = 0;
        tslvInputRecordArchive.loadNextRecord(9384, 3072, 9383);
        this.description = tslvInputRecordArchive.loadString();
        this.sortOrder = tslvInputRecordArchive.loadInt16u();
        this.enabled = tslvInputRecordArchive.loadBoolean();
        this.suppressed = tslvInputRecordArchive.loadBoolean();
        final FieldManagerBase definitionContext = (FieldManagerBase)reportDefinitionModel.getFieldManager();
        this.memberNameFormula = (FormulaFieldDefinition)definitionContext.loadField(tslvInputRecordArchive);
        this.groupNameFormula = (FormulaFieldDefinition)definitionContext.loadField(tslvInputRecordArchive);
        this.insertConditionFormula = (FormulaFieldDefinition)definitionContext.loadField(tslvInputRecordArchive);
        // Loaded value formulas are appended after any already in the list; a count of 2 read into
        // a member that already holds one formula leaves three.
        int int16u = tslvInputRecordArchive.loadInt16u();
        while (i < int16u) {
            final FormulaFieldDefinition formulaFieldDefinition = (FormulaFieldDefinition)definitionContext.loadField(tslvInputRecordArchive);
            this.valueFormulas.add(formulaFieldDefinition);
            ++i;
        }
        // Whatever remains of the first record is skipped, and the second record, which
        // saveToArchive writes empty, is opened and skipped so the archive ends up positioned
        // after both.
        tslvInputRecordArchive.skipRestOfRecord();
        tslvInputRecordArchive.loadNextRecord(9385, 3072, 9383);
        tslvInputRecordArchive.skipRestOfRecord();
    }
    
    /**
     * The field manager is taken from the group-name formula, so that formula must be set before
     * saving.
     */
    public void saveToArchive(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException, ArchiveException {
        final FieldManagerBase definitionContext = (FieldManagerBase)this.groupNameFormula.getFieldManager();
        tslvOutputRecordArchive.startRecord(9384, 3072, 2);
        tslvOutputRecordArchive.storeString(this.description);
        tslvOutputRecordArchive.storeInt16u(this.sortOrder);
        tslvOutputRecordArchive.storeBoolean(this.enabled);
        tslvOutputRecordArchive.storeBoolean(this.suppressed);
        definitionContext.saveField(this.memberNameFormula, tslvOutputRecordArchive);
        definitionContext.saveField(this.groupNameFormula, tslvOutputRecordArchive);
        definitionContext.saveField(this.insertConditionFormula, tslvOutputRecordArchive);
        // The count precedes the formulas and is what loadFromArchive reads to know how many value
        // formulas follow.
        tslvOutputRecordArchive.storeInt16u(this.valueFormulas.size());
        final Iterator<FormulaFieldDefinition> iterator = this.valueFormulas.iterator();
        while (iterator.hasNext()) {
            definitionContext.saveField(iterator.next(), tslvOutputRecordArchive);
        }
        tslvOutputRecordArchive.endRecord();
        tslvOutputRecordArchive.startRecord(9385, 3072, 0);
        tslvOutputRecordArchive.endRecord();
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    /**
     * Each formula setter stores the new formula first and then removes the replaced one from the
     * cross-tab's field manager; with no previous formula nothing is removed. Passing the formula
     * that is already set removes that same object from the field manager.
     */
    public void setInsertConditionFormula(final FormulaFieldDefinition insertConditionFormula) {
        final FormulaFieldDefinition insertConditionFormula2 = this.insertConditionFormula;
        this.insertConditionFormula = insertConditionFormula;
        if (insertConditionFormula2 != null) {
            this.getCrossTab().getFieldManager().removeFormulaField(insertConditionFormula2);
        }
    }
    
    public void setGroupNameFormula(final FormulaFieldDefinition groupNameFormula) {
        final FormulaFieldDefinition groupNameFormula2 = this.groupNameFormula;
        this.groupNameFormula = groupNameFormula;
        if (groupNameFormula2 != null) {
            this.getCrossTab().getFieldManager().removeFormulaField(groupNameFormula2);
        }
    }
    
    public void setMemberNameFormula(final FormulaFieldDefinition memberNameFormula) {
        final FormulaFieldDefinition memberNameFormula2 = this.memberNameFormula;
        this.memberNameFormula = memberNameFormula;
        if (memberNameFormula2 != null) {
            this.getCrossTab().getFieldManager().removeFormulaField(memberNameFormula2);
        }
    }
    
    public void setSuppressed(final Boolean suppressed) {
        this.suppressed = suppressed;
    }
    
    /**
     * Replacing an entry removes the old formula from the cross-tab's field manager; appending
     * removes nothing.
     */
    public void setValueFormula(final int index, final FormulaFieldDefinition formulaFieldDefinition) {
        // an empty list or an index just past the end appends
        if (this.valueFormulas.size() == 0 || index == this.valueFormulas.size()) {
            this.valueFormulas.add(formulaFieldDefinition);
        }
        else {
            // Reached only when the list is non-empty and the index differs from the size, so
            // negatives and any index past the size throw: with two formulas, 1 replaces while 3
            // or -1 throws. On an empty list every index, even a negative one, appends.
            if (index < 0 || index > this.valueFormulas.size()) {
                throw new IllegalArgumentException("index out of range");
            }
            final FormulaFieldDefinition previous = this.valueFormulas.set(index, formulaFieldDefinition);
            if (previous != null) {
                this.getCrossTab().getFieldManager().removeFormulaField(previous);
            }
        }
    }
    
    /**
     * Later value formulas shift down one index after the removal; valid indexes run from 0 to the
     * count minus 1.
     */
    public void removeValueFormula(final int index) {
        if (index < 0 || index >= this.valueFormulas.size()) {
            throw new IllegalArgumentException("index out of range");
        }
        final FormulaFieldDefinition formulaFieldDefinition = this.valueFormulas.remove(index);
        if (formulaFieldDefinition != null) {
            this.getCrossTab().getFieldManager().removeFormulaField(formulaFieldDefinition);
        }
    }
    
    public void setEnabled(final Boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setSortOrder(final int sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public FormulaFieldDefinition getGroupNameFormula() {
        return this.groupNameFormula;
    }
    
    public FormulaFieldDefinition getMemberNameFormula() {
        return this.memberNameFormula;
    }
    
    public FormulaFieldDefinition getInsertConditionFormula() {
        return this.insertConditionFormula;
    }
    
    public Boolean getSuppressed() {
        return this.suppressed;
    }
    
    /**
     * Unlike setValueFormula, an index equal to the count throws here.
     */
    public FormulaFieldDefinition getValueFormula(final int index) {
        if (index < 0 || index >= this.valueFormulas.size()) {
            throw new IllegalArgumentException("value formula index out of range");
        }
        return this.valueFormulas.get(index);
    }
    
    public Boolean getEnabled() {
        return this.enabled;
    }
    
    public int getValueFormulaCount() {
        return this.valueFormulas.size();
    }
    
    public int getSortOrder() {
        return this.sortOrder;
    }

    public Boolean isRowMember() {
        return this.rowMember;
    }

    public void setRowMember(final Boolean rowMember) {
        this.rowMember = rowMember;
    }

    public int getGroupIndex() {
        return this.groupIndex;
    }

    public void setGroupIndex(final int groupIndex) {
        this.groupIndex = groupIndex;
    }
    
    public CrossTabObject getCrossTab() {
        return this.crossTab;
    }
    
    /**
     * Only the three single-formula keys are mapped; CustomMember_Value and any unknown key give
     * null. The key must be non-null, since equals is called on it.
     */
    public FormulaFieldDefinition getFormulaByKey(final String key) {
        if (key.equals("CustomMember_GroupName")) {
            return this.getGroupNameFormula();
        }
        if (key.equals("CustomMember_MemberName")) {
            return this.getMemberNameFormula();
        }
        if (key.equals("CustomMember_InsertCondition")) {
            return this.getInsertConditionFormula();
        }
        return null;
    }
    
    /**
     * Passes each current formula to the field manager even when it is null, including every value
     * formula, then resets the three fields and empties the list.
     */
    public void clearFormulas() {
        this.getCrossTab().getFieldManager().removeFormulaField(this.groupNameFormula);
        this.groupNameFormula = null;
        this.getCrossTab().getFieldManager().removeFormulaField(this.memberNameFormula);
        this.memberNameFormula = null;
        this.getCrossTab().getFieldManager().removeFormulaField(this.insertConditionFormula);
        this.insertConditionFormula = null;
        final Iterator<FormulaFieldDefinition> iterator = this.valueFormulas.iterator();
        while (iterator.hasNext()) {
            this.getCrossTab().getFieldManager().removeFormulaField(iterator.next());
        }
        this.valueFormulas.clear();
    }
    
    private String description;
    private FormulaFieldDefinition groupNameFormula;
    private FormulaFieldDefinition memberNameFormula;
    private FormulaFieldDefinition insertConditionFormula;
    private List<FormulaFieldDefinition> valueFormulas;
    private Boolean suppressed;
    private Boolean enabled;
    /**
     * Side of the cross-tab the member is inserted on, and the index of the row or column group
     * it belongs to; the cross-tab definition keeps the index in step when groups are inserted,
     * removed or pivoted.
     */
    private Boolean rowMember = Boolean.TRUE;
    private int groupIndex = 0;
    /**
     * Package-private, unlike the other settings, and archived as an unsigned 16-bit value.
     */
    int sortOrder;
    private CrossTabObject crossTab;
    /**
     * True only while collectDependencies is walking this member's formulas.
     */
    private Boolean resolving;
    private final String groupNameKey;
    private final String memberNameKey;
    private final String insertConditionKey;
    private final String valueKey;
    CrystalResourcesFactory resources;
}
