/*
 * Composite undo unit that collects child units and replays them as one step. Units arrive through
 * add, or through a chain of nested open children built by openChild and collapsed by closeChild.
 * performDo empties the unit, opens it on the UndoManager so units recorded during the replay land
 * back in it, runs the children newest first, then closes it with commit. savedUnits holds the
 * content from before the replay so restore can put it back after a failed replay.
 */
package com.dranetor.undomanager;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public class ParentUndoUnit implements IParentUndoUnit
{
    private String description = null;
    private UndoUnits units = new UndoUnits();
    /**
     * While set, add, openChild and closeChild forward to this child instead of acting here.
     */
    private IParentUndoUnit childUnit = null;
    private UndoUnits savedUnits = null; // kept only during performDo() for error handling

    // ************************************************************************
    //
    //  IParentUndoUnit implementation
    //
    // ************************************************************************

    public void add(IUndoUnit oUndoUnit)
    {
        if (oUndoUnit == null)
        {
            throw new NullPointerException();
        }

        // Adds go down the chain, so units land in the innermost open composite.
        if (childUnit != null)
        {
            childUnit.add(oUndoUnit);
        }
        else
        {
            IUndoUnit oLastUndoUnit = null;
            if (units.size() != 0)
            {
                oLastUndoUnit = (IUndoUnit)units.getLast();
            }
            units.add(oUndoUnit);
            // The previous last unit gets onNextAdd only after the new one is in the list; an
            // empty list fires nothing.
            if (oLastUndoUnit != null)
            {
                oLastUndoUnit.onNextAdd();
            }
        }
    }

    public void closeChild(IParentUndoUnit oParentUndoUnit, boolean bCommit)
    {
        if (oParentUndoUnit == null)
        {
            throw new NullPointerException();
        }

        if (childUnit == oParentUndoUnit)
        {
            // Cleared before add so the committed child goes into this unit's own list rather than
            // back into itself.
            childUnit = null;
            if (bCommit)
            {
                add(oParentUndoUnit);
            }
        }
        else if (childUnit != null)
        {
            // Not the direct child, so forward down the chain; with no child open the call does
            // nothing.
            childUnit.closeChild(oParentUndoUnit, bCommit);
        }
    }

    public boolean contains(IUndoUnit oUndoUnit)
    {
        if (oUndoUnit == null)
        {
            throw new NullPointerException();
        }

        // The DEEP search looks into committed nested ParentUndoUnits; an open child not yet
        // closed is not searched.
        if (units.containsUnit(oUndoUnit, ExistOptions.DEEP))
        {
            return true;
        }
        return false;
    }

    public OpenParentState getOpenParentState()
    {
        return OpenParentState.NONE;
    }

    public void openChild(IParentUndoUnit oParentUndoUnit)
    {
        if (oParentUndoUnit == null)
        {
            throw new NullPointerException();
        }

        if (childUnit != null)
        {
            childUnit.openChild(oParentUndoUnit);
        }
        else
        {
            childUnit = oParentUndoUnit;
        }
    }

    // ************************************************************************
    //
    //  IUndoUnit implementation
    //
    // ************************************************************************

    public String getDescription()
    {
        return description;
    }

    public void getUnitType(String oRetUnitType, int eGetTypeOptionEnum) {}

    void restore()
    {
        if (savedUnits == null)
        {
            return;
        }
        for (int i = savedUnits.size() - 1;i >= 0;--i)
        {
            IUndoUnit oUndoUnit = (IUndoUnit)savedUnits.get(i);
            if (oUndoUnit instanceof ParentUndoUnit)
            {
                ((ParentUndoUnit) oUndoUnit).restore();
            }
        }
        if (savedUnits != null)
        {
            // Copied, so later changes to units leave savedUnits intact.
            units = (UndoUnits)savedUnits.clone();
        }
    }

    public void onNextAdd() {}

    public void setDescription(String sDescription)
    {
        description = sDescription;
    }


    public void performDo(IUndoManager oUndoManager) throws ReportSDKException
    {
        // Move my child units into a list so I can open myself while performing child units' doUndo/doRedo
        UndoUnits units = (UndoUnits)this.units.clone();

        // UndoManager sets RECOVERING while rolling back; then savedUnits from the failed replay
        // is kept.
        boolean IamRecovering = ((UndoManager)oUndoManager).getState() == UndoState.RECOVERING;

        // If not rolling back, then use savedUnits so that I can restore if necessary
        if (!IamRecovering) // If recovering savedUnits already exists
        {
            savedUnits = units;
        }

        childUnit = null;
        // Emptied so units recorded during the replay refill this unit through add.
        this.units.clear();

        IParentUndoUnit oParentUndoUnit = this;

        if (oParentUndoUnit != null && oUndoManager != null)
        {
            // In RECOVERING state the manager ignores this open, and record drops any added units.
            oUndoManager.open(oParentUndoUnit);
        }

        try
        {
            // Newest child first: with children A, B, C added in that order, C runs, then B, then
            // A.
            for (int i = units.size() - 1;i >= 0;--i)
            {
                IUndoUnit oUndoUnit = (IUndoUnit)units.get(i);
                oUndoUnit.performDo(oUndoManager);
            }
        }
        catch (ReportSDKException oException)
        {
            throw oException;
        }
        catch (RuntimeException oRuntimeException)
        {
            throw oRuntimeException;
        }
        finally
        {
            if (oParentUndoUnit != null && oUndoManager != null)
            {
                // When this is the manager's outermost open unit, the commit puts it on the redo
                // stack while undoing or the undo stack while redoing.
                oUndoManager.close(oParentUndoUnit, true);
            }
        }

        // If not recovering, then release savedUnits
        if (!IamRecovering)
        {
            // An exception skips this line, so savedUnits stays set for restore.
            savedUnits = null;
        }
    }

}
