/*
 * Reads small library definitions through VisuXmlRoot.unmarshall and checks how Property elements
 * inside a PropertyTemplate bind to the generated XML classes. The template helper wraps the given
 * markup in a fixed Root, Library and PropertyTemplate skeleton and returns the first template.
 * The tests cover infinite range bounds and text content inside a Property element.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvevia.visualization.VisuXmlRoot;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDoubleRange;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLIntRange;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyTemplate;
import com.torvevia.visualization.util.xml.XmlReader;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * Graphic library definitions read as the chart engine reads its definition files (Helper.file2Root).
 */
class SettingsDefinitionReadTest {

    /**
     * The xsi namespace is declared on Root so that the xsi:type attributes in the markup resolve.
     */
    private static XMLPropertyTemplate template(String properties) throws Exception {
        VisuXmlRoot root = new VisuXmlRoot();
        root.unmarshall(new XmlReader(new StringReader(
                "<Root xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><MyVisualizationLibraries><Library>"
                + "<PropertyTemplate Id=\"scale\">" + properties + "</PropertyTemplate>"
                + "</Library></MyVisualizationLibraries></Root>")), null);
        return (XMLPropertyTemplate) root.m_MyVisualizationLibraries.m_Library.m_list_PropertyTemplate.get(0);
    }

    @Test
    void aDoubleRangeMayBeUnboundedBelow() throws Exception {
        // "-INF" and "INF" are the XML Schema lexical forms of negative and positive infinity for
        // doubles.
        XMLDoubleRange range = (XMLDoubleRange) template("<Property xsi:type=\"DoubleRange\" Id=\"scalemin\" "
                + "Visibility=\"Primary\" DefaultValue=\"0\" Min=\"-INF\" Max=\"INF\" Step=\"1\"/>").m_list_Property.get(0);

        // The bounds become Java's infinities and are compared exactly.
        assertEquals(Double.NEGATIVE_INFINITY, range.m_a_Min);
        assertEquals(Double.POSITIVE_INFINITY, range.m_a_Max);
    }

    @Test
    void textInsideAPropertyIsPassedOver() throws Exception {
        XMLPropertyTemplate template = template("<Property xsi:type=\"IntRange\" Id=\"width\" Visibility=\"Primary\" "
                + "DefaultValue=\"400\">width in pixels</Property><Property xsi:type=\"Bool\" Id=\"autoarrange\"/>");

        // The text "width in pixels" adds no extra entry, and the Bool after it is still read, so
        // the list holds two properties.
        assertEquals(2, template.m_list_Property.size());
        // DefaultValue on an IntRange is kept as the string "400" and is not converted.
        assertEquals("400", ((XMLIntRange) template.m_list_Property.get(0)).m_a_DefaultValue);
    }
}
