/*
 * Saves a named PromptGroup with XMLObjectSerializer and loads it back.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrolor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class PromptGroupTest
{
    @Test
    void savedGroupLoadsBackWithItsCUID() throws Exception
    {
        PromptGroup group = new PromptGroup();
        group.setName("Geography");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLObjectSerializer().save(group, out);

        PromptGroup loaded = (PromptGroup) new XMLObjectSerializer().load(new ByteArrayInputStream(out.toByteArray()));

        assertEquals("Geography", loaded.getName());
        // The test never sets the CUID. The loaded group must carry the same one as the original,
        // not a freshly made one.
        assertEquals(group.getCUID(), loaded.getCUID());
    }
}
