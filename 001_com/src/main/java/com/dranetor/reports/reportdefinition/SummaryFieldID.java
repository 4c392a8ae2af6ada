/*
 * Identifies a summary field by one of three kinds (area pair, cross tab or detail value grid)
 * together with the summarized fields and the operation settings. Each kind has a private
 * constructor reached through a static factory, which keeps a lightweight handle to the container
 * rather than the container itself: an area pair code, a cross-tab number or a report object name.
 * toSummaryFieldDefinition later turns those handles back into objects through a
 * ReportDefinitionModel and its field manager, while resolve hands the whole id to the field
 * manager. Fields that a kind's constructor leaves alone keep their declared defaults. Archive
 * load and save both throw UnsupportedOperationException.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;

/**
 * Identifies a summary field by its kind (group, cross-tab or value grid) plus the operation
 * parameters, so it can be resolved back to a SummaryFieldDefinition against a ReportDefinitionModel.
 */
public class SummaryFieldID extends FieldID {

    private final FieldID summarizedFieldID;

    private final SummaryOperation summaryOperation;

    private final FieldID secondSummarizedFieldID;

    private final int summaryOperationParameter;

    private final int secondGroupLevelForPercentage;

    /**
     * Set only by the area-pair constructor, and null for the other kinds or when no AreaPair was
     * given. toSummaryFieldDefinition calls methods on it for the area-pair kind.
     */
    private AreaPairCode areaPairCode = null;

    /**
     * -1 means no cross tab, and toSummaryFieldDefinition skips the lookup in that case. The value
     * is stored as an int but narrowed to short for the lookup.
     */
    private int crossTabID = -1;

    private SummaryFieldDefinitionBase.SummaryType percentageSummaryType = SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE;

    /**
     * Name of the report object that owns the value grid. findAnalysisObject uses it to find that
     * object again; the other kinds keep the empty default.
     */
    private String valueGridObjectName = "";

    private final SummaryFieldDefinition.SummaryKind summaryKind;

    /**
     * Only the area-pair constructor sets this, so cross-tab and value-grid ids always report
     * NO_HIERARCHY.
     */
    private HierarchicalSummaryType hierarchicalSummaryType = HierarchicalSummaryType.NO_HIERARCHY;

    private SummaryFieldID(AreaPairCode areaPairCode, FieldID summarizedFieldID, SummaryOperation op, FieldID secondSummarizedFieldID, int data, int level, SummaryFieldDefinitionBase.SummaryType pst, HierarchicalSummaryType hst) {
        this.areaPairCode = areaPairCode;
        this.summarizedFieldID = summarizedFieldID;
        this.summaryOperation = op;
        this.secondSummarizedFieldID = secondSummarizedFieldID;
        this.summaryOperationParameter = data;
        this.secondGroupLevelForPercentage = level;
        this.percentageSummaryType = pst;
        this.summaryKind = SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND;
        this.hierarchicalSummaryType = hst;
    }

    /**
     * A null AreaPair or null field definition becomes a null code or FieldID instead of failing
     * here.
     */
    public static SummaryFieldID create(AreaPair ap, FieldDefinition sfd, SummaryOperation op, FieldDefinition sfd2, int data, int level, SummaryFieldDefinitionBase.SummaryType pst, HierarchicalSummaryType hst) {
        return new SummaryFieldID(ap == null ? null : ap.getAreaPairCode(), sfd == null ? null : sfd.getFieldID(), op, sfd2 == null ? null : sfd2.getFieldID(), data, level, pst, hst);
    }

    /**
     * Leaves areaPairCode null and the hierarchy type at NO_HIERARCHY.
     */
    private SummaryFieldID(int cto, FieldID summarizedFieldID, SummaryOperation op, FieldID secondSummarizedFieldID, int data, SummaryFieldDefinitionBase.SummaryType pst, int level) {
        this.crossTabID = cto;
        this.summarizedFieldID = summarizedFieldID;
        this.summaryOperation = op;
        this.secondSummarizedFieldID = secondSummarizedFieldID;
        this.summaryOperationParameter = data;
        this.percentageSummaryType = pst;
        this.secondGroupLevelForPercentage = level;
        this.summaryKind = SummaryFieldDefinition.SummaryKind.CROSS_TAB_KIND;
    }

