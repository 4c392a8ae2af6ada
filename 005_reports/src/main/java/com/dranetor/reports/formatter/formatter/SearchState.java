package com.dranetor.reports.formatter.formatter;

import java.util.Iterator;
import java.util.Stack;

/**
 *
 * SearchState remembers the state of the search -- the path at which to
 * resume, and whether or not the text has been found. Search state exists
 * because searching for a string may require switching pages, and hence the
 * paginator state will not reflect the search state.
 */
public class SearchState
{

    /**
     * The path at which the search resumes.
     */
    public Stack path;

    /**
     * If true, then search found something.
     */
    public boolean previouslyFound;

    /**
     * Generates a string representation of the found flag and the path stack.
     *
     * @return String - the stringified version of the path stack.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("previouslyFound : " + this.previouslyFound + ", ");

        // A null or empty path adds nothing after the flag.
        if (this.path == null || this.path.isEmpty())
        {
            // nothing to list
        }
        else
        {
            Iterator it = path.iterator();

            while(it.hasNext())
            {
                // Every path entry must be an Integer; anything else throws ClassCastException.
                int next = ((Integer)it.next()).intValue();
                sb.append( next + " ");
            }
        }

        sb.append("\n");
        return sb.toString();
    }
}
