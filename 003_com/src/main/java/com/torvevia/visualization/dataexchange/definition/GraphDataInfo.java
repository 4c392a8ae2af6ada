/*
 * Holds the shared state and XML mapping for extra graph information attached to data containers,
 * such as goals and dynamic labels. Subclasses set the title, client info holder and type code
 * directly through the protected fields. fromXMLDelegate and toXMLDelegate then move those fields,
 * the visibility flag and the dependent containers to and from an XML delegate. Dependent
 * containers are written as their uids and read back by resolving each uid through the
 * serialization helper, so the helper must already know those containers before an instance is
 * rebuilt.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.GraphDataInfoAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLClientInfoHolder;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataContainerRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGraphDataInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Base class for additional graph information bound to data containers.
 */
public abstract class GraphDataInfo
        implements
        IXMLDelegator
{
    /**
     * This is the same one-time class lookup the subclasses use, and a missing class surfaces as
     * NoClassDefFoundError from loadClass.
     */
    private static final ILogger LOGGER = LoggerManager
            .getLogger((GraphDataInfo.graphDataInfoClass == null
                    ? (graphDataInfoClass = loadClass("com.torvevia.visualization.dataexchange.definition.GraphDataInfo"))
                    : GraphDataInfo.graphDataInfoClass).getName());

    /**
     * SINGULARITY_TYPE
     */
    public static final int SINGULARITY_TYPE = 0;

    /**
     * THRESHOLD_TYPE
     */
    public static final int THRESHOLD_TYPE = 1;

    /**
     * GOAL_TYPE
     */
    public static final int GOAL_TYPE = 2;

    /**
     * COLORHIGHLIGHTER_TYPE
     */
    public static final int COLORHIGHLIGHTER_TYPE = 3;

    /**
     * DYNAMICLABEL_TYPE
     */
    public static final int DYNAMICLABEL_TYPE = 4;

    // Mandatory attributes.
    protected String title;
    protected ClientInfoHolder clientInfoHolder;
    /**
     * Holds one of the five type codes above, 0 to 4, set by a subclass constructor or read from
     * XML.
     */
    protected int type;
    protected boolean visible = true;
    /**
     * This raw list keeps DataContainer entries in insertion order, and that order matters because
     * equals compares the containers position by position.
     */
    protected ArrayList dependentDataContainerList = new ArrayList();

    /**
     * Returns the clientInfoHolder
     * 
     * @return ClientInfoHolder
     */
    public ClientInfoHolder getClientInfoHolder()
    {
        return clientInfoHolder;
    }

    /**
     * getTitle
     * 
     * @return String
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * getType
     * 
     * @return int
     */
    public int getType()
    {
        return type;
    }

    /**
     * addDataContainer
     * 
     * @param dc the dc
     */
    public void addDataContainer(DataContainer dc)
    {
        dependentDataContainerList.add(dc);
    }

    /**
     * getDependentDataContainerList
     * 
     * @return DataContainer[]
     */
    public DataContainer[] getDependentDataContainerList()
    {
        // The zero-length array makes toArray allocate a new one, so callers get a copy. An
        // element that is not a DataContainer makes this throw ArrayStoreException.
        return (DataContainer[]) dependentDataContainerList.toArray(new DataContainer[0]);
    }

    /**
     * is Visible
     * 
     * @return boolean
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * setVisible
     * 
     * @param bVisible the b visible
     */
    public void setVisible(boolean bVisible)
    {
        visible = bVisible;
    }

    /**
     * Sets up this instance from the corresponding XMLConvertible delegate
     * 
     * @param xmlGraphDataInfo the XML delegate to read from
     * @param sh the serialization helper resolving data container references
     */
    protected void fromXMLDelegate(XMLGraphDataInfo xmlGraphDataInfo, SerializationHelper sh)
    {
        visible = xmlGraphDataInfo.m_a_visible;
        // Fill the ClientInfoHolder.
        clientInfoHolder = new ClientInfoHolder(xmlGraphDataInfo.m_clientInfoHolder, sh);
        title = xmlGraphDataInfo.m_a_title;
        type = xmlGraphDataInfo.m_a_type;
        // Entries are appended, so this expects the empty list of a newly constructed instance.
        // Each reference's id is resolved through the helper and cast to DataContainer.
        Iterator iter = xmlGraphDataInfo.m_list_dataContainerRef.iterator();
        while (iter.hasNext())
        {
            XMLDataContainerRef dcRef = (XMLDataContainerRef) iter.next();
            dependentDataContainerList.add((DataContainer) sh.getObjectFromSerialUid(dcRef.m_a_dataContainerId.id));
        }
    }

    /**
     * Writes this instance into the given XML delegate.
     * 
     * @param xmlGraphDataInfo the XML delegate to fill
     */
    protected void toXMLDelegate(XMLGraphDataInfo xmlGraphDataInfo)
    {
        xmlGraphDataInfo.m_a_visible = visible;
        // clientInfoHolder must be set before serializing, or this call throws
        // NullPointerException.
        xmlGraphDataInfo.m_clientInfoHolder = (XMLClientInfoHolder) clientInfoHolder
                .getXMLDelegate();
        xmlGraphDataInfo.m_a_title = title;
        xmlGraphDataInfo.m_a_type = type;
        // Containers are written in list order as uid references, and fromXMLDelegate reads them
        // back in that order, which keeps the order that equals depends on.
        Iterator iter = dependentDataContainerList.iterator();
        while (iter.hasNext())
        {
            XMLDataContainerRef aRef = new XMLDataContainerRef();
            aRef.m_a_dataContainerId.id = ((DataContainer) iter.next()).getUid();
            xmlGraphDataInfo.m_list_dataContainerRef.add(aRef);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Dependent containers are left out of the hash. Since equals compares every hashed field,
        // equal instances still hash alike. For example, infos that list containers a,b and b,a
        // hash the same but are not equal.
        int result = 23;
        result = HashCodeHelper.hash(result, visible);
        result = HashCodeHelper.hash(result, clientInfoHolder);
        result = HashCodeHelper.hash(result, title);
        result = HashCodeHelper.hash(result, type);

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat)
        {
            return true;
        }

        if (!(oThat instanceof GraphDataInfo))
        {
            return false;
        }

        GraphDataInfo that = (GraphDataInfo) oThat;
        // A null client info holder or title matches only null. Containers are compared with their
        // own equals, position by position.
        return (visible == that.visible)
                && ((clientInfoHolder == null) ? that.clientInfoHolder == null
                        : clientInfoHolder.equals(that.clientInfoHolder))
                && ((title == null) ? that.title == null : title.equals(that.title))
                && (type == that.type)
                && Arrays.equals(getDependentDataContainerList(), that
                        .getDependentDataContainerList());
    }

    protected GraphDataInfoAdapter getAdapter()
    {
        // Returns a new adapter on each call, and nothing from this instance is passed to it.
        return new GraphDataInfoAdapter();
    }

    static Class graphDataInfoClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
