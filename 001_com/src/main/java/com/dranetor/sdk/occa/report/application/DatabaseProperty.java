/*
 * Applies a property bag to the database through DatabaseController.applyDatabaseProperties. When
 * no controller is bound, or it is another kind, the bag is dropped silently instead of raising an
 * error.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class DatabaseProperty extends ReportObjectRequestBase
{
    @Override
    void applyProperties(PropertyBag bag) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof DatabaseController))
        {
            return;
        }
        DatabaseController controller = (DatabaseController)this.controller;
        controller.applyDatabaseProperties(bag);
    }
}
