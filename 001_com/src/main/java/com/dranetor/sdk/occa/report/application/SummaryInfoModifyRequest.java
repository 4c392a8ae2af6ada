/*
 * Changes a report document's summary info. Executing takes the old bag on undo and the new bag
 * otherwise, then sets the document's summary info to the object stored under
 * ModifyGeneric_NewObject.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class SummaryInfoModifyRequest extends ReportObjectRequestBase {
    ReportClientDocument document = null;

    SummaryInfoModifyRequest() {
    }

    void setDocument(ReportClientDocument document) {
        this.document = document;
    }

    @Override
    void executeAction(boolean undo) throws ReportSDKException {
        applyProperties(undo ? this.oldProperties : this.newProperties);
    }

    @Override
    void applyProperties(PropertyBag bag) throws ReportSDKException {
        // Without a document set through setDocument, the action does nothing.
        if (this.document != null) {
            ISummaryInfo newSummaryInfo = (ISummaryInfo) bag.get("ModifyGeneric_NewObject");
            this.document.setSummaryInfo(newSummaryInfo);
        }
    }
}
