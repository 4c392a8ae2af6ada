/*
 * Callback that returns a java.awt.Color for an index and a boolean flag.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

public interface ColorProvider {
	Color getColor(int index, boolean isFormatCondition);

}
