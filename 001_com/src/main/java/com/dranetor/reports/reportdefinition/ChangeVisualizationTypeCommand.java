/*
 * Changes the chart type of a visualization and re-applies properties, with undo. setup records
 * the current type ID and the graphic's full property set. perform and undo both go through
 * applyType: it sets the graphic ID on the definition, then fetches the graphic instance from the
 * visualization again and applies the given properties to it.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.GraphicInstance;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.ExceptionFactory;

import java.util.Set;

/**
 * This command changes the type of a visualization
 *
 */
public class ChangeVisualizationTypeCommand extends ChangeObjectCommand {

	/**
	 * Captured at construction and read only by setup, to record the type and properties in place
	 * before the change.
	 */
	private final GraphicInstance graphic;

    private final String typeName;

    private final Set<VisualizationProperty> properties;

    private String previousType;

    private Set<VisualizationProperty> previousProperties;

    public static Command create(ReportDocument reportDocument, VisualizationObject visu, String typeName,
            Set<VisualizationProperty> properties) {
        // The properties may be null, in which case perform changes only the type.
        if (reportDocument == null || visu == null || typeName == null) {
            throw ExceptionFactory.invalidArgumentException("JRC00003218");
        }
        return new ChangeVisualizationTypeCommand(reportDocument, visu, typeName, properties);
    }

    public ChangeVisualizationTypeCommand(ReportDocument reportDocument, VisualizationObject visu,
            String typeName, Set<VisualizationProperty> properties) {
        super(reportDocument, "ChangeVisualizationTypeCommand", visu);
        this.graphic = visu.getGraphicInstance();
        this.typeName = typeName;
        this.properties = properties;
    }

    @Override
	protected void setup() {
        // The previous type is recorded as the ID from the graphic's description, the same kind of
        // value applyType passes to setGraphicId.
        this.previousType = graphic.getGraphic().getGraphicDescription().getId();
        // Records every current property, not just the ones being set, so undo can restore the
        // whole previous look.
        this.previousProperties = CVOMUtils.getVisualizationProperties(graphic);
	}

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
	protected void perform() {
		applyType(typeName, properties);
	}

	@Override
    protected void undo() {
        applyType(previousType, previousProperties);
    }

    private void applyType(String typeId, Set<VisualizationProperty> currentProperties) {
        VisualizationObject visu = (VisualizationObject) this.getTargetObject();
		VisualizationDefinition visuDef = visu.getAnalysisDefinition();
		// The definition's graphic ID is set first, and the instance is fetched only after that,
		// so the properties land on the instance the visualization returns once the type has
		// changed.
		visuDef.setGraphicId(typeId);

        GraphicInstance newGraphic = visu.getGraphicInstance();

		// then re-apply the properties to the graphic instance
		if (currentProperties != null) {
            // Properties go to the freshly fetched instance rather than the one captured at
            // construction.
            CVOMUtils.applyProperties(newGraphic, currentProperties);
		}

    }

}
