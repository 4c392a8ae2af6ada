package com.dranetor.proxy.remoteagent;

/**
 * Undo unit used by the undo manager
 * to record and manage an undoable action.
 */
public class UndoUnit extends UndoUnitBase {

    /**
     * The action member represents the remote action that the undo unit
     * is encapsulating.
     */
    private IRequestAction  action = null;

    @Override
    public IRequestAction getAction()
    {
        return action;
    }

    /**
     * Replaces any earlier action. getAction returns null until this is called.
     */
    @Override
    public void bindAction(IRequestAction action_)
    {
        action = action_;
    }

}
