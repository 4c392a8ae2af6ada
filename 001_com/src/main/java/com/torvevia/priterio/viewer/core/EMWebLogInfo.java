package com.torvevia.priterio.viewer.core;

/**
 * EMWebLogInfo is the web log info record.
 */
public class EMWebLogInfo extends EM_Object
{
}
