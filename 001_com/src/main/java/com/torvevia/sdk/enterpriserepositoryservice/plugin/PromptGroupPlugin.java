/*
 * Stores a prompt group as two repository attributes: the cuid taken from its LOV URI, and the XML
 * of its prompt list. On load, the stored cuid is turned back into a URI against the controller's
 * cuid. A new PromptGroup is then assembled from that URI, the deserialized prompts and the
 * repository object's title. save never writes the group name; it comes back from getTitle.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.reports.crprompting.xiobjectmodel.IPromptGroup;
import com.torvevia.reports.crprompting.xiobjectmodel.IPrompts;
import com.torvevia.reports.crprompting.xiobjectmodel.PromptGroup;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryAgentBase;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryURI;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;

import java.util.Map;

public class PromptGroupPlugin extends SerializableRepositoryPlugin<IPromptGroup>
{

    public final static String PROMPT_GROUP_TYPE = "CrystalEnterprise.RepositoryPromptGroup";

    static PromptGroupPlugin create(
        IRepositoryPluginController controller)
    {
        return new PromptGroupPlugin(controller);
    }


    /**
     * Protected, where the other plugins use private constructors, so subclasses can call it.
     */
    protected PromptGroupPlugin(
        IRepositoryPluginController controller)
    {
        super(controller);
    }

    public String getKind()
    {
        return PROMPT_GROUP_TYPE;
    }


    public void save() throws EnterpriseException
    {
        super.save();

        // get the connection cuid from the LOV URI
        String connectionCuid = EnterpriseRepositoryAgentBase.getCUIDFromURI(
                new EnterpriseRepositoryURI(
                    userData.getLOVURI()));
      
        // serialize the xml for the prompts list
        String promptsXML =
            new String(serializeToBytes(userData
                .getPrompts()));

        // The cuid and the prompts XML go to separate attributes, and the XML sits nested under
        // CONTENT as CONTENT_XML.
        setAttribute(RepositoryMetaDataAttribute.CONNECTION_CUID, connectionCuid);
        setNestedProperty(
            RepositoryMetaDataAttribute.CONTENT,
            RepositoryMetaDataAttribute.CONTENT_XML,
            true,
            promptsXML);
    }

    public void load() throws EnterpriseException
    {
        super.load();

        // Despite its name, this variable holds the full URI string rebuilt from the controller's
        // cuid and the stored connection cuid, mirroring the getLOVURI value that save started
        // from.
        String connectionCuid =
            EnterpriseRepositoryAgentBase.createUri(getControllerCuid(),
                (String) getAttribute(RepositoryMetaDataAttribute.CONNECTION_CUID,
                    false, String.class))
                    .getURI();
        
        // get the prompt list
        String promptsXML =
            (String) getNestedPropertyValue(
                RepositoryMetaDataAttribute.CONTENT,
                RepositoryMetaDataAttribute.CONTENT_XML,
                false,
                false,
                true,
                String.class);

        // create the new prompt group and populate it 
        IPrompts prompts = (IPrompts) deserializeFromString(promptsXML);
        // A fresh PromptGroup is built on each load, so only the URI, the prompts and the
        // title-derived name are restored.
        PromptGroup promptGroup = new PromptGroup();
        promptGroup.setName(getTitle());
        promptGroup.setLOVURI(connectionCuid);
        promptGroup.setPrompts(prompts);

        setUserData(promptGroup);
    }

    public void findDependencies(
       Map<Integer,String> nodes)
        throws EnterpriseException
    {
        //no dependencies
    }
}
