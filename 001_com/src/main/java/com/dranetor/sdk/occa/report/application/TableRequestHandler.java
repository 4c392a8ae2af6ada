/*
 * Adds and removes a table in the database controller as a reversible server request. The
 * constructor sets status 2 and the add and remove table request IDs. loadObject, insertObject and
 * removeAt work on the table list of a DatabaseController, and commitChange and applyRemove wrap
 * them between queue calls and a server round trip. That round trip, sendTableRequest, saves the
 * controller state with executeAll, sends the do or undo request and then restores the state with
 * undoSteps.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableRequestHandler extends ObjectUpdateRequest {
    TableRequestHandler() {
        this.status = 2;
        this.addRequestId = RequestID.addTableRequest;
        this.removeRequestId = RequestID.removeTableRequest;
    }

    @Override
    Object loadObject(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DatabaseController) this.controller).getTableAt(n);
    }

    @Override
    int insertObject(final int n, final Object o) throws ReportSDKException {
        if (!(o instanceof ITable)) {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DatabaseController) this.controller).insertTable(n, (ITable) o);
    }

    @Override
    void removeAt(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DatabaseController) this.controller).removeTableAt(n);
    }

    /**
     * Queues a delete, sends the request, swaps in the server's table when needed, inserts it
     * locally and queues an add at the position insertObject reports. The do request is sent when
     * adding is true, and the undo request otherwise.
     */
    @Override
    void commitChange() throws ReportSDKException {
        this.queueDelete(this.status, this.position, this.requestObject);
        final IClone resultObj = (IClone) this.sendTableRequest(!this.adding).getResultObj();
        // When the returned object does not have the content of the local table, a clone of the
        // server's version replaces requestObject.
        if (!resultObj.hasContent(this.requestObject)) {
            // Take the server's table but keep the local password if the result has none.
            final String password = ((ITable) this.requestObject).getConnectionInfo() == null ? null
                    : ((ITable) this.requestObject).getConnectionInfo().getPassword();
            this.requestObject = (IClone) resultObj.clone(true);
            if (((ITable) this.requestObject).getConnectionInfo() != null) {
                final String password2 = ((ITable) this.requestObject).getConnectionInfo().getPassword();
                // A null or empty password in the returned connection info is filled from the
                // local one, which may itself be null.
                if (password2 == null || password2.length() == 0) {
                    ((ITable) this.requestObject).getConnectionInfo().setPassword(password);
                }
            }
        }
        // The position becomes the index returned by insertObject, and queueAdd records that
        // index.
        this.position = this.insertObject(this.position, this.requestObject);
        this.queueAdd(this.status, this.position, this.requestObject);
    }

    @Override
    void applyRemove() throws ReportSDKException {
        final Object object = this.loadObject(this.position);
        this.queueClear(this.status, this.position, object);
        this.sendTableRequest(this.adding);
        this.removeAt(this.position);
        this.queueSet(this.status, this.position, object);
    }

    /**
     * Sends the do or undo request and always restores the saved controller state afterwards.
     */
    ResultInfo sendTableRequest(final boolean undo) throws ReportSDKException {
        // Holds the state returned by executeAll, which is handed back to undoSteps on both paths;
        // it stays 0 if executeAll itself fails.
        int state = 0;
        boolean sent = false;
        if (!(this.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        final DatabaseController databaseController = (DatabaseController) this.controller;
        try {
            state = databaseController.executeAll();
            RequestBase requestBase = null;
            if (!undo) {
                requestBase = this.getDoRequest();
            } else {
                requestBase = this.getUndoRequest();
            }
            final ResultInfo result = databaseController.sendRequest(requestBase);
            // Set only after sendRequest returns, so true in the catch block means the server
            // already applied the request and the failure came from undoSteps.
            sent = true;
            databaseController.undoSteps(state);
            return result;
        } catch (final ReportSDKException ex) {
            // The opposite request is sent to reverse the applied one. Errors during this recovery
            // are ignored, and the original exception is rethrown.
            try {
                // Undo a request that already went through before restoring the state.
                if (sent) {
                    RequestBase requestBase2 = null;
                    if (!undo) {
                        requestBase2 = this.getUndoRequest();
                    } else {
                        requestBase2 = this.getDoRequest();
                    }
                    databaseController.sendRequest(requestBase2);
                }
                databaseController.undoSteps(state);
            } catch (final ReportSDKException ex2) {}
            throw ex;
        }
    }
}
