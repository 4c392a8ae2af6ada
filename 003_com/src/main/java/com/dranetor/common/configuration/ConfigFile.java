package com.dranetor.common.configuration;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads an XML configuration file: the root element of the file and a named child
 * of a node.
 */
public final class ConfigFile
{
    private ConfigFile()
    {
    }

    /**
     * Parses the configuration read from the stream and returns its root element.
     */
    public static Node getRootNode(InputStream in)
        throws ParserConfigurationException, SAXException, IOException
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }

    /**
     * Returns the first child of the node with the given name, or null when it has none. The
     * callers walk on from it through its next siblings.
     */
    public static Node findNode(Node node, String name)
    {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (name.equals(child.getNodeName()))
            {
                return child;
            }
        }
        return null;
    }
}
