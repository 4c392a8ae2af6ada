/*
 * Type-safe enumeration of the two area properties, with one fixed instance each. toString gives
 * the key that ReportAreaController uses to pick the property, and from_int and value convert to
 * and from the int codes.
 */
package com.jalrolor.sdk.occa.report.application;

public final class ReportAreaPropertyEnum {

    public final static int _name = 0;
    public final static int _format = 1;
    public final static com.jalrolor.sdk.occa.report.application.ReportAreaPropertyEnum name = new com.jalrolor.sdk.occa.report.application.ReportAreaPropertyEnum(_name);
    public final static com.jalrolor.sdk.occa.report.application.ReportAreaPropertyEnum format = new com.jalrolor.sdk.occa.report.application.ReportAreaPropertyEnum(_format);
    
    private   int    index         = 0;
    private ReportAreaPropertyEnum (int i)
    {
    	index = i;
    }

    /**
     * Codes 0 and 1 return the shared instances, so identity comparison works. Any other code
     * throws IndexOutOfBoundsException.
     */
    public static final ReportAreaPropertyEnum from_int (int i)
    {
    	switch(i) {
    	    case _name: 
    		    return name;
    	    case _format: 
    		    return format;
    	    default:
    	       throw new IndexOutOfBoundsException ();
        }
    }
    
    /**
     * Returns the area property key: "Name" for name and "Format" for format.
     */
    public String toString() {
	    switch( index ) {
    	    case _name: 
    		    return ReportAreaController.AREA_PROP_NAME;
    	    case _format: 
    		    return ReportAreaController.AREA_PROP_FORMAT;
    		default:
    		    return null;
        }
    }
    
    public int value() {
    	return index;
    }
}
