/*
 * Stores three strings, a uid, a formula and a reserved value, set only at construction since the
 * class has no setters. It converts itself to an XML element, can be rebuilt from one, and
 * compares and hashes by the values of all three strings.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.data.ClientInfoAdapter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLClientInfoHolder;

public class ClientInfoHolder implements IXMLDelegator
{

    private String uid_;
    private String formula_;
    private String reserved_;

    public ClientInfoHolder(String uid, String formula, String reserved)
    {
        this.uid_ = uid;
        this.formula_ = formula;
        this.reserved_ = reserved;
    }

    ClientInfoHolder(XMLClientInfoHolder infoHolder, SerializationHelper sh)
    {
        this.uid_ = infoHolder.m_a_UID;
        this.formula_ = infoHolder.m_a_formula;
        this.reserved_ = infoHolder.m_a_reserved;
    }

    /* (non-Javadoc)
     * @see com.torvevia.visualization.common.internal.IXMLDelegator#getXMLDelegate()
     */
    public Object getXMLDelegate()
    {
        // A new XML element is made on every call, so changing it afterwards does not affect this
        // holder.
        XMLClientInfoHolder xmlClient = new XMLClientInfoHolder();
        xmlClient.m_a_UID = uid_;
        xmlClient.m_a_formula = formula_;
        xmlClient.m_a_reserved = reserved_;
        return xmlClient;
    }
    
    public String getFormula()
    {
        return formula_;
    }
    
    public String getReserved()
    {
        return reserved_;
    }
    
    public String getUid()
    {
        return uid_;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object oThat)
    {
        if (this == oThat) return true;
        if (!(oThat instanceof ClientInfoHolder)) return false;
        ClientInfoHolder that = (ClientInfoHolder) oThat;
        // Any field may be null; two nulls count as equal, so two holders built with all-null
        // fields compare equal.
        return (this.uid_ == null ? that.uid_ == null : this.uid_.equals(that.uid_)) &&
                (this.formula_ == null ? that.formula_ == null : this.formula_.equals(that.formula_)) &&
                (this.reserved_ == null ? that.reserved_ == null : this.reserved_.equals(that.reserved_));                
    }
    
    public int hashCode()
    {
        // Chains HashCodeHelper.hash from 23 over the same three fields that equals compares, so
        // equal holders hash alike.
        int result = 23;
        result = HashCodeHelper.hash(result, this.uid_);
        result = HashCodeHelper.hash(result, this.formula_);
        result = HashCodeHelper.hash(result, this.reserved_);
        return result;
    }

    ClientInfoAdapter getAdapter()
    {
        // A new adapter is returned on each call, built without any of this holder's fields.
        return new ClientInfoAdapter();
    }
    
    public String toString()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("ClientInfoHolder[");
    		buffer.append("UID = ").append(uid_);
    		buffer.append(", formula = ").append(formula_);
    		buffer.append(", reserved = ").append(reserved_);    		
    	buffer.append("]");
    	return buffer.toString();
    }
}
