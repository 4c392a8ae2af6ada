/*
 * Tests how the XML graphic formatter writes a picture element. `writePicture` builds an exporter
 * whose private `xsltPresent` flag is set by reflection, wraps it in a formatter, and has
 * `XmlGraphicObjectFormatter` write one stubbed graphic through a helper onto a separate stream.
 * That stream is compared whole, to check the Base64 image body and the escaping of the picture
 * name.
 */
package com.dranetor.reports.exporters.xml.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.xml.XmlExporter;
import com.dranetor.reports.recordcontentmodel.IRCMGraphicObject;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XmlGraphicObjectFormatterTest
{
    /** An interface instance answering from the map; other methods give 0, false or null. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object... answers)
    {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < answers.length; i += 2)
            map.put((String) answers[i], answers[i + 1]);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            if (map.containsKey(m.getName()))
                return map.get(m.getName());
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            return null;
        });
    }

    private static String writePicture(String name, byte[] data) throws Exception
    {
        // An exporter with a stylesheet selected embeds the image data.
        XmlExporter exporter = new XmlExporter();
        // `getDeclaredField` throws `NoSuchFieldException` if the private field is renamed.
        Field xsltPresent = XmlExporter.class.getDeclaredField("xsltPresent");
        xsltPresent.setAccessible(true);
        xsltPresent.setBoolean(exporter, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The formatter gets its own stream, which is never read; the picture reaches `out` only
        // through `helper`.
        XmlExportFormatter formatter = new XmlExportFormatter(exporter, new ByteArrayOutputStream(), stub(ILoggerService.class));
        XmlExportHelper helper = new XmlExportHelper(out);
        // The image chain is content, then image, then the DIB bytes given by the test.
        IRCMImageContent content = stub(IRCMImageContent.class, "getImage", stub(ICrystalImage.class, "getDibData", data));
        new XmlGraphicObjectFormatter(formatter, helper)
            .writeGraphic(stub(IRCMGraphicObject.class, "getObjectName", name, "getImageContent", content));
        helper.close(true);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void embeddedImageDataIsBase64() throws Exception
    {
        String xml = writePicture("pic", new byte[] {(byte) 0xfb, (byte) 0xff, (byte) 0xbf, 'a'});
        // Four bytes are one full group of three, giving 4 characters, plus one leftover byte,
        // giving 2 characters and "==" padding, for 8 in all. A CRLF follows the start tag and
        // none precedes the end tag.
        assertEquals("<Picture Name=\"pic\" GraphicType=\"BolbField\">\r\n+/+/YQ==</Picture>\r\n", xml);
    }

    @Test
    void aQuoteInThePictureNameIsEscaped() throws Exception
    {
        // With empty data nothing is written between the CRLF and the end tag, and the quote still
        // becomes &quot;.
        String xml = writePicture("a\"b", new byte[0]);
        assertEquals("<Picture Name=\"a&quot;b\" GraphicType=\"BolbField\">\r\n</Picture>\r\n", xml);
    }
}
