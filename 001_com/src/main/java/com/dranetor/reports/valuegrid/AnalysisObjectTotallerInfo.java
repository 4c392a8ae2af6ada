/*
 * Builds the totalling setup for an analysis object's value grid. A static factory creates the
 * instance, copies report options and grid definitions into inherited fields, then calls the
 * inherited initialize. Grids that run for each record only gather a de-duplicated list of fields
 * to read. Other grids place summaries into a per-level matrix and attach the primary and
 * secondary sort fields to the first two group levels, each with a subtotal flag. Both paths then
 * create one subtotal info per group level and a root subtotal, all left disabled.
 */
package com.dranetor.reports.valuegrid;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IGroupOptions;
import com.dranetor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.ChartHighlightingItem;
import com.dranetor.reports.reportdefinition.DetailValueGridDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.totaller90.ConditionFieldValueComparator;
import com.dranetor.reports.totaller.totaller90.ConditionValueSubtotallerComparator;
import com.dranetor.reports.totaller.totaller90.PrintTimeRecordNComparator;
import com.dranetor.reports.totaller.totaller90.SummaryValueComparator;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.ReportSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;

/**
 * All state lives in inherited TotallerInfo fields; this subclass only fills them from an analysis
 * object and reports that condition field values are kept.
 */
public class AnalysisObjectTotallerInfo extends TotallerInfo
{
    /**
     * Private, so instances come only from the factory, which fills the fields before initialize
     * runs.
     */
    private AnalysisObjectTotallerInfo()
    {
    }
   
    /**
     * Order matters: initFromObject must set the level count, summary matrix and subtotals before
     * the inherited initialize uses them. Since initFromObject declares no checked exception, a
     * TotallerException here can only come from initialize.
     */
    public static TotallerInfo NewAnalysisObjectTotallerInfo(AnalysisObject analysisObject)
        throws TotallerException
    {
        TotallerInfo totallerInfo = new AnalysisObjectTotallerInfo();
        ((AnalysisObjectTotallerInfo)totallerInfo).initFromObject(analysisObject);
        ((AnalysisObjectTotallerInfo)totallerInfo).initialize();
        return totallerInfo;
    }
   
