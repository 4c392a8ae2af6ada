package com.dranetor.sdk.occa.report.application;

/**
 * Group request handler with status 2 and adding starting as false (remove mode).
 */
class ClosedStateProperty extends GroupRequestHandler
{
    ClosedStateProperty()
    {
        this.status = 2;
        this.adding = false;
    }
}
