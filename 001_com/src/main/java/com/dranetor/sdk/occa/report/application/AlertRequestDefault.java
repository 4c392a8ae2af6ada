/*
 * Alert request handler that marks itself as not adding and keeps status 17.
 */
package com.dranetor.sdk.occa.report.application;

class AlertRequestDefault extends AlertRequestHandler {
    AlertRequestDefault() {
        this.status = 17;
        this.adding = false;
    }
}
