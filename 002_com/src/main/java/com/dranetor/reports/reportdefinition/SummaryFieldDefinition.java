/*
 * Defines a summary field: a summary operation applied to one summarized field, with an optional
 * second field or second group for percentages, owned by one of three things: an area pair (the
 * report area or a group), a cross-tab object, or a detail value grid. The class builds display
 * names and formula text from that state, creates data-processing SummaryField objects and
 * computes field IDs. It registers as a dependent of its area pairs so that deletions and group
 * changes reach dependeeChanged. For persistence, store writes a kind and a reference number, load
 * reads them back, and setupAfterLoading must then run to turn the reference number into an owner
 * object; detail value grid summaries use the separate saveSummaryFieldContentsIn and
 * LoadSummaryFieldFrom pair instead.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.HierarchicalSummaryType;
import com.priterio.reportformulacomponent.RFCSummaryFieldDefinition2;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * m_summaryKind records which owner field is meant: the constructors set it, store recomputes it
 * from whichever owner is non-null, and load reads it back before any owner exists.
 */
public class SummaryFieldDefinition extends SummaryFieldDefinitionBase implements RFCSummaryFieldDefinition2
{

    public String toString()
    {
        return getShortForm();
    }


    /**
     * Leaves every owner null and m_summaryKind unset; Load uses it and then fills the state from
     * an archive, and setupAfterLoading later attaches the owner.
     */
    protected SummaryFieldDefinition(FieldManagerBase fieldManager)
    {
        super(fieldManager);
    }

    /**
     * Area-pair form: the summary is attached to a report or group area and becomes a dependent of
     * it, so dependeeChanged hears of that pair's deletion and group changes.
     */
    SummaryFieldDefinition(FieldManagerBase fieldManager, AreaPair aAreaPair,
                           FieldDefinition aSummarizedField,
                           SummaryOperation aSummaryOperation,
                           FieldDefinition aSecondSummarizedField,
                           int aSummaryOperationParameter,
                           HierarchicalSummaryType aHierarchicalSummaryType,
                           int aSecondGroupLevelForPercentage,
                           SummaryFieldDefinitionBase.SummaryType aSummaryType)
    {
        super(fieldManager, aSummarizedField, aSummaryOperation,
                aSecondSummarizedField, aSummaryOperationParameter,
                aHierarchicalSummaryType, aSummaryType,
                aSecondGroupLevelForPercentage);

        areaPair = aAreaPair;
        m_summaryKind = SummaryKind.areaPair;

        // register the areapair as a dependency.
        areaPair.addDependent(this);
        // Must follow the areaPair assignment, because the lookup of the second percentage group
        // only runs while areaPair is non-null; it then also registers this summary with that
        // second group's pair.
        updateSecondGroupAreaPairForPercentage();
    }

    /**
     * Cross-tab form: the hierarchical type is forced to none and no dependency is registered with
     * the cross-tab, so dependeeChanged is not wired to it here.
     */
    SummaryFieldDefinition(FieldManagerBase fieldManager, CrossTabObject aCrossTabObject,
                           FieldDefinition aSummarizedField,
                           SummaryOperation aSummaryOperation,
                           FieldDefinition aSecondSummarizedField,
                           int aSummaryOperationParameter,
                           SummaryFieldDefinitionBase.SummaryType aSummaryType,
                           int aSecondGroupLevelForPercentage)
    {
        super(fieldManager, aSummarizedField, aSummaryOperation,
                aSecondSummarizedField, aSummaryOperationParameter,
                HierarchicalSummaryType.none, aSummaryType,
                aSecondGroupLevelForPercentage);

        crossTabObject = aCrossTabObject;
        m_summaryKind = SummaryKind.crossTab;
    }

    /**
     * Detail-value-grid form, used by LoadSummaryFieldFrom; it registers no dependency with the
     * grid.
     */
    SummaryFieldDefinition(FieldManagerBase fieldManager, DetailValueGridDefinition aDetailValueGrid, FieldDefinition aSummarizedField, SummaryOperation aSummaryOperation, FieldDefinition aSecondSummarizedField, int aSummaryOperationParameter,
                           HierarchicalSummaryType aHierarchicalSummaryType, int aSecondGroupLevelForPercentage, SummaryType aSummaryType)
    {
        super(fieldManager, aSummarizedField, aSummaryOperation, aSecondSummarizedField,
                aSummaryOperationParameter, aHierarchicalSummaryType, aSummaryType, aSecondGroupLevelForPercentage);
        detailValueGrid = aDetailValueGrid;
        m_summaryKind = SummaryKind.detailValueGrid;
    }


