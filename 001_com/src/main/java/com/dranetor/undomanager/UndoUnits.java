/*
 * LinkedList used as a stack of undo units, with the last element as the top. addBounded trims the
 * oldest entries once maxSize is exceeded, and containsUnit and discardFrom find units by
 * reference, optionally through nested ParentUndoUnits.
 */
package com.dranetor.undomanager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class UndoUnits extends LinkedList
{
    /**
     * Negative means unbounded; setMaxSize does not trim until the next addBounded.
     */
    private int maxSize = -1;

    public UndoUnits()
    {
    }

    public UndoUnits(Collection collection)
    {
        super(collection);
    }

    public void addBounded(IUndoUnit oUndoUnit)
    {
        if (oUndoUnit == null)
        {
            throw new NullPointerException();
        }

        addLast(oUndoUnit);

        // If units stack is bounded
        if (maxSize >= 0)
        {
            // If limit was reached, remove the first element from units stack
            while (size() > maxSize)
            {
                // With maxSize 3 and three units, a fourth makes size 4, so the oldest is removed,
                // leaving 3; maxSize 0 leaves the stack empty.
                removeFirst();
            }
        }
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    public IUndoUnit pop()
    {
        IUndoUnit oUndoUnit = null;
        if (! isEmpty())
        {
            oUndoUnit = (IUndoUnit)removeLast();
        }
        return oUndoUnit;
    }

    public boolean discardFrom(IUndoUnit oUndoUnit)
    {
        boolean bStatus = true;
        // Not found: returns false and leaves the stack unchanged.
        if (!containsUnit(oUndoUnit, ExistOptions.DEEP))
        {
            bStatus = false;
        }
        else
        {
            Iterator iter = iterator();
            for (; iter.hasNext(); )
            {
                // Drops the oldest units first, up to and including the one that is or deeply
                // holds the target.
                Object o = removeFirst();
                if ( (o == oUndoUnit) || (o instanceof ParentUndoUnit && ((ParentUndoUnit)o).contains(oUndoUnit)) )
                    break;
            }
        }

        return bStatus;
    }

    public boolean containsUnit(IUndoUnit oUndoUnit, ExistOptions eExistOptions)
    {
        for (int i = 0;i < size();i++)
        {
            IUndoUnit oUndoUnitFromStack = (IUndoUnit)get(i);
            if (oUndoUnit == oUndoUnitFromStack)
            {
                return true;
            }
            else if (eExistOptions == ExistOptions.DEEP)
            {
                if ((oUndoUnitFromStack instanceof ParentUndoUnit))
                {
                    ParentUndoUnit oParentUndoUnit = (ParentUndoUnit)oUndoUnitFromStack;
                    if (oParentUndoUnit.contains(oUndoUnit))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(int nMaxSize)
    {
        maxSize = nMaxSize;
    }
}
