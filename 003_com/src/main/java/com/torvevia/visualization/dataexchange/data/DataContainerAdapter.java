package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.generated.XMLClientInfoAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataContainerAdapter;

/**
 * The data given for one data container of the definition (dimension labels or measure values):
 * the uid of that container, a title, the client information and the values. Subclasses read the
 * values from xml by their own rules; the common fields are read and written here.
 */
public abstract class DataContainerAdapter implements IXMLDelegator
{
    protected ClientInfoAdapter clientInfoAdapter_;
    protected String serialId_;
    protected String title_;
    protected Data data_;

    /**
     * @return the uid of the data container this data is given for
     */
    public String getUid()
    {
        return serialId_;
    }

    public String getTitle()
    {
        return title_;
    }

    public void setTitle(String title)
    {
        title_ = title;
    }

    public ClientInfoAdapter getClientInfoAdapter()
    {
        return clientInfoAdapter_;
    }

    public Data getData()
    {
        return data_;
    }

    public void setData( Data data )
    {
        data_ = data;
    }

    /**
     * Reads the uid, title and client information.
     */
    protected void fromXMLDelegate( XMLDataContainerAdapter xml, SerializationHelper sh )
    {
        serialId_ = xml.m_a_dataContainerId;
        title_ = xml.m_a_title;
        if ( xml.m_clientInfoAdapter != null )
            clientInfoAdapter_ = new ClientInfoAdapter( xml.m_clientInfoAdapter, sh );
    }

    /**
     * Writes the uid, title and, when set, the client information and the values.
     */
    protected void toXMLDelegate( XMLDataContainerAdapter xml )
    {
        xml.m_a_dataContainerId = serialId_;
        xml.m_a_title = title_;
        if ( clientInfoAdapter_ != null )
            xml.m_clientInfoAdapter = (XMLClientInfoAdapter)clientInfoAdapter_.getXMLDelegate();
        if ( data_ != null )
            xml.m_values = (XMLData)data_.getXMLDelegate();
    }
}