    // A summary is subtotalled only if it is flagged and its summarized field is of neither excluded kind.
    private static boolean Subtotal(DetailValueGridDefinition detailValueGridDefinition, int n)
    {
        int fI = detailValueGridDefinition.getSummaryFieldFlagCount();
        boolean bl = false;
        // An index at or past the flag count counts as unflagged: with 3 flags, n = 5 gives false
        // without reading any flag.
        if (n < fI)
        {
            bl = detailValueGridDefinition.getSummaryFieldFlag(n);
        }
        if (bl)
        {
            SummaryFieldDefinition summaryFieldDefinition = detailValueGridDefinition.getSummaryField(n);
            FieldDefinition fieldDefinition = summaryFieldDefinition.getSummarizedField();
            if (fieldDefinition.isPrintTimeField() || fieldDefinition.isRecurringField())
            {
                bl = false;
            }
        }
        return bl;
    }
    // Adds the field unless the same instance is already in the list.
    private static boolean addUniqueField(ArrayList<IField> arrayList, IField iField)
    {
        // Compares by reference, not equals, so two distinct but equal field objects are both
        // added. Reading the size once is correct because the list does not change during the
        // scan.
        for (int i = arrayList.size(), i2 = 0; i2 < i; ++i2)
        {
            if (arrayList.get(i2) == iField)
            {
                return false;
            }
        }
        arrayList.add(iField);
        return true;
    }
    private void initFromObject(AnalysisObject analysisObject)
    {
        int groupLevelNumber;
        IGroupOptions requestedOptions;
        ArrayList arrayList;
        int i;
        int i2;
        SummaryFieldDefinition summaryFieldDefinition;
        FieldDefinition fieldDefinition;
        IReportDefinition iReportDefinition = analysisObject.getReportDefinition();
        // Resets the inherited options to fixed values before reading the report. The two
        // condition comparators wrap the report's string comparator, so condition values compare
        // the same way group values do.
        this.keepsOrder = false;
        this.simpleGrouping = false;
        this.topNLevel = -1;
        this.linkPredecessors = true;
        this.receiverFactories = null;
        this.level = 0;
        this.subtotalEnabled = false;
        this.discardConditionValues = false;
        this.comparator = iReportDefinition.getStringComparator();
        this.conditionComparator = new ConditionFieldValueComparator(this.comparator);
        this.conditionSubtotaller = new ConditionValueSubtotallerComparator(this.comparator);
        this.summaryValueComparator = new SummaryValueComparator();
        this.printTimeComparator = new PrintTimeRecordNComparator();
        // Two report options map onto inherited flags: converting other nulls to default sets
        // collated, and the async query option sets processingTryOption.
        this.collated = iReportDefinition.getReportOptions().getConvertOtherNullsToDefault();
        this.processingTryOption = iReportDefinition.getReportOptions().getDoAsyncQuery();
        this.locale = iReportDefinition.getLocale();
        DetailValueGridDefinition detailValueGridDefinition = (DetailValueGridDefinition)analysisObject.getValueGridDefinition();
        // Level 0 is the report level and levels 1..groupCount are groups; two groups give
        // levelCount 3 and levels 0, 1 and 2.
        this.levelCount = detailValueGridDefinition.getGroupOptionsCount() + 1;
        this.summaryMatrix = new TotallerInfo.SummaryFieldMatrix(this.levelCount);
        // This branch adds nothing to the summary matrix; it only gathers the fields each record
        // must supply.
        if (detailValueGridDefinition.isForEachRecord())
        {
            this.fields = new ArrayList();
            i = detailValueGridDefinition.getSummaryCount();
            for (i2 = 0; i2 < i; ++i2)
            {
                summaryFieldDefinition = detailValueGridDefinition.getSummaryField(i2);
                fieldDefinition = summaryFieldDefinition.getSummarizedField();
                // Each summarized field is added once, even if several summaries share it. The
                // each-record field and, for visualizations, each highlighting item's field join
                // the same list.
                AnalysisObjectTotallerInfo.addUniqueField(this.fields, fieldDefinition);
            }
            fieldDefinition = detailValueGridDefinition.getEachRecordField();
            if (fieldDefinition != null)
            {
                AnalysisObjectTotallerInfo.addUniqueField(this.fields, fieldDefinition);
            }
            if (analysisObject instanceof VisualizationObject)
            {
                for (ChartHighlightingItem chartHighlightingItem : ((VisualizationObject)analysisObject).getAnalysisDefinition().getHighlightingItems())
                {
                    AnalysisObjectTotallerInfo.addUniqueField(this.fields, chartHighlightingItem.getField());
                }
            }
        } else
        {
            // With zero groups, levelCount is 1, so the deepest level is 0 and these summaries
            // land in the list the root subtotal reads.
            i = detailValueGridDefinition.getSummaryCount();
            for (i2 = 0; i2 < i; ++i2)
            {
                summaryFieldDefinition = detailValueGridDefinition.getSummaryField(i2);
                boolean bl = Subtotal(detailValueGridDefinition, i2);
                // Grid summaries go to the deepest level, levelCount - 1, while the report
                // subtotal below reads level 0.
                this.summaryMatrix.addField(this.levelCount - 1, summaryFieldDefinition, bl);
            }
            // Only levels 1 and 2 get sort fields; a third or deeper group level gets none here.
            // Each sort field is cast to a summary field, and its subtotal flag is looked up by
            // its position in the grid's summary list.
            for (groupLevelNumber = 1; groupLevelNumber < this.levelCount; ++groupLevelNumber)
            {
                if (groupLevelNumber == 1)
                {
                    i = detailValueGridDefinition.getPrimarySortFieldCount();
                    for (i2 = 0; i2 < i; ++i2)
                    {
                        int summaryIndex = detailValueGridDefinition.indexOfSummaryField(summaryFieldDefinition = (SummaryFieldDefinition)detailValueGridDefinition.getPrimarySortField(i2).getField());
                        boolean bl = AnalysisObjectTotallerInfo.Subtotal(detailValueGridDefinition, summaryIndex);
                        this.summaryMatrix.addField(groupLevelNumber, summaryFieldDefinition, bl);
                    }
                    continue;
                }
                if (groupLevelNumber != 2) continue;
                i = detailValueGridDefinition.getSecondarySortFieldCount();
                for (i2 = 0; i2 < i; ++i2)
                {
                    int summaryIndex = detailValueGridDefinition.indexOfSummaryField(summaryFieldDefinition = (SummaryFieldDefinition)detailValueGridDefinition.getSecondarySortField(i2).getField());
                    boolean bl = AnalysisObjectTotallerInfo.Subtotal(detailValueGridDefinition, summaryIndex);
                    this.summaryMatrix.addField(groupLevelNumber, summaryFieldDefinition, bl);
                }
            }
        }
        // Runs after either branch and builds one disabled GroupSubtotalInfo per group level, in
        // level order, using the group options at index groupLevelNumber - 1.
        for (groupLevelNumber = 1; groupLevelNumber < this.levelCount; ++groupLevelNumber)
        {
            requestedOptions = detailValueGridDefinition.getGroupOptions(groupLevelNumber - 1);
            // Only ascending options go into groupOptions, but each level's subtotal info still
            // receives its options whatever their direction.
            if (requestedOptions.isAscending())
            {
                this.groupOptions.add(requestedOptions);
            }
            // Levels past 2 pass an empty sort list.
            arrayList = new ArrayList();
            if (groupLevelNumber == 1)
            {
                i = detailValueGridDefinition.getPrimarySortFieldCount();
                for (i2 = 0; i2 < i; ++i2)
                {
                    arrayList.add(detailValueGridDefinition.getPrimarySortField(i2));
                }
            } else if (groupLevelNumber == 2)
            {
                i = detailValueGridDefinition.getSecondarySortFieldCount();
                for (i2 = 0; i2 < i; ++i2)
                {
                    arrayList.add(detailValueGridDefinition.getSecondarySortField(i2));
                }
            }
            // hasSorts is only ever set to true here, never cleared, so one level with sort fields
            // is enough to mark the whole grid as sorted.
            if (arrayList.size() > 0)
            {
                this.hasSorts = true;
            }
            // The info gets this level's matrix entries and sort list. The two null arguments
            // leave those inputs unset for value grids.
            GroupSubtotalInfo groupSubtotalInfo = GroupSubtotalInfo.create(this.comparator, groupLevelNumber, requestedOptions, this.summaryMatrix.getInfos(groupLevelNumber), arrayList, null, null, this);
            groupSubtotalInfo.setEnabled(false);
            this.groupSubtotals.add(groupSubtotalInfo);
        }
        // The root subtotal reads level 0 of the matrix and, like the group subtotals, starts
        // disabled.
        this.rootSubtotal = ReportSubtotalInfo.create(this.comparator, this.summaryMatrix.getInfos(0), this);
        this.rootSubtotal.setEnabled(false);
    }
    /**
     * Always true for value grids, consistent with discardConditionValues being set to false in
     * initFromObject.
     */
    @Override
    public boolean needToKeepConditionFieldValues()
    {
        return true;
    }
   
}
