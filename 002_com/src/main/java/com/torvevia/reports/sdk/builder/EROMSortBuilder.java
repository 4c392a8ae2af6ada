package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulas;
import com.dranetor.sdk.occa.report.data.TopNSort;

import java.util.Iterator;
import java.util.List;

/**
 * Converts the sort fields of the report definition into SDK sort objects. This covers record
 * sorts, plain group sorts and top N/percentage group sorts.
 */
public class EROMSortBuilder extends EROMBuilderBase {

    /**
     * Factory method creates a new <code>EROMSortBuilder</code> instance.
     *
     * @param reportDocumentInstance reportDocumentInstance
     * @return a new <code>EROMSortBuilder</code> instance.
     */
    public static EROMSortBuilder newBuilder(ReportDocument reportDocumentInstance)
    {
        return new EROMSortBuilder(reportDocumentInstance);
    }

    private EROMSortBuilder(ReportDocument reportDocumentInstance)
    {
        super(reportDocumentInstance);
    }

    /**
     * Build the sorts of a group from its sort fields
     *
     * @param groupNumber the group number for which to build the ISorts
     * @return A new collection of ISort objects. This is never null.
     */
    Sorts buildGroupSortsOnSelectedLevel(int groupNumber)
    {
        IReportDefinition reportDef = jrcReportDocument.getReportDefinition();
        List sortFields = reportDef.findGroupsSortFields(groupNumber);
        // The cast assumes the grouping level given is a group area pair. Any other area pair
        // throws ClassCastException here.
        AreaPair.GroupAreaPair groupAreaPair = (AreaPair.GroupAreaPair) reportDef.getAreaPairFromGroupingLevel(groupNumber);
        GroupOptions groupOpts = groupAreaPair.getGroupOptions();

        Sorts sorts = new Sorts();
        // Group sorts always look up interactive control objects, unlike buildRecordSorts, where
        // the caller chooses.
        boolean includeInteractive = true;
        boolean hasPlainSort = false;
        for(Iterator iter = sortFields.iterator(); iter.hasNext(); )
        {
            SortField sortField = (SortField)iter.next();
            // No prebuilt summary field is passed, so buildGroupSort resolves the sort field from
            // the SortField itself.
            ISort groupSort = buildGroupSort(groupOpts, sortField, null, includeInteractive);
            if (!(groupSort instanceof TopNSort))
            {
                hasPlainSort = true;
            }
            sorts.add(groupSort);
        }
        // add the sort on the group's own condition field, unless the loop already added it
        if (!hasPlainSort)
        {
            sorts.add(buildGroupSort(groupOpts, null, null, includeInteractive));
        }
        return sorts;
    }

    /**
     * Build record sort information from the report definition
     *
     * @param bInteractive interactive flag of the sort
     *
     * @return the record sorts
     */
    public Sorts buildRecordSorts(boolean bInteractive)
    {
        Sorts sorts = new Sorts();
        IReportDefinition rd = jrcReportDocument.getReportDefinition();
        List sortFields = rd.getRecordSortFields();
        for(Iterator iter = sortFields.iterator(); iter.hasNext(); )
        {
            SortField sortField = (SortField)iter.next();  // sort
            ISort sort = new Sort();
            Sort groupSort = (Sort) sort;

            // set the sort direction
            SortDirection sortDirection = sortField.getSortDirection();
                groupSort.setDirection(JRCToEROMTypeUtility.convertToSortDirection(sortDirection));

            // sort by which field?
            FieldDefinition fieldDef = sortField.getField();
            IField iField = null;

            // The interactive path reuses the field object held by the fetch context. The other
            // path builds a new field object each time.
            if (bInteractive)
            {
                // interactive sort is based on the original field object.
                iField = fetchReportInfoContext.fetchField(fieldDef);
            }
            else
            {
                EROMDatabaseFieldBuilder fieldBuilder = EROMDatabaseFieldBuilder.newBuilder(jrcReportDocument);
                if (fieldDef.isFormulaField() || fieldDef.isSQLExpressionField())
                {
                    EROMFormulaFieldBuilder formulaFieldBuilder = EROMFormulaFieldBuilder.newBuilder(jrcReportDocument);
                    iField = formulaFieldBuilder.buildFormulaField(fieldDef);
                }
                else
                {
                    // Any field that is neither a formula nor a SQL expression is cast to a
                    // database field. Other field kinds would throw ClassCastException here.
                    iField = fieldBuilder.buildIDBField(((DatabaseFieldDefinition)fieldDef).getDatabaseField());
                }
            }
            groupSort.setSortField(iField);

            // Record sorts have no group, so the lookup passes false and group number -1. Group
            // sorts pass true and the group's index.
            String[] interactiveControlObjects = rd.getInteractiveSortManager().getISortControlObjects(sortField.getField(), false, -1);
            groupSort.setInteractiveControlObjectNames(interactiveControlObjects);

            sorts.add(groupSort);
        }
        return sorts;
    }

