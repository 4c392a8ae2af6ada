package com.dranetor.sdk.occa.report.application;

/**
 * A state that starts disabled.
 */
class StateDefaults
extends BaseState {
    StateDefaults() {
        this.enabled = false;
    }
}
