package com.torvevia.reports.crprompting;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.internal.PasswordEncryptHelper;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.runtime.IPromptingInfoProvider;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * An implementation of IPromptingInfoProvider interface. This class stores the enterprise token and 
 * is serializable. 
 */
public class CRPromptingInfoProvider implements IPromptingInfoProvider 
{

    /**
     * Default Constructor
     */
    public CRPromptingInfoProvider ()
    {
        super();
    }

    /**
     * One Parameter Constructor
     * 
     * @param sRepositoryLogonToken String containing enterprise token
     */
    public CRPromptingInfoProvider (String sRepositoryLogonToken)
    {
        m_sEnterpriseToken = sRepositoryLogonToken;
    }

    /**
     * Serialization Constants
     */
    private static final String XML_INFOPROVIDER_TOKEN = "Token";
    private static final String XML_INFOPROVIDER_LOVNETWORK_OBJECT = "LOVNETWORK";
    private static final String XML_INFOPROVIDER_LOVDATASOURCE_OBJECT= "LOVDATASOURCE";
    
    /**
     * Implementation of IPromptingInfoProvider method.
     * 
     * @return enterprise token
     */
    @Override
    public String getEnterpriseSessionToken()
    {
        return m_sEnterpriseToken;
    }


    /**
     * Implementation of IPromptingInfoProvider method.
     * 
     * @param enterpriseToken session token
     */
    @Override
    public void setEnterpriseSessionToken(String enterpriseToken)
    {
        m_sEnterpriseToken = enterpriseToken;
    }

     /**
     * Add new lovDataSource to our collection
     * 
     * @param lovDataSource lov data source to be added 
     * 
     */
    @Override
    public void addLOVDataSource (ILOVDataSource lovDataSource)
    {
        // Entries are keyed by the source's UUID, so adding a second source with the same UUID
        // replaces the first rather than keeping both.
        m_lovDataSources.put(lovDataSource.getUUID(), lovDataSource);
    }


    /**
     * Add new LOVNetwork to our collection
     * 
     * @param lovNetwork LOV Network to be added
     */
    @Override
    public void addLOVNetwork (ILOVNetwork lovNetwork)
    {
        // Keyed by UUID like the data sources; a network with a duplicate UUID replaces the
        // earlier one.
        m_lovNetworks.put(lovNetwork.getUUID(), lovNetwork);
    }


    /**
     * Get the LOVDataSource
     * 
     * @param uuid LOV Data Source UUID to be retrieved
     * @return LOVDataSource Object
     */
    @Override
    public ILOVDataSource getLOVDataSource (UUID uuid)
    {
        // A null UUID is rejected outright instead of being looked up; an unknown non-null UUID
        // simply returns null.
        if (uuid == null)
            throw new IllegalArgumentException("InvalidObjectURI");
                    
        return m_lovDataSources.get(uuid);
    }

    /**
     * Get the LOVNetwork
     * 
     * @param uuid LOVNetwork UUID to be retrieved
     * @return LOVNetwork Object
     */
    @Override
    public ILOVNetwork getLOVNetwork (UUID uuid)
    {
        if (uuid == null)
            throw new IllegalArgumentException("InvalidObjectURI");
                    
        return m_lovNetworks.get(uuid);
    }


     /**
     * Creates the member object for an element being read.
     *  
     * @param eleName element name
     * @param attrs element attributes
     * @param ctxt XML serialization context
     * @param objState hash map state
     * @param bLoaded boolean array for created object's status
     * @return Object representing serialized object
     * 
     */
    @Override
    public Object createMember(String eleName, org.xml.sax.Attributes attrs, 
        	                   XMLSerializationContext ctxt, 
            	               Map<Object, Object> objState, boolean[] bLoaded) 
    {
        // Every child element is created through the class factory; only the two LOV element names
        // are also registered in the lookup maps, and any other element is returned without being
        // stored here.
        Object newObject = ClassFactory.createObject(attrs, ctxt, bLoaded);
        // Add to the matching collection for any objects read
        if (eleName.equals(XML_INFOPROVIDER_LOVNETWORK_OBJECT))
        {
            // we need to replace any duplicates here. 
            ILOVNetwork promptObj = (ILOVNetwork)newObject;
            m_lovNetworks.put(promptObj.getUUID(), promptObj);
        }
        else if (eleName.equals(XML_INFOPROVIDER_LOVDATASOURCE_OBJECT))
        {
            // we need to replace any duplicates here.
            ILOVDataSource promptObj = (ILOVDataSource)newObject;
            m_lovDataSources.put(promptObj.getUUID(), promptObj);
        }
        return newObject;
    }
    
