/*
 * Section change whose apply step queues the new bag, runs the request with rollback, and then
 * validates and queues the bag the server returned. When no bag comes back, it uses the previous
 * bag instead.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyMinHeightCommand extends ModifySectionCommand2 {
    @Override
    void applyChange( boolean undo ) throws ReportSDKException {
        ResultInfo resultInfo;
        PropertyBag oldValue;
        PropertyBag newValue;
        PropertyBag resultBag;
        // With undo true the roles swap: the changed bag becomes the old value, and the original
        // bag is the one sent.
        oldValue = undo ? this.changedBag : this.originalBag;
        newValue = undo ? this.originalBag : this.changedBag;
        this.queueInsert( this.status, -1, newValue);
        resultBag = null;
        resultInfo = this.executeWithRollback( undo );
        if ( resultInfo != null ) resultBag = (PropertyBag)( resultInfo.getResultObj() );
        if ( resultBag == null ) {
            this.validate( oldValue );
            this.queueChange( this.status, -1, oldValue);
        } else {
            this.validate( resultBag );
            this.queueChange( this.status, -1, resultBag );
        }
    }
}