    /**
     * Builds a name from the formula form, then an owner suffix, the group level and the
     * hierarchical type. Example: for a cross-tab named Sales the result reads "<formula> for Xtab
     * Sales at Group Level 0 <type>", because getGroupLevel returns 0 for cross-tab summaries;
     * area-pair summaries get no owner suffix.
     */
    public String getFullName()
    {
        StringBuilder formulaForm = new StringBuilder(getFormulaForm());
        if(crossTabObject != null)
        {
            formulaForm.append(" for Xtab ");
            formulaForm.append(crossTabObject.getName());
        }
        else if(detailValueGrid != null)
        {
            // The grid must belong to a visualization or map object; any other owner, including
            // none found, ends in IllegalStateException.
            ReportObject ro = detailValueGrid.getReportDefinition().findReportObjectByGrid(detailValueGrid);
            if(ro instanceof VisualizationObject)
            {
                formulaForm.append(" for Chart ");
                formulaForm.append(ro.getName());
            }
            else if(ro instanceof MapObject)
            {
                formulaForm.append(" for Map ");
                formulaForm.append(ro.getName());
            }
            else
                throw new IllegalStateException();
        }
        formulaForm.append(" at Group Level ");
        formulaForm.append(getGroupLevel());
        formulaForm.append(" ");
        formulaForm.append(getHierarchicalSummaryType());
        return formulaForm.toString();
    }

    /**
     * Builds a new SummaryField from this definition, converting each summarized field through its
     * own getDPOMObject; a missing second field is passed as null.
     */
    public SummaryField getDPOMObject()
    throws DataProcessingException
    {

        Field dpomSummarizedFIeld =
            summarizedField.getDPOMObject();

        Field dpomSecondSummarizedField = null;
        if(secondSummarizedField != null)
        {
            dpomSecondSummarizedField =
                secondSummarizedField.getDPOMObject();
        }

        return new SummaryField(
                getFullName(),
                getFormulaForm(),
                isDependentOnStringComparison(),
                dpomSummarizedFIeld,
                getGroupLevel(),
                dpomSecondSummarizedField,
                getSecondGroupLevelForPercentage(),
                isPercentageSummary(),
                getSummaryOperation(),
                getSummaryOperationParameter(),
                getHierarchicalSummaryType(),
                getDescription(),
                getFullValueType(),
                getNBytesInField()
                );

    }


    /**
     * Same argument list as the other overload, but the summarized fields are looked up in the
     * given collection rather than converted directly.
     */
    public SummaryField getDPOMObject(DPOMCollection dpomCollection)
    throws DataProcessingException
    {

        Field dpomSummarizedField =
            dpomCollection.getField(summarizedField);
        Field dpomSecondSummarizedField = null;
        if(secondSummarizedField != null)
        {
            dpomSecondSummarizedField =
                dpomCollection.getField(secondSummarizedField);
        }

        return new SummaryField(
                getFullName(),
                getFormulaForm(),
                isDependentOnStringComparison(),
                dpomSummarizedField,
                getGroupLevel(),
                dpomSecondSummarizedField,
                getSecondGroupLevelForPercentage(),
                isPercentageSummary(),
                getSummaryOperation(),
                getSummaryOperationParameter(),
                getHierarchicalSummaryType(),
                getDescription(),
                getFullValueType(),
                getNBytesInField()
                );

    }


    /**
     * Dispatches on m_summaryKind rather than on which owner is set, and returns null when the
     * owner for that kind is missing or the kind is unset. The cross-tab and grid variants omit
     * the hierarchical type, and the cross-tab variant passes summaryType before
     * secondGroupLevelForPercentage.
     */
    public FieldID getFieldID()
    {

        if(m_summaryKind == SummaryKind.areaPair)
        {
            if (areaPair == null)
            {
                return null;
            }
            return SummaryFieldID.getFieldID(areaPair,
                    summarizedField,
                    summaryOperation,
                    secondSummarizedField,
                    summaryOperationParameter,
                    secondGroupLevelForPercentage,
                    summaryType,
                    hierarchicalType);
        }

        if(m_summaryKind == SummaryKind.crossTab)
        {
            if (crossTabObject == null)
            {
                return null;
            }
            return SummaryFieldID.getFieldID(crossTabObject,
                    summarizedField,
                    summaryOperation,
                    secondSummarizedField,
                    summaryOperationParameter,
                    summaryType,
                    secondGroupLevelForPercentage);
        }

        if (m_summaryKind == SummaryKind.detailValueGrid)
        {
            if (detailValueGrid == null)
            {
                return null;
            }
            return SummaryFieldID.getFieldID(detailValueGrid,
                    summarizedField,
                    summaryOperation,
                    secondSummarizedField,
                    summaryOperationParameter,
                    secondGroupLevelForPercentage,
                    summaryType);

        }
        if (m_summaryKind == null)
            return null;
        // new summary kinds we didn't know about
        assert(false);
        return null;
    }

    /**
     * Unregisters from the main area pair before the base class disposes; the null check makes a
     * second call harmless once areaPair has been cleared.
     */
    void dispose()
    {
        if (areaPair != null)
        areaPair.removeDependent(this);

        super.dispose();
    }


