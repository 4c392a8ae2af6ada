/*
 * Applying this command clears the target document's saved data: it resets the data sources of the
 * saved data manager, then its view state set. It does nothing on reset, has an empty description
 * and always reports itself disabled.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument2;

public class CrossTabCommand extends ReportCommand {

    public CrossTabCommand(ReportDocument2 document)
    {
        super(document);
    }

    public void applyToReport()
            throws CrystalException
    {
        // The target must be a ReportDocument2 whose saved data manager is a
        // DefaultReportDefinition; otherwise either cast throws ClassCastException before anything
        // is reset.
        DefaultReportDefinition saveddata = (DefaultReportDefinition) ((ReportDocument2)target).getSavedDataManager();

        saveddata.resetDataSources(true);

        saveddata.getViewStateSet().reset();
    }

    public void reset()
    {
        // nothing to do
    }

    public String getDescription()
    {
        return "";
    }

    public boolean isEnabled()
    {
        return false;
    }
}
