package com.dranetor.reports.formatter.formatter;

import java.util.Iterator;
import java.util.Stack;

/** simple class for returning the results of a search **/
public class FindTextResults {

	/**
	 * Whether the search text had already been found when this result was saved.
	 */
	public boolean previouslyFound;

	/** provides information for finding next instance, i.e. not a fresh search **/
	public Stack pageStack;

	@Override
	public String toString() {
		StringBuilder results = new StringBuilder();

		results.append("previouslyFound : " + previouslyFound + ", ");

		// display stack
		if (pageStack != null && !pageStack.isEmpty()) {
			int page;
			// Prints pages from the bottom of the stack to the top, separated by spaces; a null or
			// empty stack prints nothing after the flag.
			for (Iterator iterator = pageStack.iterator(); iterator.hasNext();) {
				page = ((Integer) iterator.next()).intValue();
				results.append(page + " ");
			}
		}

		results.append("\n");

		return results.toString();
	}
}
