package com.dranetor.sdk.occa.report.application;

/**
 * Running total field action in remove mode: "do" removes the field and undo puts it back.
 */
class RunningTotalRemoveAction extends RunningTotalFieldHandler {
    /**
     * Constructor.
     */
    RunningTotalRemoveAction() {
        this.status = 10;
        // Keeps the handler's behavior in remove mode.
        this.addMode = false;
    }
}
