package com.dranetor.sdk.occa.report.application;

/**
 * FieldState holds state information for a field.
 */
class FieldState
{
    /**
     * The field state.
     */
    int state;

    /**
     * Whether the field is enabled.
     */
    boolean enabled;
}
