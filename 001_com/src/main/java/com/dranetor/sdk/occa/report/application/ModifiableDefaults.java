package com.dranetor.sdk.occa.report.application;

/**
 * Accessor whose only change is that forward starts as false.
 */
class ModifiableDefaults extends ResultFieldObjectHandler
{
    ModifiableDefaults()
    {
        this.forward = false;
    }
}
