package com.dranetor.sdk.occa.report.application;

class CountDefaults
    extends GroupRequestHandler
{

    /**
     * Sets status 2 and remove mode ("do" removes the group); request handling is inherited from
     * GroupRequestHandler.
     */
    CountDefaults()
    {
        this.status = 2;
        this.adding = false;
    }
}
