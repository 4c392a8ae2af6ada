package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ITopNGroupInfo;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.Sorts;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulaType;
import com.dranetor.sdk.occa.report.data.TopNConditionFormulas;
import com.dranetor.sdk.occa.report.data.TopNSort;

/**
 * Converts the report's group sorts and record sort fields into sort objects. A group becomes a
 * TopNSort only when it has top N group info and its sort field is a summary.
 */
class RecordSortBuilder extends EROMBuilderBase
{
    static RecordSortBuilder create(ReportDocument reportDocument)
    {
        return new RecordSortBuilder(reportDocument);
    }

    private RecordSortBuilder(ReportDocument reportDocument)
    {
        super(reportDocument);
    }

    Sorts groupSorts()
    {
        Sorts eromSortFields = new Sorts();
        IReportDefinition reportDefinition = reportDocument.getReportDefinition();

        for (AreaPair.GroupAreaPair groupPair : ReportHelper.getGroupAreaPairs(reportDefinition))
        {
            IGroupOptions groupOptions = groupPair.getGroupOptions();
            // No analysis field is passed, so a group's plain sort uses the group option's own
            // field from getConditionField().
            eromSortFields.add(createSort(groupOptions, findGroupSortField(reportDefinition, groupOptions.getGroupIndex() + 1), null));
        }
        return eromSortFields;
    }

    Sorts recordSorts()
    {
        Sorts eromSortFields = new Sorts();
        ReportDocument report = reportDocument;
        IReportDefinition reportDefinitionSDK = report.getReportDefinition();

        // Makes one plain Sort per entry from getSortFields(), in the same order, with no top N handling.
        for (SortField sortField : reportDefinitionSDK.getSortFields())
        {
            ISort eromSortField = new Sort();

            eromSortField.setDirection((JRCToEROMTypeUtility.convertToSortDirection(sortField.getSortDirection())));

            FieldDefinition jrcTempField = sortField.getField();
            IField eromTempField = reportInfoContext.findField(jrcTempField);
            eromSortField.setSortField(eromTempField);

            eromSortFields.add(eromSortField);
        }
        return eromSortFields;
    }

