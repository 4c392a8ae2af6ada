package com.jalrolor.reports.reportdefinition;

/**
 *  Derived and extended from the basic options.
 */

public class FindTextOptions extends FindTextOptionsBase
{
    // constructor 
	public FindTextOptions(boolean caseSensitive, boolean wholeWord, boolean searchBackwards, boolean wrapAround)
	{
		super(caseSensitive, wholeWord, searchBackwards);
		this.wrapAround = wrapAround;
	}

	// constructor
	public FindTextOptions(boolean caseSensitive, boolean wholeWord, boolean searchBackwards)
	{
		super(caseSensitive, wholeWord, searchBackwards);
		// Without the flag the search never wraps. wrapAround is the only option that stays
		// mutable after construction.
		wrapAround = false;
	}

	public boolean wrapAround; // Should the search stop at the end of the document
    // or skip to the beginning and move down

}
