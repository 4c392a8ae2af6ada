/*
 * A ControllerAction that starts out disabled and adds nothing to it.
 */
package com.jalrolor.sdk.occa.report.application;

class DefaultController extends ControllerAction
{
    DefaultController() {
        this.enabled = false;
    }
}
