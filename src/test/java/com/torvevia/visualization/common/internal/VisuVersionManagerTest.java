/*
 * Exercises id migration in VisuVersionManager. A migrations document is parsed into XMLMigrations
 * through VisuXmlRoot and registered with addMigrations. Region and property ids written by a
 * given version are then looked up by version, parent uid and region id. Ids with no matching
 * entry come back unchanged, and registering the same document twice is expected to throw.
 */
package com.torvevia.visualization.common.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torvevia.visualization.VisuXmlRoot;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigrations;
import com.torvevia.visualization.util.xml.XmlReader;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class VisuVersionManagerTest {

    private static final String MIGRATIONS =
            "<Root Version=\"1.0.0.0\"><Migrations version=\"1.0\">"
            + "<Migration version=\"1.0.1.0\">"
            + "<MigrationRegion parentUid=\"p/bar\" Id=\"root/legend\">"
            + "<MigRegion OldId=\"root/oldLegend\" CurrentId=\"root/legend\"/>"
            + "<MigProperty OldId=\"pos\" CurrentId=\"position\"/>"
            + "</MigrationRegion>"
            + "<MigrationRegion parentUid=\"*\" Id=\"root\">"
            + "<MigProperty OldId=\"w\" CurrentId=\"width\"/>"
            + "</MigrationRegion>"
            + "</Migration></Migrations></Root>";

    /**
     * Parses the given XML and keeps only the migrations part of the resulting root.
     */
    private static XMLMigrations read(String xml) throws Exception {
        VisuXmlRoot root = new VisuXmlRoot();
        root.unmarshall(new XmlReader(new StringReader(xml)), null);
        return root.m_Migrations;
    }

    @Test
    void idsWrittenWithAnOldVersionAreMigrated() throws Exception {
        VisuVersionManager vvm = new VisuVersionManager("0.0");
        vvm.addMigrations(read(MIGRATIONS));

        // Region lookup matches the stored OldId and returns its CurrentId.
        assertEquals("root/legend", vvm.getCurrentRegionId("1.0.1.0", "p/bar", "root/oldLegend"));
        // The property lookup is keyed by the region's Id attribute "root/legend", not by the
        // region's old id.
        assertEquals("position", vvm.getCurrentPropertyId("1.0.1.0", "p/bar", "root/legend", "pos"));
        // "*" as parent uid stands for every graphic
        assertEquals("width", vvm.getCurrentPropertyId("1.0.1.0", "q/pie", "root", "w"));
    }

    @Test
    void idsWithoutMigrationStayAsWritten() throws Exception {
        VisuVersionManager vvm = new VisuVersionManager("0.0");
        vvm.addMigrations(read(MIGRATIONS));

        assertEquals("root/oldLegend", vvm.getCurrentRegionId("1.0.2.0", "p/bar", "root/oldLegend"));
        // Region "root/title" has no entry under "p/bar", so the property id stays as written.
        assertEquals("pos", vvm.getCurrentPropertyId("1.0.1.0", "p/bar", "root/title", "pos"));
        // A null version also leaves the id unchanged rather than failing.
        assertEquals("pos", vvm.getCurrentPropertyId(null, "p/bar", "root/legend", "pos"));
    }

    @Test
    void aRegionDeclaredTwiceForOneVersionIsRejected() throws Exception {
        VisuVersionManager vvm = new VisuVersionManager("0.0");
        vvm.addMigrations(read(MIGRATIONS));

        assertThrows(VisualizationRuntimeException.class, () -> vvm.addMigrations(read(MIGRATIONS)));
    }
}
