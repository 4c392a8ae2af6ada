/*
 * Loads a playback log from hand-written XML, saves it with a plain serializer and loads the
 * output again, checking that request and result attributes survive. Each load uses a serializer
 * with a PlaybackSAXParserHandler, and every step relies on the bundle mappings being registered
 * first.
 */
package com.jalrolor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;

class PlaybackRequestsTest {
   /** Maps each playback class to its own name, and the names the playback handler adds to them. */
   private static void addMappings() {
      final String requests = PlaybackRequests.class.getName();
      final String request = PlaybackRequest.class.getName();
      final String result = PlaybackResult.class.getName();
      XMLObjectSerializer.addResourceBundle(new ListResourceBundle() {
         protected Object[][] getContents() {
            // The short tags Requests, Request and Result map to the classes so the hand-written
            // XML can load; each class also maps to its own name.
            return new Object[][] { { requests, requests }, { request, request }, { result, result },
               { "Requests", requests }, { "Request", request }, { "Result", result } };
         }
      });
   }

   private static PlaybackRequests load(byte[] xml) throws Exception {
      XMLObjectSerializer serializer = new XMLObjectSerializer();
      // Loads go through the playback handler; the save below uses a serializer without one.
      serializer.setHandler(new PlaybackSAXParserHandler());
      return (PlaybackRequests) serializer.load(new ByteArrayInputStream(xml));
   }

   @Test
   void aSavedLogKeepsTheRequestAndResultAttributesWhenReadBack() throws Exception {
      addMappings();
      // Priority 10 must read back as RequestPriority.MAX, and the result's code 7 must survive
      // alongside the request.
      PlaybackRequests log = load(("<Requests><Request InstanceID=\"4\" AgentID=\"doc1\" RequestID=\"3\" Options=\"2\""
         + " Priority=\"10\"></Request><Result InstanceID=\"4\" ResultCode=\"7\"></Result></Requests>")
         .getBytes(StandardCharsets.UTF_8));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new XMLObjectSerializer().save(log, out);
      // Reading the serializer's own output means the assertions cover the saved form, not just
      // the hand-written input.
      PlaybackRequests read = load(out.toByteArray());

      PlaybackRequest request = read.getRequest(0);
      assertEquals(4, request.getInstanceID());
      assertEquals("doc1", request.getAgentID());
      assertEquals(3, request.getRequestID());
      assertEquals(2, request.getOptions());
      assertSame(RequestPriority.MAX, request.getPriority());
      assertEquals(7, read.getResult(0).getResultCode());
   }
}
