package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;

/**
 * This class is a placeholder for all information relative to a report view
 *
 */
public class DataEngineContext
{
    /**
     * The view context with an empty path.
     */
    public static final DataEngineContext EMPTY =
        new DataEngineContext(IntPath.EMPTY);

    /**
     * The path of the view, if any
     */
    private final IntPath path;
    /**
     * Constructor
     *
     * @param path the path in engine viewstate
     */
    public DataEngineContext (IntPath path)
    {
        // A null path becomes EMPTY, so path is never null and equals, hashCode and toString can
        // rely on it.
        this.path = (path == null ? IntPath.EMPTY : path);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * @param o the reference object with which to compare.
     * @return <code>true</code> if this object is the same as the obj argument; <code>false</code> otherwise.
     */
    public boolean equals (Object o)
    {
        if (o == this)
        {
            return (true);
        }
        else if (o == null || getClass() != o.getClass())
        {
            return (false);
        }
        else
        {
            DataEngineContext p = (DataEngineContext)o;
            return (path.equals (p.path));
        }
    }

    /**
     * Returns a hash code for this object. By contract, any two objects for which the <code>DataEngineContext.equals()</code>
     * method returns <code>true</code> must return the same hash code for each of them.
     * @return a hash code value for this object.
     * @see java.lang.Object#hashCode()
     * @see java.lang.Object#equals(java.lang.Object)
     * @see java.util.Hashtable
     */
    public int hashCode()
    {
        return (path.hashCode());
    }

    /**
     * Returns a string representation of the object.
     * @return a string representation of the object.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return("ViewContext (" + path.toString() + ")");    //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Gets the path for this view context
     *
     * @return the path
     */
    public IntPath getPath()
    {
        return path;
    }

    /**
     * Identifies whether the path of this context has any entries.
     * @return true if the path depth is greater than zero; false otherwise.
     */
    public boolean hasEntries () {
        // False for a null or empty constructor path, which is the case for EMPTY.
        return (path.getDepth() > 0);
    }
}
