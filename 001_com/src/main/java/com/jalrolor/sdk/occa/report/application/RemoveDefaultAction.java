/*
 * Sets type 6 and isAdd false, turning the parameter field command into a removal.
 */
package com.jalrolor.sdk.occa.report.application;

class RemoveDefaultAction
        extends ParameterFieldCommand
{
    RemoveDefaultAction()
    {
        super();
        this.type = 6;
        this.isAdd = false;
    }
}
