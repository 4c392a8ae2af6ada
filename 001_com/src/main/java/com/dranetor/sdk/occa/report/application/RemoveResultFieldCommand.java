package com.dranetor.sdk.occa.report.application;

/**
 * Variant of <code>AddResultFieldCommand</code> that removes the result field.
 */
class RemoveResultFieldCommand extends AddResultFieldCommand {
    /**
     * Creates a new instance of <code>RemoveResultFieldCommand</code>.
     */
    RemoveResultFieldCommand() {
        this.status = 1;
        // Reuses the add command's behavior in remove mode: "do" removes the field.
        this.addMode = false;
    }
}
