/*
 * Presents a parameter field definition under its record content model type, adding nothing beyond
 * the base field definition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;

class RCMParameterFieldDefinition extends RCMFieldDefinition implements IRCMParameterFieldDefinition {

	RCMParameterFieldDefinition(ParameterFieldDefinition definition) {
		super(definition);
	}
}
