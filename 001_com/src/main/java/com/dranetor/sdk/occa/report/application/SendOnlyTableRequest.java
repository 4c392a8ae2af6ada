/*
 * Table request handler with status 2 and adding set to false.
 */
package com.dranetor.sdk.occa.report.application;

class SendOnlyTableRequest extends TableRequestHandler {
    SendOnlyTableRequest() {
        this.status = 2;
        this.adding = false;
    }
}
