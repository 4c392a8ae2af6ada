package com.torvevia.visualization.graphic.xml.migration.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. Migrationmigration implements them.
 */
public interface IMigrationmigration
{
    void manageNode(XMLMigrationRegion xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMigrationRegion xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMigrations xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMigrations xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMigration xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMigration xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMigRegion xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMigRegion xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMigProperty xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMigProperty xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);
}
