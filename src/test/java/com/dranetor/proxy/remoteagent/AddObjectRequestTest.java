/*
 * Checks that an AddObjectRequest still saves when its object getter was called before any object
 * was set, and that the saved XML holds its position.
 */
package com.dranetor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AddObjectRequestTest {
   @Test
   void savesARequestWhoseObjectWasReadBeforeItWasSet() throws Exception {
      AddObjectRequest request = new AddObjectRequest();
      request.setPosition(3);
      // The getter returns an object even though none was set, and the save below has to work from
      // that state.
      assertNotNull(request.getReqObject());

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      XMLWriter writer = new XMLWriter(out, new SaveOption());
      request.saveContents(writer, new XMLSerializationContext());
      writer.flush();
      assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("3</Position>"));
   }
}
