package com.dranetor.sdk.occa.report.application;

/**
 * Command that is not undoable.
 * 
 */
class NoUndoCommand extends CustomFunctionRequest {
    /**
     * Constructor, which simply sets undoable to false.
     * 
     * @see #getDoRequest()
     * @see #getUndoRequest()
     */
    NoUndoCommand() {
        // Every instance starts non-undoable; subclasses inherit this setting.
        this.undoable = false;
    }
}
