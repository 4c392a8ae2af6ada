/*
 * Holds copies of an object's value before and after a modification and turns them into
 * ModifyObjectRequest messages tagged with requestId. getDoRequest carries the new value and
 * getUndoRequest the old one, both built by buildRequest. saveValues has to run before either
 * request is built, otherwise both go out without a payload. afterExecute and cleanup do nothing
 * here.
 */
package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            ModifiableObject, ReportController

abstract class ModifyRequestBase extends ModifiableObject
{

    /**
     * Both stay null until saveValues succeeds; they hold the results of clone(true), not the
     * objects passed in.
     */
    private com.dranetor.sdk.occa.report.lib.IClone newValue;

    private com.dranetor.sdk.occa.report.lib.IClone oldValue;

    com.dranetor.proxy.remoteagent.RequestID requestId;

    @Override
    public com.dranetor.proxy.remoteagent.RequestBase getUndoRequest()
    {
        return buildRequest(false);
    }

    /**
     * Redo resends the new value and undo the old one. A value that is not XML-serializable leaves
     * the request without a payload.
     */
    com.dranetor.proxy.remoteagent.RequestBase buildRequest(boolean redo)
    {
        com.dranetor.proxy.remoteagent.ModifyObjectRequest r = new com.dranetor.proxy.remoteagent.ModifyObjectRequest();
        r.setID(requestId);
        com.dranetor.sdk.occa.report.lib.IClone val = redo ? newValue : oldValue;
        if (val instanceof com.dranetor.xml.serialization.IXMLSerializable)
            r.setReqObject((com.dranetor.xml.serialization.IXMLSerializable)val);
        return r;
    }

    @Override
    public com.dranetor.proxy.remoteagent.RequestBase getDoRequest()
    {
        return buildRequest(true);
    }

    @Override
    public void afterExecute()
    {
    }

    @Override
    public void setController(ReportController controller)
    {
        this.controller = controller;
    }

    ModifyRequestBase()
    {
        newValue = null;
        oldValue = null;
        // Starts as RequestID.lastID unless reassigned; the field is package-visible.
        requestId = com.dranetor.proxy.remoteagent.RequestID.lastID;
    }

    /**
     * Both arguments must be non-null IClone instances, otherwise IllegalArgumentException is
     * thrown before either field changes. The old value is cloned first, so a failure in the
     * second clone can leave oldValue updated and newValue unchanged.
     */
    void saveValues(Object old, Object n)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (n == null || !(n instanceof com.dranetor.sdk.occa.report.lib.IClone) || old == null || !(old instanceof com.dranetor.sdk.occa.report.lib.IClone))
            throw new IllegalArgumentException();
        if (old != null)
            oldValue = (com.dranetor.sdk.occa.report.lib.IClone)((com.dranetor.sdk.occa.report.lib.IClone)old).clone(true);
        if (n != null)
            newValue = (com.dranetor.sdk.occa.report.lib.IClone)((com.dranetor.sdk.occa.report.lib.IClone)n).clone(true);
    }

    @Override
    public void cleanup()
    {
    }
}
