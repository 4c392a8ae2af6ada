package com.dranetor.sdk.occa.report.application;

/**
 * Accessor whose only change is that modifiable starts as false.
 */
class ModifiableDefaults extends ResultFieldObjectAccessor
{
    ModifiableDefaults()
    {
        this.modifiable = false;
    }
}
