package com.jalrolor.reports.totaller.totallerinfo;

import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

/**
 * A report subtotal contains the information needed for doing a "grand total"
 * over the whole report.
 *
 * 
 */
public class ReportSubtotalInfo extends SubtotalInfo
{
    /**
     * @return the integer group level.
     */
    @Override
    public int getGroupLevel()
    {
        // 0 marks the report-wide subtotal, below the one-based group levels.
        return 0;
    }
        
    /**
     * Static factory method for constructing ReportSubtotalInfo objects from the report definition.
     * @param def
     * @param totallerInfo
     * @return new ReportSubtotalInfo
    */
    static ReportSubtotalInfo create(IReportDefinition def, TotallerInfo totallerInfo)
    {
        // The constructor is private, so instances come only from these factories, already
        // initialized.
        ReportSubtotalInfo ssi = new ReportSubtotalInfo();
        // Built from the report definition; createFromGrid is the variant for detail value grids.
        ssi.initForTotaller(def, totallerInfo);    
        return ssi;
    }

    /**
    Static factory method for constructing ReportSubtotalInfo objects from a detail value grid.
    @param gridDefinition a detail value grid.
    @param def
    @param totallerInfo
    @return new ReportSubtotalInfo
   */
    static ReportSubtotalInfo createFromGrid(DetailValueGridDefinition gridDefinition, IReportDefinition def, TotallerInfo totallerInfo)
    {
        ReportSubtotalInfo ssi = new ReportSubtotalInfo();
        ssi.initForValueGrid(gridDefinition, def, totallerInfo);
        return ssi;
    }
    
    /**
   • Default constructor, hidden to prevent external instantiation.
   */

    private ReportSubtotalInfo()
    {
        super();
    }


    //-----------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------

    /**
     * @return A human-readable string for debugging purposes.
     */
    @Override
    public String toString()
    {
        // The base class text follows a fixed prefix that identifies the report-wide subtotal.
        return "ReportSubTotalInfo, "+super.toString();
    }
}
