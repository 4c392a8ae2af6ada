package com.dranetor.sdk.occa.report.application;

/**
 * Reuses AddSortCommand with request kind 14, starting disabled.
 */
class ResetOptionsCommand extends AddSortCommand
{
    ResetOptionsCommand()
    {
        requestKind = 14;
        enabled = false;
    }
}