    // Builds a group sort: a top N sort when the sort field is a summary and the group
    // has top N info, otherwise a plain sort on the group's condition field.
    ISort buildGroupSort(IGroupOptions groupOptions, SortField sortField, IField eroSummaryField, boolean bInteractive)
    {
        // the field used to look up the interactive control objects
        FieldDefinition fieldDef = (sortField == null) ? null : sortField.getField();

        // find out if there is a top n...
        ITopNGroupInfo topNInfo = groupOptions.getTopNInfo();

        ISort resultSort = null;

        // extract whether this is a summary or not
        // check that it is either a summary field or a running total field
        boolean bSummary = false;
        if (sortField != null)
        {
            // Only summary and running total fields can drive a top N sort. Any other sort field
            // yields a plain group sort.
            bSummary = sortField.getField() != null && (sortField.getField().isSummaryField() || sortField.getField().isRunningTotalField());
            // This is checked only when assertions are enabled.
            assert(!bSummary || eroSummaryField == null || eroSummaryField instanceof ISummaryFieldBase);
        }

        // top N
        if (topNInfo != null && bSummary)
        {
            TopNSort resultTopN = new TopNSort();
            IField eroField = getISortField(sortField.getField());
            resultTopN.setSortField(eroField);

            // If top N info exists but has no count, no percentage and no formula, only the
            // converted direction is set.
            if (isTopNOrderOrPercentage(topNInfo))
            {
                resultTopN.setDiscardOthers(topNInfo.getDiscardOtherGroups());
                resultTopN.setNIndividualGroups(topNInfo.getDefaultTopNValue());
                resultTopN.setWithTies(topNInfo.getWithTies());
                resultTopN.setNotInTopBottomName(topNInfo.getNotInTopBottomNName());

                // Conditional Formulas that control the actual sort
                TopNConditionFormulas topNcf = new TopNConditionFormulas();
                // The count formula is added only when present. Otherwise an empty formula
                // collection is attached.
                if (topNInfo.getTopNValueFormula() != null)

                {
                    IDataConditionFormula countFormula = EROMFormulaFieldBuilder.buildDataConditionFormula(topNInfo.getTopNValueFormula());
                    topNcf.setFormula(TopNConditionFormulaType.topNCount, countFormula);
                }
                resultTopN.setConditionFormulas(topNcf);

                // counting from Value or Percentage?
                boolean isPercentage = topNInfo.getDefaultTopPercentageValue() > 0.0 ||
                    (topNInfo.isTopNValueFormulaForPercentage() && topNInfo.getTopNValueFormula() != null);
                // Percentage mode applies if the default percentage is above 0 or a count formula
                // is flagged for percentage. Ascending maps to bottom, any other direction to top.
                if (isPercentage)
                {
                    // Percentage group: either a Top N Formula flagged for percentage,
                    // or the default percentage value > 0
                    resultTopN.setDirection(sortField.getSortDirection() == SortDirection.ascendingOrder
                                            ? com.dranetor.sdk.occa.report.data.SortDirection.bottomNPercentage
                                            : com.dranetor.sdk.occa.report.data.SortDirection.topNPercentage);
                    // The stored value is always the default percentage. It can be 0.0 when only a
                    // percentage-flagged formula enabled this branch.
                    resultTopN.setPercentageValue(topNInfo.getDefaultTopPercentageValue());
                }
                else
                {
                    // In count mode the N was already set from the default top N value above.
                    resultTopN.setDirection(sortField.getSortDirection() == SortDirection.ascendingOrder
                                            ? com.dranetor.sdk.occa.report.data.SortDirection.bottomNOrder
                                            : com.dranetor.sdk.occa.report.data.SortDirection.topNOrder);

                }
            }
            else
            {
                resultTopN.setDirection(JRCToEROMTypeUtility.convertToSortDirection(sortField.getSortDirection()));
            }
            resultSort = resultTopN;
        }
        else
        { // no top N
            Sort resultGroup = new Sort();
            // The plain sort takes the group's default direction, not the direction of the
            // SortField passed in.
            resultGroup.setDirection(JRCToEROMTypeUtility.convertToSortDirection(groupOptions.getDefaultDirection()));
            FieldDefinition groupConditionField = groupOptions.getConditionField();
            // If both are null, the sort has no field, and fieldDef keeps the SortField's field
            // for the control-object lookup.
            if (groupConditionField != null || eroSummaryField != null)
            {
                // A supplied summary field takes precedence over the group's condition field. The
                // control objects are still looked up by the condition field.
                resultGroup.setSortField(eroSummaryField == null ? getISortField(groupConditionField) : eroSummaryField);
                fieldDef = groupConditionField;
            }
            resultSort = resultGroup;
        }

        if (!bInteractive)
        {
            return resultSort;
        }

        //
        // select the control objects for this group
        //
        if (resultSort == null || fieldDef == null)
        {
            return resultSort;
        }

        // find the group number of this group's area pair
        IReportDefinition reportDef = jrcReportDocument.getReportDefinition();
        List pairs = ReportHelper.getGroupAreaPairs(reportDef);
        // The group number is the index of this group's area pair among all group area pairs. It
        // stays -1 if no pair matches, and then no control objects are set.
        int groupNumber = -1;

        for(int i = 0; i < pairs.size(); i++)
        {
            if (((AreaPair.GroupAreaPair) pairs.get(i)).equals(groupOptions.getGroupAreaPair()))
            {
                groupNumber = i;
                break;
            }
        }

        if (groupNumber >= 0)
        {
            String[] controlObjects =
                    reportDef.getInteractiveSortManager().getISortControlObjects(fieldDef, true, groupNumber);
            resultSort.setInteractiveControlObjectNames(controlObjects);
        }
        return resultSort;
    }

    /**
     * True when any top N setting is active. For example, count 0, percentage 0.0 and no formula
     * gives false, so the caller keeps the plain direction only.
     */
    static public boolean isTopNOrderOrPercentage(ITopNGroupInfo topNInfo)
    {
        return topNInfo.getDefaultTopNValue() > 0 ||
               topNInfo.getDefaultTopPercentageValue() > 0.0 ||
               topNInfo.getTopNValueFormula() != null;
    }

    // build the IField for a regular or summary field
    private IField getISortField(FieldDefinition groupConditionField)
    {
        IField iField = null;
        // Summary definitions go through the summary builder, which shares this fetch context.
        // That builder returns null for placeholder summaries, so the sort field can be null.
        if (groupConditionField instanceof SummaryFieldDefinition)
        {
            // summary field case.
            SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition) groupConditionField;
            EROMSummaryFieldBuilder summaryFieldBuilder = EROMSummaryFieldBuilder.newBuilder(jrcReportDocument);
            summaryFieldBuilder.setFetchReportInfoContext(fetchReportInfoContext);
            iField = summaryFieldBuilder.build(summaryFieldDef);
        }
        else
        {
            iField = fetchReportInfoContext.fetchField(groupConditionField);
        }
        return iField;
    }
}
