package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Identifies a summary field by its parts rather than by a definition object. The constructor used
 * fixes the kind: area pair, cross-tab or detail value grid. toSummaryFieldDefinition(x) turns the ID back into a
 * definition.
 */
public class SummaryFieldID
extends FieldID
{
    // summarized field
    private final FieldID summarizedFieldID;
    // summary operation
    private final SummaryOperation summaryOperation;
    // second summarized field
    private final FieldID secondSummarizedFieldID;
    // summary operation parameter
    private final int summaryOperationParameter;
    // second group level for percentage
    private final int secondGroupLevelForPercentage;
    /**
     * Set only by the area pair constructor; stays null for the other two kinds.
     */
    private AreaPairCode areaPairCode = null;
    // cross-tab ID, -1 if none
    private int crossTabID = -1;
    // percentage summary type
    private SummaryFieldDefinitionBase.SummaryType percentageSummaryType = SummaryFieldDefinitionBase.SummaryType.NONE;
    // name of the chart or map object showing the value grid
    private String valueGridObjectName = "";
    // summary kind
    private final SummaryFieldDefinition.SummaryKind summaryKind;
    // hierarchical summary type
    private SummaryFieldDefinitionBase.HierarchicalSummaryType hierarchicalSummaryType = SummaryFieldDefinitionBase.HierarchicalSummaryType.DEFAULT;
    
    /**
     * Area pair kind. crossTabID keeps -1 and valueGridObjectName keeps its empty default, so neither is read for
     * this kind.
     */
    private SummaryFieldID(AreaPairCode areaPairCode, FieldID summarizedField, SummaryOperation operation, FieldID secondSummarizedField, int operationParameter, int secondGroupLevel, SummaryFieldDefinitionBase.SummaryType percentageSummaryType, SummaryFieldDefinitionBase.HierarchicalSummaryType hierarchicalSummaryType)
    {
        this.areaPairCode = areaPairCode;
        this.summarizedFieldID = summarizedField;
        this.summaryOperation = operation;
        this.secondSummarizedFieldID = secondSummarizedField;
        this.summaryOperationParameter = operationParameter;
        this.secondGroupLevelForPercentage = secondGroupLevel;
        this.percentageSummaryType = percentageSummaryType;
        this.summaryKind = SummaryFieldDefinition.SummaryKind.areaPair;
        this.hierarchicalSummaryType = hierarchicalSummaryType;
    }
    
    /**
     * A null area pair or a null definition becomes a null part in the ID instead of failing here.
     */
    public static SummaryFieldID createFromAreaPair(AreaPair areaPair, FieldDefinition summarizedDefinition, SummaryOperation operation, FieldDefinition secondDefinition, int operationParameter, int secondGroupLevel, SummaryFieldDefinitionBase.SummaryType percentageSummaryType, SummaryFieldDefinitionBase.HierarchicalSummaryType hierarchicalSummaryType)
    {
        return new SummaryFieldID(areaPair == null ? null : areaPair.getAreaPairCode(), summarizedDefinition == null ? null : summarizedDefinition.getFieldID(), operation, secondDefinition == null ? null : secondDefinition.getFieldID(), operationParameter, secondGroupLevel, percentageSummaryType, hierarchicalSummaryType);
    }
    
    /**
     * Cross-tab kind. areaPairCode stays null and the hierarchical type keeps its default DEFAULT.
     */
    private SummaryFieldID(int crossTabID, FieldID summarizedField, SummaryOperation operation, FieldID secondSummarizedField, int operationParameter, SummaryFieldDefinitionBase.SummaryType percentageSummaryType, int secondGroupLevel)
    {
        this.crossTabID = crossTabID;
        this.summarizedFieldID = summarizedField;
        this.summaryOperation = operation;
        this.secondSummarizedFieldID = secondSummarizedField;
        this.summaryOperationParameter = operationParameter;
        this.percentageSummaryType = percentageSummaryType;
        this.secondGroupLevelForPercentage = secondGroupLevel;
        this.summaryKind = SummaryFieldDefinition.SummaryKind.crossTab;
    }
    
    static SummaryFieldID createFromCrossTab(CrossTabObject crossTab, FieldDefinition summarizedDefinition, SummaryOperation operation, FieldDefinition secondDefinition, int operationParameter, SummaryFieldDefinitionBase.SummaryType percentageSummaryType, int secondGroupLevel)
    {
        // Unlike the other factories, summarizedDefinition is dereferenced without a null check,
        // so it must not be null. A null cross-tab is stored as -1.
        return new SummaryFieldID((crossTab == null) ? -1 : (int)crossTab.getGridId(), summarizedDefinition.getFieldID(), operation, (secondDefinition == null) ? null : secondDefinition.getFieldID(), operationParameter, percentageSummaryType, secondGroupLevel);
    }
    
    /**
     * Detail value grid kind. Only the name of the showing object is kept, and toSummaryFieldDefinition(x) finds the
     * object again by that name.
     */
    private SummaryFieldID(DetailValueGridDefinition grid, FieldID summarizedField, SummaryOperation operation, FieldID secondSummarizedField, int operationParameter, int secondGroupLevel, SummaryFieldDefinitionBase.SummaryType percentageSummaryType)
    {
        // Remember the name of the chart or map object that shows this value grid.
        final ReportDefinition rc = grid.getReportDefinition();
        // If no chart or map shows this grid, valueGridObjectName stays empty. break ends only the scan of the
        // current section, so a match in a later section replaces the name.
        for (int sectionCount = rc.getSectionCount(), i = 0; i < sectionCount; ++i) {
            final Section section = rc.getSection(i);
            for (int objectsCount = section.getObjectCount(), j = 0; j < objectsCount; ++j) {
                final ReportObject reportObject = section.getObject(j);
                if (reportObject.isChart()) {
                    final ChartObject chartObject = (ChartObject)reportObject;
                    if (grid.equals(chartObject.getValueGridDefinition())) {
                        this.valueGridObjectName = chartObject.getName();
                        break;
                    }
                }
                if (reportObject.isMapObject()) {
                    final MapObject mapObject = (MapObject)reportObject;
                    if (grid.equals(mapObject.getValueGridDefinition())) {
                        this.valueGridObjectName = mapObject.getName();
                        break;
                    }
                }
            }
        }
        // Set after the scan. The scan does not read these fields.
        this.summarizedFieldID = summarizedField;
        this.summaryOperation = operation;
        this.secondSummarizedFieldID = secondSummarizedField;
        this.summaryOperationParameter = operationParameter;
        this.secondGroupLevelForPercentage = secondGroupLevel;
        this.percentageSummaryType = percentageSummaryType;
        this.summaryKind = SummaryFieldDefinition.SummaryKind.detailValueGrid;
    }
    
    static SummaryFieldID createFromValueGrid(DetailValueGridDefinition grid, FieldDefinition summarizedDefinition, SummaryOperation operation, FieldDefinition secondSummarizedDefinition, int operationParameter, int secondGroupLevel, SummaryFieldDefinitionBase.SummaryType percentageSummaryType)
    {
        return new SummaryFieldID(grid, (summarizedDefinition == null) ? null : summarizedDefinition.getFieldID(), operation, (secondSummarizedDefinition == null) ? null : secondSummarizedDefinition.getFieldID(), operationParameter, secondGroupLevel, percentageSummaryType);
    }
    
    // summarized field
    FieldID getSummarizedFieldId() {
        return this.summarizedFieldID;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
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
    
    // summary operation
    SummaryOperation getSummaryOperation() {
        return this.summaryOperation;
    }
    
    // second summarized field
    FieldID getConditionFieldId() {
        return this.secondSummarizedFieldID;
    }
    
    // summary operation parameter
    /**
     * The summary's secondary value (the operation parameter), under the name the field manager
     * uses.
     */
    int getSummarySecondaryType() {
        return this.summaryOperationParameter;
    }

    /**
     * The second group level, under the name the field manager uses.
     */
    int getSummaryAlertsIndex() {
        return this.secondGroupLevelForPercentage;
    }

    int getSummaryOperationParameter() {
        return this.summaryOperationParameter;
    }
    
    // second group level for percentage
    int getSecondGroupLevelForPercentage() {
        return this.secondGroupLevelForPercentage;
    }
    
    // area pair code
    AreaPairCode getAreaPairCode() {
        return this.areaPairCode;
    }
    
    // cross-tab ID
    int getCrossTabObjectIndex() {
        return this.crossTabID;
    }
    
    // percentage summary type
    SummaryFieldDefinitionBase.SummaryType getSummaryType() {
        return this.percentageSummaryType;
    }
    
    // value grid object name
    String getChartMapName() {
        return this.valueGridObjectName;
    }
    
    // true for an area pair summary
    boolean isGroupSummary() {
        return this.summaryKind == SummaryFieldDefinition.SummaryKind.areaPair;
    }
    
    // true for a cross-tab summary
    boolean isCrossTabSummary() {
        return this.summaryKind == SummaryFieldDefinition.SummaryKind.crossTab;
    }
    
    // true for a detail value grid summary
    boolean isChartOrMapSummary() {
        return this.summaryKind == SummaryFieldDefinition.SummaryKind.detailValueGrid;
    }
    
    @Override
    FieldDefinitionType getDefinitionType() {
        return FieldDefinitionType.SUMMARY_TYPE;
    }
    
    @Override
    public FieldDefinition resolve(final IFieldManager fieldManager) {
        return fieldManager.getSummaryField(this);
    }
    
    static FieldID load(final IInputArchive inputArchive) throws SaveLoadException, ArchiveException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void save(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        throw new UnsupportedOperationException();
    }
    
    SummaryFieldDefinition toSummaryFieldDefinition(final ReportDefinition reportContext) {
        final IFieldManager fieldManager = reportContext.getFieldManager();
        final FieldDefinition summarizedField = fieldManager.getFieldByID(this.getSummarizedFieldId());
        CrossTabObject crossTabObject = null;
        // -1 means no cross-tab, so the lookup is skipped and crossTabObject stays null.
        if (this.crossTabID != -1) {
            crossTabObject = reportContext.getCrossTabObject((short)this.crossTabID);
        }
        FieldDefinition secondSummarizedField = fieldManager.getFieldByID(this.getConditionFieldId());
        SummaryFieldDefinition summaryField = null;
        if (this.summaryKind == SummaryFieldDefinition.SummaryKind.areaPair) {
            // The last argument is true when a percentage summary type other than the default NONE
            // was given. The stored hierarchical type hierarchicalSummaryType is passed on.
            summaryField = fieldManager.createHierarchicalSummaryField(reportContext.getAreaPair(this.getAreaPairCode().getKind(), this.getAreaPairCode().getIndex()), summarizedField, this.getSummaryOperation(), secondSummarizedField, this.getSummaryOperationParameter(), this.hierarchicalSummaryType, this.getSecondGroupLevelForPercentage(), this.getSummaryType() != SummaryFieldDefinitionBase.SummaryType.NONE);
        }
        else if (this.summaryKind == SummaryFieldDefinition.SummaryKind.crossTab) {
            summaryField = fieldManager.getOrAddCrossTabSummaryField(crossTabObject, summarizedField, this.getSummaryOperation(), secondSummarizedField, this.getSummaryOperationParameter(), this.getSummaryType(), this.getSecondGroupLevelForPercentage());
        }
        else if (this.summaryKind == SummaryFieldDefinition.SummaryKind.detailValueGrid) {
            // Only this kind needs the showing object. The asserts expect that the object still
            // exists under the stored name and that it holds a detail value grid.
            final AnalysisObject analysisObject = this.findAnalysisObject(reportContext);
            CrystalAssert.a(analysisObject != null);
            final ValueGridDefinition valueGrid = analysisObject.getValueGridDefinition();
            CrystalAssert.a(valueGrid instanceof DetailValueGridDefinition);
            final DetailValueGridDefinition detail = (DetailValueGridDefinition)valueGrid;
            summaryField = new SummaryFieldDefinition((FieldDefinitionArchiver)fieldManager, detail, summarizedField, this.summaryOperation, secondSummarizedField, this.summaryOperationParameter, this.secondGroupLevelForPercentage, this.getSummaryType());
            // reuse an equal summary already held by the value grid
            final int index = detail.indexOfSummaryField(summaryField);
            if (index < 0) {
                return summaryField;
            }
            // Returns the grid's own instance, so callers share the summary the grid already
            // holds.
            summaryField = detail.getSummaryField(index);
        }
        return summaryField;
    }
    
    // looks up the chart or map object by its name
    private AnalysisObject findAnalysisObject(final ReportDefinition reportContext) {
        // The name is used as it stands. The cast expects the named object to be a chart or a map.
        return (AnalysisObject)reportContext.getReportDocument().lookupNamedObject(this.valueGridObjectName);
    }
    
    // hierarchical summary type
    public SummaryFieldDefinitionBase.HierarchicalSummaryType getHierarchicalSummaryType() {
        return this.hierarchicalSummaryType;
    }
}
