package com.dranetor.sdk.occa.report.application;

/**
 * Kind 2 with sending disabled.
 */
class SendOnlyTableRequest extends TableRequestHandler {
    SendOnlyTableRequest() {
        this.kind = 2;
        this.sendEnabled = false;
    }
}
