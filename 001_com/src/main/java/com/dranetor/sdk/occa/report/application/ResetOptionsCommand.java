package com.dranetor.sdk.occa.report.application;

/**
 * Reuses RecordSortRequest with status 14, in remove mode (adding false).
 */
class ResetOptionsCommand extends RecordSortRequest
{
    ResetOptionsCommand()
    {
        status = 14;
        adding = false;
    }
}
