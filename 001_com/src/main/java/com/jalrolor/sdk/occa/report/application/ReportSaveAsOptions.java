/*
 * Type-safe option set for save-as, with one instance, overwriteExisting, with code 1. from_int
 * maps code 1 to that shared instance and throws IndexOutOfBoundsException for any other code.
 */
package com.jalrolor.sdk.occa.report.application;

public final class ReportSaveAsOptions {
    public final static int _overwriteExisting = 1;
    public final static com.jalrolor.sdk.occa.report.application.ReportSaveAsOptions overwriteExisting = new com.jalrolor.sdk.occa.report.application.ReportSaveAsOptions(_overwriteExisting);
    /**
     * The initial value is always replaced by the constructor argument.
     */
    private   int    code         = _overwriteExisting;
    private ReportSaveAsOptions(int code) {	
    	this.code = code;
    }

    public static final ReportSaveAsOptions from_int(int value)
    {
    	switch (value) {
    	    case _overwriteExisting:
    	    	return overwriteExisting;
    	    default:
    	       throw new IndexOutOfBoundsException ();
        }
    }
    
    public int value() {
    	return code;
    }
}
