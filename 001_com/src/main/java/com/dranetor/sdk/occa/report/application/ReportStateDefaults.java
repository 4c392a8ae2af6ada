package com.dranetor.sdk.occa.report.application;

class ReportStateDefaults extends InsertObjectAction {   
    
    /**
     * Instances start with forward set to false (the insert run backwards deletes).
     */
    ReportStateDefaults() {
		forward = false;
	}
}
