/*
 * An undoable swap between two property bags. perform sends a changing notification with the bag
 * being removed, sends the request, applies the bag the request returns or else the bag to insert,
 * and then sends a changed notification with the bag that was applied.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class PropertyBagSwitcher extends SwapAction
{
    // Removes one property set and inserts the other, preferring the bag returned by the request.
    @Override
    void perform(final boolean reverse) throws ReportSDKException {
        // A forward call inserts originalProperties and removes currentProperties; a reverse call
        // does the opposite.
        final PropertyBag insertedBag = reverse ? this.currentProperties : this.originalProperties;
        final PropertyBag removedBag = reverse ? this.originalProperties : this.currentProperties;
        this.router.notifyChanging(this.actionKind, -1, removedBag);
        PropertyBag salt = null;
        final ResultInfo resultInfo = this.sendRequest(reverse);
        if (resultInfo != null) {
            salt = (PropertyBag)resultInfo.getResultObj();
        }
        // A null ResultInfo, or a null result object, falls back to insertedBag.
        if (salt != null) {
            this.updateProperties(salt);
            this.router.notifyChanged(this.actionKind, -1, salt);
        }
        else {
            this.updateProperties(insertedBag);
            this.router.notifyChanged(this.actionKind, -1, insertedBag);
        }
    }
}
