/*
 * Checks that XMLExportFormatInfoLoader builds export format info from XML. load wraps each test's
 * body in a root element that already carries the format ID, page flag, label, MIME type and
 * extension, then parses it from UTF-8 bytes. The tests either read back the resulting defaults
 * and attributes or expect ExportXMLException.
 */
package com.dranetor.reports.exportinterface2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class XMLExportFormatInfoLoaderTest
{
   private static CrystalExportFormatInfoImpl load(String body) throws Exception
   {
      String xml = "<crystalExportFormatInfo exportFormatID='f' isPageBased='true'><defaultLabel>F</defaultLabel>"
                   + "<mimeType>text/x</mimeType><defaultExtension>x</defaultExtension>" + body + "</crystalExportFormatInfo>";
      return XMLExportFormatInfoLoader.getExportFormatInfo(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
   }

   @Test
   void appliesOnlyTheInitialChoicesAssociationsAfterAllProperties() throws Exception
   {
      CrystalExportFormatInfoImpl info = load(
         "<processingAttributes><attribute name='n' valueType='Integer' value='4'/></processingAttributes><exportProperties>"
         + "<relation relationType='mutuallyExclusive' initialChoice='1'>"
         + "<property propertyID='a' valueType='boolean'><defaultValue>true</defaultValue><association propertyID='c' value='5'/></property>"
         + "<property propertyID='b' valueType='boolean'><defaultValue>false</defaultValue><association propertyID='c' value='9'/></property>"
         + "</relation><property propertyID='c' valueType='integer'><defaultValue>1</defaultValue></property></exportProperties>");

      Properties defaults = info.getDefaultProperties();
      // c's own default is 1, but the association of b, the relation's property at index 1 named
      // by initialChoice, sets it to 9 after c is read; a's association to 5 is not applied.
      assertEquals("9", defaults.getProperty("c"));
      assertEquals("true", defaults.getProperty("a"));
      assertEquals(4, info.getAttribute("n"));
   }

   @Test
   void refusesAFileTheSchemaDoesNotAllow()
   {
      // Both bodies are rejected: the first puts an element exportProperties does not allow, the
      // second a property with no propertyID.
      assertThrows(XMLExportFormatInfoLoader.ExportXMLException.class,
         () -> load("<exportProperties><unknown/></exportProperties>"));
      assertThrows(XMLExportFormatInfoLoader.ExportXMLException.class,
         () -> load("<exportProperties><property valueType='text'/></exportProperties>"));
   }
}
