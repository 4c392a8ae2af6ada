package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

/**
 * Clear command for an analysis object that may depend on a grid. When a grid clear is undone,
 * the grid is recreated first and handed in through setGridObject; undoing this command then
 * re-links the recreated analysis object to that grid, since its definition still points at the
 * cleared one.
 */
public class ClearAnalysisObjectCommand extends ClearObjectCommand {

    private static String commandName = "ClearAnalysisObjectCommand";
    private static Logger logger2 =
                       Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand."+
                                        commandName);

    /**
     * The recreated grid this object depends on; set only by a grid command, so a standalone
     * clear does no re-linking.
     */
    private GridObject gridObject = null;

    protected ClearAnalysisObjectCommand(ReportDocument rd, ReportObject obj, boolean adjustObjectsAfter) {
        super(rd, obj, commandName, adjustObjectsAfter);
    }

    void setGridObject(GridObject gridObject) {
        this.gridObject = gridObject;
    }

    @Override
    protected void cleanup() {
        this.gridObject = null;
        super.cleanup();
    }

    @Override
    protected void undo() {
        super.undo();
        if (this.gridObject != null) {
            AnalysisObject analysisObject = (AnalysisObject) getTargetObject();
            AnalysisObjectDefinition definition = analysisObject.getAnalysisDefinition();
            // The restored cross-tab replaces the old grid reference, so the definition points at
            // the recreated object.
            if (definition.getGridType() == ValueGridType.CROSS_TAB) {
                ((CrossTabValueGridDefinition) definition.getValueGridDefinition()).setCrossTab((CrossTabObject) this.gridObject);
            }
        }
    }
}
