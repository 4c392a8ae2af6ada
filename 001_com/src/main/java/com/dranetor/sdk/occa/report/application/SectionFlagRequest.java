/*
 * Table join undo unit with status 3 and adding set to false.
 */
package com.dranetor.sdk.occa.report.application;

class SectionFlagRequest extends TableJoinUndoUnit {
    SectionFlagRequest() {
        this.status = 3;
        this.adding = false;
    }
}
