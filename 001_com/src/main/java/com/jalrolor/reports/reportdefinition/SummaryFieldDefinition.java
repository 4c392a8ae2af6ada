package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SummaryFieldDefinition extends SummaryFieldDefinitionBase implements Cloneable {

    /**
     * Fixed set of shared instances, so kinds are compared with == throughout this class.
     */
    public static final class SummaryKind {
        public static final int crossTabCode = 0;
        public static final int areaPairCode = 1;
        public static final int detailValueGridCode = 2;

        public static final SummaryKind crossTab = new SummaryKind(crossTabCode);
        public static final SummaryKind areaPair = new SummaryKind(areaPairCode);
        public static final SummaryKind detailValueGrid = new SummaryKind(detailValueGridCode);

        public static SummaryKind fromCode(int p_code) {
            switch (p_code) {
            case crossTabCode:
                return crossTab;
            case areaPairCode:
                return areaPair;
            case detailValueGridCode:
                return detailValueGrid;
            default:
                // An unknown code yields a new instance that is == to no constant, so getFieldID
                // asserts and writeRecord throws for it.
                CrystalAssert.assertTrue(false);
                return new SummaryKind(p_code);
            }
        }

        public static boolean isValidCode(int code) {
            switch (code) {
                case crossTabCode:
                case areaPairCode:
                case detailValueGridCode:
                    return true;
                default:
                    return false;
            }
        }

        public int getCode() {
            return this.code;
        }

        // constructor (private)
        private SummaryKind(int p_code) {
            this.code = p_code;
        }

        @Override
        public String toString() {
            switch (this.code) {
            case crossTabCode:
                return "crossTab";
            case areaPairCode:
                return "areaPair";
            case detailValueGridCode:
                return "detailValueGrid";
            default:
                CrystalAssert.assertTrue(false, "Unexpected SummaryKind");
                return "";
            }
        }

        // data members
        private final int code;
    }

    /**
     * Leaves kind null and no container linked; loadSummary fills them through readRecord and
     * resolveLinks.
     */
    protected SummaryFieldDefinition(FieldManagerBase p_fieldManager) {
        super(p_fieldManager);
    }

    // summary keyed on an area pair
    SummaryFieldDefinition(FieldManagerBase p_fieldManager, AreaPair p_areaPair, FieldDefinition p_field,
            SummaryOperation p_operation, FieldDefinition p_secondField, int p_percentBase,
            HierarchicalSummaryType p_hierarchicalSummaryType, int groupIndex, SummaryType p_summaryType) {
        super(p_fieldManager, p_field, p_operation, p_secondField, p_percentBase, p_hierarchicalSummaryType, p_summaryType, groupIndex);

        this.areaPair = p_areaPair;
        this.kind = SummaryKind.areaPair;

        // Registers so that onDependeeChanged hears about deletion or changes of the pair; only
        // area-pair summaries register.
        this.areaPair.addDependent(this);
    }

    // summary belonging to a cross tab object
    SummaryFieldDefinition(FieldManagerBase p_fieldManager, CrossTabObject p_crossTabObject, FieldDefinition p_field,
            SummaryOperation p_operation, FieldDefinition p_secondField, int p_percentBase, SummaryType p_summaryType, int groupIndex) {
        super(p_fieldManager, p_field, p_operation, p_secondField, p_percentBase, HierarchicalSummaryType.DEFAULT, p_summaryType, groupIndex);

        this.crossTabObject = p_crossTabObject;
        this.kind = SummaryKind.crossTab;
    }

    // summary belonging to a detail value grid
    SummaryFieldDefinition(FieldManagerBase p_fieldManager, DetailValueGridDefinition p_detailValueGrid, FieldDefinition p_field,
            SummaryOperation p_operation, FieldDefinition p_secondField, int p_percentBase, int groupIndex, SummaryType p_summaryType) {
        super(p_fieldManager, p_field, p_operation, p_secondField, p_percentBase, HierarchicalSummaryType.DEFAULT, p_summaryType, groupIndex);

        this.detailValueGrid = p_detailValueGrid;
        this.kind = SummaryKind.detailValueGrid;
    }

    /**
     * Returns a copy of this summary but with a specified AreaPair.
     */
    public SummaryFieldDefinition withAreaPair(AreaPair p_areaPair) {
        // The clone keeps the original kind and is not registered as a dependent of the new pair.
        try {
            SummaryFieldDefinition copy;
            copy = (SummaryFieldDefinition) this.clone();
            copy.areaPair = p_areaPair;
            return copy;
        } catch (CloneNotSupportedException e) {
            ExceptionLogger.logError(e);
            throw new IllegalStateException();
        }
    }

    @Override
    public FieldID getFieldID() {
        // The branch follows kind, not which link happens to be set; a missing link for that kind
        // gives a null ID.
        if (this.kind == SummaryKind.areaPair) {
            if (this.areaPair == null)
                return null;
            return SummaryFieldID.createFromAreaPair(this.areaPair, this.field, this.operation, this.secondField,
                    this.parameter, this.percentBase, this.summaryType, this.hierarchicalType);
        } else if (this.kind == SummaryKind.crossTab) {
            if (this.crossTabObject == null)
                return null;
            return SummaryFieldID.createFromCrossTab(this.crossTabObject, this.field, this.operation,
                    this.secondField, this.parameter, this.summaryType, this.percentBase);
        } else if (this.kind == SummaryKind.detailValueGrid) {
            if (this.detailValueGrid == null)
                return null;
            return SummaryFieldID.createFromValueGrid(this.detailValueGrid, this.field, this.operation,
                    this.secondField, this.parameter, this.percentBase, this.summaryType);
        } else if (this.kind == null) {
            return null;
        } else {
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    @Override
    void reattachDependees() {
        // remove this summary as a dependent of a possible area pair
        if (this.areaPair != null) {
            this.areaPair.removeDependent(this);
        }

        // then let the base class reattach
        super.reattachDependees();
    }

    @Override
    public void onDependeeChanged(Object o, ChangeType p_changeType, Object p_oldValue) {
        // detect whether it's the areaPair that changed
        boolean isCallbackFromCurrentContainer = (o == this.areaPair);

        // The match is tested against the link held on entry, before the base class handles the
        // change.
        super.onDependeeChanged(o, p_changeType, p_oldValue);

        // If the callback is from the current container...
        if (isCallbackFromCurrentContainer) {
            // if the current area pair is deleted...
            if (p_changeType == ChangeType.DELETED) {
                // remove ourselves as dependent of the area pair
                this.areaPair.removeDependent(this);
                // Cleared after unregistering so getFieldID returns null and reattachDependees
                // will not remove it again.
                this.areaPair = null;
                // notify all dependents of the summary that it is being deleted
                notifyDependentsOfType(ChangeType.DELETED);
            } else if (p_changeType == ChangeType.MODIFIED
                    || p_changeType == ChangeType.REPLACED) {
                // pass these changes on up
                notifyDependents(p_changeType, p_oldValue);
            }
        }
    }

    /**
     * The level of the group this summary totals (or, once saved, the cross-tab kind or 0xFFFF).
     */
    public int getGroupIndex() {
        return this.groupIndex;
    }

    public boolean isCrossTabSummary() {
        return this.kind == SummaryKind.crossTab;
    }

    @Override
    public boolean isSummaryDefinition() {
        return true;
    }

    @Override
    public boolean isSummaryField() {
        return true;
    }

    private String buildDescription(DescriptionKind p_kind, boolean p_useFormulaName) {
        if (this.field == null)
            return "";

        // get the name of the field the summary is over
        String fieldName = "";
        // Kind codes 0 and 1 use the cached formula name or the plain description; code 2 uses the
        // short description; any other code leaves the name empty and the result is "".
        switch (p_kind.getValue()) {
        case 0:
        case 1:
            if (p_useFormulaName)
                fieldName = this.field.getFormulaIdentifier();
            else
                fieldName = this.field.getPlainDescription();
            break;
        case 2:
            fieldName = this.field.getShortDescription();
            break;
        default:
            break;
        }
        if ("".equals(fieldName))
            return "";

        String description = "";

        // The message key adds the operation code, e.g. code 0 gives "SUMMARYTYPE0", and that text
        // is then wrapped in the PERCENTAGESUMMARY message.
        if (this.summaryType != SummaryType.NONE) {
            // create a summary description
            String summaryName = ReportDefinitionResources.loadMessage(
                    this.fieldManager.getReportDefinition().getLocale(),
                    "SUMMARYTYPE" + this.operation.getCode(),
                    new Object[] { fieldName });
            // create a percentage description around the summary description
            description = ReportDefinitionResources.loadMessage(
                    this.fieldManager.getReportDefinition().getLocale(),
                    "PERCENTAGESUMMARY", new Object[] { summaryName });
        } else {
            String detailString = "";
            if (this.secondField != null)
                detailString = this.secondField.getShortDescription();
            description = getDescription(fieldName, detailString);
        }

        return description;
    }

    @Override
    public String getBaseDescription(boolean forID) {
        // get the plain description of the field the summary is over
        if (this.field == null)
            return "";
        String baseName = field.getPlainDescription();

        if (forID || "".equals(baseName))
            return baseName;

        String detailString = "";
        if (this.secondField != null)
            detailString = this.secondField.getPlainName();
        return getDescription(baseName, detailString);
    }

    /**
     * The caption a chart shows for this summary: its plain description, naming the summarized
     * field by its cached formula name when useFormulaName is set.
     */
    public String getSummaryCaption(boolean useFormulaName) {
        return this.buildDescription(DescriptionKind.PLAIN, useFormulaName);
    }

    /**
     * Group number of the summary, the same as getGroupIndex.
     */
    public int getGroupNumber() {
        return this.getGroupIndex();
    }

    /**
     * A summary taken as a percentage of another total.
     */
    public boolean isPercentageSummary() {
        return this.getSummaryType() != SummaryType.NONE;
    }

    /**
     * The operation's parameter (for example the N of an nth-largest summary).
     */
    public int getOperationParameter() {
        return this.getParameter();
    }

    @Override
    public String getShortDescription() {
        return this.buildDescription(DescriptionKind.SHORT, true);
    }

    @Override
    public String getLongDescription() {
        return this.buildDescription(DescriptionKind.LONG, true);
    }

    /**
     * Returns a plain description that uses the cached formula name of the summarized field.
     */
    @Override
    public String getPlainDescription() {
        return buildDescription(DescriptionKind.PLAIN, true);
    }

    /**
     * Returns a plain description that uses the plain description of the summarized field.
     */
    String getNamedDescription() {
        return buildDescription(DescriptionKind.PLAIN, false);
    }

    // returns the textual form of the group options out of a group area pair
    static final String getGroupFormulaForm(AreaPair.GroupAreaPair pair) {
        // E.g. group field form {Orders.Date} with condition name daily gives: {Orders.Date},
        // "daily". Empty when there is no group field or its formula form is empty.
        GroupSortSpec groupOptions = (GroupSortSpec) pair.getGroupOptions();
        FieldDefinition groupField = groupOptions.getGroupField();
        if (groupField == null)
            return "";

        String result = groupField.getFormulaForm();
        if (result.length() == 0)
            return "";

        String conditionName = GroupOptionsHelper.getConditionName(groupField.getValueType(), groupOptions.getGroupCondition());
        if (conditionName.length() > 0)
            result += ", " + '"' + conditionName + '"';

        return result;
    }

    public String getFormulaFormClosed() {
        // Appends only the closing parenthesis to the base form, with no group options.
        return super.getFormulaForm() + ')';
    }

    @Override
    public String getFormulaForm() {
        // Without an area pair the form is empty, whatever the kind.
        if (this.areaPair == null)
            return "";

        String formulaForm = "";
        final String delimiter = ", ";
        final String closing = ")";

        // ----------------------------------
        // W/o percent
        // ----------------------------------
        if (!this.isPercentage()) {
            formulaForm = super.getFormulaForm();
            if (formulaForm.length() == 0)
                return formulaForm;
            if (needsGroupOption()) {
                // A non-printable pair is cast to a group pair here.
                String groupOptions = getGroupFormulaForm((AreaPair.GroupAreaPair) this.areaPair);
                // An empty group part empties the whole formula rather than leaving a partial
                // call.
                if (groupOptions.length() == 0)
                    return "";
                formulaForm += delimiter + groupOptions;
            }
            formulaForm += closing;
            return formulaForm;
        }

        // ----------------------------------
        // with percent
        // ----------------------------------
        String opName;

        // Operation codes 0, 1, 4, 5, 6 and 9 are the only ones with a percentage function; any
        // other asserts, logs and yields "".
        switch (this.operation.getCode()) {
        case 1:
            opName = "PercentOfAverage (";
            break;
        case 0:
            opName = "PercentOfSum (";
            break;
        case 4:
            opName = "PercentOfMaximum (";
            break;
        case 5:
            opName = "PercentOfMinimum (";
            break;
        case 6:
            opName = "PercentOfCount (";
            break;
        case 9:
            opName = "PercentOfDistinctCount (";
            break;
        default:
            CrystalAssert.assertTrue(false);
            Logger.getLogger("com.jalrolor.reports.printengine.SummaryField").error(
                    "Unknown summary operation in getFormulaForm");
            return "";
        }

        // The summarized field's own form is used, since opName supplies the opening of the call.
        formulaForm = this.field.getFormulaForm();
        if (formulaForm.length() == 0)
            return "";

        // Group options are added only when the area pair's level is above 0.
        if (getDefaultIndex() > 0) {
            CrystalAssert.assertTrue(this.areaPair instanceof AreaPair.GroupAreaPair);
            String groupOptions = getGroupFormulaForm((AreaPair.GroupAreaPair) this.areaPair);
            if (groupOptions.length() == 0)
                return "";
            formulaForm += delimiter + groupOptions;
        }

        // E.g. with operation code 0, field {F}, group part {G} and base {B}, the result is
        // PercentOfSum ({F}, {G}, {B}).
        if (this.percentBase > 0) {
            IReportDefinition reportDefinition = ((FieldDefinitionArchiver) getFieldManager()).getReportDefinition();

            String baseGroup = "";

            // Summary type values 1 and 2 take the cross tab's row or column group at percentBase;
            // 3 takes the report's area pair at index percentBase.
            switch (this.summaryType.getValue()) {
            case 1:
                assert this.crossTabObject != null;
                baseGroup = this.crossTabObject.getRowGroupOptions(this.percentBase)
                        .getGroupField().getFormulaForm();
                break;

            case 2:
                assert this.crossTabObject != null;
                baseGroup = this.crossTabObject.getColumnGroupOptions(this.percentBase)
                        .getGroupField().getFormulaForm();
                break;

            case 3:
                baseGroup = getGroupFormulaForm((AreaPair.GroupAreaPair) reportDefinition.getAreaPairAt(this.percentBase));
                break;
            // should not get here
            default:
                // Leaves baseGroup empty, so the method returns "".
                assert false : "Expecting a percentage summary";
            }

            if (baseGroup.length() == 0)
                return "";

            formulaForm += delimiter + baseGroup;
        }

        formulaForm = opName + formulaForm + closing;
        return formulaForm;
    }

    @Override
    public String getQualifiedDescription() {
        String qualifier = "";
        if (this.areaPair != null) {
            qualifier = this.areaPair.getDescriptionText();
            // Adds a colon only when the pair has text, e.g. "Group 1:" before the short
            // description.
            if (qualifier.length() > 0)
                qualifier += ':';
        }
        return qualifier + this.getShortDescription();
    }

    public SummaryKind getSummaryKind() {
        return this.kind;
    }

    boolean needsGroupOption() {
        // A summary with no area pair counts as needing group options.
        if (this.areaPair == null)
            return true;
        return (!this.areaPair.isPrintable());
    }

    public AreaPair getAreaPair() {
        return this.areaPair;
    }

    public void setCrossTabObject(CrossTabObject p_crossTabObject) {
        this.crossTabObject = p_crossTabObject;
    }

    public CrossTabObject getCrossTabObject() {
        return this.crossTabObject;
    }

    public DetailValueGridDefinition getDetailValueGrid() {
        return this.detailValueGrid;
    }

    void setDetailValueGrid(DetailValueGridDefinition p_detailValueGrid) {
        this.detailValueGrid = p_detailValueGrid;
    }

    /**
     * The field objects that show this summary: the FieldObject dependents, which
     * FieldObject.setFieldDefinition registers and releases through swapDefinition.
     */
    List<FieldObject> getFieldObjects() {
        List<FieldObject> fieldObjects = new ArrayList<FieldObject>();
        for (Object dependent : getDependents()) {
            if (dependent instanceof FieldObject)
                fieldObjects.add((FieldObject) dependent);
        }
        return fieldObjects;
    }

    /**
     * Registers a field object that shows this summary, as FieldObject.setFieldDefinition does;
     * one that is registered already stays registered once.
     */
    void addFieldObject(FieldObject fieldObject) {
        if (!getDependents().contains(fieldObject))
            addDependent(fieldObject);
    }

    FieldDefinition getLinkedDefinition() {
        return this.linkedDefinition;
    }

    void setLinkedDefinition(FieldDefinition linkedDefinition) {
        this.linkedDefinition = linkedDefinition;
    }

    // returns the level of the area pair this summary is keyed on, or -1 if there is none
    @Override
    public int getDefaultIndex() {
        return (this.areaPair == null) ?
                -1 :
                this.areaPair.getLevel();
    }

    // returns whether the summary applies to the given area
    public boolean appliesToArea(Area p_area) {
        // The checks run in order: detail value grid kind, header area, cross tab kind, then area
        // pair rules.
        CrystalAssert.assertTrue(p_area != null);

        // detail value grid summaries apply to every area
        if (this.kind == SummaryKind.detailValueGrid) {
            return true;
        }

        // header areas always apply
        if (p_area.isHeader())
            return true;

        if (this.kind == SummaryKind.crossTab)
            return false;

        AreaPair pair = getAreaPair();
        CrystalAssert.assertTrue(pair != null);
        // this means the summary was defined on the report itself and we are in the report
        if (pair.isPrintable() && p_area.isReport())
            return true;

        // this means the summary was defined in a group area and the area is in a
        // lower group level.
        if (pair.isTopArea() && p_area.isReport()) {
            CrystalAssert.assertTrue(pair instanceof AreaPair.GroupAreaPair);
            // Same as level < group index; e.g. a pair at group level 0 applies to a report area
            // with group index 1.
            if (((AreaPair.GroupAreaPair) pair).getGroupLevel() + 1 < p_area.getGroupIndex() + 1)
                return true;
        }

        return false;
    }

    /** Checks whether this summary is same as some other,i.e.,no difference in any property */
    public boolean isSameSummary(SummaryFieldDefinition p_def) {
        if (p_def == null) {
            return false;
        }
        // check if base class fields match
        if (!super.isSameDefinition(p_def)) {
            return false;
        }
        // Links are compared by identity, not by equals.
        return (this.areaPair == p_def.areaPair && this.crossTabObject == p_def.crossTabObject
                && this.detailValueGrid == p_def.detailValueGrid);
    }

    // static load function
    static SummaryFieldDefinition loadSummary(ITslvInputRecordArchive p_archive,
            FieldManagerBase p_fieldManager, List p_imageTable, boolean p_viewOnlyFlag) throws SaveLoadException, ArchiveException {
        SummaryFieldDefinition summary = new SummaryFieldDefinition(p_fieldManager);
        summary.readRecord(p_archive, p_imageTable, p_viewOnlyFlag);
        return summary;
    }

    // load
    @Override
    void readRecord(ITslvInputRecordArchive p_archive, List p_imageTable, boolean p_viewOnlyFlag) throws SaveLoadException, ArchiveException {
        p_archive.startRecord(127, 1792, 101);
        super.readRecord(p_archive, p_imageTable, p_viewOnlyFlag);

        // Read order after the base record is the kind as Int16, then the group index as UInt16;
        // it must match writeRecord. Trailing data is skipped.
        this.kind = SummaryKind.fromCode(p_archive.readByte()); // kind

        this.groupIndex = p_archive.readUnsignedShort(); // group index
        p_archive.endRecord();
    }

    // save
    @Override
    void writeRecord(ITslvOutputRecordArchive p_archive) throws SaveLoadException, ArchiveException {
        p_archive.startRecord(127, 1792, 4);
        super.writeRecord(p_archive);
        // fix up the kind from the object this summary belongs to
        if (this.crossTabObject != null)
            this.kind = SummaryKind.crossTab;
        else if (this.areaPair != null)
            this.kind = SummaryKind.areaPair;
        else if (this.detailValueGrid != null)
            this.kind = SummaryKind.detailValueGrid;

        p_archive.writeInt(this.kind.getCode());

        switch (this.kind.getCode()) {
        case SummaryKind.crossTabCode:
            // cross tab summary
            if (this.crossTabObject == null)
                // this will not resolve at load time
                this.groupIndex = 0xFFFF;
            else
                // archive the cross tab flags
                this.groupIndex = this.crossTabObject.getKind();
            break;
        case SummaryKind.areaPairCode:
            // area pair summary
            if (this.areaPair == null)
                // this will not resolve at load time
                this.groupIndex = 0xFFFF;
            else if (this.areaPair.isPrintable())
                // summary was defined on the report itself
                this.groupIndex = 0;
            else if (this.areaPair.isTopArea())
                // set only if the area pair was not at the report level
                this.groupIndex = this.areaPair.getLevel();

            break;

        case SummaryKind.detailValueGridCode:
            // the group index is written as it was loaded
            break;

        default:
            throw new SaveLoadException(ReportDefinitionResources.getFactory(), "InvalidSummaryKindValue");
        }

        // Written as UInt16, so the value must lie between 0 and 65535.
        p_archive.writeCount(this.groupIndex); // group index
        p_archive.endRecord();
    }

    /**
     * Turns the loaded group index into links; it runs once after loading, while no area pair or
     * cross tab is linked yet.
     */
    void resolveLinks() {
        // turn the group index from file into an actual link to areas and
        // cross tabs.
        CrystalAssert.assertTrue(this.areaPair == null && this.crossTabObject == null);

        IReportDefinition reportDefinition = ((FieldDefinitionArchiver) this.getFieldManager()).getReportDefinition();

        switch (this.kind.getCode()) {
        case SummaryKind.crossTabCode:
            // the group index holds the grid id of the cross tab, or 0xFFFF if the
            // saved link was invalid
            if (this.groupIndex == 0xFFFF) {
                // this will not resolve at load time
                this.crossTabObject = null;
            } else {
                // find the cross tab with matching grid id
                CrossTabObject crossTab;
                int crossTabKind;
                // The first cross tab with matching grid id wins; with no match the link stays null.
                int crossTabCount = reportDefinition.getCrossTabObjectCount();
                for (int i = 0; i < crossTabCount; ++i) {
                    crossTab = reportDefinition.getCrossTab(i);
                    CrystalAssert.assertTrue(crossTab != null);
                    crossTabKind = crossTab.getGridId();
                    if (crossTabKind == this.groupIndex) {
                        this.crossTabObject = crossTab;
                        break;
                    }
                }
            }
            break;

        case SummaryKind.areaPairCode:
            // area pair
            if (this.groupIndex == 0xFFFF) {
                this.areaPair = null;
            } else if (this.groupIndex == 0) {
                // report area pair
                this.areaPair = reportDefinition.getReportAreaPair();
            } else {
                int index = -1;
                AreaPair.GroupAreaPair gap;
                int groupCount = reportDefinition.getGroupCount();
                for (int i = 0; i < groupCount; ++i) {
                    gap = reportDefinition.getGroupAreaPair(i);
                    CrystalAssert.assertTrue(gap != null);
                    // The saved index is one above the group level, e.g. index 2 matches the pair
                    // at group level 1, while 0 stands for the report pair.
                    index = gap.getGroupLevel() + 1;
                    if (index == this.groupIndex) {
                        this.areaPair = gap;
                        break;
                    }
                }
            }
            if (this.areaPair != null) {
                // Only area-pair links are registered as dependents, mirroring the area-pair
                // constructor.
                this.areaPair.addDependent(this);
            }
            break;

        case SummaryKind.detailValueGridCode:
            // Detail value grid summaries get their grid from the caller instead.
            CrystalAssert.assertTrue(false, "Should not be called for summaries used in detail charts");
            break;
        } // switch
    }

    @Override
    void saveType(IOutputArchive p_archive) throws SaveLoadException, ArchiveException {
        super.saveType(p_archive);
    }

    // Writes the operation, percentage flag, fields, parameter and percent base of this summary
    void saveSummary(IOutputArchive p_archive) throws ArchiveException, SaveLoadException {
        // Order is the operation, the percentage flag, the field, a flag for the second field, the
        // second field if flagged, then two 16-bit values.
        p_archive.writeLength(this.operation.getCode());
        p_archive.writeBoolean(this.isPercentage());
        this.field.saveType(p_archive);
        // A second field is never written for percentage summaries.
        boolean writeSecondField = this.secondField != null && !this.isPercentage();
        p_archive.writeBoolean(writeSecondField);
        if (writeSecondField)
            this.secondField.saveType(p_archive);
        p_archive.writeCount(this.parameter);
        p_archive.writeInt(this.percentBase);
    }

    // load a summary definition that isn't attached to a cross tab object, but the caller will set this up
    static SummaryFieldDefinition loadFromDetailValueGrid(IInputArchive p_archive, DetailValueGridDefinition detailValueGrid, FieldDefinitionArchiver p_fieldManager)
            throws SaveLoadException, ArchiveException {
        CrystalAssert.assertTrue(detailValueGrid != null);
        SummaryType summaryType;
        FieldDefinition field = null;
        FieldDefinition secondField = null;

        SummaryOperation operation = SummaryOperation.fromCode(p_archive.readLength());
        boolean isPercentage = p_archive.readBoolean();
        field = p_fieldManager.loadFieldDefinition(p_archive, null);
        if (p_archive.readBoolean() == true) {
            secondField = p_fieldManager.loadFieldDefinition(p_archive, null);
        }
        int percentBase = p_archive.readCount();
        int groupIndex = p_archive.readInt();
        // The stored flag only tells percentage from plain; every percentage becomes OTHER.
        summaryType = isPercentage ? SummaryType.OTHER : SummaryType.NONE;

        return new SummaryFieldDefinition(p_fieldManager, detailValueGrid, field, operation, secondField, percentBase, groupIndex, summaryType);
    }

    // data members
    private AreaPair areaPair = null;
    private CrossTabObject crossTabObject = null;
    private DetailValueGridDefinition detailValueGrid = null;

    /**
     * The definition linked to this cross-tab summary; CrossTabCell drops it when the summary's
     * field objects go.
     */
    private FieldDefinition linkedDefinition = null;

    /**
     * Group level index or cross-tab grid id as stored in the file, synchronized with kind.
     * 0xFFFF marks a saved link that was invalid.
     */
    private int groupIndex = 0;

    /**
     * Null until a constructor or readRecord sets it.
     */
    private SummaryKind kind;

    /**
     * A summary is orphaned when the field it summarizes is gone.
     */
    public boolean isOrphaned() {
        FieldDefinition summarized = getField();
        return summarized == null || summarized.isMissing();
    }
}
