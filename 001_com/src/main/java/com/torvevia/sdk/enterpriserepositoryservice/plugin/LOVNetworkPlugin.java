/*
 * Persists an LOV network without embedding its data source. The network is stored as XML in
 * CONTENT, and only the data source's UUID goes into CONNECTION_CUID. On load, a stored UUID
 * becomes a NullLOVDataSource attached to the deserialized network, so the loaded network keeps
 * the identity of its data source and none of its other state. Both save and load call the base
 * method first.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.LOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Map;
import java.util.UUID;

public class LOVNetworkPlugin extends SerializableRepositoryPlugin<ILOVNetwork>
{
    /**
     * Same kind string as PromptGroupPlugin.PROMPT_GROUP_TYPE.
     */
    public final static String REPOSITORY_PROMPT_GROUP_TYPE =
            "CrystalEnterprise.RepositoryPromptGroup";

    static LOVNetworkPlugin create(
            IRepositoryPluginController controller
    )
    {
        return new LOVNetworkPlugin(controller);
    }

    // Cannot instantiate directly
    private LOVNetworkPlugin(
            IRepositoryPluginController controller
    )
    {
        super(controller);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    //  Implementation of SerializableRepositoryPlugin
    //
    /////////////////////////////////////////////////////////////////////////
    //
    public String getKind()
    {
        return REPOSITORY_PROMPT_GROUP_TYPE;
    }

    public void save() throws EnterpriseException
    {
        super.save();

        ILOVDataSource lovDS = userData.getLOVDataSource();
        
        //don't persist the LOV DataSource with the network,
        //only its cuid
        String connectionCuid = null;
        // Detaches the data source while serialization runs, so the XML holds only the network; it
        // is put back right after.
        userData.setLOVDataSource(null);
        // When no data source is attached, connectionCuid stays null and a null CONNECTION_CUID is
        // written.
        if(lovDS !=null)
        {
            connectionCuid = lovDS.getUUID().toString();
        }

        String promptXml = new String(serializeToBytes((IXMLSerializable)userData));

        // Reattaches the caller's data source, so a save leaves userData as it was before.
        userData.setLOVDataSource(lovDS);

        setAttribute(RepositoryMetaDataAttribute.CONNECTION_CUID, connectionCuid);
        setAttribute(RepositoryMetaDataAttribute.CONTENT, promptXml);
    }
    
    public void load() throws EnterpriseException
    {
        super.load();

        String connectionCuid = (String) getAttribute(RepositoryMetaDataAttribute.CONNECTION_CUID, true,
                    String.class);
        
        String promptXml =
                (String) getAttribute(RepositoryMetaDataAttribute.CONTENT, false,
                    String.class);

        ILOVNetwork lovRoot = (ILOVNetwork) deserializeFromString(promptXml);

        // A null cuid, as written when no data source was attached, leaves the network without any
        // data source.
        if(connectionCuid != null)
        {
            // Builds a placeholder data source carrying the stored cuid and attaches it
            // to lovRoot.
            LOVDataSource.NullLOVDataSource connection = new LOVDataSource.NullLOVDataSource();
            // UUID.fromString throws IllegalArgumentException if the stored text is not a UUID in
            // standard form.
            connection.setUUID(UUID.fromString(connectionCuid));
            lovRoot.setLOVDataSource(connection);
        }
        
        setUserData(lovRoot);
    }

    public void findDependencies(
            Map<Integer,String> nodes
    ) throws EnterpriseException
    {
       // no dependencies for this plugin
    }

}
