/*
 * Builds a GroupAreaPairOperation with type 2 and performFirst set to false.
 */
package com.jalrolor.sdk.occa.report.application;

/*package*/class ReversedGroupAction extends GroupAreaPairOperation
{
    /*package*/ReversedGroupAction()
    {
        type = 2;
        performFirst = false;
    }
}
