package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

/**
 * Replaces a visualization's value grid definition with a new one of type DETAIL, GROUP or
 * CROSS_TAB, as com.jalrolor's ResetChartGridCommand does for a chart. The base snapshots the old
 * grid with its type, so undo restores it.
 */
public class ResetVisualizationGridCommand extends ChangeVisualizationObjectCommand {

    private ValueGridType gridType = ValueGridType.DETAIL;

    public static Command create(VisualizationObject visualObject, ValueGridType gridType) {
        if (visualObject == null || gridType == null) {
            throw new IllegalArgumentException();
        }
        // Any other grid type is rejected.
        if (!(gridType == ValueGridType.DETAIL
                || gridType == ValueGridType.GROUP
                || gridType == ValueGridType.CROSS_TAB)) {
            throw new IllegalArgumentException();
        }
        return new ResetVisualizationGridCommand(visualObject, gridType);
    }

    private ResetVisualizationGridCommand(VisualizationObject visualObject, ValueGridType gridType) {
        super(visualObject.getReportDocument(), "ResetVisualizationGridCommand", visualObject);
        this.gridType = gridType;
    }

    /**
     * Left empty; all argument checks happen in create.
     */
    @Override
    protected void validateTargetExists() {
    }

    @Override
    protected final void perform() {
        VisualizationObject visualObject = (VisualizationObject) getTargetObject();
        ValueGridDefinition newGridDef = ValueGridDefinition.create(gridType, getReportDefinition());
        // The old grid's dimensions and measures leave the chart's feeds with it, as the new grid's are attached anew.
        CVOMUtils.detachAll(visualObject.getAnalysisDefinition().getGraphicInstance());
        visualObject.getAnalysisDefinition().setValueGrid(newGridDef);
        // Fields are refreshed after the swap so field usage matches the new grid, as the base
        // does after restoring a grid.
        getReportDefinition().refreshFields();
        getReportDefinition().getReportDocument().setModified(true);
    }
}
