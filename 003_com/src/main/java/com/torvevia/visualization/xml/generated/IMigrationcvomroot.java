package com.torvevia.visualization.xml.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. Migrationcvomroot implements them.
 */
public interface IMigrationcvomroot
{
    void manageNode(XMLFile file, XmlReaderVersion readerVersion, String nodeName);

    void manageAttribute(XMLFile file, XmlReaderVersion readerVersion, String attributeName, String attributeValue);

    void manageNode(XMLProvider def, XmlReaderVersion readerVersion, String nodeName);

    void manageAttribute(XMLProvider def, XmlReaderVersion readerVersion, String attributeName, String attributeValue);

    void manageNode(XMLLoader loader, XmlReaderVersion readerVersion, String nodeName);

    void manageAttribute(XMLLoader loader, XmlReaderVersion readerVersion, String attributeName, String attributeValue);

    void manageNode(XMLcvom cvomFile, XmlReaderVersion readerVersion, String nodeName);

    void manageAttribute(XMLcvom cvomFile, XmlReaderVersion readerVersion, String attributeName, String attributeValue);
}
