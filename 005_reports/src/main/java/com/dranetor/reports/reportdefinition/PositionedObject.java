package com.dranetor.reports.reportdefinition;

import java.awt.Rectangle;

/**
 * A positioned object is one that has a location and size within the report
 * definition.
 */
public interface PositionedObject {
	/**
	 * Every positioned object exposes a label, bounds, a format and a visibility flag.
	 */
	public String getLabel();
	public Rectangle getBounds();
	public ChartDefinition getFormat();

	public boolean isVisible();
}
