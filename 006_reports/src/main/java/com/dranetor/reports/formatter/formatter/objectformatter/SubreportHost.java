/*
 * A formatted object that also exposes a Section definition and a label.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.Section;

public interface SubreportHost extends FormattedObject {

	Section getFieldDefinition();

	String getLabel();
}
