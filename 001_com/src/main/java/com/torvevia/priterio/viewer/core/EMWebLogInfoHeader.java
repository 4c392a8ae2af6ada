package com.torvevia.priterio.viewer.core;

/**
 * EMWebLogInfoHeader is the header of the web log info records.
 */
public class EMWebLogInfoHeader extends EM_Object
{   
	/**
	 * Constructor
	 */
    public EMWebLogInfoHeader()
    {
    }
}