    /**
     * populate sort object
     *
     * @param groupOption   Group Option in JRC
     * @param sortField     Sort Field in JRC
     * @param analysisField Analysis Field, used as sort field when given
     * @return converted Sort Object
     */
    ISort createSort(IGroupOptions groupOption, SortField sortField, IField analysisField)
    {
        ITopNGroupInfo topNGroupInfo = groupOption.getTopNInfo();
        boolean isSummary = false;
        // With no sort field, isSummary stays false and the result is always a plain Sort.
        if (sortField != null)
        {
            // A sort field whose field is null counts as non-summary. Otherwise isSummary() or isRunningTotalField()
            // decides.
            isSummary = (sortField.getField() == null) ? false : (sortField.getField().isSummary() || sortField.getField().isRunningTotalField());
            // A summary sort may only be paired with an analysis field that is an
            // ISummaryFieldBase.
            assert !isSummary || analysisField == null || analysisField instanceof ISummaryFieldBase;
        }
        // Both conditions are needed. Otherwise the plain Sort below is built from the group
        // option, and sortField's field and direction are ignored.
        if (topNGroupInfo != null && isSummary)
        {
            ITopNSort peromSort = new TopNSort();
            peromSort.setSortField(toField(sortField.getField()));
            // Without a positive N, a positive percentage or a count formula, the TopNSort keeps
            // an ordinary converted direction.
            if (hasTopNInfo(topNGroupInfo))
            {
                peromSort.setDiscardOthers(topNGroupInfo.isBottom());
                peromSort.setNIndividualGroups(topNGroupInfo.getTopNCount());
                peromSort.setWithTies(topNGroupInfo.isPercent());
                peromSort.setNotInTopBottomName(topNGroupInfo.getLabel());
                TopNConditionFormulas topNFormulas = new TopNConditionFormulas();
                // The count formula is added only when present, but the formulas object is set
                // even when empty.
                if (topNGroupInfo.getSortFormula() != null)
                {
                    IDataConditionFormula dataConditionFormula = EROMFormulaFieldBuilder.createDataConditionFormula(topNGroupInfo.getSortFormula());
                    topNFormulas.setFormula(TopNConditionFormulaType.topNCount, dataConditionFormula);
                }
                peromSort.setConditionFormulas(topNFormulas);
                // A count formula combined with isTieIncluded() also selects percentage mode. In that case
                // getPercentage() can be zero or less and is still stored as the percentage.
                boolean isTopNPercent = topNGroupInfo.getPercentage() > 0 || (topNGroupInfo.isTieIncluded() && topNGroupInfo.getSortFormula() != null);
                if (isTopNPercent)
                {
                    // Ascending maps to bottom, anything else to top. For example, ascending with
                    // getPercentage() of 10 gives bottomNPercentage with value 10.
                    com.dranetor.sdk.occa.report.data.SortDirection direction = sortField.getSortDirection() == SortDirection.ascendingOrder ? com.dranetor.sdk.occa.report.data.SortDirection.bottomNPercentage : com.dranetor.sdk.occa.report.data.SortDirection.topNPercentage;
                    peromSort.setDirection(direction);

                    peromSort.setPercentageValue(topNGroupInfo.getPercentage());
                }
                else
                {

                    com.dranetor.sdk.occa.report.data.SortDirection direction = sortField.getSortDirection() == SortDirection.ascendingOrder ? com.dranetor.sdk.occa.report.data.SortDirection.bottomNOrder : com.dranetor.sdk.occa.report.data.SortDirection.topNOrder;
                    peromSort.setDirection(direction);

                }
            }
            else
            {
                peromSort.setDirection(JRCToEROMTypeUtility.convertToSortDirection(sortField.getSortDirection()));
            }
            return peromSort;
        }
        ISort eromSortField = new Sort();
        // The plain sort's direction always comes from the group option's getSortDirection(), even when
        // sortField is given.
        eromSortField.setDirection((JRCToEROMTypeUtility.convertToSortDirection(groupOption.getSortDirection())));
        FieldDefinition jrcTempField = groupOption.getConditionField();
        // analysisField takes precedence over getConditionField(). When both are null, the sort is returned with
        // no sort field.
        if (jrcTempField != null || analysisField != null)
        {
            IField eromTempField = (analysisField == null) ? toField(jrcTempField) : analysisField;
            eromSortField.setSortField(eromTempField);
        }
        return eromSortField;
    }

    /**
     * The first group sort of a group level (1 for the outermost group): the sort whose summary
     * is taken at that level; null when the group has none.
     */
    private static SortField findGroupSortField(IReportDefinition reportDefinition, int groupLevel)
    {
        for (SortField sortField : reportDefinition.getGroupSortFields())
        {
            FieldDefinition summarizedField = sortField.getField();
            if (summarizedField instanceof SummaryFieldDefinitionBase
                && ((SummaryFieldDefinitionBase) summarizedField).getLevel() == groupLevel)
            {
                return sortField;
            }
        }
        return null;
    }

    private boolean hasTopNInfo(ITopNGroupInfo topNGroupInfo)
    {
        // Any one of a positive N, a positive percentage or a count formula counts as top N info.
        return topNGroupInfo.getTopNCount() > 0 || topNGroupInfo.getPercentage() > 0 || topNGroupInfo.getSortFormula() != null;
    }

    private IField toField(FieldDefinition jrcTempField)
    {
        IField eromTempField = null;
        // Summary definitions use a new SummaryFieldBuilder that shares this reportInfoContext. It
        // returns null for operation D, which then becomes the sort field.
        if (jrcTempField instanceof SummaryFieldDefinition)
        {
            final SummaryFieldBuilder summaryFieldBuilder = SummaryFieldBuilder.create(reportDocument);
            summaryFieldBuilder.setReportInfoContext(reportInfoContext);
            final SummaryFieldDefinition summaryFieldDefinition = (SummaryFieldDefinition) jrcTempField;
            eromTempField = summaryFieldBuilder.createSummaryField(summaryFieldDefinition);
        }
        else
        {
            eromTempField = reportInfoContext.findField(jrcTempField);
        }
        return eromTempField;
    }
}
