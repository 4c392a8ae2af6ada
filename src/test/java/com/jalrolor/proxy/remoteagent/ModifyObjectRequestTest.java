/*
 * Saves a modify-object request through the XML serializer and loads it back, checking that the
 * object name survives.
 */
package com.jalrolor.proxy.remoteagent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ListResourceBundle;

import org.junit.jupiter.api.Test;

class ModifyObjectRequestTest {
   @Test
   void objectNameSurvivesASaveAndLoad() throws Exception {
      final String name = ModifyObjectRequest.class.getName();
      // Registers a bundle mapping the request's class name to itself before saving or loading, so
      // the serializer has an entry for this type.
      XMLObjectSerializer.addResourceBundle(new ListResourceBundle() {
         protected Object[][] getContents() {
            return new Object[][] { { name, name } };
         }
      });
      ModifyObjectRequest request = new ModifyObjectRequest();
      request.setObjectName("Chart1");

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      XMLObjectSerializer serializer = new XMLObjectSerializer();
      serializer.save(request, out);
      ModifyObjectRequest read = (ModifyObjectRequest) serializer.load(new ByteArrayInputStream(out.toByteArray()));
      assertEquals("Chart1", read.getObjectName());
   }
}
