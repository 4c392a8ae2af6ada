package com.dranetor.sdk.occa.report.application;

/**
 * Kind 3 with sending disabled.
 */
class SectionFlagRequest extends FlaggedRequestBase {
    SectionFlagRequest() {
        this.kind = 3;
        this.sendEnabled = false;
    }
}
