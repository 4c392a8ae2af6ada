/*
 * Linked list used as an undo or redo stack: the newest unit is at the end, and pop takes it from
 * there. addUnit can cap the length by dropping the oldest units. containsUnit and removeUnit find
 * units by identity and can search inside grouped parent units.
 */
package com.jalrolor.undomanager;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class UndoUnits extends LinkedList
{

    /**
     * A value of -1 or any negative means no limit. The limit is applied only by addUnit, so
     * lowering it does not trim the list until the next add.
     */
    private int maxSteps = -1;

    /**
     * *Конструктор по-умолчанию
     */
    public UndoUnits()
    {
        super();
    }

    /**
     * *Конструктор
     * 
     * @param collection -
     */
    public UndoUnits(Collection collection)
    {
        super(collection);
    }

    /**
     * *Добавление interface IUndoUnit
     * 
     * @param unit -
     */
    public void addUnit(final IUndoUnit unit)
    {
        if (unit == null)
        {
            throw new NullPointerException();
        } else
        {
            this.addLast(unit);
            if (this.maxSteps >= 0)
            {
                // Trims from the front. With maxSteps 2 and list [A, B], adding C leaves [B, C].
                // With maxSteps 0, the new unit is removed at once.
                while (this.size() > this.maxSteps)
                {
                    this.removeFirst();
                }
            }
        }
    }

    /**
     * Returns null on an empty list instead of throwing; UndoManager treats that null as nothing
     * to undo or redo.
     */
    public IUndoUnit pop()
    {
        if (!this.isEmpty())
        {
            return (IUndoUnit) this.removeLast();
        }
        return null;
    }

    /**
     * * Удаляем указанный undounit из списка
     * 
     * @param unit - undounit, который будет удален
     * @return - true если undounit удален иначе false
     */
    public boolean removeUnit(IUndoUnit unit)
    {
        // A null unit throws NullPointerException once a ParentUndoUnit is reached; otherwise it
        // returns false.
        if (!this.containsUnit(unit, ExistOptions.RECURSIVE))
        {
            return false;
        }

        // Drops entries from the front up to and including the unit, or the top-level parent that
        // holds it. With [A, P(B), C], removeUnit(B) leaves [C].
        for (Iterator i = this.iterator(); i.hasNext();)
        {
            Object tmpUnit = this.removeFirst();
            if (tmpUnit == unit)
            {
                break;
            }

            if ((tmpUnit instanceof ParentUndoUnit) && ((ParentUndoUnit) tmpUnit) != null)
            {
                if (((ParentUndoUnit) tmpUnit).containsUnit(unit))
                {
                    break;
                }
            }
        }

        return true;
    }

    public boolean containsUnit(IUndoUnit unit, ExistOptions existOptions)
    {
        for (int idx = 0; idx < this.size(); idx++)
        {
            IUndoUnit tempUnit = (IUndoUnit) this.get(idx);
            if (unit == tempUnit)
            {
                return true;
            }

            // RECURSIVE also searches each ParentUndoUnit's children, and their children in turn;
            // DIRECT matches top-level entries only.
            if ((existOptions == ExistOptions.RECURSIVE) && (tempUnit instanceof ParentUndoUnit)
                && ((ParentUndoUnit) tempUnit) != null)
            {
                if (((ParentUndoUnit) tempUnit).containsUnit(unit))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public int getMaxSteps()
    {
        return this.maxSteps;
    }

    public void setMaxSteps(int maxSteps)
    {
        this.maxSteps = maxSteps;
    }
}
