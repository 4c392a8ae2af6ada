package com.dranetor.sdk.occa.report.application;

class ReportStateDefaults extends ObjectRequestHandler {   
    
    /**
     * Instances start with enabled set to false.
     */
    ReportStateDefaults() {
		enabled = false;
	}
}
