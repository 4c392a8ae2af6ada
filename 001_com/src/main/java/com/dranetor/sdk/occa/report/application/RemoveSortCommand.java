package com.dranetor.sdk.occa.report.application;

/**
 * RemoveSortCommand is the remove variant of AddSortCommand.
 */
class RemoveSortCommand extends AddSortCommand
{
    /**
     * Constructor -- Overrides the default definition for this action.
     */
    RemoveSortCommand()
    {
        // Only the status and the descending flag differ from AddSortCommand. Removal always uses
        // ascending.
        status = 14;
        descending = false;
    }
}
