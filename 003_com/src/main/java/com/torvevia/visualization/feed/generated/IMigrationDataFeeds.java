package com.torvevia.visualization.feed.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. MigrationDataFeeds implements them.
 */
public interface IMigrationDataFeeds
{
    void manageNode(XMLDataFeed xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataFeed xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataContainerRef xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataContainerRef xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLFeed xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLFeed xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);
}
