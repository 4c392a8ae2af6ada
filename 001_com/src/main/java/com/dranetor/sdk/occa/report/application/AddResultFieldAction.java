package com.dranetor.sdk.occa.report.application;

class AddResultFieldAction
    extends ResultFieldObjectHandler
{

    /**
     * Runs the result field object handler backwards (its apply removes); everything else comes
     * from ResultFieldObjectHandler.
     */
    AddResultFieldAction()
    {
        this.forward = false;
    }
}