    /**
     * The identity checks are captured before the base handler runs, so the decisions below use
     * the relationships as they stood when the notification arrived.
     */
    public void dependeeChanged(Object dependee, ChangeType changeType, Object value)
    {
        boolean dependeeIsAreaPair = (dependee == areaPair);
        boolean dependeeIs2ndAreaPairForPercentage = false;
        AreaPair.GroupAreaPair secondGroupAreaPairForPercentage = getSecondGroupAreaPairForPercentage();
        if (secondGroupAreaPairForPercentage != null)
        {
            dependeeIs2ndAreaPairForPercentage = (dependee == secondGroupAreaPairForPercentage);
        }
        super.dependeeChanged(dependee, changeType, value);

        // if either the 1st or 2nd AreaPair is dying then adjust the dependencies.
        if(changeType == ChangeType.toBeDeleted)
        {
            // Losing only the second percentage group drops that one registration; when that pair
            // is also the main pair, the registration is kept because the summary still depends on
            // it.
            if (dependeeIs2ndAreaPairForPercentage)
            {
                // don't remove dependence if there only is one AreaPair
                if (secondGroupAreaPairForPercentage != areaPair)
                {
                    secondGroupAreaPairForPercentage.removeDependent(this);
                }
            }
            else
            {
                // Any other deletion disposes this summary. For the main pair, it unregisters and
                // nulls areaPair first, so dispose does not try to remove the same registration a
                // second time.
                if(dependeeIsAreaPair)
                {
                    areaPair.removeDependent(this);
                    areaPair = null;
                }
                dispose();
            }

            // discard cached long form
            discardCachedLongForm();
        }
        else if ((dependeeIsAreaPair || dependeeIs2ndAreaPairForPercentage) && (changeType == ChangeType.changeAreaGroupN || changeType == ChangeType.changeGroupOptions))
        {
            // if an AreaPair has been changed then we just need to discard our
            // cached long form.
            discardCachedLongForm();
            // Passes the same change type and value on, so that this summary's own dependents also
            // see the group change.
            changed(changeType,value);
        }

    }


    public boolean isSummaryField()
    {
        return true;
    }

    /**
     * descKind values 0 to 3 select the summarized field's short, long or full form, or its
     * shortened short form; any other value, a null field or an empty name yields "". Percentage
     * summaries wrap the name twice in resource messages, and all other summaries are built by
     * getNameFormHelper with the second field's full form.
     */
    private String getNameForm(DescriptionKind descKind)
    {

        String summarizedFieldName = "";

        if (summarizedField == null)
        {
            return summarizedFieldName;
        }

        switch (descKind.value())
        {
        case 0:
        {
            summarizedFieldName = summarizedField.getShortForm();
            break;
        }
        case 1:
        {
            summarizedFieldName = summarizedField.getLongForm();
            break;
        }
        case 2:
        {
            summarizedFieldName = summarizedField.getFullForm();
            break;
        }
        case 3:
        {
            summarizedFieldName = summarizedField.getShortForm();
            summarizedFieldName = FieldDefNameShortener.shortenName(summarizedFieldName);
            break;
        }
        }

        if ("".equals(summarizedFieldName))
        {
            return "";
        }

        // a summary is a summary operation applied on a field.
        // or a percentage summary has a slightly different format
        String summary = "";
        // Example: a percentage summary whose operation value is 0 loads "SUMMARYTYPE0" with the
        // field name, and that text then fills the "PERCENTAGESUMMARY" message.
        if(summaryType != SummaryFieldDefinitionBase.SummaryType.notPercentage)
        {
            String summaryTypeKey = "SUMMARYTYPE" + String.valueOf(summaryOperation.value());
            String summaryOfFieldString = ReportDefinitionResources.loadMessage(summaryTypeKey,new Object[] { summarizedFieldName });
            summary = ReportDefinitionResources.loadMessage("PERCENTAGESUMMARY",new Object[] { summaryOfFieldString });
        }
        else
        {
            String secondSummarizedFieldName = "";
            if(secondSummarizedField != null)
            {
                secondSummarizedFieldName = secondSummarizedField.getFullForm();
            }
            summary = getNameFormHelper(summarizedFieldName, secondSummarizedFieldName);
        }
        return summary;
    }

    public String getChartExpertForm(boolean prompting)
    {
        // When prompting only the summarized field's short form is shown;
        // otherwise the name is built together with the summary operation.

        if(summarizedField == null)
        {
            return "";
        }

        String summarizedFieldName = summarizedField.getShortForm();

        if (prompting || "".equals(summarizedFieldName))
        {
            return summarizedFieldName;
        }

        // Unlike getNameForm, which uses the second field's full form, this uses its plain name.
        String secondSummarizedFieldName = "";
        if(secondSummarizedField != null)
        {
            secondSummarizedFieldName = secondSummarizedField.getName();
        }
        return getNameFormHelper(summarizedFieldName, secondSummarizedFieldName);
    }


    public String getFullForm()
    {
        return getNameForm(DescriptionKind.fullDesc);
    }

    public String buildLongForm()
    {
        return getNameForm(DescriptionKind.longDesc);
    }

    public String getShortForm()
    {
        return getNameForm(DescriptionKind.shortDesc);
    }

    public String getShortestForm()
    {
        return getNameForm(DescriptionKind.shortestDesc);
    }

    /**
     * Uses the short description, so it returns the same text as getShortForm.
     */
    String getUniqueNameForm()
    {
        return getNameForm(DescriptionKind.shortDesc);
    }


