package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * This class is responsible for linking a <b>ChartObject</b> to a number
 * of report groups.
 */
public class LinkChartToReportGroupsCommand extends ChangeAnalysisObjectCommand
{

    int groupStart;
    int groupCount;
    
    /**
     * C'tor
     *
     */
    public LinkChartToReportGroupsCommand(ReportDocument rd, String commandName, ChartObject chartObject, int groupStart, int groupCount)
    {
        super(rd, commandName, chartObject);
        // The chart is prepared before the range fields are set.
        setReportObject(chartObject);
        this.groupStart = groupStart;
        this.groupCount = groupCount;
    }

    /**
     * @param chartObject ChartObject on which to modify the binding
     * @param groupStart index of the first group to link
     * @param groupCount number of groups to link, 1 or 2
     * @return the created command
     * @throws InvalidArgumentException if an argument is invalid
     */
    public static Command create(ChartObject chartObject, int groupStart, int groupCount)
                    throws InvalidArgumentException
    {
        if (chartObject == null)
        {
            throw new InvalidArgumentException();
        }
        // Only one or two groups can be linked.
        if (groupCount < 1 || groupCount > 2)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "GroupToChartLinkingError");
        }
        ChangeAnalysisObjectCommand cmd = new LinkChartToReportGroupsCommand(chartObject.getDocument(), "LinkChartToReportGroupsCommand",
			chartObject, groupStart, groupCount);
        cmd.validate();
        return cmd;
    }
    
    /**
     * Checks that the chart is valid and the group range exists.
     */
    @Override
    public void validate() throws InvalidArgumentException
    {
        ChangeAnalysisObjectCommand.Validator.requireGroupValueGrid((ChartObject)getReportObject());
        int groupCnt = getCurrentReportDefinition().getGroupCount();
        // Example: with 3 groups, start 2 and count 2 reaches index 3, which is out of range, so
        // it is rejected.
        if (groupStart < 0 || groupStart + groupCount - 1 >= groupCnt)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidGroupIndex");
        }
    }

    /**
     * Links the chart to the group range.
     */
    @Override
    final protected void redo() throws CrystalException
    {
        // The range is checked again on redo, because the group count may have changed since
        // creation.
        validate();
        GroupValueGridDefinition gvd = (GroupValueGridDefinition)((ChartObject)getReportObject()).getChartDefinition().getValueGridDefinition();
        gvd.addGroups(groupStart, groupCount);
    }

}
