package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.application.IReportClientDocument;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.undomanager.IUndoUnit;
import com.dranetor.undomanager.OpenParentState;

/**
 * Base class for undo units used by the undo manager
 * to record and manage undoable actions.
 */
public abstract class UndoUnitBase implements IUndoUnit {

    /**
     * The agent member represents the IRemoteAgent object used to run
     * the unit's request actions.
     */
    private IRemoteAgent    agent = null;

    /**
     * The state member represents the state of the undo unit.
     */
    private UnitState       state = UnitState.UNDONE;
    
    /**
     * When true, the two directions swap. Moving to DONE runs a ReverseAction directly, and moving
     * to UNDONE runs the action itself directly, without the agent.
     */
    private boolean         reversed = false;
    
    /**
     * When null, built-in controllers are left untouched while the action runs.
     */
    private IReportClientDocument document = null;

    @Override
    public String getDescription()
    {
        // Descriptions are not stored: the getter always returns "" and the setter discards its
        // argument.
        return "";
    }

    @Override
    public void setDescription(String description_)
    {
    }
    public boolean isReversed()
    {
        return reversed;
    }

    public void setReversed(boolean reversed__)
    {
        reversed = reversed__;
    }

    public IRemoteAgent getAgent()
    {
        return agent;
    }

    public void setAgent(IRemoteAgent agent_)
    {
        agent = agent_;
    }

    public IRequestAction getAction()
    {
        return null;
    }

    public void bindAction(IRequestAction action_)
    {
        // Does nothing here; subclasses that hold an action override it.
    }

    @Override
    public void getUnitType( String type, int nchars)
    {
    }
    @Override
    public void onNextAdd()
    {
    }

    /**
    * Marks the unit as done, then performs it.
    * 
    * @param undoManager_ The undo manager that is managing the undo unit.
    * @throws ReportSDKException
    */
    public void execute(IUndoManager undoManager_) throws ReportSDKException
    {
        // Setting DONE first sends performDo down the DONE branch, which runs the action and
        // leaves the state UNDONE. The state therefore names the move the next performDo will
        // make.
        state = UnitState.DONE;
        performDo(undoManager_);
    }

    @Override
    public void performDo(IUndoManager undoManager_)throws ReportSDKException
    {
        // A disabled undo manager takes no units (its add throws), so the action is done without
        // one.
        if (undoManager_ != null && undoManager_.getOpenParentState() == OpenParentState.DISABLED)
        {
            undoManager_ = null;
        }
        IRequestAction action = getAction();
        ReportClientDocument reportClientDoc = null;
        if(document != null)
        {
            reportClientDoc = document.getMainReport();
        }
		// The built-in controllers are disabled while the request action
		// runs and re-enabled when we are done.


		if (reportClientDoc != null)
        {
            // Controllers stay disabled only while the action runs. The finally block re-enables
            // them even if the action throws.
            reportClientDoc.disableBuiltinControllers();
        }

        try
        {

            if (state.getOrdinal() == UnitState.UNDONE_ORDINAL)
            {
                if(reversed)
                {
                    IRequestAction reverseAction = new ReverseAction(action);
                    reverseAction.execute();
                    reverseAction.complete();
                }
                else
                {
                    // Unless reversed, agent must be set before either branch runs.
                    agent.executeRequest(action);
                }
                // The state flips, and the unit is added to undoManager_, only after the action
                // succeeds. On an exception both are skipped.
                state = UnitState.DONE;
                if(undoManager_ != null )
                {
                    undoManager_.add(this);
                }
            }
            else if (state.getOrdinal() == UnitState.DONE_ORDINAL)
            {
                if(reversed)
                {
                    action.execute();
                    action.complete();
                }
                else
                {
                    agent.processRequestAction(action);
                }
                state = UnitState.UNDONE;
                if(undoManager_ != null)
                {
                    undoManager_.add(this);
                }
            }
        }
        finally
        {
            if (reportClientDoc != null)
            {
                reportClientDoc.enableBuiltinControllers();
            }
        }
    }
   
 
    public void setDocument( IReportClientDocument reportClientDoc_)
    {
        this.document = reportClientDoc_;
    }
  
}
