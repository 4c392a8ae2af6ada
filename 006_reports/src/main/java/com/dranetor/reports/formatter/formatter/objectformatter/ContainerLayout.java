package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.Iterator;
import java.util.Map;

/**
 * ContainerLayout is a specialized CompositeFormatState that stores the
 * height of its container object.
 */
public class ContainerLayout extends CompositeFormatState
{
    /**
     * The height of the container.
     */
    private int containerHeight;
    /**
     * The data context last recorded for this container; it is included in the debug output.
     */
    private com.dranetor.reports.dataengine.DataContext lastPosition;
    
    /**
     * True if this node and all of its children are empty.
     * Null if empty status hasn't been established yet.
     */
    private Boolean emptyCache;

    
    public ContainerLayout(int height, FormatState pos, Map children, int bodyHeight, Boolean empty)
    {
        super(height, pos, children);
        containerHeight = bodyHeight;
        // A null passed here leaves the empty state to be computed on the first call to isEmpty.
        emptyCache = empty;        
    }


    public int getContainerHeight()
    {
        return containerHeight;
    }

    public void setContainerHeight(int i)
    {
        containerHeight = i;
    }
    
    public void setLastPosition(com.dranetor.reports.dataengine.DataContext dataContext)
    {
        lastPosition = dataContext;
    }
    
    public com.dranetor.reports.dataengine.DataContext getLastPosition()
    {
        return lastPosition;
    }
    
    public String toString()
    {
        return describe("");
    }


    protected String getSeparator(String prefix)
    {
        StringBuffer out = new StringBuffer();
        out
            .append(prefix).append("containerHeight: ").append(containerHeight)
            .append("\n")
            .append(prefix).append("lastPosition: ").append(lastPosition)
            .append("\n");
        return out.toString();
    }

    /**
     * Returns true if all child states are empty; the result is cached.
     */
    boolean isEmpty()
    {
        // A null cache triggers a walk over the child states; the result is then kept until
        // putState or removeState clears it.
        if (emptyCache == null)
        {
            if (allChildrenEmpty(getStates()))
            {
                emptyCache = Boolean.TRUE;
            }
            else
            {
                emptyCache = Boolean.FALSE;
            }
        }
        return emptyCache;
    }
  
    
    /**
     * Adds a state to this composite layout, or replaces an existing one.
     * <p>
     * This method clears the empty cache if it indicated that the tree was empty.
     *
     * @param key Key to be used.
     * @param state The state to associate with the key.
     */
    public void putState(Object key, FormatState state)
    {
        super.putState(key, state);
        
        // if the cache indicated the tree was empty, but we just put something in
        // it, invalidate the cache.  we don't do anything in the other case:
        // if the cache says the tree is non-empty, then it will remain non-empty.
        if (emptyCache != null && emptyCache.booleanValue())
        {
            emptyCache = null;
        }
    }

    /**
     * Removes a state with the specified key from the list.
     *
     * @param key The key of the state.
     */
    void removeState(Object key)
    {
        super.removeState(key);

        // removing a state may make the tree empty, so a cache
        // that says the tree is non-empty has to be invalidated.
        if (emptyCache != null && !emptyCache.booleanValue())
        {
            emptyCache = null;
        }
    }
    
    /**
     * Every child must be a ContainerLayout, or the cast throws. An empty map counts as all empty.
     */
    private static boolean allChildrenEmpty(Map states)
    {
        for (Iterator iter = states.values().iterator(); iter.hasNext();)
        {
            ContainerLayout item = (ContainerLayout)iter.next();
            if (!item.isEmpty())
            {
                return false;
            }
        }
        return true;
    }
    
    public boolean hasNestedContent()   
    {
        // A container with zero or negative height counts as having content, without looking at
        // its children.
        if ( getHeight() <= 0 )
        {
            return true;
        }
        
        for ( Iterator itr= getStates().entrySet().iterator(); itr.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)itr.next();
            Object key = entry.getKey();
            FormatState child = (FormatState)entry.getValue();
            // A child keyed by a ConnectionTarget counts as content whatever its own state holds.
            if ( key instanceof com.jalrolor.reports.reportdefinition.ReportObject )
            {
                return true;
            }
            if ( ((ContainerLayout)child).hasNestedContent() )
            {
                return true;
            }
        }
        return false;
    }
}
