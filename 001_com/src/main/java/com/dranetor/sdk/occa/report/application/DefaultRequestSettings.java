/*
 * Parameter field handler preset to status 6 with add mode switched off.
 */
package com.dranetor.sdk.occa.report.application;

class DefaultRequestSettings extends ParameterFieldHandler {
	DefaultRequestSettings() {
		status = 6;
		addMode = false;
	}
}
