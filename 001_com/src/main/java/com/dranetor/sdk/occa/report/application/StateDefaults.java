/*
 * A FieldState whose only change is that enabled starts as false.
 */
package com.dranetor.sdk.occa.report.application;

class StateDefaults
extends FieldState {
    StateDefaults() {
        this.enabled = false;
    }
}