    /**
     * Returns the group's condition field formula, followed by its English condition in quotes
     * when one exists, for example {T.Date}, "monthly". It returns "" when there is no condition
     * field or its formula is empty, and callers treat "" as a reason to give up the whole
     * formula.
     */
    final static String GetGroupingFieldFormulaForm(AreaPair.GroupAreaPair groupAreaPair) {

        // get the group options
        GroupOptions groupOptions = groupAreaPair.getGroupOptions();
        FieldDefinition conditionFieldDefinition =
            groupOptions.getConditionField();
        if(conditionFieldDefinition == null)
        {
            return "";
        }

        // get the name.
        String conditionFieldDefinitionName = conditionFieldDefinition.getFormulaForm();
        if (conditionFieldDefinitionName.length() == 0)
        {
            return "";
        }

        // append the group condition, if any, as a quoted extra argument.
        String secondOptionTag = GroupOptionsHelper.GetEnglishConditionString(
            conditionFieldDefinition.getBaseValueType(),
            groupOptions.getCondition());

        if (secondOptionTag.length() > 0)
        {
            String commaSpace = ", ";
            String quote = "\"";
            conditionFieldDefinitionName += commaSpace + quote + secondOptionTag + quote;
        }
        return conditionFieldDefinitionName;
    }

    /**
     * Unlike getFormulaForm, this adds no grouping-field or hierarchical arguments. It only closes
     * the base text with a bracket, except for operation value 20, where the summarized field's
     * formula is used as it is.
     */
    public String getPseudoFormulaForm()
    {
        String pseudoFormulaForm;

        // for operation 20 the summarized field's formula form is used as is;
        // otherwise the base formula form is closed with a bracket.
        if(summaryOperation.value() == 20)
        {
            pseudoFormulaForm = summarizedField.getFormulaForm();
        }
        else
        {
            pseudoFormulaForm = super.getFormulaForm();
            pseudoFormulaForm += ")";
        }
        return pseudoFormulaForm;
    }

    /**
     * Requires exactly one of the three owners to be non-null; no owner, or any two or three
     * owners, throws IllegalStateException.
     */
    private final void assertValidSummary()
    {
        if (areaPair != null && crossTabObject == null && detailValueGrid == null)
        {
            return;
        }
        if (crossTabObject != null && areaPair == null && detailValueGrid == null)
        {
            return;
        }

        if (detailValueGrid != null && areaPair == null && crossTabObject == null)
        {
            return;
        }

        // all other combinations are invalid.
        throw new IllegalStateException("Must have at most one of the following set... areaPair, crossTabObject, detailValueGrid ");
    }

    /**
     * Validates the owners first, so a summary with a missing or doubled owner throws instead of
     * returning text. Both branches build the text as an open call and add the closing bracket
     * last; an empty piece at any step makes the whole result "".
     */
    public String getFormulaForm()
    {
        assertValidSummary();

        String formulaForm = "";
        final String commaSpace = ", ";

        final String closeBracket = ")";

        // Non-percentage example: if the base text is "Sum ({T.Amount}" and the group field is
        // {T.Region}, a group summary becomes "Sum ({T.Amount}, {T.Region})".
        if (!isPercentageSummary())
        {
            formulaForm = super.getFormulaForm();
            if (formulaForm.length() == 0)
            {
                return formulaForm;
            }

            // isSubtotalField is true here only for a non-report pair, and the cast relies on
            // every such pair being a GroupAreaPair.
            if (null != areaPair && isSubtotalField())
            {
                String formulaFormUnderlyingField =
                    GetGroupingFieldFormulaForm((AreaPair.GroupAreaPair)areaPair);

                if (formulaFormUnderlyingField.length() == 0)
                {
                    return "";
                }
                formulaForm += commaSpace + formulaFormUnderlyingField;
            }
            if (getHierarchicalSummaryType().equals(HierarchicalSummaryType.sumAcrossHierarchy))
            {
                formulaForm = formulaForm + ", \"hierarchical\"";
            }
            formulaForm = formulaForm + closeBracket;
        }
        else// percentage summaries: ie
        {
            // PercentageTotal(sum(field),group1, group2}
            // PercentageTotal(sum(field),group1, total)

            // 1. Determine the function name.
            String formulaForFormulaForm = "";
            // Only operation values 0, 1, 4, 5, 6 and 9 have percentage function names; any other
            // value logs an error and yields "".
            switch(summaryOperation.value())
            {
            case 0:
                formulaForFormulaForm = "PercentOfSum (";
                break;
            case 1:
                formulaForFormulaForm = "PercentOfAverage (";
                break;
            case 4:
                formulaForFormulaForm = "PercentOfMaximum (";
                break;
            case 5:
                formulaForFormulaForm = "PercentOfMinimum (";
                break;
            case 6:
                formulaForFormulaForm = "PercentOfCount (";
                break;
            case 9:
                formulaForFormulaForm = "PercentOfDistinctCount (";
                break;
            default:
                assert(false);
                Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.SummaryFieldDefinition");
                log.error("Unknown summary operation in getFormulaForm");
                return "";
            }

            // 2. Determine the field to be summarized.
            String formulaFormUnderlyingField =
                summarizedField.getFormulaForm();
            if (formulaFormUnderlyingField.length() == 0)
            {
                return "";
            }
            formulaForm = formulaForFormulaForm + formulaFormUnderlyingField;

            // 3. Is the summary within a group ?
            if (getGroupLevel() > 0)
            {
                // Cross-tab summaries skip this step because getGroupLevel returns 0 for them, and
                // grid summaries skip it because it returns -1.
                assert(areaPair instanceof AreaPair.GroupAreaPair);
                // Summary in a group. Natural formula is the groupname.
                formulaFormUnderlyingField = GetGroupingFieldFormulaForm(
                    (AreaPair.GroupAreaPair)areaPair);

                if (formulaFormUnderlyingField.length() == 0)
                {
                    return "";
                }

                formulaForm += commaSpace + formulaFormUnderlyingField;
            }

            // 4. Determine the second group if any.
            if (secondGroupLevelForPercentage > 0)
            {
                // summaryType value 1 takes the cross-tab's nth row group, 2 its nth column group,
                // and 3 the report's group at that level or, for a grid, its nth condition field.
                // Example: value 0 for the operation, group 1 with grouping field G, and a second
                // group field H give "PercentOfSum (F, G, H)".
                IReportDefinition reportDef = ((FieldManager)getFieldManager()).getReportDefinition();


                // the condition on the second group option is either a
                // fielddefinition or the formula string.
                formulaFormUnderlyingField = "";
                switch(summaryType.value())
                {
                case 1:
                    assert(crossTabObject != null);
                    formulaFormUnderlyingField =
                        crossTabObject.getNthRowGroupOptions(
                                secondGroupLevelForPercentage).getConditionField().getFormulaForm();
                    break;
                case 2:
                    assert(crossTabObject != null);
                    formulaFormUnderlyingField =
                        crossTabObject.getNthColumnGroupOptions(
                                secondGroupLevelForPercentage).getConditionField().getFormulaForm();
                    break;
                case 3:
                    if(areaPair != null) {
                        formulaFormUnderlyingField =
                            GetGroupingFieldFormulaForm((AreaPair.GroupAreaPair)reportDef.getAreaPairFromGroupingLevel(secondGroupLevelForPercentage));
                    }else if(detailValueGrid != null) {
                        FieldDefinition fieldDefinition = detailValueGrid.getNthConditionField(secondGroupLevelForPercentage);
                        if (fieldDefinition != null ) {
                            formulaFormUnderlyingField = fieldDefinition.getFormulaForm();
                        }
                    }
                    break;
                default:
                    assert false : "Expecting a percentage summary";
                    break;
                }

                if (formulaFormUnderlyingField.length() == 0)
                {
                    return "";
                }
                formulaForm += commaSpace + formulaFormUnderlyingField;
            }
            if (getHierarchicalSummaryType().equals(HierarchicalSummaryType.sumAcrossHierarchy))
            {
                formulaForm += ", \"hierarchical\"";
            }
            formulaForm += closeBracket;
        }

        return formulaForm;
    }

