package com.torvevia.visualization.util.xml;

/**
 * An object that writes itself as xml.
 */
public interface IXmlWriteable {
    void writeXml(XmlWriter writer) throws XmlException;
}
