/*
 * Sets a group of visualization properties on a graphic instance, with undo. The constructor
 * captures the visualization's graphic instance and its own set of the requested properties. setup
 * asks CVOMUtils for the current values of those properties. perform applies the new set, undo
 * applies the recorded one, and cleanup drops both sets before the base cleanup.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;

import java.util.HashSet;
import java.util.Set;

public class ChangeVisualizationPropertiesCommand extends ChangeObjectCommand {

    protected GraphicInstance graphic;

    protected Set<VisualizationProperty> properties;

    protected Set<VisualizationProperty> previousProperties;

    private ChangeVisualizationPropertiesCommand(ReportDocument rd, VisualizationObject visu, Set<VisualizationProperty> properties) {
        super(rd, "ChangeVisualizationPropertiesCommand", visu);
        // The graphic instance is taken once, at construction, and every later step acts on that
        // same instance.
        this.graphic = visu.getAnalysisDefinition().getGraphicInstance();
        // A new HashSet is built, so later adds or removes on the caller's set do not change what
        // the command applies.
        this.properties = new HashSet<VisualizationProperty>(properties);
    }

    public static Command create(
            VisualizationObject visu,
            Set<VisualizationProperty> properties) {
        // Both the visualization and the property set are required; either one null throws with
        // code JRC00000919.
        if (visu == null || properties == null)
            throw ExceptionFactory.invalidArgumentException("JRC00000919");
        return new ChangeVisualizationPropertiesCommand(visu.getReportDocument(), visu, properties);
    }

    @Override
    public void validateTargetExists() {
    }

    @Override
    protected void setup() {
        // Must run before perform, so that undo has the values that were in place before the
        // change.
        previousProperties = CVOMUtils.resolveProperties(this.graphic, this.properties);
    }

    @Override
    protected void undo() {
        CVOMUtils.applyProperties(this.graphic, this.previousProperties);
    }

    @Override
    protected void perform() {
        CVOMUtils.applyProperties(this.graphic, this.properties);
    }

    @Override
    protected void cleanup() {
        // Both sets are released before the base cleanup runs.
        this.properties = null;
        this.previousProperties = null;
        super.cleanup();
    }
}