    public SummaryKind getSummaryKind()
    {
        return m_summaryKind;
    }

    /**
     * A null areaPair counts as a subtotal, which covers cross-tab and grid summaries; otherwise
     * it is true for any pair that is not the report area.
     */
    boolean isSubtotalField()
    {
        if (areaPair == null)
        {
            return true;
        }
        return !areaPair.isReportArea();
    }

    public AreaPair getAreaPair()
    {
        return areaPair;
    }

    /**
     * Does not touch m_summaryKind; store later recomputes the kind from whichever owner is set,
     * giving cross-tab precedence.
     */
    public void setCrossTabObject(CrossTabObject crossTab)
    {
        this.crossTabObject = crossTab;

        discardCachedLongForm();
    }

    public CrossTabObject getCrossTabObject()
    {
        return crossTabObject;
    }

    public DetailValueGridDefinition getDetailValueGrid()
    {
        return detailValueGrid;
    }

    void setDetailValueGrid(DetailValueGridDefinition detailValueGrid)
    {
        this.detailValueGrid = detailValueGrid;
        discardCachedLongForm();
    }


    /**
     * The cross-tab check comes first and gives 0; a missing area pair gives -1, as for grid
     * summaries; otherwise the pair's own group level is returned.
     */
    public int getGroupLevel()
    {
        if(crossTabObject != null)
        {
            return 0;
        }
        return (areaPair == null ? -1 : areaPair.getGroupLevel());
    }

    /**
     * Determines whether the summary value needs a second pass before it
     * can be printed in the given area.
     *
     * @param area the area the summary is in.
     * @return true if we require a second pass over this summary before
     * printing it out.
     */
    public boolean needsTwoPasses(Area area)
    {
        assert(area != null);

        // detail value grid summaries always need two passes.
        if(m_summaryKind == SummaryKind.detailValueGrid)
        {
            return( true );
        }
        // summaries printed in a header require 2 passes.
        if (area.isHeader())
        {
            return true;
        }
        // cross-tab summaries never need a second pass.
        if (m_summaryKind == SummaryKind.crossTab)
        {
            return false;
        }
        // report-level summaries printed in a group area require 2 passes.
        AreaPair areaPair = getAreaPair();
        assert(areaPair != null);
        if(areaPair.isReportArea() && area.isGroupArea() )
        {
            return true;
        }
        // group summaries printed in an inner group area require 2 passes.
        if ( areaPair instanceof AreaPair.GroupAreaPair &&
             area.isGroupArea() && ((AreaPair.GroupAreaPair) areaPair).getGroupN() + 1 < area.getGroupN() + 1
                )
        {
            return true;
        }
        // Summaries shown in their own group's area or in an outer group's area fall through to
        // here; for example, a group-2 summary in a group-1 area tests 2+1 < 1+1, which fails.
        return false;
    }


