package com.dranetor.sdk.occa.report.application;

/**
 * Running total field action that is not undoable.
 */
class RunningTotalRemoveAction extends RunningTotalFieldHandler {
    /**
     * Constructor.
     */
    RunningTotalRemoveAction() {
        this.status = 10;
        // Keeps the handler's behavior but marks the removal as not undoable.
        this.undoable = false;
    }
}
