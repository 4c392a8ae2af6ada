/*
 * Builds totaller settings for a detail value grid taken from an analysis object. The static
 * create runs the private constructor, which records the analysis object and whether any grid
 * level is set to no-sort. It then calls initFromAnalysis, which runs the base initialization and
 * turns running totals on when any summary field of the grid is a running total. usesSimpleTotals
 * returns true for every instance, and isFlagged reads the grid's calculate-on-change-of-record
 * setting again on each call.
 */
package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IGroupOptions;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

public class DetailTotallerInfo extends TotallerInfo
{
    private final AnalysisObject analysisObject;
    private final boolean hasConditionalGroup;

    /**
     * Static factory method for constructing DetailTotallerInfo objects from an analysis object.
     * @param analysisObject
     * @param def
     * @return a DetailTotallerInfo
     */
    public static DetailTotallerInfo create(AnalysisObject analysisObject, IReportDefinition def)
    {
        DetailTotallerInfo sri = new DetailTotallerInfo(analysisObject, def);
        // The constructor only records fields, so the base initialization and the summary scan
        // happen here, on the finished object.
        sri.initFromAnalysis(analysisObject, def);
        return sri;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.reports.totaller.totallerinfo.TotallerInfo#initFromAnalysis(com.jalrolor.reports.reportdefinition.AnalysisObject, com.jalrolor.reports.reportdefinition.IReportDefinition)
     */
    @Override
    protected void initFromAnalysis(AnalysisObject analysisObject, IReportDefinition def)
    {
        super.initFromAnalysis(analysisObject, def);
        DetailValueGridDefinition vgrd = (DetailValueGridDefinition)analysisObject.getDefinition().getValueGridDefinition();
        // Stops at the first running-total summary. With no summaries, or none marked,
        // setRunningTotals is not called here and the base class setting stands.
        for(int i=0; i<vgrd.getSummaryCount(); i++)
        {
            if(vgrd.getSummaryField(i).isRunningTotal())
            {
                setRunningTotals(true);
                break;
            }
        }
    }    
    
    /**
   • Constructor, hidden to prevent external instantiation.
   */

    private DetailTotallerInfo(AnalysisObject analysisObject, IReportDefinition def)
    {
        super(def, false, true, 0, null);
        // This must be assigned before getValueGrid is called below, because getValueGrid reads
        // this field.
        this.analysisObject = analysisObject;
        boolean conditional = false;
        DetailValueGridDefinition vgrd = getValueGrid();
        // hasConditionalGroup becomes true if any level from 0 to getGridDepth()-1 has a no-sort
        // option. For example, depth 2 with level 1 no-sort gives true, and depth 0 gives false.
        for (int i = 0; i < vgrd.getGridDepth(); i++)
        {
            IGroupOptions gopt = vgrd.getGroupOptions(i);
            if (gopt.isNoSort())
            {
                conditional = true;
                break;
            }
        }
        hasConditionalGroup = conditional;
    }


    public AnalysisObject getAnalysisObject()
    {
        return analysisObject;
    }

    public DetailValueGridDefinition getValueGrid()
    {
        return (DetailValueGridDefinition)analysisObject.getValueGridDefinition();
    }

    /**
     * @see com.jalrolor.reports.totaller.totallerinfo.TotallerInfo#usesSimpleTotals()
     */
    @Override
    public boolean usesSimpleTotals()
    {
        return true;
    }

    public boolean isConditional()
    {
        return hasConditionalGroup;
    }

    public boolean isFlagged()
    {
        return ((DetailValueGridDefinition)analysisObject.getValueGridDefinition()).getCalculateValueOnChangeOfRecord();
    }
}