    /**
     * sfd must be non-null because getFieldID is called on it directly, while cto and sfd2 may be
     * null. A null cto yields crossTabID -1.
     */
    public static SummaryFieldID createForCrossTab(CrossTabObject cto, FieldDefinition sfd, SummaryOperation op, FieldDefinition sfd2, int data, SummaryFieldDefinitionBase.SummaryType pst, int level) {
        int clientDoc = -1;
        if (cto != null) {
            clientDoc = (int) cto.getCrossTabId();
        }
        return new SummaryFieldID(clientDoc, sfd.getFieldID(), op, sfd2 == null ? null : sfd2.getFieldID(), data, pst, level);
    }

    /**
     * Keeps only the name of the report object that holds the grid, found through the grid's own
     * definition. The assertions require both the grid and that object to exist.
     */
    private SummaryFieldID(DetailValueGridDefinition dvgd, FieldID summarizedFieldID, SummaryOperation op, FieldID secondSummarizedFieldID, int data, int level, SummaryFieldDefinitionBase.SummaryType pst) {
        assert dvgd != null;
        ReportObject vgo = dvgd.getDefinition().findReportObjectByGrid(dvgd);
        assert vgo != null;
        this.valueGridObjectName = vgo.getName();
        this.summarizedFieldID = summarizedFieldID;
        this.summaryOperation = op;
        this.secondSummarizedFieldID = secondSummarizedFieldID;
        this.summaryOperationParameter = data;
        this.secondGroupLevelForPercentage = level;
        this.percentageSummaryType = pst;
        this.summaryKind = SummaryFieldDefinition.SummaryKind.DETAIL_VALUE_GRID_KIND;
    }

    static SummaryFieldID createForValueGrid(DetailValueGridDefinition dvgd, FieldDefinition sfd, SummaryOperation op, FieldDefinition sfd2, int data, int level, SummaryFieldDefinitionBase.SummaryType pst) {
        return new SummaryFieldID(dvgd, sfd == null ? null : sfd.getFieldID(), op, sfd2 == null ? null : sfd2.getFieldID(), data, level, pst);
    }

    FieldID getSummarizedFieldID() {
        return this.summarizedFieldID;
    }

    /**
     * Renders every field in a fixed order, whatever the kind.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SummaryFieldID:");
        sb.append("<summarizedFieldID=" + this.summarizedFieldID + ">");
        sb.append("<summaryOperation=" + this.summaryOperation + ">");
        sb.append("<secondSummarizedFieldID=" + this.secondSummarizedFieldID + ">");
        sb.append("<summaryOperationParameter=" + this.summaryOperationParameter + ">");
        sb.append("<secondGroupLevelForPercentage=" + this.secondGroupLevelForPercentage + ">");
        sb.append("<areaPairCode=" + this.areaPairCode + ">");
        sb.append("<crossTabID=" + this.crossTabID + ">");
        sb.append("<percentageSummaryType=" + this.percentageSummaryType + ">");
        sb.append("<valueGridObjectName=" + this.valueGridObjectName + ">");
        sb.append("<summaryKind=" + this.summaryKind + ">");
        sb.append("<hierarchicalSummarType=" + this.hierarchicalSummaryType + ">");
        return sb.toString();
    }

    SummaryOperation getSummaryOperation() {
        return this.summaryOperation;
    }

    FieldID getSecondSummarizedFieldID() {
        return this.secondSummarizedFieldID;
    }

    int getSummaryOperationParameter() {
        return this.summaryOperationParameter;
    }

    int getSecondGroupLevelForPercentage() {
        return this.secondGroupLevelForPercentage;
    }

    AreaPairCode getAreaPairCode() {
        return this.areaPairCode;
    }

    int getCrossTabID() {
        return this.crossTabID;
    }

    SummaryFieldDefinitionBase.SummaryType getPercentageSummaryType() {
        return this.percentageSummaryType;
    }

    String getValueGridObjectName() {
        return this.valueGridObjectName;
    }

    /**
     * The three kind tests are mutually exclusive because summaryKind is final and set once by a
     * constructor.
     */
    boolean isGroupSummary() {
        return this.summaryKind == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND;
    }

    boolean isCrossTabSummary() {
        return this.summaryKind == SummaryFieldDefinition.SummaryKind.CROSS_TAB_KIND;
    }

