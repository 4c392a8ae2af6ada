/*
 * Report command that applies a stored field mapping to the current report definition and then
 * discards saved data through a further command.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMapping;

public class MapFieldsCommand extends ReportCommand {
    private FieldMapping mapping;

    private static final String COMMAND_NAME = "MapFieldsCommand";

    /**
     * The only way to build the command, since the constructor is private.
     */
    public static Command create(ReportDocument reportDocument, FieldMapping fieldMapping) {
        return new MapFieldsCommand(reportDocument, fieldMapping);
    }

    private MapFieldsCommand(ReportDocument reportDocument, FieldMapping fieldMapping) {
        super(reportDocument, "MapFieldsCommand");
        this.mapping = fieldMapping;
    }

    @Override
    protected void redo() throws CrystalException {
        IReportDefinition reportDefinition = getCurrentReportDefinition();
        reportDefinition.getDataInterface().applyFieldMapping(this.mapping);
        // The definition is invalidated only after the mapping has been applied to its data
        // interface.
        reportDefinition.invalidate();
        ReportDocument mainReportDocument = getReportDocument().getMainReportDocument();
        // The DiscardSavedDataCommand goes onto the main report document, even when this command
        // runs against a subreport.
        mainReportDocument.addCommand((DiscardSavedDataCommand) DiscardSavedDataCommand.create(mainReportDocument, true));
    }
}
