package com.jalrolor.reports.common.value;

/**
 * A pattern-based parse strategy. Callers can test full matches, prefix matches and acceptance
 * separately.
 */
public interface DTSParseStrategy
{
	public String getPattern();
	public boolean matchesInput(String input);
	public boolean startsWithInput(String input);
	public boolean isLenient();
	public boolean isStrict();
	public boolean isEnabled();
	public boolean acceptsInput(String input); 

}
