/*
 * Supplies one shared object that receives node and attribute callbacks for the XML data-feed,
 * data-container-reference and feed elements, together with the reader version. Every handler has
 * an empty body, so passing these elements through it changes nothing.
 */
package com.torvevia.visualization.feed;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.generated.IMigrationDataFeeds;
import com.torvevia.visualization.feed.generated.XMLDataContainerRef;
import com.torvevia.visualization.feed.generated.XMLDataFeed;
import com.torvevia.visualization.feed.generated.XMLFeed;

/** 
 * Use this class to migrate one property to another. 
 *
 */
public final class MigrationDataFeeds implements IMigrationDataFeeds
{
    /** one static instance */
    private static MigrationDataFeeds mig = new MigrationDataFeeds();

    /**
     * Private so that the static instance is the only one.
     */
    private MigrationDataFeeds()
    {
    }

    /**
     * Returns the same object on every call; it is built once when the class loads, so no locking
     * is needed.
     */
    public static MigrationDataFeeds instance()
    {
        return mig;
    }

    public void manageNode(XMLDataFeed xg, XmlReaderVersion xmlReaderVersion,
            String node)
    {
    }

    /**
     * The attribute value is accepted but not stored.
     */
    public void manageAttribute(XMLDataFeed xg,
            XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {
    }

    public void manageNode(XMLDataContainerRef xg,
            XmlReaderVersion xmlReaderVersion, String node)
    {
    }

    public void manageAttribute(XMLDataContainerRef xg,
            XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {
    }

    public void manageNode(XMLFeed xg, XmlReaderVersion xmlReaderVersion,
            String node)
    {
    }

    public void manageAttribute(XMLFeed xg, XmlReaderVersion xmlReaderVersion,
            String attribute, String value)
    {
    }
}
