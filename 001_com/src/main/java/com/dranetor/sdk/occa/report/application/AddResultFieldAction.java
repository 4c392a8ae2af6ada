package com.dranetor.sdk.occa.report.application;

class AddResultFieldAction
    extends ResultFieldObjectHandler
{

    /**
     * Only autoRefresh is turned off; everything else comes from ResultFieldObjectHandler.
     */
    AddResultFieldAction()
    {
        this.autoRefresh = false;
    }
}
