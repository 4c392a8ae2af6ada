package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SummaryFieldDefinition extends SummaryFieldDefinitionBase
    implements Cloneable
{
    // AreaPair that owns this SummaryFieldDefinition, if any.
    private AreaPair areaPair;

    // Crosstab object that owns this SummaryFieldDefinition if any.
    private CrossTabObject crossTabObject;

    // Detail Value Grid for which this SummaryFieldDefinition exists, if any
    private DetailValueGridDefinition detailValueGrid;

    // Index saved with this summary. Contains either:
    //
    // A) The number of the cross tab object that this summary was created for.
    //
    // B) The nesting level of the group area pair that this summary applies to,
    //    or 0 for the report area pair.
    //
    // C) 65535 if the summary has no owner.
    private int referenceIndex;

    // SummaryKind is one of 3 values:
    //
    // SummaryKind.AREA_PAIR_KIND
    // SummaryKind.CROSS_TAB_KIND
    // SummaryKind.DETAIL_VALUE_GRID_KIND
    private SummaryKind referenceType;

    static final boolean $assertionsDisabled$$ = !(com.dranetor.reports.reportdefinition.SummaryFieldDefinition.class).desiredAssertionStatus();

    @Override
    public String toString() {
        return getDisplayName();
    }

    protected SummaryFieldDefinition(FieldManagerBase ivFieldManager) {
        super(ivFieldManager);
        this.areaPair = null;
        this.crossTabObject = null;
        this.detailValueGrid = null;
        this.referenceIndex = 0;
    }

    /*package*/ SummaryFieldDefinition(FieldManagerBase ivFieldManager, AreaPair ivAreaPair, FieldDefinition ivSummarizedField, SummaryOperation operation,
            FieldDefinition rowColumnFieldDefinition, int rowColumnIndex, HierarchicalSummaryType percentSummaryRowColumn, int groupNumber,
            com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType summaryType) {
        super(ivFieldManager, ivSummarizedField, operation, rowColumnFieldDefinition, rowColumnIndex, percentSummaryRowColumn, summaryType, groupNumber);
        this.areaPair = null;
        this.crossTabObject = null;
        this.detailValueGrid = null;
        this.referenceIndex = 0;
        this.areaPair = ivAreaPair;
        this.referenceType = SummaryKind.AREA_PAIR_KIND;
        // Registers with the area pair so that detach and deletes can remove it again; the area
        // pair must not be null.
        this.areaPair.addSummaryField(this);
    }

    /*package*/ SummaryFieldDefinition(FieldManagerBase ivFieldManager, CrossTabObject ivCrossTabObject, FieldDefinition ivSummarizedField,
            SummaryOperation operation, FieldDefinition rowColumnFieldDefinition, int rowColumnIndex,
             com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType summaryType, int groupNumber) {
        super(ivFieldManager, ivSummarizedField, operation, rowColumnFieldDefinition, rowColumnIndex, HierarchicalSummaryType.NO_HIERARCHY, summaryType, groupNumber);
        this.areaPair = null;
        this.crossTabObject = null;
        this.detailValueGrid = null;
        this.referenceIndex = 0;
        this.crossTabObject = ivCrossTabObject;
        this.referenceType = SummaryKind.CROSS_TAB_KIND;
    }

    /*package*/ SummaryFieldDefinition(FieldManagerBase ivFieldManager, DetailValueGridDefinition theDetailValueGridDef, FieldDefinition ivSummarizedField,
            SummaryOperation operation, FieldDefinition rowColumnFieldDefinition, int rowColumnIndex, int groupNumber, com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType summaryType) {
        super(ivFieldManager, ivSummarizedField, operation, rowColumnFieldDefinition, rowColumnIndex, HierarchicalSummaryType.NO_HIERARCHY, summaryType, groupNumber);
        this.areaPair = null;
        this.crossTabObject = null;
        this.detailValueGrid = null;
        this.referenceIndex = 0;
        this.detailValueGrid = theDetailValueGridDef;
        this.referenceType = SummaryKind.DETAIL_VALUE_GRID_KIND;
    }

    /**
     * Get a clone of the summary field for an area pair.  This clone is pretty much a copy of the
     * SummaryFieldDefinition calling the method with the exception that the clone belongs to the
     * areapair supplied.
     * @param theAreaPair The areapair this summary field should be cloned to
     * @return The SummaryFieldDefinition which serves as a copy of the calling class
     */
    public SummaryFieldDefinition cloneForAreaPair(AreaPair theAreaPair) {
        // Clone failures are logged and turned into an IllegalStateException
        SummaryFieldDefinition summaryFD = null;
        try {
            // Create a shallow clone
            summaryFD = (SummaryFieldDefinition)this.clone();
            // Set the areapair of the new object to passed in areapair
            summaryFD.areaPair = theAreaPair;
        } catch (CloneNotSupportedException cnse) {
            // We would never come here, since when we've gotten here, we are already a clone-able object
            ExceptionLogger.logError(cnse);
            // Any clone failure is logged and rethrown unchecked, so callers never get null.
            throw new IllegalStateException();
        }
        return summaryFD;
    }

    /**
     * Returns the description of this field: the formula form, the owning cross tab,
     * chart or map, and the group level.
     */
    @Override
    public String getDescription() {
        StringBuilder builder = new StringBuilder(getFormulaForm());
        if (this.crossTabObject != null) {
            builder.append(" for Xtab ");
            builder.append(this.crossTabObject.getName());
        } else if (this.detailValueGrid != null) {
            ReportObject ReportObject = this.detailValueGrid.getDefinition().findReportObjectByGrid(this.detailValueGrid);
            if (ReportObject instanceof VisualizationObject) {
                builder.append(" for Chart ");
                builder.append(ReportObject.getName());
            } else if (ReportObject instanceof MapObject) {
                builder.append(" for Map ");
                builder.append(ReportObject.getName());
            } else {
                throw new IllegalStateException();
            }
        }
        builder.append(" at Group Level ");
        builder.append(getGroupLevel());
        builder.append(" ");
        builder.append(getHierarchicalSummaryType());
        return builder.toString();
    }

    /**
     * Keyed by the name its processing field carries (getDescription, see createSummaryField), so
     * values fetched for the processing field are found again under this definition.
     */
    @Override
    public FieldKey getFieldKey() {
        return new FieldKey(getFieldDefinitionType(), getDescription());
    }

    /**
     * Uses a DPOM Collection object to create a SummaryField in the DPOM.
     *
     * @return SummaryField The summary field in the DPOM that was created.
     * @param dpomSrCol DPOM collection used to create the summary field.
     * @throws DataProcessingException Thrown if there are issues creating the SummaryField in the DPOM
     */
    public SummaryField createSummaryField(DPOMCollection dpomSrCol) throws DataProcessingException {
        Field field = dpomSrCol.findField(dataField);
        Field rowColumnField = null;
        if (this.secondField != null) {
            rowColumnField = dpomSrCol.findField(this.secondField);
        }

        return new SummaryField(
            getDescription(),
            getFormulaForm(),
            isStringSummary(),
            field,
            getGroupLevel(),
            rowColumnField,
            getPercentageLevel(),
            isPercentage(),
            getOperation(),
            getParameter(),
            getHierarchicalSummaryType(),
            super.getDescription(),
            getValueType(),
            getNBytes());
    }

    /**
     * Generates and returns an identifier for this summary field definition based on what it
     * summarizes, and the object it is a part of.
     */
    @Override
    public FieldID getFieldID() {
        // Returns null when the owner for the current kind is not set, so callers must allow for a
        // null ID, for example after the area pair was deleted.
        if (referenceType == SummaryKind.AREA_PAIR_KIND) {
            if (areaPair == null) {
                return null;
            }
            return SummaryFieldID.create(
                areaPair,
                dataField,
                operation,
                secondField,
                parameter,
                percentageLevel,
                summaryType,
                hierarchicalSummaryType);
        }
        if (referenceType == SummaryKind.CROSS_TAB_KIND) {
            if (crossTabObject == null) {
                return null;
            }
            return SummaryFieldID.createForCrossTab(
                crossTabObject,
                dataField,
                operation,
                secondField,
                parameter,
                summaryType,
                percentageLevel);
        }
        if (referenceType == SummaryKind.DETAIL_VALUE_GRID_KIND) {
            if (detailValueGrid == null) {
                return null;
            }
            return SummaryFieldID.createForValueGrid(
                detailValueGrid,
                dataField,
                operation,
                secondField,
                parameter,
                percentageLevel,
                summaryType);
        }
        if (referenceType == null) {
            // The kind is not set until the definition has been loaded.
            return null;
        }
        // An unknown kind is an assertion failure; with assertions off, null is returned.
        if ($assertionsDisabled$$) {
            return null;
        } else {
            throw new AssertionError();
        }
    }

    @Override
    void detachDependencies() {
        if (areaPair != null) {
            areaPair.removeSummaryField(this);
        }
        super.detachDependencies();
    }

    @Override
    public void dependeeChanged(Object theChangedObject, ChangeType theChangeType, Object theChangeInfo) {
        boolean respondToChange = false;

        // Only changes to the owning area pair are acted on here; everything else is left to the
        // base class, which always runs first.
        if (theChangedObject == areaPair) {
            respondToChange = true;
        }
        super.dependeeChanged(theChangedObject, theChangeType, theChangeInfo);
        if (respondToChange) {
            if (theChangeType == ChangeType.toBeDeleted) {
                // Remove from the area pair and clear it before firing, so anything reacting to
                // the delete no longer sees this summary as attached.
                areaPair.removeSummaryField(this);
                areaPair = null;

                // Propagate the delete since we depend on the deleted areapair.
                notifyChanged(ChangeType.toBeDeleted);
            } else if (theChangeType == ChangeType.changeAreaGroupN
                || theChangeType == ChangeType.changeGroupOptions) {
                // Group number or group option changes alter the formula text, so cached values
                // are cleared before the change is passed on.
                clearCache();
                notifyDependents(theChangeType, theChangeInfo);
            }
        }
    }

    @Override
    public boolean isSummary() {
        return true;
    }

    /**
     * Builds the display text for the chosen description kind. Kinds 0 and 1 use the qualified or
     * plain display name depending on isArea, and kind 2 uses the short name. Empty when there is
     * no summarized field.
     */
    private String describe(DescriptionKind descKind, boolean isArea) {
        if (dataField == null) {
            return "";
        }

        String summaryName = "";
        switch (descKind.getCode()) {
        case 0 :
        case 1 : {
            if (isArea) {
                summaryName = dataField.getQualifiedDisplayName();
            } else {
                summaryName = dataField.getDisplayName();
            }

            break;
        }
        case 2 :
            summaryName = dataField.getShortName();
            break;
        }
        if ("".equals(summaryName)) {
            return "";
        }

        String result = "";
        // Non-normal summaries take a localized label by operation value, wrapped in the
        // percentage text; only normal summaries include the row/column field name.
        if (summaryType != SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE) {
            String summaryType = ReportDefinitionResources.loadMessage(getFieldManager().getReportDefinition().getReportDocument().getLocale(), "SUMMARYTYPE" + String.valueOf(operation.getCode()), new Object[] { summaryName });
            result = ReportDefinitionResources.loadMessage(getFieldManager().getReportDefinition().getReportDocument().getLocale(), "PERCENTAGESUMMARY", new Object[] { summaryType });
        } else {
            String percentRowColName = "";
            if (secondField != null) {
                percentRowColName = secondField.getShortName();
            }

            result = formatMessage(summaryName, percentRowColName);
        }

        return result;
    }

    /**
     * Returns the display name of the summarized field. When isInGroup is false, the name is
     * combined with the name of the row/column field.
     */
    @Override
    public String getSummaryName(boolean isInGroup) {
        if (dataField == null) {
            return "";
        }

        String summaryName = dataField.getDisplayName();
        // In a group, or when there is no name, the plain display name is returned without the
        // row/column part.
        if (isInGroup || "".equals(summaryName)) {
            return summaryName;
        }

        String percentRowColName = "";
        if (secondField != null) {
            percentRowColName = secondField.getSimpleName();
        }

        return formatMessage(summaryName, percentRowColName);
    }

    /**
     * Returns the short name of this field.
     */
    @Override
    public String getShortName() {
        return describe(DescriptionKind.THIRD, true);
    }

    /**
     * Returns the label of this field.
     */
    @Override
    public String getLabel() {
        return describe(DescriptionKind.SECOND, true);
    }

    /**
     * Returns the name of this Summary.
     */
    @Override
    public String getDisplayName() {
        return describe(DescriptionKind.FIRST, true);
    }

    /**
     * Returns the name of this Summary, built from the summarized field's display name
     * instead of its qualified display name.
     */
    /*package*/ String getPlainName() {
        return describe(DescriptionKind.FIRST, false);
    }

    /**
     * The formula name a chart measure uses for this summary: its formula name.
     */
    public String getChartFormulaName(boolean forChart) {
        return getFormulaName();
    }

    /**
     * The position of this summary among the summaries of its owner: its cross-tab, its detail
     * value grid or its area pair; -1 when it has none or is not found there.
     */
    public int getIndex() {
        if (crossTabObject != null) {
            for (int i = 0; i < crossTabObject.getSummaryCount(); i++) {
                if (crossTabObject.getSummaryField(i) == this) {
                    return i;
                }
            }
            return -1;
        }
        if (detailValueGrid != null) {
            return detailValueGrid.indexOfSummaryField(this);
        }
        if (areaPair != null) {
            return areaPair.indexOfSummaryField(this);
        }
        return -1;
    }

    /**
     * The group options of the group this summary belongs to; null when it is not a group summary.
     */
    public GroupOptions getGroupOptions() {
        if (areaPair instanceof AreaPair.GroupAreaPair) {
            return ((AreaPair.GroupAreaPair) areaPair).getGroupOptions();
        }
        return null;
    }

    /**
     * The groups this summary is taken over: the group options of its group area pair; empty
     * when it is not a group summary.
     */
    public java.util.List<GroupOptions> getGroups() {
        GroupOptions groupOptions = getGroupOptions();
        return groupOptions == null ? java.util.Collections.<GroupOptions>emptyList()
                                    : java.util.Collections.singletonList(groupOptions);
    }

    /**
     * The condition field of the group this summary belongs to; null when it is not a group
     * summary.
     */
    public FieldDefinition getGroupField() {
        GroupOptions groupOptions = getGroupOptions();
        return groupOptions == null ? null : groupOptions.getConditionField();
    }

    /**
     * The group-sort formula of this summary; a summary keeps none of its own, so null.
     */
    public FormulaFieldDefinition getGroupSortFormula() {
        return null;
    }

    /**
     * The percentage formula of this summary; a summary keeps none of its own, so null.
     */
    public FormulaFieldDefinition getPercentFormula() {
        return null;
    }

    /**
     * The condition that decides when the summary is evaluated. A summary is evaluated for every
     * record of its group, cross-tab or grid, so it has none.
     */
    public FieldDefinition getEvaluationCondition() {
        return null;
    }

    /*package*/ static final String getGroupOptionsFormula(AreaPair.GroupAreaPair theAreaPair) {
        GroupOptions groupOptions = theAreaPair.getGroupOptions();
        FieldDefinition groupFieldDef = groupOptions.getConditionField();

        if (groupFieldDef == null) {
            return "";
        }

        String groupFormula = groupFieldDef.getFormulaForm();
        if (groupFormula.length() == 0) {
            return "";
        }

        String dateGrouping = GroupOptionsHelper.lookupTypeName(groupFieldDef.getValueType(), groupOptions.getGroupCondition());

        if (dateGrouping.length() > 0) {
            final String kComma = ", ";
            final String kQuote = "\"";
            groupFormula = groupFormula + kComma + kQuote + dateGrouping + kQuote;
        }

        return groupFormula;
    }

    /**
     * Returns the formula form of the base summary followed by a closing parenthesis.
     * @return The base formula form with ")" appended
     */
    public String getFormulaPrefix() {
        return super.getFormulaForm() + ")";
    }

    /**
     * Exactly one of area pair, cross tab and detail value grid must be set; none or more than one
     * throws IllegalStateException.
     */
    private final void validateOwner() {
        if (areaPair != null
            && crossTabObject == null
            && detailValueGrid == null) {
            return;
        } else if (crossTabObject != null
            && areaPair == null
            && detailValueGrid == null) {
            return;
        } else if (detailValueGrid != null
            && areaPair == null
            && crossTabObject == null) {
            return;
        } else {
            throw new IllegalStateException("Must have at most one of the following set... " + "areaPair, crossTabObject, detailValueGrid ");
        }
    }

    /**
     * Returns the formula form of this field, including the group option string when the
     * summary belongs to a group, and the percentage function for percentage summaries.
     * @return String representing the formula of the current field.  If any problems are
     *               encountered, an empty string is returned indicated that the formula could not
     *               be retrieved.
     */
    @Override
    public String getFormulaForm() {
        // Verify the following conditions exist:
        // 1. This summary field definition needs either an attached AreaPair, CrossTabObject, or a DetailValueGrid.
        validateOwner();

        String formula = "";
        String sep = ", ";
        if (!isPercentage()) {
            String summarizedFieldFormula = super.getFormulaForm();
            if (summarizedFieldFormula.length() == 0) {
                return summarizedFieldFormula;
            }

            // For group summaries, tack on the group option string at the end.
            if (null != areaPair && isNotRootArea()) {
                String groupOptionString =
                    getGroupOptionsFormula((AreaPair.GroupAreaPair)areaPair);
                // Without group text the formula cannot be built, so an empty string is returned.
                if (groupOptionString.length() == 0) {
                    return "";
                }
                // add the grouping condition e.g. Units, yearly AND
                summarizedFieldFormula += sep + groupOptionString;
            }
            formula = summarizedFieldFormula + ")";
        } else {
            String aggregateFuncName;
            // Maps the operation value to its percentage function name; any other operation makes
            // an assertion failure, or an empty formula with assertions off.
            switch (operation.getCode()) {
            case 0 :
                aggregateFuncName = "PercentOfSum (";
                break;
            case 1 :
                aggregateFuncName = "PercentOfAverage (";
                break;
            case 4 :
                aggregateFuncName = "PercentOfMaximum (";
                break;
            case 5 :
                aggregateFuncName = "PercentOfMinimum (";
                break;
            case 6 :
                aggregateFuncName = "PercentOfCount (";
                break;
            case 9 :
                aggregateFuncName = "PercentOfDistinctCount (";
                break;
            default :
                if (!$assertionsDisabled$$) {
                    throw new AssertionError();
                }
                Logger.getLogger("com.dranetor.reports.printengine.SummaryField")
                    .error("Unknown summary operation in getFormulaForm");
                return "";
            }

            String groupFormula = dataField.getFormulaForm();
            if (groupFormula.length() == 0) {
                return "";
            }

            // For group summaries, add the grouping condition.
            if (getGroupLevel() > 0) {
                if ($assertionsDisabled$$ || areaPair instanceof AreaPair.GroupAreaPair) {
                    // add the grouping condition e.g. Units, yearly AND
                    String groupOptionString =
                        getGroupOptionsFormula((AreaPair.GroupAreaPair)areaPair);
                    if (groupOptionString.length() == 0) {
                        return "";
                    }
                    groupFormula += sep + groupOptionString;
                } else {
                    throw new AssertionError();
                }
            }

            // The group the percentage is taken of is only added when it is positive.
            if (percentageLevel > 0) {
                String runningTotalName = "";
                IReportDefinition theReportDef =
                    ((FieldDefinitionArchiver)getFieldManager()).getReportDefinition();
                switch (summaryType.getCode()) {
                case 1 :
                    if ($assertionsDisabled$$ || crossTabObject != null) {
                        runningTotalName =
                            crossTabObject.getRowOptions(percentageLevel).getConditionField().getFormulaForm();
                    } else {
                        throw new AssertionError();
                    }

                    break;
                case 2 :
                    if ($assertionsDisabled$$ || crossTabObject != null) {
                        runningTotalName =
                            crossTabObject.getColumnOptions(percentageLevel).getConditionField().getFormulaForm();
                    } else {
                        throw new AssertionError();
                    }

                    break;
                case 3 :
                    if (areaPair != null) {
                        // The report group at percentageLevel is taken from the report definition, not
                        // from this summary's own area pair.
                        runningTotalName =
                            getGroupOptionsFormula(
                                (AreaPair.GroupAreaPair)theReportDef.getAreaPairAt(
                                    percentageLevel));
                    } else if (detailValueGrid != null) {
                        FieldDefinition ivFieldDefinition = detailValueGrid.getField(percentageLevel);
                        if (ivFieldDefinition != null) {
                            runningTotalName = ivFieldDefinition.getFormulaForm();
                        }
                    }

                    break;
                default :
                    if (!$assertionsDisabled$$) {
                        throw new AssertionError("Expecting a percentage summary");
                    }
                }

                // Missing target group text makes the whole formula empty rather than incomplete.
                if (runningTotalName.length() == 0) {
                    return "";
                }

                groupFormula += sep + runningTotalName;
            }

            // put the 2 pieces together
            formula = aggregateFuncName + groupFormula + ")";
        }

        return formula;
    }

    public SummaryKind getKind() {
        return referenceType;
    }

    /**
     * Also true when there is no area pair, so callers check that the area pair is set first.
     */
    boolean isNotRootArea() {
        if (areaPair == null) {
            return true;
        }
        return !areaPair.isRepeating();
    }

    /**
     * What the summary is kept for: an area pair, a cross-tab or a detail value grid.
     */
    public SummaryKind getSummaryKind() {
        return referenceType;
    }

    public AreaPair getAreaPair() {
        return areaPair;
    }

    public void setCrossTabObject(CrossTabObject theCrossTabObject) {
        crossTabObject = theCrossTabObject;
    }

    public CrossTabObject getCrossTabObject() {
        return crossTabObject;
    }

    public DetailValueGridDefinition getDetailValueGrid() {
        return detailValueGrid;
    }

    void setDetailValueGrid(DetailValueGridDefinition theDetailValueGrid) {
        detailValueGrid = theDetailValueGrid;
    }

    /** The value grid that lists this summary is told of its changes while it holds it. */
    void attachTo(StandardValueGridDefinition grid) {
        addDependent(grid);
    }

    void detachFrom(StandardValueGridDefinition grid) {
        removeDependent(grid);
    }

    @Override
    public int getGroupLevel() {
        // Cross tab summaries always report level 0; with no owner, -1 is returned; otherwise the
        // area pair nesting level is used.
        if (crossTabObject != null) {

            return 0;
        }
        return areaPair == null ? -1 : areaPair.getNestingLevel();
    }

    /**
     * Grid summaries apply to every area, and all summaries apply to global areas; cross tab
     * summaries apply to nothing else.
     */
    public boolean appliesToArea(Area theArea) {
        if (!$assertionsDisabled$$ && theArea == null) {
            throw new AssertionError();
        }

        if (referenceType == SummaryKind.DETAIL_VALUE_GRID_KIND)
          return true;

        if (theArea.isReport()) {
            return true;
        }

        if (referenceType == SummaryKind.CROSS_TAB_KIND) {
            return false;
        }

        AreaPair areaPair = getAreaPair();
        if (!$assertionsDisabled$$ && (areaPair == null)) {
            throw new AssertionError();
        }

        // Get rid of a few easy cases right up front.
        if (areaPair.isRepeating() && theArea.isGroup()) {
            return true;
        }

        // A group summary also applies to group areas whose group number is greater than its own
        // group index.
        if (areaPair instanceof AreaPair.GroupAreaPair && theArea.isGroup()
            && ((AreaPair.GroupAreaPair)areaPair).getGroupIndex() + 1 < theArea.getGroupLevel() + 1) {
            return true;
        }

        return false;
    }

    /**
     * Besides the base summary checks, the owners must be the same objects, so summaries on
     * different area pairs are never equivalent.
     */
    public boolean isEquivalentTo(SummaryFieldDefinition summaryDef) {
        if (summaryDef == null) {
            return false;
        }

        if (!super.isSameAs(summaryDef)) {
            return false;
        }

        return areaPair == summaryDef.areaPair
            && crossTabObject == summaryDef.crossTabObject
            && detailValueGrid == summaryDef.detailValueGrid;
    }

    /**
     * Loads a summary without an owner; resolveReferences must be called later to attach it.
     */
    static SummaryFieldDefinition load(
        ITslvInputRecordArchive archive,
        FieldManagerBase ivFieldManager,
        List fieldDefsToResolveBasedOn,
        boolean isDeeplyCopied)
         throws SaveLoadException, ArchiveException {
        SummaryFieldDefinition summaryField = new SummaryFieldDefinition(ivFieldManager);
        summaryField.loadBody(archive, fieldDefsToResolveBasedOn, isDeeplyCopied);
        return summaryField;
    }

    @Override
    void loadBody(
        ITslvInputRecordArchive archive,
        List<FieldDefinitionReference> fieldDefsToResolveBasedOn,
        boolean isDeeplyCopied)
        throws SaveLoadException, ArchiveException {
        // Opens the record written by saveRecord; the base body must be read before the kind and
        // index, in the same order they were stored.
        archive.loadNextRecord(8068, 3072, 8001);
        super.loadBody(archive, fieldDefsToResolveBasedOn, isDeeplyCopied);

        // Read in the kind of summary this is for.
        int summaryKind = 0;
        // Values other than 0, 1 and 2 trip an assertion in fromValue; with assertions off, a new
        // unnamed kind is made that matches none of the constants.
        referenceType = SummaryKind.fromValue(archive.loadInt16s());

        // Read in the index or level (depending on the summary kind) for which
        // this summary applies to.
        referenceIndex = archive.loadInt16u();

        // This is to get rid of any unknown portions of the savedata for forward compatability.
        archive.skipRestOfRecord();
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive archive) throws ArchiveException {
        archive.startRecord(
            8068,
            3072,
            4);
        super.writeRecord(archive);

        // The kind is recomputed from whichever owner is set, checking the cross tab first, so the
        // saved kind follows the current owner rather than the kind set at construction or load.
        if (null != crossTabObject) {
            referenceType = SummaryKind.CROSS_TAB_KIND;
        } else if (null != areaPair) {
            referenceType = SummaryKind.AREA_PAIR_KIND;
        } else if (null != detailValueGrid) {
            referenceType = SummaryKind.DETAIL_VALUE_GRID_KIND;
        }

        // The kind is written as a signed 16-bit value before the index, matching the read order
        // in loadBody.
        archive.storeInt16s(referenceType.getValue());
        switch (referenceType.getValue()) {
        // A cross tab summary saves the cross tab number, or 65535 when it has no cross tab.
        case SummaryKind.CROSS_TAB :
            if (crossTabObject == null) {
                referenceIndex = 65535;
            } else {
                referenceIndex = crossTabObject.getCrossTabId();
            }

            break;
        // The repeating (report) area pair saves 0 and a group area pair saves its nesting level;
        // 65535 means no area pair. resolveReferences reads these back.
        case SummaryKind.AREA_PAIR :
            if (areaPair == null) {
                referenceIndex = 65535;
            } else if (areaPair.isRepeating()) {
                referenceIndex = 0;
            } else if (areaPair instanceof AreaPair.GroupAreaPair) {
                referenceIndex = areaPair.getNestingLevel();
            }

            break;
        case SummaryKind.DETAIL_VALUE_GRID :
            break;
        default :
            throw new IllegalArgumentException("Invalid chart trying to save.");
        }
        // Stored unsigned 16-bit, so the value must fit in 0..65535; 65535 is the "no owner"
        // marker.
        archive.storeInt16u(referenceIndex);
        archive.endRecord();
    }

    /**
     * Turns the kind and index read by loadBody into an owner object. It expects no area pair or
     * cross tab to be set yet, and must run after the report's cross tabs and group area pairs
     * exist.
     */
    void resolveReferences() {
        if (!$assertionsDisabled$$ && (areaPair != null || crossTabObject != null)) {
            throw new AssertionError();
        }
        IReportDefinition theReportDef = ((FieldDefinitionArchiver)getFieldManager()).getReportDefinition();
        switch (referenceType.getValue()) {
        case SummaryKind.CROSS_TAB :
            // 65535 is the "no owner" marker written by saveRecord.
            if (referenceIndex == 65535) {
                crossTabObject = null;
            } else {
                int numXtabs = theReportDef.getNCrossTabObjects();
                for (int i = 0; i < numXtabs; ++i) {
                    CrossTabObject xtabObj = theReportDef.getCrossTabObject(i);
                    if (!$assertionsDisabled$$ && xtabObj == null) {
                        throw new AssertionError();
                    }
                    // Matches on the object number; if no cross tab matches, the owner stays null.
                    if (xtabObj.getCrossTabId() == referenceIndex) {
                        crossTabObject = xtabObj;
                        break;
                    }
                }
            }

            break;
        case SummaryKind.AREA_PAIR :
            if (referenceIndex == 65535) {
                areaPair = null;
            } else if (referenceIndex == 0) {
                areaPair = theReportDef.getReportAreaPair();
            } else {
                Iterator it = ReportHelper.getGroupAreaPairs(theReportDef).iterator();
                while (it.hasNext()) {
                    AreaPair.GroupAreaPair ap = (AreaPair.GroupAreaPair)it.next();
                    if (!$assertionsDisabled$$ && ap == null) {
                        throw new AssertionError();
                    }
                    // A group area pair is saved by nesting level, and that level is matched here
                    // as group index + 1, so group index 0 matches saved index 1.
                    if ((ap.getGroupIndex() + 1) == referenceIndex) {
                        areaPair = ap;
                        break;
                    }
                }
            }

            // Registers with the resolved area pair, as the area pair constructor does, so a later
            // detach or delete can remove it.
            if (areaPair != null) {
                areaPair.addSummaryField(this);
            }
            break;
        // Detail value grid summaries are loaded through readSummaryField, which takes the grid
        // directly.
        case SummaryKind.DETAIL_VALUE_GRID :
            CrystalAssert.ASSERT(false, "Should not be called for summaries used in detail charts");
            break;
        }
    }

    @Override
    void saveTo(IOutputArchive archive) throws ArchiveException {
        super.saveTo(archive);
    }

    void saveSummaryData(IOutputArchive theArchive) throws ArchiveException, SaveLoadException {
        theArchive.storeEnum(operation.getCode());
        theArchive.storeBoolean(isPercentage());

        dataField.saveTo(theArchive);
        // The row/column field is only written for non-percentage summaries; readSummaryField
        // reads the flag first to know whether to load it.
        boolean hasPercentRowColumn = secondField != null && !isPercentage();
        theArchive.storeBoolean(hasPercentRowColumn);
        if (hasPercentRowColumn) {
            secondField.saveTo(theArchive);
        }

        // Stored unsigned, so the row/column index must be in 0..65535; the group number is
        // signed.
        theArchive.storeInt16u(parameter);
        theArchive.storeInt16s(percentageLevel);
    }

    /**
     * Reads a detail value grid summary in the order written by saveSummaryData: operation,
     * percentage flag, summarized field, optional row/column field, row/column index, group
     * number.
     */
    static SummaryFieldDefinition readSummaryField(
        IInputArchive theArchive,
        DetailValueGridDefinition theDetailValueGridDef,
        FieldDefinitionArchiver fielddefArchiver)
        throws SaveLoadException, ArchiveException {
        if (!$assertionsDisabled$$ && theDetailValueGridDef == null) {
            throw new AssertionError();
        }
        FieldDefinition summarizedField = null;
        FieldDefinition pctRowColumnFieldDef = null;
        // Make "operation" a local variable and have it all ready before instantiation.
        SummaryOperation theOp =
            SummaryOperation.fromCode(theArchive.loadEnum());
        // The percentage flag picks the summary type: true gives PERCENTAGE, false gives NORMAL.
        boolean nestedSummaryType = theArchive.loadBoolean();
        summarizedField = fielddefArchiver.loadFieldReference(theArchive, (Section) null);
        // The row/column field is only present when its flag was stored as true.
        if (theArchive.loadBoolean()) {
            pctRowColumnFieldDef = fielddefArchiver.loadFieldReference(theArchive, (Section) null);
        }
        int rowCol = theArchive.loadInt16u();
        int pctSumLoc = theArchive.loadInt16s();
        return new SummaryFieldDefinition(
            fielddefArchiver,
            theDetailValueGridDef,
            summarizedField,
            theOp,
            pctRowColumnFieldDef,
            rowCol,
            pctSumLoc,
            nestedSummaryType
                ? SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE
                : SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE);
    }

    /**
     * Wrapper for the stored kind values 0, 1 and 2; the values are saved to archives and must not
     * be renumbered.
     */
    public final static class SummaryKind {
        private SummaryKind(int referenceKind) {
            value = referenceKind;
        }

        public static SummaryKind fromValue(int value) {
            switch (value) {
            case CROSS_TAB :
                return CROSS_TAB_KIND;
            case AREA_PAIR :
                return AREA_PAIR_KIND;
            case DETAIL_VALUE_GRID :
                return DETAIL_VALUE_GRID_KIND;
            default :
                assert false;
            }
            // Unknown values get a new instance that is not equal by reference to any constant.
            return new SummaryKind(value);
        }

        public static boolean isValid(int value) {
            switch (value) {
            case CROSS_TAB :
                return true;
            case AREA_PAIR :
                return true;
            case DETAIL_VALUE_GRID :
                return true;
            }
            return false;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            switch (value) {
            case CROSS_TAB:
                return "crossTab";
            case AREA_PAIR:
                return "areaPair";
            case DETAIL_VALUE_GRID:
                return "detailValueGrid";
            default:
                CrystalAssert.ASSERT(false, "Unexpected SummaryKind");
                return "";
            }
        }

        public static final int CROSS_TAB = 0;
        public static final int AREA_PAIR = CROSS_TAB + 1;
        public static final int DETAIL_VALUE_GRID = AREA_PAIR + 1;

        private final int value;
        public static final SummaryKind CROSS_TAB_KIND =
            new SummaryKind(CROSS_TAB);
        public static final SummaryKind AREA_PAIR_KIND =
            new SummaryKind(AREA_PAIR);
        public static final SummaryKind DETAIL_VALUE_GRID_KIND=
            new SummaryKind(DETAIL_VALUE_GRID);
    }

}
