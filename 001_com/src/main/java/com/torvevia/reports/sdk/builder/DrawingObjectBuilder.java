/*
 * Converts a drawing object from the report definition into an SDK box or line object. The static
 * create factory binds a builder to the report document, and createDrawingObject does all the
 * work: it picks the target type, copies the shared report-object properties, then sets the end
 * point, end section, line colour, thickness and extend flag. For boxes it also sets the border
 * flag, the fill and the corner ellipse.
 */
package com.torvevia.reports.sdk.builder;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.JRCAdapterSDKException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;

import java.awt.Color;

class DrawingObjectBuilder extends EROMBuilderBase
{
	static DrawingObjectBuilder create(ReportDocument reportDocument) 
	{
		return new DrawingObjectBuilder(reportDocument);
	}

	private DrawingObjectBuilder(ReportDocument reportDocument)
	{
		super(reportDocument);
	}

	/**
	 * Box definitions become SDK boxes and line definitions become SDK lines. Any other drawing
	 * type throws before anything is built.
	 */
	IDrawingObject createDrawingObject(DrawingObject jrcDrawingObjectDefinition)
	{
		IDrawingObject peromDrawingObject = null;

		if (jrcDrawingObjectDefinition instanceof BoxObject)
		{
			peromDrawingObject = new com.dranetor.sdk.occa.report.definition.BoxObject();
		}
		else
		{
            if (!(jrcDrawingObjectDefinition instanceof LineObject))
            {
                throw new JRCAdapterSDKException(
                    "JRC00001750",
                    "",
                    JRCAdapterResources.getFactory(),
                    "UnknownDrawingObject",
                    -2147217395
                );
            }
            peromDrawingObject = new com.dranetor.sdk.occa.report.definition.LineObject();
        }

        // Shared report-object properties are copied first, and the drawing-specific values below
        // are set afterwards.
        ReportObjectBuilder.copyCommonProperties(jrcDrawingObjectDefinition, peromDrawingObject);

		// The end point maps y to bottom and x to right. For example, an end point of (1440, 720)
		// twips gives right 1440 and bottom 720.
		TwipPoint twipPoint = jrcDrawingObjectDefinition.getEndPoint();
		peromDrawingObject.setBottom(twipPoint.y);
		peromDrawingObject.setRight(twipPoint.x);

		// The end section must be non-null, and only its name is stored on the SDK object.
		String endSectionName = jrcDrawingObjectDefinition.getEndSection().getName();
		peromDrawingObject.setEndSectionName(endSectionName);
		peromDrawingObject.setLineColor(jrcDrawingObjectDefinition.getForegroundColour());
		peromDrawingObject.setLineThickness(jrcDrawingObjectDefinition.getLineWidth());
		// The extend-to-bottom-of-section flag takes the definition's isFixedSize() value as is.
		peromDrawingObject.setEnableExtendToBottomOfSection(jrcDrawingObjectDefinition.isFixedSize());
		if (jrcDrawingObjectDefinition instanceof BoxObject)
		{
			BoxObject jrcBoxObject = (BoxObject) jrcDrawingObjectDefinition;
            com.dranetor.sdk.occa.report.definition.BoxObject eromBoxObject =
                (com.dranetor.sdk.occa.report.definition.BoxObject)peromDrawingObject;
			// The always-close-border flag comes from the box's getEnabled().
			eromBoxObject.setAlwaysCloseBorder(jrcBoxObject.getEnabled());
			Color fillColor = jrcBoxObject.getBackgroundColor();
			if (fillColor != null)
			{
				eromBoxObject.setFillColor(fillColor);
			}
			else
			{
				// With no background colour the fill is new Color(0, true), whose alpha is 0, so
				// the box is fully transparent rather than black.
				eromBoxObject.setFillColor(new Color(0, true));
			}

			// The adornment properties and their corner ellipse must be non-null. Height and width
			// are copied separately in twips.
			TwipSize cornerEllipise = jrcBoxObject.getAdornmentProperties().getCornerEllipse();
            eromBoxObject.setCornerEllipseHeight(cornerEllipise.getHeight());
            eromBoxObject.setCornerEllipseWidth(cornerEllipise.getWidth());
		}
		return peromDrawingObject;
	}
}
