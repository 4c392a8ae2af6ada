/*
 * Clears an analysis object such as a chart so the change can be undone, and adds one step to the
 * base undo: relinking the restored object's value grid to its owning grid. ClearGridObjectCommand
 * sets that grid through setGridObject before it calls undo. When no grid is set, only the base
 * undo runs.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager; import org.apache.logging.log4j.Logger;

public class ClearAnalysisObjectCommand extends ClearObjectCommand
{
    private static String clearAnalysisCommandName;
    private static Logger logger3;
    /**
     * Grid that the restored object's value grid is pointed at on undo; it stays null unless a
     * grid command supplied it.
     */
    private GridObject gridObject;
    
    protected ClearAnalysisObjectCommand(final ReportDocument reportDocument, final ReportObject reportObject, final boolean b) {
        super(reportDocument, reportObject, ClearAnalysisObjectCommand.clearAnalysisCommandName, b);
        this.gridObject = null;
    }
    
    /**
     * Called by ClearGridObjectCommand.undo just before it undoes this command, passing the grid
     * instance it is restoring.
     */
    void setGridObject(final GridObject gridObject) {
        this.gridObject = gridObject;
    }
    
    @Override
    protected void release() {
        // Drops only the grid reference.
        this.gridObject = null;
    }
    
    @Override
    protected void undo() throws CrystalException {
        if (ClearAnalysisObjectCommand.logger3.isEnabled(ClearAnalysisObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearAnalysisObjectCommand.logger3, ClearAnalysisObjectCommand.logLevel, ClearAnalysisObjectCommand.clearAnalysisCommandName, this, true, this.getReportDocument());
        }
        // The object is restored first, so that its definition can be read and relinked below.
        super.undo();
        final AnalysisObject analysisObject = (AnalysisObject)this.getReportObject();
        if (this.gridObject != null) {
            final AnalysisObjectDefinition definition = analysisObject.getDefinition();
            final ValueGridDefinition valueGridDefinition = definition.getValueGridDefinition();
            final ValueGridType valueGridType = definition.getValueGridType();
            if (valueGridType == ValueGridType.CROSS_TAB) {
                CrystalAssert.assertTrue(valueGridDefinition instanceof CrossTabValueGridDefinition);
                final CrossTabValueGridDefinition crossTabValueGridDefinition = (CrossTabValueGridDefinition)valueGridDefinition;
                CrystalAssert.assertTrue(this.gridObject instanceof CrossTabObject);
                final CrossTabObject crossTab = (CrossTabObject)this.gridObject;
                crossTabValueGridDefinition.setCrossTab(crossTab);
                // The selected field index must name a field that exists in the relinked
                // cross-tab; otherwise undo fails with an error naming this command and the grid.
                if (crossTab.getFieldDefinition(crossTabValueGridDefinition.getSelectedFieldIndex()) == null) {
                    throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", new String[] { this.getName(), this.gridObject.getName() });
                }
            }
            else if (valueGridType == ValueGridType.OLAP) {
                // An OLAP value grid only needs its grid object set; value grids of other types
                // are left as they are.
                CrystalAssert.assertTrue(valueGridDefinition instanceof OlapValueGridDefinition);
                ((OlapValueGridDefinition)valueGridDefinition).setGridObject((OlapGridObject)this.gridObject);
            }
        }
        if (ClearAnalysisObjectCommand.logger3.isEnabled(ClearAnalysisObjectCommand.logLevel)) {
            CommandLogHelper.logUndo(ClearAnalysisObjectCommand.logger3, ClearAnalysisObjectCommand.logLevel, ClearAnalysisObjectCommand.clearAnalysisCommandName, this, false, this.getReportDocument());
        }
    }
    
    static {
        ClearAnalysisObjectCommand.clearAnalysisCommandName = "ClearAnalysisObjectCommand";
        // The logger name is the shared ReportCommand logger name plus this command's name.
        ClearAnalysisObjectCommand.logger3 = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ClearAnalysisObjectCommand.clearAnalysisCommandName);
    }
}
