package com.dranetor.sdk.occa.report.application;

class DefaultRequestSettings extends ParameterFieldAction {
	/**
	 * Status code 6 in remove mode, so redo removes and undo reinserts.
	 */
	DefaultRequestSettings() {
		status = 6;
		addMode = false;
	}
}