    /**
    * Called at the end of an element.
    *  
    * @param eleName element name
    * @param objState object state
    * 
    */
    @Override
    public void endElement(String eleName, Map<Object, Object> objState)
    {
        // An empty or null element name marks the end of this object's own element. Objects may
        // still have been filling in their state after they were put into the maps, so each map is
        // rebuilt from the current UUIDs to keep the keys consistent with the loaded objects.
        if (eleName == null ||
            eleName.length() == 0)
        {
            // we need to save the dependents into references.
            List<ILOVNetwork> tempLOVNetworks = new ArrayList<ILOVNetwork>(m_lovNetworks.values());
            // The values are copied before clearing, because clearing the map would otherwise
            // empty the very collection being read back.
            List<ILOVDataSource> tempLOVDataSources = new ArrayList<ILOVDataSource>(m_lovDataSources.values());
            
            // clear them all
            m_lovNetworks.clear();
            m_lovDataSources.clear();
            
            // rebuild them.
            
            Iterator<ILOVNetwork> itLOVNetworks = tempLOVNetworks.iterator();
            while (itLOVNetworks.hasNext())
            {
                ILOVNetwork promptObj = itLOVNetworks.next();
                m_lovNetworks.put(promptObj.getUUID(), promptObj);
            }
            
            Iterator<ILOVDataSource> itLOVDataSources = tempLOVDataSources.iterator();
            while (itLOVDataSources.hasNext())
            {
                ILOVDataSource promptObj = itLOVDataSources.next();
                m_lovDataSources.put(promptObj.getUUID(), promptObj);
            }
        }
    }
    
    /**
	 * Called at the start of an element.
	 * 
	 * Nothing to start.
	 * 
	 * @param eleName element name
	 * @param objState object state
	 * @param attrs element attributes
	 */
      @Override
      public void startElement(String eleName, Map<Object, Object> objState, org.xml.sax.Attributes attrs)
	{
		return;
	}
	
    /**
     * Reads a simple element value.
     *  
     * @param eleName element name
     * @param sVal String represent value for primative types
     * @param attrs element attributes
     * @param objState object state
     *	 
     */
    @Override
    public void readElement(String eleName, String sVal, org.xml.sax.Attributes attrs, Map<Object, Object> objState)
    {
        // read in the token
        if (eleName.equals(XML_INFOPROVIDER_TOKEN))
        {
            // The token is stored encrypted in the XML and is decrypted here, mirroring
            // saveContents; other simple elements are ignored.
            m_sEnterpriseToken = PasswordEncryptHelper.decryptPassword(sVal);
            return;
        }
    }

    /**
     * Saves this object with a header element.
     *  
     * @param writer XML writer
     * @param ctxt XML serialization context
     * @throws java.io.IOException if an I/O error occurs
     *	 
     */
    @Override
    public void save(XMLWriter writer, XMLSerializationContext ctxt)
            throws java.io.IOException
    {

        // The root element name comes from this class's name, so renaming or moving the class
        // changes the saved XML tag.
        String sTypeName = com.dranetor.xml.serialization.XMLConverter.getXMLFromClassName(this.getClass().getName());

        Properties attrs = SerializationHelper.getHeaderAttributes(sTypeName);
        
        // Write out header
        writer.writeStartElement(sTypeName, attrs);

        // save out the contents of this instance
        saveContents(writer, ctxt);

        writer.writeEndElement(sTypeName);
    }

     /**
     * Saves this object under the given tag.
     *  
     * @param writer XML writer
     * @param sTag name of writer tag
     * @param ctxt XML serialization context
     * @throws java.io.IOException if I/O error occurs
     *	 
     */
    @Override
    public void save(XMLWriter writer, String sTag, XMLSerializationContext ctxt)
    throws java.io.IOException
    {
		// Write out header
        writer.writeStartObjectElement(sTag, "2", this, ctxt);

        // The tagged form writes the same contents as the header form; only the enclosing element
        // differs.
        saveContents(writer, ctxt);

        writer.writeEndElement(sTag);
	}

     /**
     * Saves the contents of this object.
     *  
     * @param writer XML writer
     * @param ctxt XML serialization context
     * @throws java.io.IOException if I/O error occurs
     *	 
     */
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext ctxt)
            throws java.io.IOException
    {
        // The token is never written in plain text; readElement expects this encrypted form under
        // the same tag.
        String encodedToken = PasswordEncryptHelper.encryptPassword(m_sEnterpriseToken);        
        writer.writeTextElement(XML_INFOPROVIDER_TOKEN, encodedToken, null);

        // Networks are written before data sources. Order within each group follows HashMap
        // iteration and is not stable between runs.
        Iterator<ILOVNetwork> itnet = m_lovNetworks.values().iterator();
        while (itnet.hasNext())
        {
            ILOVNetwork promptingObj = itnet.next();
            writer.writeObjectElement(promptingObj, XML_INFOPROVIDER_LOVNETWORK_OBJECT, ctxt);
        }
        
        Iterator<ILOVDataSource> itds = m_lovDataSources.values().iterator();
        while (itds.hasNext())
        {
            ILOVDataSource promptingObj = itds.next();
            writer.writeObjectElement(promptingObj, XML_INFOPROVIDER_LOVDATASOURCE_OBJECT, ctxt);
        }
    }

   /**
    * LOVDataSources available for retrieval
    */
   private Map<UUID, ILOVDataSource> m_lovDataSources = new HashMap<UUID, ILOVDataSource>();
   
   /**
   * LOVNetworks available for retrieval
   */
  private Map<UUID, ILOVNetwork> m_lovNetworks = new HashMap<UUID, ILOVNetwork>();
    
  /**
   * Enterprise token
   */   
   private String m_sEnterpriseToken = null;
}