    /**
     * Besides the base comparison, all three owners must be the very same objects (reference
     * equality), so equal but separate owners do not match.
     */
    public boolean compareSummaries(SummaryFieldDefinition s)
    {
        if (s == null)
        {
            return false;
        }

        if (!super.compareSummaries(s))
        {
            return false;
        }

        if (areaPair == s.areaPair &&
            crossTabObject == s.crossTabObject && detailValueGrid == s.detailValueGrid)
        {
            return true;
        }

        return false;
    }

    /**
     * The returned summary has no owner yet; setupAfterLoading must run afterwards to resolve the
     * loaded reference number.
     */
    static SummaryFieldDefinition Load(L archive, FieldManagerBase fieldManager,
                                       List<FieldDefinitionReference> fieldDefRefs, boolean pre83ReportFormat)
    throws SaveLoadException, ArchiveException
    {
        // Factory static for allocations.
        SummaryFieldDefinition sdef =
            new SummaryFieldDefinition(fieldManager);

        sdef.load(archive, fieldDefRefs, pre83ReportFormat) ;

        return sdef;
    }
    /**
     * Reads the base state, then a signed 16-bit kind and an unsigned 16-bit reference number, the
     * same order store writes them. An unknown kind still yields a SummaryKind through fromInt
     * rather than failing here.
     */
    void load(L archive, List<FieldDefinitionReference> fieldDefRefs, boolean pre83ReportFormat)
    throws SaveLoadException, ArchiveException
    {
        archive.A( 8068, 3072, 8001 );

        super.load(archive, fieldDefRefs, pre83ReportFormat);

        int serVersion = 0;

        m_summaryKind = SummaryKind.fromInt(archive.loadInt16s());

        referenceN = archive.loadInt16u();

        archive.A();
    }


    /**
     * Writes the base state first and then the owner reference, mirroring load. With no owner set,
     * the previously held kind is kept and written as is.
     */
    void store(V archive)
    throws ArchiveException
    {
        archive.A( 8068, 3072, 4 );

        super.store(archive);

        if(crossTabObject != null)
        {
            m_summaryKind = SummaryKind.crossTab;
        }
        else if(areaPair != null)
        {
            m_summaryKind = SummaryKind.areaPair;
        }
        else if(detailValueGrid != null)
        {
            m_summaryKind = SummaryKind.detailValueGrid;
        }

        archive.storeInt16s(m_summaryKind.value());

        // describe what the unique reference.
        switch(m_summaryKind.value())
        {
        case SummaryKind._crossTab:
            // an unassigned id is the number 65535 (0xFFFF).
            if (crossTabObject != null)
            {
                referenceN = crossTabObject.getCrossTabID();
            }
            else
            {
                referenceN = 65535;
            }
            break;

        case SummaryKind._areaPair:
            if (areaPair != null)
            {
                if (areaPair.isReportArea())
                {
                    referenceN = 0;
                }
                else if (areaPair instanceof AreaPair.GroupAreaPair)
                {
                    // setupAfterLoading maps this number back by looking for the group pair whose
                    // getGroupN()+1 equals it, so the two sides must agree. A pair that is neither
                    // the report area nor a group pair leaves referenceN unchanged.
                    referenceN = areaPair.getGroupLevel();
                }
            }
            else
            // use 0x FFFF for the unassigned case
            {
                referenceN = 65535;
            }
            break;

        // referenceN is not updated for this kind, so whatever value it already holds is what gets
        // written below.
        case SummaryKind._detailValueGrid:
            // this kind of summary is handled separately.
            // This saving path does not save detail value grid.
            break;
        default:
            throw new CrystalIllegalArgumentException("JRC00004480","Invalid chart trying to save.");
        }

        archive.storeInt16u(referenceN);

        archive.A();
    }


