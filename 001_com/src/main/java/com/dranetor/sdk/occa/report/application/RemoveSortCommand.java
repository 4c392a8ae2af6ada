package com.dranetor.sdk.occa.report.application;

/**
 * RemoveSortCommand is the remove variant of RecordSortRequest.
 */
class RemoveSortCommand extends RecordSortRequest
{
    /**
     * Constructor -- Overrides the default definition for this action.
     */
    RemoveSortCommand()
    {
        // Only the status and the adding flag differ from RecordSortRequest: "do" removes the sort.
        status = 14;
        adding = false;
    }
}
