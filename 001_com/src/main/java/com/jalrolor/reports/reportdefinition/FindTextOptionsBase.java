package com.jalrolor.reports.reportdefinition;

/**
 *  Base options for find.
 */

public class FindTextOptionsBase
{
    // constructor 
	protected FindTextOptionsBase(boolean caseSensitive, boolean wholeWord, boolean searchBackwards)
	{
		// These flags are final and fixed here. The protected constructor limits creation to
		// subclasses and this package.
		this.caseSensitive = caseSensitive;
		this.wholeWord = wholeWord;
		this.searchBackwards = searchBackwards;
	}

	public final boolean caseSensitive; // Should the search be case sensitive or not

	public final boolean wholeWord; // Should the search match only whole words or not

	public final boolean searchBackwards; // direction

}
