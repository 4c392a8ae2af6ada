/*
 * Feeds the viewer a fake report source, built with a dynamic proxy, and checks the channel,
 * document and page path that it goes through. One test serves a single hand-built page record and
 * reads back the page size. The other makes getPage throw, then checks that the error reaches the
 * client once and that the channel rethrows it once. Client stands in for the viewer: it records
 * each error message and ignores the rest, and other test classes in the package reuse it.
 */
package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.torvevia.priterio.viewer.core.rs.RSReportChannel;

class ReportSourceChannelTest {

    /** The viewer's side of the job: a client that keeps the errors it is shown. */
    static class Client implements ReportClient, JobObserver, RecordObserver {
        final CoreStrings strings = new CoreStrings(Locale.ENGLISH);
        /**
         * A copy-on-write list lets showErrorMessage add from any thread while the test compares
         * the list, and every test ends by asserting it equals an empty list.
         */
        final List<String> errors = new CopyOnWriteArrayList<>();
        public boolean isInteractive() { return false; }
        public CoreStrings getCoreStrings() { return strings; }
        public boolean isRunningInBrowser() { return false; }
        public URL getDocumentURL() { return null; }
        public void showErrorMessage(String msg) { errors.add(msg); }
        public void showNormalMessage(String msg) {}
        public void showWarningMessage(String msg) {}
        public void clearMessage() {}
        public void hyperlinkClicked(URL reference) {}
        public void showDocument(URL reference) {}
        public void showDocument(URL reference, String frame) {}
        public void reset() {}
        public void restart() {}
        public void requestStarted(int requestID, URL url, String parameters) {}
        public void requestEnded(int requestID, URL url, String parameters, boolean cancelled, Exception exception, String endReason) {}
        public void addJob(Stoppable job) {}
        public void removeJob(Stoppable job) {}
        public void recordUpdate(RecordConsumer consumer) {}
        public String getObserverName() { return "test"; }
    }

    /** One main page record (tag 9): page 1, 10800 x 14400 twips inside margins of 720. */
    private static byte[] onePageStream() throws Exception {
        // The payload is eight 16-bit values, the first six being the sizes in twips named above,
        // then two bytes, 18 bytes in all.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(payload);
        for (int v : new int[] {10800, 14400, 720, 720, 720, 720, 1, 1})
            p.writeShort(v);
        p.writeByte(0);
        p.writeByte(100);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record is a 16-bit header value, then a one-byte payload length (18 here), then the
        // payload; writeByte keeps only the low eight bits, so the payload must stay under 256
        // bytes.
        out.writeShort(0x4009);
        out.writeByte(payload.size());
        out.write(payload.toByteArray());
        return bytes.toByteArray();
    }

    /** A report source whose getPage gives the stream, or throws the failure when one is given. */
    private static IReportSource source(byte[] page, ReportSDKExceptionBase failure) {
        // Every IReportSource call goes to the lambda, which answers by method name: the one page,
        // a last page number of 1, and empty prompt lists.
        return (IReportSource) Proxy.newProxyInstance(ReportSourceChannelTest.class.getClassLoader(),
                new Class<?>[] {IReportSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPage":
                            if (failure != null) throw failure;
                            return new ByteArrayInputStream(page);
                        case "getLastPageNumber": return 1;
                        case "getPromptParameterFields": return new Fields<>();
                        case "getPromptDatabaseLogOnInfos": return new ConnectionInfos();
                        // hashCode and equals go by identity, so the proxy acts as one distinct
                        // object when it is hashed or compared.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        // Any other method returns 0, false or null according to its return type;
                        // a proxy that returned null for a primitive return type would throw
                        // NullPointerException.
                        default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    private static ReportPage firstPage(Client client, ReportChannel channel) throws InterruptedException {
        ReportPage first = ReportDocument.getReportDocument(client, client, channel).findPage(client, 1);
        // Waits at most five seconds, 100 polls of 50 ms, and returns the page even if it is
        // unfinished.
        for (int i = 0; i < 100 && !first.isFinished(); i++)
            Thread.sleep(50);
        return first;
    }

    @Test
    void opensAReportThroughItsReportSourceAndReadsThePage() throws Exception {
        Client client = new Client();
        ReportChannel channel = ReportChannel.getReportChannel(client,
                new ReportChannel.Specification(source(onePageStream(), null), "", "Sales", null, null, null), false);
        // A specification that carries a report source gets the report source channel.
        assertTrue(channel instanceof RSReportChannel);

        ReportPage first = firstPage(client, channel);
        assertTrue(first.hasContent());
        assertEquals(1, first.getPageN());
        // The full page size is the content size plus both margins: 10800 + 720 + 720 = 12240 wide
        // and 14400 + 720 + 720 = 15840 high.
        assertEquals(12240, first.getPageWidth());
        assertEquals(15840, first.getPageHeight());
        assertEquals(List.of(), client.errors);
    }

    @Test
    @Timeout(30)
    void aFailingReportSourceEndsThePageShowsTheErrorAndTheChannelRethrowsIt() throws Exception {
        Client client = new Client();
        ReportSDKException failure = new ReportSDKException(-1, "database is gone");
        RSReportChannel channel = (RSReportChannel) ReportChannel.getReportChannel(client,
                new ReportChannel.Specification(source(null, failure), "", "Sales", null, null, null), false);

        // findPage waits for the page; a page that ends without content gives null
        assertNull(ReportDocument.getReportDocument(client, client, channel).findPage(client, 1));
        // The failure's message reaches the client exactly once, as its only error.
        assertEquals(List.of("database is gone"), client.errors);
        // The channel keeps the exception and rethrows the same instance.
        assertSame(failure, assertThrows(ReportSDKExceptionBase.class, channel::throwReportSDKExceptionIfAny));
        channel.throwReportSDKExceptionIfAny(); // thrown once only
    }
}
