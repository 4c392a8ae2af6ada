/*
 * Sets status 2 and forward to false on the inherited group-add request.
 */
package com.dranetor.sdk.occa.report.application;

class ReverseActionRequest extends AddGroupRequest {
    ReverseActionRequest() {
        this.status = 2;
        this.forward = false;
    }
}
