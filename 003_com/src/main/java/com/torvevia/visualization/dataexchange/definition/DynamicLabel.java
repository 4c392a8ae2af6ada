/*
 * Describes a dynamic label as graph data info whose title is the label's id and whose type code
 * is the dynamic-label value. An instance is built either from an id, a client info holder and the
 * containers it depends on, or from an XML delegate during deserialization. getXMLDelegate writes
 * only the inherited fields into an XML dynamic label, so both paths carry the same state.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDynamicLabel;

import java.util.Collection;

/**
 * Graph data info describing a dynamic label.
 */
public class DynamicLabel
        extends GraphDataInfo
{

    /**
     * The class is looked up by name once while the static fields initialize. Because
     * dynamicLabelClass is declared later with no initializer, the value stored here is not reset
     * when that declaration is reached.
     */
    private static final ILogger LOGGER = LoggerManager
            .getLogger((DynamicLabel.dynamicLabelClass == null
                    ? (dynamicLabelClass = loadClass("com.torvevia.visualization.dataexchange.definition.DynamicLabel"))
                    : DynamicLabel.dynamicLabelClass).getName());

    private static final long serialVersionUID = 1438139639202772192L;

    /**
     * Instantiates a new Dynamic label.
     * 
     * @param dynamicLabelID the dynamic label id
     * @param clientInfo the client info holder
     * @param dependentDataContainers the dependent data containers
     */
    public DynamicLabel(
            String dynamicLabelID,
            com.torvevia.visualization.dataexchange.definition.ClientInfoHolder clientInfo,
            Collection dependentDataContainers)
    {
        super();
        title = dynamicLabelID;
        clientInfoHolder = clientInfo;
        type = GraphDataInfo.DYNAMICLABEL_TYPE;

        // The collection must not be null, or addAll throws NullPointerException. Its elements
        // should be DataContainer objects, since getDependentDataContainerList copies them into a
        // DataContainer array.
        dependentDataContainerList.addAll(dependentDataContainers);
    }

    protected DynamicLabel(XMLDynamicLabel m_dynlabel, SerializationHelper sh)
    {
        super();
        // Reads visibility, client info, title, type code and dependent containers from the
        // delegate, so the type comes from the XML rather than being forced here.
        super.fromXMLDelegate(m_dynlabel, sh);
    }

    public Object getXMLDelegate()
    {
        XMLDynamicLabel xmlDynLabel = new XMLDynamicLabel();
        super.toXMLDelegate(xmlDynLabel);
        return xmlDynLabel;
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

        if (!(oThat instanceof DynamicLabel))
        {
            return false;
        }

        DynamicLabel that = (DynamicLabel) oThat;

        if (!super.equals(that))
        {
            return false;
        }

        return true;
    }

    static Class dynamicLabelClass;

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
