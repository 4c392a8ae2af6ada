/*
 * Assigns layout state to the composite children of a column-like container from a state map
 * passed in by the caller. setContext walks the children in order, skips drawing formatters and
 * anything that is not a CompositeFormatter, and looks each remaining child's state up in the
 * given CompositeFormatState by the child's data context. A missing state is created as a
 * ContainerLayout that is linked to the parent's layout for the same context, and it is stored
 * back so later lookups for that context reuse it. The other members return fixed values.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataContext;

import java.util.HashMap;

public class AreaFormatter extends CompositeFormatter
{
    private final int columnIndex;

    public AreaFormatter(FormatState position, FormatState length, int columnIndex)
    {
        super(position, length);
        this.columnIndex = columnIndex;
    }

    public AreaFormatter(FormatState position, FormatState length, int columnIndex, int additionalCapacity)
    {
        super(position, length, additionalCapacity);
        this.columnIndex = columnIndex;
    }

    /**
     * @see Object#toString
     */
    public String toString()
    {
        return "Formatted column object";
    }

    public String getTypeName()
    {
        return "Column";
    }

    public String getDescription()
    {
        return "";
    }

    public Object getReportObject()
    {
        return null;
    }

    /**
     * A null state map returns at once and leaves every child's context unchanged.
     */
    public void setContext(CompositeFormatState devState)
    {
        if (devState == null)
            return;
        int size = getChildCount();
        for (int i = 0; i < size; i++)
        {
            FormattedObject object = getChild(i);
            DataContext context = object.getDataContext(true);
            if ((object instanceof DrawingObjectFormatter) || (!(object instanceof CompositeFormatter)))
            {
                continue;
            }
            CompositeFormatter cf = (CompositeFormatter)object;
            // The state map must hold CompositeFormatState values, or this cast fails.
            CompositeFormatState cs = (CompositeFormatState)devState.getState(context);
            if(cs == null)
            {
                // The new layout chains to the parent's layout only when a parent state exists;
                // otherwise it is built with a null parent and an empty map.
                ContainerLayout parentContainerLayout = null;
                if(getParentState() != null)
                {
                    parentContainerLayout = (ContainerLayout)((CompositeFormatState)(getParentState())).getState(context);
                }
                cs = new ContainerLayout(
                    cf.getWidth(),
                    parentContainerLayout,
                    new HashMap(), cf.getHeight(), Boolean.TRUE);
                ((ContainerLayout)cs).setLastPosition(cf.findLastDataPosition(true));
                // Stores the new state before handing it to the child, so a later child with the
                // same data context gets this same instance.
                devState.putState(context, cs);
           }
           cf.setContext(cs);
        }
    }
}
