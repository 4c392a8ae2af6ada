package com.jalrolor.reports.formulas.functions;

public class Localizer
{
	// Returns the source text unchanged.
	public static String localize(String source)
	{
		// Null input returns null.
		return source;
	}
}
