package com.dranetor.reports.enterpriserepository;

import java.util.Locale;

/**
 * This is a container for a few utility functions that assisst manipulation
 * of ceruid and cecuid URIs.
 */
public class CEURIUtil
{

	private static final String CECUID_PREFIX = "cecuid:///";
	private static final String CERUID_PREFIX = "ceruid:///";

	private static final int CECUID_PREFIX_LENGTH = CECUID_PREFIX.length();
	private static final int CERUID_PREFIX_LENGTH = CERUID_PREFIX.length();

	public static boolean isCeruid(String uri) {
		String lUri = uri.toLowerCase(Locale.CANADA);
		return (lUri.startsWith(CERUID_PREFIX));
	}

    public static boolean isCecuid(String uri) {
		String lUri = uri.toLowerCase(Locale.CANADA);
		return (lUri.startsWith(CECUID_PREFIX));
	}

    public static String stripCeruidPrefix(String uri) {
		String ceruid = uri.trim().substring(CERUID_PREFIX_LENGTH);
		return (ceruid);
	}

    public static String stripCecuidPrefix(String uri) {
		String cecuid = uri.trim().substring(CECUID_PREFIX_LENGTH);
		return (cecuid);
	}

	public static String toCecuid(String cuid)
	{
		// Prepends without checking, so an already prefixed value gets the prefix twice.
		return (CECUID_PREFIX + cuid);
	}
	
    public static String toCeruid(String ruid)
    {
        return (CERUID_PREFIX + ruid);
    }

}
