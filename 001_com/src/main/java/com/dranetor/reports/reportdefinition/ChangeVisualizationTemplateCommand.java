/*
 * Replaces the template of a visualization's graphic, with undo. The constructor captures the
 * graphic instance. setup saves the graphic's current state as a template, perform initializes the
 * graphic from the new template, and undo initializes it again from the saved one.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.graphic.VisuTemplate;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;

/**
 * This command changes the template of a visualization
 *
 */
public class ChangeVisualizationTemplateCommand extends ChangeObjectCommand {

	/**
	 * Captured from the visualization at construction; setup, perform and undo all act on this
	 * instance.
	 */
	private final GraphicInstance graphic;

    private final VisuTemplate template;

    private VisuTemplate savedTemplate;

    public static Command create(ReportDocument reportDocument, VisualizationObject visu, VisuTemplate template) {
        // Only the document and the visualization are checked; the template is passed on as given,
        // even if null.
        if (reportDocument == null || visu == null) {
            throw ExceptionFactory.invalidArgumentException("JRC00003217");
        }
        return new ChangeVisualizationTemplateCommand(reportDocument, visu, template);
    }

    public ChangeVisualizationTemplateCommand(ReportDocument reportDocument, VisualizationObject visu, VisuTemplate template) {
        super(reportDocument, "ChangeVisualizationTemplateCommand", visu);
        this.graphic = visu.getGraphicInstance();
        this.template = template;
    }

    @Override
	protected void setup() {
        // Saved with an empty name and an empty description. setup must run before perform,
        // because savedTemplate is only assigned here and undo relies on it.
        this.savedTemplate = graphic.getGraphic().saveAsTemplate("", "");
	}

    @Override
    public boolean isUndoable() {
        return true;
    }

    /**
     * Initialize the graphic instance from the new template instance
     */
    @Override
	protected void perform() {
		graphic.getGraphic().initFromTemplate(template);
	}

	/**
	 * Initialize the graphic instance from the initial template instance
	 */
	@Override
    protected void undo() {
        // Restores the state that setup saved, which includes any changes made to the graphic
        // before this command ran.
        graphic.getGraphic().initFromTemplate(savedTemplate);
    }

}
