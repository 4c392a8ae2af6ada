package com.dranetor.sdk.occa.report.application;

/**
 * Group request handler with request kind 2 and closed starting as false.
 */
class ClosedStateProperty extends GroupRequestHandler
{
    ClosedStateProperty()
    {
        this.requestKind = 2;
        this.closed = false;
    }
}
