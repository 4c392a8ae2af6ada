/*
 * Checks how SubreportRemoteAgent tags requests with a subreport name. A wrapped action replaces
 * the do and undo requests with GenericRequests that keep the original request IDs. Each carries a
 * PropertyBag holding the subreport name under sdr_name and the original request under sdr_object.
 * Execute, cancel and complete pass straight through to the inner action. A request built with no
 * payload holds only the name.
 */
package com.dranetor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SubreportRemoteAgentTest
{
    private static RequestBase request(RequestID id)
    {
        GenericRequest request = new GenericRequest();
        request.setID(id);
        return request;
    }

    @Test
    void subreportActionSendsItsRequestsTaggedWithTheSubreportAndForwardsLocalWork() throws Exception
    {
        List<String> log = new ArrayList<String>();
        RequestBase doRequest = request(RequestID.addTableRequest);
        RequestBase undoRequest = request(RequestID.removeTableRequest);
        // Inner action whose request and response are distinct add-table and remove-table
        // requests, so each one can be traced through the wrapper by identity.
        IRequestAction action = new IRequestAction() {
            public RequestBase getRequest() { return doRequest; }
            public RequestBase getResponse() { return undoRequest; }
            public void execute() { log.add("execute"); }
            public void cancel() { log.add("cancel"); }
            public void complete() { log.add("complete"); }
        };

        IRequestAction wrapped = SubreportRemoteAgent.wrapAction("Sub1", action);
        GenericRequest sent = (GenericRequest) wrapped.getRequest();
        GenericRequest reverse = (GenericRequest) wrapped.getResponse();

        assertEquals(RequestID.addTableRequest.value(), sent.getID().value());
        assertEquals(RequestID.removeTableRequest.value(), reverse.getID().value());
        PropertyBag bag = (PropertyBag) sent.getObject();
        assertEquals("Sub1", bag.getStringValue("sdr_name"));
        // The bag holds the original request object itself, not a copy.
        assertSame(doRequest, bag.get("sdr_object"));
        assertSame(undoRequest, ((PropertyBag) reverse.getObject()).get("sdr_object"));

        wrapped.execute();
        wrapped.cancel();
        wrapped.complete();
        assertEquals(List.of("execute", "cancel", "complete"), log);
    }

    @Test
    void requestWithoutPayloadCarriesOnlyTheSubreportName()
    {
        GenericRequest request = (GenericRequest) SubreportRemoteAgent.buildRequest("Sub2", RequestID.checkDatabase.value(), null);
        PropertyBag bag = (PropertyBag) request.getObject();
        assertEquals("Sub2", bag.getStringValue("sdr_name"));
        // A null payload leaves the sdr_object key out entirely rather than storing null under it.
        assertFalse(bag.containsKey("sdr_object"));
        assertEquals(RequestID.checkDatabase.value(), request.getID().value());
    }
}
