/*
 * Base for data containers, holding an id that also serves as the title, client information, a
 * format pattern and a serial uid. Each instance gets a fresh serial uid when it is created;
 * fromXMLDelegate replaces it with the stored uid and registers the object with the
 * SerializationHelper under it, which is how uid references in other objects' XML are resolved
 * back to this instance. toXMLDelegate writes the same four values out.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.definition.generated.XMLClientInfoHolder;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataContainer;
import com.torvevia.visualization.formatting.FormatHelper;
import com.torvevia.visualization.formatting.IFormatPattern;

/**
 * Parent class holding the information shared by all data containers.
 */

public abstract class DataContainer implements IXMLDelegator
{

	/**
	 * Shared instance; because ClientInfoHolder compares by value, any holder built from the same
	 * three strings equals it.
	 */
	public static final ClientInfoHolder UNDEFINED_CLIENTINFOHOLDER = new ClientInfoHolder("", "", "");

	/**
	 * Identifier of this data container, also used as its title.
	 */
	private String id_;

	/**
	 * Client specific information
	 */
	private ClientInfoHolder clientInfoHolder_;

	/**
	 * instance of IFormatPattern which is a standard way to format data.
	 */
	private IFormatPattern formatPattern_;

    /**
     * Internal serial uids to be used instead of object reference for
     * serialization
     */
    
    protected String serialId_ = SerializationHelper.getSerialUid();

	/**
	 * 
	 * Default constructor.
	 */
	public DataContainer()
	{
	}


	/**
	 * Returns the serial uid, not the id; this is the value other objects write into their XML
	 * references.
	 */
	public String getUid()
    {
        return serialId_;
    }


    /**
	 * @return the formatPattern_
	 */
	public IFormatPattern getFormat()
	{
		return formatPattern_;
	}

	/**
	 * Identifier of this data container.
	 * 
	 * @return String
	 */
	public String getId()
	{
		return id_;
	}

	public String getTitle()
	{
		return getId();
	}

	/**
	 * @return ClientInfoHolder
	 */
	public ClientInfoHolder getClientInfoHolder()
	{
		return clientInfoHolder_;
	}

	/**
	 * @param clientInfoHolder
	 *            The clientInfoHolder_ to set.
	 */
	void setClientInfoHolder(ClientInfoHolder clientInfoHolder)
	{
		this.clientInfoHolder_ = clientInfoHolder;
	}

	/**
	 * @param formatPattern
	 *            The formatPattern_ to set.
	 */
	void setFormat(IFormatPattern formatPattern)
	{
		// Null is replaced by FormatHelper.UNDEFINED_FORMAT, so once setFormat has run the pattern
		// is never null; before setFormat or fromXMLDelegate runs, formatPattern_ is null.
		if (formatPattern == null)
		{
			this.formatPattern_ = FormatHelper.UNDEFINED_FORMAT;
		} else
		{
			this.formatPattern_ = formatPattern;
		}
	}

	/**
	 * @param title
	 *            the title to set
	 */
	void setTitle(String title)
	{
		id_ = title;
	}


    final void fromXMLDelegate(XMLDataContainer xmlDataContainer, SerializationHelper sh)
    {
        // The uid has to be set before registering, so the object is stored under the serialized
        // id rather than the one generated at construction.
        serialId_ = xmlDataContainer.m_a_Id.id;
        sh.registerObjectWithUid(this, serialId_);
        // The format is rebuilt from its serialized string by the helper's format factory.
        formatPattern_ = sh.getFormatFactory().getFormatPatternFromSerializedForm(xmlDataContainer.m_a_format);
		clientInfoHolder_ = new ClientInfoHolder(xmlDataContainer.m_clientInfoHolder, sh);
		id_ = xmlDataContainer.m_a_title;
    }
    
	final void toXMLDelegate(XMLDataContainer xmlDataContainer)
    {
	    xmlDataContainer.m_a_Id.id = serialId_;
	    xmlDataContainer.m_a_format = formatPattern_.getSerializedForm();
	    xmlDataContainer.m_clientInfoHolder = (XMLClientInfoHolder) clientInfoHolder_.getXMLDelegate();
	    xmlDataContainer.m_a_title = id_;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat) return true;
        if (!(oThat instanceof DataContainer)) return false;
        DataContainer that = (DataContainer) oThat;
        // Formats are compared by serialized form, so two distinct pattern objects with the same
        // form count as equal; the serial uid is not compared, so containers with different uids
        // can be equal.
        return (this.formatPattern_ == null ? that.formatPattern_ == null : that.formatPattern_ != null && this.formatPattern_.getSerializedForm().equals(that.formatPattern_.getSerializedForm())) &&
                (this.clientInfoHolder_ == null ? that.clientInfoHolder_ == null : this.clientInfoHolder_.equals(that.clientInfoHolder_)) &&
                (this.id_ == null ? that.id_ == null : this.id_.equals(that.id_));        
    }
    
    public int hashCode()
    {
        int result = 23;
        // A null format adds nothing to the hash, which matches equals treating two null formats
        // as equal.
        if (null != this.formatPattern_)
        {
            result = HashCodeHelper.hash(result, this.formatPattern_.getSerializedForm());
        }
        result = HashCodeHelper.hash(result, this.clientInfoHolder_);
        result = HashCodeHelper.hash(result, this.id_);
        return result;
    }

    public String toString()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("DataContainer[");
    		buffer.append("id = ").append(id_);
    		buffer.append(", serialId = ").append(serialId_);    		
    		buffer.append(", format = ").append(formatPattern_);
    		buffer.append(", clientInfoHolder = ").append(clientInfoHolder_);    		
    	buffer.append("]");
    	return buffer.toString();
    }

}
