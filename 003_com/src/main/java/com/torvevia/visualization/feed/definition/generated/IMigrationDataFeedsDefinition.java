package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. MigrationDataFeedsDefinition implements them.
 */
public interface IMigrationDataFeedsDefinition
{
    void manageNode(XMLFeedDef xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLFeedDef xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataFeedDefinition xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataFeedDefinition xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataFeedDefinitionList xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataFeedDefinitionList xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageAttribute(XMLDataContainerDef xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataContainerDef xg, XmlReaderVersion xmlReaderVersion, String node);
}