    /**
     * Turns the kind and referenceN read by load into an owner object, then registers with the
     * resulting area pair and with its second percentage group.
     */
    void setupAfterLoading()
    {
        // following assertions are based on the assumption that setupAfterLoading
        // is being called after initialization.
        assert( (areaPair == null) && (null == crossTabObject) );

        IReportDefinition reportDef;
        reportDef = ((FieldManager)getFieldManager()).getReportDefinition();
        switch(m_summaryKind.value())
        {
        case SummaryKind._crossTab:

            // 65535 means no cross-tab was assigned. An ID that matches no cross-tab also leaves
            // crossTabObject null.
            if (referenceN == 65535)
            {
                crossTabObject = null;
            }

            // find the crosstab with this crosstabID.
            else
            {
                // the number of crosstabs.
                int nCrossTabs = reportDef.getNCrossTabObjects();

                for (int i = 0; i < nCrossTabs; i++)
                {
                    CrossTabObject crossTab = reportDef.getNthCrossTabObject(i);
                    assert (crossTab != null);

                    if (crossTab .getCrossTabID() == referenceN)
                    {
                        crossTabObject = crossTab;
                        // Returning early skips the registration at the end, which is only needed
                        // for area pairs anyway.
                        return;
                    }
                }
            }

            break;

        case SummaryKind._areaPair:

            if (referenceN == 65535)
            {
                areaPair = null;
                break;
            }

            // 0 stands for the report area itself; any other value is matched against group pairs,
            // for example 2 selects the pair whose getGroupN() is 1.
            if (referenceN == 0)
            {
                areaPair = reportDef.getReportPair();
                break;
            }

            // scan the areas to identify the area pair groups.

            for(Iterator it = ReportHelper.getGroupAreaPairs(reportDef).iterator(); it.hasNext(); )
            {
                AreaPair.GroupAreaPair gPair = (AreaPair.GroupAreaPair)(it.next());
                assert (gPair != null);

                if (gPair .getGroupN() + 1 == referenceN)
                {
                    areaPair = gPair ;
                    // This break only leaves the loop; when no group matches, areaPair stays null
                    // and nothing is registered.
                    break;
                }
            }
            break;
        case SummaryKind._detailValueGrid:
            // detail value grid summaries are handled separately.
            CrystalAssert.ASSERT(false, "Should not be called for summaries used in detail charts");
            break;
        }

        if(areaPair != null)
        {
            areaPair.addDependent(this);

            // we need to setup our 2nd field to identify for the
            // desired group for percentage summaries
            updateSecondGroupAreaPairForPercentage();
        }

    }

    void saveContentsIn(IOutputArchive arch)
    throws ArchiveException
    {
        super.saveContentsIn(arch);
    }



    /**
     * The write order must match the reads in LoadSummaryFieldFrom. The second field is written
     * only when it exists and the summary is not a percentage. The hierarchical type is not
     * written, and the summary type is reduced to the percentage flag.
     */
    void saveSummaryFieldContentsIn(IOutputArchive arch)
    throws ArchiveException, SaveLoadException
    {
        arch.storeEnum(summaryOperation.value());
        arch.storeBoolean(isPercentageSummary());
        summarizedField.saveContentsIn(arch);
        boolean needToSaveSecondSummarizedField =

            (secondSummarizedField != null && !isPercentageSummary());
        arch.storeBoolean(needToSaveSecondSummarizedField);
        if(needToSaveSecondSummarizedField)
        {
            secondSummarizedField.saveContentsIn(arch);
        }
        arch.storeInt16u(summaryOperationParameter);
        arch.storeInt16s(secondGroupLevelForPercentage);
    }

    /**
     * Reads in the order saveSummaryFieldContentsIn writes. A set percentage flag becomes
     * SummaryType.otherPercentage, and the hierarchical type is always none. The result is a
     * detail-value-grid summary owned by aDetailValueGrid.
     */
    static SummaryFieldDefinition LoadSummaryFieldFrom(IInputArchive arch, DetailValueGridDefinition aDetailValueGrid,
                                          FieldManager fieldManager)
    throws SaveLoadException, ArchiveException
    {
        assert(aDetailValueGrid != null);
        AreaPair aPair = null;
        CrossTabObject aCrossTab = null;
        FieldDefinition aSecondSummarizedField  = null;
        SummaryOperation summaryOperation = SummaryOperation.from_int( arch.loadEnum());
        boolean isPercentage = arch.loadBoolean();

        FieldDefinition summarizedField =
            fieldManager.loadFieldDefinition(arch,null);

        boolean haveSecondSummarizedField =  arch.loadBoolean();
        if(haveSecondSummarizedField)
        {
            aSecondSummarizedField = fieldManager.loadFieldDefinition(arch,null);
        }
        int summaryOperationParameter = arch.loadInt16u();

        int secondGroupLevelForPercentage = arch.loadInt16s();

        SummaryFieldDefinition newField = new SummaryFieldDefinition(fieldManager, aDetailValueGrid, summarizedField,
                summaryOperation,
                aSecondSummarizedField, summaryOperationParameter,
                HierarchicalSummaryType.none, secondGroupLevelForPercentage,
                (isPercentage ? SummaryType.otherPercentage : SummaryType.notPercentage));

        return( newField );

    }


    /**
     * Types of summary fields is used to uniquely identify summary fields within the field
     * manager. It is determined by the kind of report object it refers to.
     */
    public static final class SummaryKind
    {
        /**
         * The int codes are the values written to and read from archives and used in switch
         * statements; the named instances below are shared, and code elsewhere compares them with
         * ==.
         */
        public static final int _crossTab = 0;
        public static final int _areaPair = 1;
        public static final int _detailValueGrid = 2;

        /** in this case a cross tab value */
        public static final SummaryKind crossTab = new SummaryKind(_crossTab);
        /** area pair */
        public static final SummaryKind areaPair = new SummaryKind(_areaPair);

        public static final SummaryKind detailValueGrid = new SummaryKind(_detailValueGrid);


        private SummaryKind(int a){intVal = a;}


