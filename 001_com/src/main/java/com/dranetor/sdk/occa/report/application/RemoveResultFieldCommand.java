package com.dranetor.sdk.occa.report.application;

/**
 * Variant of <code>AddResultFieldCommand</code> that is not undoable.
 */
class RemoveResultFieldCommand extends AddResultFieldCommand {
    /**
     * Creates a new instance of <code>RemoveResultFieldCommand</code>.
     */
    RemoveResultFieldCommand() {
        this.status = 1;
        // Reuses the add command's behavior but marks it as not undoable.
        this.undoable = false;
    }
}
