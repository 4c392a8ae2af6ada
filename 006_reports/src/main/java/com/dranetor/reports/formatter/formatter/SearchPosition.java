/*
 * Snapshot of StringSearcher state, filled when a search ends: whether text was found and a copy
 * of its instance stack.
 */
package com.dranetor.reports.formatter.formatter;

import java.util.Iterator;
import java.util.Stack;

/**
 * A SearchPosition holds the position saved by StringSearcher. 
 */
public class SearchPosition
{
    /**
     * Holds Integer instance numbers, since toString casts each element.
     */
    public Stack stack;
    public boolean previouslyFound;

    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("previouslyFound : " + previouslyFound + ", ");
        // A null or empty stack prints just the flag.
        if (stack != null && !stack.isEmpty())
        {
            Iterator iter = stack.iterator();
            while (iter.hasNext())
            {
                int pos = ((Integer) iter.next()).intValue();
                buf.append(pos + " ");
            }
        }
        buf.append("\n");
        return buf.toString();
    }
}