        /**
         * Codes 0 to 2 return the shared instances. Any other code trips an assertion, and with
         * assertions off it returns a fresh instance that equals none of the named constants under
         * ==.
         */
        public static SummaryKind fromInt(int a)
        {
            switch(a)
            {
            case _crossTab:
                return crossTab;
            case _areaPair:
                return areaPair;
            case _detailValueGrid:
            	return detailValueGrid;
            default:
                assert false;
                return new SummaryKind(a);
            }
        }

        /**
         * Lets callers check a code before calling fromInt, which otherwise accepts unknown codes.
         */
        public static boolean isValidValue(int a)
        {
            switch(a)
            {
            case _crossTab:
            case _areaPair:
            case _detailValueGrid:
                return true;
            default:
                return false;
            }
        }


        public int value() {return intVal;}
        public String toString()
        {
            switch(intVal)
            {
            case _crossTab:
                return "crossTab";
            case _areaPair:
                return "areaPair";
            case _detailValueGrid:
                return "detailValueGrid";

            default:
                CrystalAssert.ASSERT(false, "Unexpected SummaryKind");
                return "";
            }
        }
        private final int intVal;
    }

    /**
     * Does nothing when the level is unchanged. The old pair must be fetched before the level is
     * assigned, because the getter looks it up from the current level and caches it; the cache is
     * then cleared so the new level is looked up and registered.
     */
    void setSecondGroupLevelForPercentage(int secondGroupLevelForPercentage)
    {
        if (this.secondGroupLevelForPercentage != secondGroupLevelForPercentage)
        {
            // deregister the old AreaPair
            AreaPair.GroupAreaPair oldSecondGroupAreaPairForPercentage =
                getSecondGroupAreaPairForPercentage();
            if(oldSecondGroupAreaPairForPercentage != null &&
               oldSecondGroupAreaPairForPercentage != areaPair)
            {
                oldSecondGroupAreaPairForPercentage.removeDependent(this);
            }

            // update the value of secondGroupLevelForPercentage
            this.secondGroupLevelForPercentage = secondGroupLevelForPercentage;

            // group num has changed, so the 2nd group area pair must be looked up again.
            this.secondGroupAreaPairForPercentage = null;

            // register the new AreaPair.
            updateSecondGroupAreaPairForPercentage();

            discardCachedLongForm();
        }
    }


    // lazily looks up the area pair of the second group for percentage summaries.
    private AreaPair.GroupAreaPair getSecondGroupAreaPairForPercentage()
    {
        if ((secondGroupAreaPairForPercentage == null) &&
            (areaPair != null) &&
            (summaryType == SummaryFieldDefinitionBase.SummaryType.otherPercentage) &&
            (secondGroupLevelForPercentage > 0))
        {
            IReportDefinition reportDef = ((FieldManager)getFieldManager()).getReportDefinition();
            secondGroupAreaPairForPercentage =
                (AreaPair.GroupAreaPair)reportDef.getAreaPairFromGroupingLevel(secondGroupLevelForPercentage);
        }
        return secondGroupAreaPairForPercentage;
    }


    /**
     * The isDependent check avoids a duplicate registration when the second group's pair is the
     * main pair, which the constructor and setupAfterLoading have already registered.
     */
    public void updateSecondGroupAreaPairForPercentage()
    {
        AreaPair.GroupAreaPair secondGroupAreaPairForPercentage =
            getSecondGroupAreaPairForPercentage();
        if(secondGroupAreaPairForPercentage != null &&
           !secondGroupAreaPairForPercentage.isDependent(this))
        {
            secondGroupAreaPairForPercentage.addDependent(this);
        }
    }

    // replaces a delegated summary operator with the mapped field's default,
    // or with sum / distinct count depending on whether the field is numeric.
    public void updateDelgatedSummaryOperator(FieldDefinition mappedBackFieldDef)
    {
        SummaryOperation defaultSummaryOperation = null;
        // Only a database field supplies a default operation; for other fields, numeric ones fall
        // back to sum and the rest to distinct count. The argument must be non-null whenever the
        // current operation is delegated.
        if (mappedBackFieldDef instanceof DatabaseFieldDefinition)

        defaultSummaryOperation = ((DatabaseFieldDefinition)mappedBackFieldDef).getDefaultSummaryMetadata().defaultOperation;

        // Any operation other than delegated is left untouched, whatever the mapped field says.
        if (getSummaryOperation().equals(SummaryOperation.delegated))
        {
            // try and replace it with our default summary operator.
            if (defaultSummaryOperation != null)
            {
                setSummaryOperation(defaultSummaryOperation);
            }
                else if (mappedBackFieldDef.isNumericField())
                setSummaryOperation(SummaryOperation.sum);
            else
                setSummaryOperation(SummaryOperation.distinctCount);

        }
    }

    private SummaryKind m_summaryKind;
    private AreaPair areaPair = null;
    /**
     * Cache filled by getSecondGroupAreaPairForPercentage; null means either that it has not been
     * looked up yet or that no second group applies.
     */
    private AreaPair.GroupAreaPair secondGroupAreaPairForPercentage = null;
    private CrossTabObject crossTabObject = null;

    // data member associated with other types of summaries used internally.
    private DetailValueGridDefinition detailValueGrid = null;

    // reference to the owning cross tab or group level, used when saving and loading
    private int referenceN;

}