    boolean isValueGridSummary() {
        return this.summaryKind == SummaryFieldDefinition.SummaryKind.DETAIL_VALUE_GRID_KIND;
    }

    @Override // com.dranetor.reports.reportdefinition.FieldID
    FieldDefinitionType getFieldDefinitionType() {
        return FieldDefinitionType.SUMMARY;
    }

    @Override // com.dranetor.reports.reportdefinition.FieldID
    public FieldDefinition resolve(IFieldManager fm) {
        return fm.getSummaryField(this);
    }

    /**
     * Summary ids are not read from archives; this always throws.
     */
    static FieldID load(IInputArchive ar) throws SaveLoadException, ArchiveException {
        throw new UnsupportedOperationException();
    }

    @Override // com.dranetor.reports.reportdefinition.FieldID
    public void save(IOutputArchive ar) throws SaveLoadException, ArchiveException {
        throw new UnsupportedOperationException();
    }

    /**
     * Both field definitions are looked up for every kind before branching, and the cross tab only
     * when crossTabID is not -1. An id without a cross tab therefore passes null to
     * createCrossTabSummaryField. The result stays null only if summaryKind matches none of the
     * three branches.
     */
    SummaryFieldDefinition toSummaryFieldDefinition(ReportDefinitionModel rc) {
        IFieldManager fm = rc.getFieldManager();
        FieldDefinition sfd = fm.getFieldDefinition(getSummarizedFieldID());
        CrossTabObject cto = null;
        if (this.crossTabID != -1) {
            cto = rc.findCrossTabByID((short) this.crossTabID);
        }
        FieldDefinition ssd = fm.getFieldDefinition(getSecondSummarizedFieldID());
        SummaryFieldDefinition summaryFieldDefinition = null;
        if (this.summaryKind == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND) {
            // The AreaPair is found again from the code's kind and group index. The percentage
            // setting is reduced to a boolean: true for any type other than NOT_PERCENTAGE_TYPE.
            summaryFieldDefinition = fm.createHierarchicalSummaryField(rc.findAreaPair(getAreaPairCode().getKind(), getAreaPairCode().getGroupIndex()), sfd, getSummaryOperation(), ssd, getSummaryOperationParameter(), getHierarchicalSummaryType(), getSecondGroupLevelForPercentage(), getPercentageSummaryType() != SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE);
        } else if (this.summaryKind == SummaryFieldDefinition.SummaryKind.CROSS_TAB_KIND) {
            summaryFieldDefinition = fm.createCrossTabSummaryField(cto, sfd, getSummaryOperation(), ssd, getSummaryOperationParameter(), getPercentageSummaryType(), getSecondGroupLevelForPercentage());
        } else if (this.summaryKind == SummaryFieldDefinition.SummaryKind.DETAIL_VALUE_GRID_KIND) {
            // Finds the grid's owner by name and asserts that its grid is a detail grid. It then
            // builds a candidate definition. If the grid already holds a matching summary (index
            // >= 0), that existing instance is returned; otherwise the new candidate is returned
            // without being added to the grid.
            AnalysisObject ao = findAnalysisObject(rc);
            assert ao != null;
            ValueGridDefinition vgd = ao.getValueGridDefinition();
            assert vgd instanceof DetailValueGridDefinition;
            DetailValueGridDefinition dvgd = (DetailValueGridDefinition) vgd;
            SummaryFieldDefinition sfd2 = new SummaryFieldDefinition((FieldManagerBase) fm, dvgd, sfd, this.summaryOperation, ssd, this.summaryOperationParameter, this.secondGroupLevelForPercentage, getPercentageSummaryType());
            int index = dvgd.indexOfSummaryField(sfd2);
            if (index >= 0) {
                summaryFieldDefinition = dvgd.getSummaryField(index);
            } else {
                summaryFieldDefinition = sfd2;
            }
        }
        return summaryFieldDefinition;
    }

    /**
     * The cast assumes the named object is an AnalysisObject; any other report object type raises
     * ClassCastException.
     */
    private AnalysisObject findAnalysisObject(ReportDefinitionModel rc) {
        return (AnalysisObject) rc.getReportObject(this.valueGridObjectName);
    }

    public HierarchicalSummaryType getHierarchicalSummaryType() {
        return this.hierarchicalSummaryType;
    }
}
