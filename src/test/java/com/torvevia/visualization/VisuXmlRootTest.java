/*
 * Checks that unmarshalling a library definition passes over a Property whose xsi:type is Slider,
 * which the test treats as unknown, while the Property after it in the same Region is still read.
 * The XML string is parsed by VisuXmlRoot.unmarshall through an XmlReader, and the generated
 * object tree is then walked from library to graphic to region to that region's property list.
 */
package com.torvevia.visualization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLBool;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion;
import com.torvevia.visualization.util.xml.XmlReader;

import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

class VisuXmlRootTest {

    @Test
    void aPropertyOfAnUnknownTypeLeavesItsSiblingsInPlace() throws Exception {
        // The Slider property wraps a nested Bool named "inner", so the test also covers the
        // children of the skipped element.
        String xml = "<Root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><MyVisualizationLibraries><Library>"
                + "<Graphic Id=\"xy\"><Region Id=\"root\" Type=\"Static\" Visibility=\"Mandatory\">"
                + "<Property xsi:type=\"Slider\" Id=\"zoom\"><Property xsi:type=\"Bool\" Id=\"inner\"/></Property>"
                + "<Property xsi:type=\"Bool\" Id=\"stacked\" Visibility=\"Primary\" DefaultValue=\"false\"/>"
                + "</Region></Graphic></Library></MyVisualizationLibraries></Root>";
        VisuXmlRoot root = new VisuXmlRoot();
        root.unmarshall(new XmlReader(new StringReader(xml)), null);

        XMLGraphic graphic = (XMLGraphic) root.m_MyVisualizationLibraries.m_Library.m_list_Graphic.get(0);
        List properties = ((XMLRegion) graphic.m_list_Region.get(0)).m_list_Property;
        // Exactly one property is left, so neither the Slider nor the Bool nested inside it
        // reaches the list.
        assertEquals(1, properties.size());
        assertTrue(properties.get(0) instanceof XMLBool);
        assertEquals("stacked", ((XMLBool) properties.get(0)).m_a_Id);
    }
}
